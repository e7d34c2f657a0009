/* Stand-in for the China Mobile login SDK (outside code that can't be had here): the SDK's own values, kept in memory. */
package com.cmic.sso.sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class p {

	private static final Map<String, String> values = new ConcurrentHashMap<String, String>();

	public static void a(String key, String value) {
		values.put(key, value == null ? "" : value);
	}

	public static String b(String key, String def) {
		String value = values.get(key);
		return value == null ? def : value;
	}
}
