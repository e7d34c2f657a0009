/* Stand-in for Tencent's QQ open SDK (outside code that can't be had here): the signed-in session, i.e. what QQ answered
   to the sign-in (openid, access_token, expires_in and whatever else it gave); empty until someone signs in. */
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
	private JSONObject mSession = new JSONObject();

	public void setSession(JSONObject session) {
		mSession = session;
	}

	public JSONObject getSession() {
		return mSession;
	}

	public String getOpenId() {
		return mSession.optString("openid", null);
	}
}
