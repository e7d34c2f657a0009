/* Stand-in for the China Mobile login SDK (outside code that can't be had here): the SDK's event stats, only logged. */
package com.cmic.sso.sdk.utils;

public class c {

	public static void a(String event) {
		f.a("UmcEvent", event);
	}
}
