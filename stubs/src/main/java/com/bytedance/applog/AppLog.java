/* Stand-in for ByteDance's AppLog SDK (outside code that can't be had here): records what it is given in `events`,
   one line each ("init <appId> <channel>", "onResume", "onPause", "<event> <params JSON>"), and tells the app's logger. */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLog {
	public static final List<String> events = new ArrayList<String>();
	private static InitConfig sConfig;

	public static void init(Context context, InitConfig config) {
		sConfig = config;
		record("init " + config.appId + " " + config.channel);
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onEventV3(String event, JSONObject params) {
		record(event + " " + params);
	}

	private static synchronized void record(String line) {
		events.add(line);
		if (sConfig != null && sConfig.logger != null)
			sConfig.logger.log(line, null);
	}
}
