/* Stand-in for JD Pay's SDK (com.jdpaysdk.author, outside code that can't be had here). It is billing and no one can pay
   through it here, so author() answers unpaid: it hands the calling activity
   onActivityResult (the way a JD Pay result reaches the game: resultCode 1024, extra "jdpay_Result" = {"payStatus":"JDP_PAY_FAIL", ...the order it was given}). */
package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class JDPayAuthor {

	private static final int REQUEST_CODE = 1024;
	private static final int PAY_RESPONSE_CODE = 1024;

	public void author(final Activity act, String orderId, String merchant, String appId, String signData) {
		final Intent data = new Intent();
		try {
			JSONObject result = new JSONObject();
			result.put("payStatus", "JDP_PAY_FAIL");
			result.put("orderId", orderId);
			result.put("merchant", merchant);
			result.put("appId", appId);
			data.putExtra("jdpay_Result", result.toString());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
							Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(act, REQUEST_CODE, PAY_RESPONSE_CODE, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
