/* Stand-in for the China Mobile login SDK (outside code that can't be had here): registers a request's listener and hands it the result. */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmic.sso.sdk.utils.f;
import com.cmic.sso.sdk.utils.i;

import java.util.UUID;

import org.json.JSONObject;

public class AuthnHelper {

	private static AuthnHelper instance;

	private AuthnHelper(Context context) {
	}

	public static synchronized AuthnHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AuthnHelper(context);
		}
		return instance;
	}

	public static void setDebugMode(boolean debug) {
		f.debug = debug;
	}

	/**
	 * Gives the request a traceId and registers its listener under it; no credentials, no request.
	 */
	private boolean commonInit(Bundle bundle, String appId, String appKey, String loginMethod, int logintype, TokenListener listener) {
		if (bundle == null || listener == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			f.a("AuthnHelper", "commonInit: appId/appKey/listener missing");
			return false;
		}
		String traceId = UUID.randomUUID().toString().replace("-", "");
		bundle.putString("traceId", traceId);
		i.a(traceId, listener);
		f.a("AuthnHelper", loginMethod + " traceId=" + traceId);
		return true;
	}

	/**
	 * Ends the request: its listener is taken out of the registry, so it is called once at most.
	 */
	public void callBackResult(String resultCode, String resultJson, Bundle bundle, JSONObject json, Throwable throwable) {
		TokenListener listener = i.b(bundle.getString("traceId"));
		if (listener == null) {
			return;
		}
		f.a("AuthnHelper", "result " + resultCode + " " + resultJson);
		listener.onGetTokenComplete(bundle.getInt("SDKRequestCode", -1), json);
	}
}
