/* Stand-in for ByteDance's AppLog SDK (outside code that can't be had here): turns each game event into an
   AppLog.onEventV3 event with its parameters. */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

	public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
			String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
		send("purchase", "content_type", contentType, "content_name", contentName, "content_id", contentId,
				"content_num", contentNum, "payment_channel", paymentChannel, "currency", currency,
				"is_success", isSuccess, "currency_amount", currencyAmount);
	}

	public static void onEventRegister(String method, boolean isSuccess) {
		send("register", "method", method, "is_success", isSuccess);
	}

	public static void onEventLogin(String method, boolean isSuccess) {
		send("login", "method", method, "is_success", isSuccess);
	}

	public static void onEventUpdateLevel(int level) {
		send("update_level", "level", level);
	}

	/** keysAndValues: key1, value1, key2, value2, ... */
	private static void send(String event, Object... keysAndValues) {
		JSONObject params = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLog.onEventV3(event, params);
	}
}
