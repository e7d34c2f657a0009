/* Stand-in for the China Mobile login SDK (outside code that can't be had here): the SDK's log, on while debug mode is set. */
package com.cmic.sso.sdk.utils;

import android.util.Log;

public class f {

	public static boolean debug;

	public static void a(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
