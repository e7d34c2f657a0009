/* Stand-in for Tencent's QQ open SDK (outside code that can't be had here): a sign-in service. Each request is handed to
   the QQ app on this device as an intent mqqopensdkapi://bizAgent/<request>?appid=<appId> with the request's values as
   extras; QQ's answer comes back to the game's onActivityResult, and onActivityResultData gives its extras to the listener
   as JSON (a cancelled answer: onCancel). Without a QQ app the listener gets an error at once. The sign-in's answer is
   kept as the session (getQQToken). */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	public static final int REQUEST_QQ = 10100;

	private final String mAppId;
	private final QQToken mToken = new QQToken();
	private String mRequest;

	private Tencent(String appId) {
		mAppId = appId;
	}

	/**
	 * Each call gives a new Tencent with an empty session, so a sign-in kept in one is not seen by
	 * another. The QQ SDK hands back one shared instance for the same appId.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void login(Activity act, String scope, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("scope", scope);
		startQQ(act, "login", params, listener);
	}

	public void shareToQQ(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "shareToQQ", params, listener);
	}

	public void shareToQzone(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "shareToQzone", params, listener);
	}

	public void makeFriend(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "makeFriend", params, listener);
	}

	public void joinGroup(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "joinGroup", params, listener);
	}

	public void bindGroup(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "bindGroup", params, listener);
	}

	public void checkBindGroup(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "checkBindGroup", params, listener);
	}

	public void unBindGroup(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "unBindGroup", params, listener);
	}

	public void checkJoinGroup(Activity act, Bundle params, IUiListener listener) {
		startQQ(act, "checkJoinGroup", params, listener);
	}

	public void openBuluo(Activity act, IUiListener listener) {
		startQQ(act, "openBuluo", new Bundle(), listener);
	}

	public void openUrl(Activity act, String url, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("url", url);
		startQQ(act, "openUrl", params, listener);
	}

	private void startQQ(Activity act, String request, Bundle params, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/" + request + "?appid=" + mAppId));
		intent.putExtras(params);
		if (act.getPackageManager().resolveActivity(intent, 0) == null) {
			listener.onError(new UiError(-6, "QQ is not installed", intent.getDataString()));
			return;
		}
		mRequest = request;
		act.startActivityForResult(intent, REQUEST_QQ);
	}

	/** false: not an answer of QQ's */
	public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ)
			return false;
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
			listener.onCancel();
			return true;
		}
		JSONObject response = new JSONObject();
		try {
			for (String key : data.getExtras().keySet())
				response.put(key, JSONObject.wrap(data.getExtras().get(key)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ("login".equals(mRequest))
			mToken.setSession(response);
		listener.onComplete(response);
		return true;
	}
}
