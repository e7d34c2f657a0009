/* Stand-in for the MSA OAID SDK (outside code that can't be had here): InitEntry must run before MdidSdkHelper.InitSdk. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
	static Context sContext;

	public static void InitEntry(Context context) {
		sContext = context;
	}
}
