/* Stand-in for the China Mobile login SDK (outside code that can't be had here): the listeners of the open requests, by traceId. */
package com.cmic.sso.sdk.utils;

import com.cmic.sso.sdk.auth.TokenListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class i {

	private static final Map<String, TokenListener> listeners = new ConcurrentHashMap<String, TokenListener>();

	public static void a(String traceId, TokenListener listener) {
		listeners.put(traceId, listener);
	}

	/**
	 * true when no listener is registered under traceId.
	 */
	public static boolean a(String traceId) {
		return traceId == null || !listeners.containsKey(traceId);
	}

	/**
	 * Takes the listener out: the request is over.
	 */
	public static TokenListener b(String traceId) {
		return traceId == null ? null : listeners.remove(traceId);
	}

	public static TokenListener c(String traceId) {
		return traceId == null ? null : listeners.get(traceId);
	}
}
