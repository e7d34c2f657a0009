/*
 * Process-wide static holders for the current Context, Activity and main class; each getter
 * returns null until its setter runs.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

public class Utils
{
	private static Context curContext;
	private static Activity curActivity;
	private static Class<?> curMainClass;

	public static void SetContext(Context c)
	{
		curContext = c;
		// SetContext also records the context's runtime class as the main class, so a null context
		// throws here.
		SetMainClass(curContext.getClass());
	}

	public static Context GetContext()
	{
		return curContext;
	}

	public static void SetActivity(Activity a)
	{
		curActivity = a;
	}

	public static Activity GetActivity()
	{
		return curActivity;
	}

	public static void SetMainClass(Class<?> c)
	{
		curMainClass = c;
	}

	public static Class<?> GetMainClass()
	{
		return curMainClass;
	}

}
