/* Stand-in for Tencent's QQ open SDK (outside code that can't be had here): the signed-in player's profile calls. Each
   answers {"ret":0, ...} with what QQ gave at sign-in (all but access_token), and fails when no one is signed in. */
package com.tencent.connect;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(IUiListener listener) {
		answer(listener);
	}

	public void getVipUserInfo(IUiListener listener) {
		answer(listener);
	}

	public void getVipUserRichInfo(IUiListener listener) {
		answer(listener);
	}

	public void getTenPayAddr(IUiListener listener) {
		answer(listener);
	}

	private void answer(IUiListener listener) {
		if (mToken.getOpenId() == null) {
			listener.onError(new UiError(100030, "not signed in", null));
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			Iterator<String> keys = mToken.getSession().keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!"access_token".equals(key))
					response.put(key, mToken.getSession().get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onComplete(response);
	}
}
