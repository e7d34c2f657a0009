package brasaria.android.channels.qq.Info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.open.GameAppOperation;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import brasaria.android.qq.Brasaria_Base_QQ;
import brasaria.android.qq.Brasaria_QQ_Callback;
import brasaria.android.qq.Brasaria_QQ_Entry;
import brasaria.android.qq.Brasaria_QQ_Params;
import brasaria.tools.android.logs.Logs;

/**
 * @Description: QQ 插件：Init 时用 QQ 登录 (manifest meta-data qq_appid)，其余请求交给 QQ，
 * QQ 的应答经游戏的 onActivityResult 回到 Brasaria_QQ_Entry 的回调
 */
public class Brasaria_Channels_QQ extends Brasaria_Base_QQ {
	private static final String TAG = "Brasaria_Channels_QQ -- ";
	private Activity mActivity;
	private Tencent mTencent;
	/** 等待 QQ 应答的请求的监听 */
	private IUiListener mUiListener;

	/**
	 * Login and API requests have separate listeners because both answer through the same
	 * onActivityResultBrasariaPay path. mUiListener picks which one receives the answer.
	 */
	private IUiListener mLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Logs.i("info", TAG + "login onComplete " + response);
			// Only the channel name "qq" is passed on. The response itself is only logged.
			Brasaria_QQ_Entry.getInstance(Brasaria_QQ_Entry.mActivity).mBrasaria_QQ_LoginCallback.loginSuccess("qq");
		}

		@Override
		public void onError(UiError e) {
			Logs.i("info", TAG + "login onError " + e.errorCode + " " + e.errorMessage);
			Brasaria_QQ_Entry.getInstance(Brasaria_QQ_Entry.mActivity).mBrasaria_QQ_LoginCallback.loginFail(e.errorMessage);
		}

		@Override
		public void onCancel() {
			Brasaria_QQ_Entry.getInstance(Brasaria_QQ_Entry.mActivity).mBrasaria_QQ_LoginCallback.loginFail("cancel");
		}
	};

	/**
	 * Answers to every request other than login go to mBrasaria_QQ_Callback.
	 */
	private IUiListener mApiListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Logs.i("info", TAG + "onComplete " + response);
			Brasaria_QQ_Callback callback = Brasaria_QQ_Entry.getInstance(Brasaria_QQ_Entry.mActivity).mBrasaria_QQ_Callback;
			// The callback may be unset, and the result is then only logged.
			if (callback != null)
				callback.Brasaria_Complete((JSONObject) response);
		}

		@Override
		public void onError(UiError e) {
			Logs.i("info", TAG + "onError " + e.errorCode + " " + e.errorMessage);
			Brasaria_QQ_Callback callback = Brasaria_QQ_Entry.getInstance(Brasaria_QQ_Entry.mActivity).mBrasaria_QQ_Callback;
			if (callback != null)
				callback.Brasaria_Fail(e.errorCode, e.errorMessage);
		}

		@Override
		public void onCancel() {
			// Cancel is reported as an error with code -1 and message "cancel", the same code used
			// for an unknown SDKType.
			onError(new UiError(-1, "cancel", null));
		}
	};

	/**
	 * Init must run before any other method. mActivity and mTencent are set only here.
	 */
	@Override
	public void Init(Activity act) {
		mActivity = act;
		String appId = null;
		try {
			// Concatenating with "" turns a numeric meta-data value into a string. A missing
			// qq_appid gives the string "null". A missing metaData bundle throws, which leaves
			// appId null.
			appId = "" + act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA).metaData.get("qq_appid");
		} catch (Exception e) {
			Logs.e("info", TAG + "Init, qq_appid e = " + e);
		}
		mTencent = Tencent.createInstance(appId, act.getApplicationContext());
		// Set before login starts, so the answer delivered through onActivityResultBrasariaPay
		// goes to the login listener.
		mUiListener = mLoginListener;
		mTencent.login(act, "all", mLoginListener);
	}

	/**
	 * Every request from here on routes activity results to the API listener.
	 */
	@Override
	public void Ourpam_InvokeQQ(int SDKType, Bundle logValue) {
		mUiListener = mApiListener;
		switch (SDKType) {
		case Brasaria_QQ_Params.Type_ShareQQ:
			mTencent.shareToQQ(mActivity, getShareParams(logValue), mApiListener);
			break;
		case Brasaria_QQ_Params.Type_ShareQzone:
			mTencent.shareToQzone(mActivity, getShareParams(logValue), mApiListener);
			break;
		case Brasaria_QQ_Params.Type_AddFriend:
			mTencent.makeFriend(mActivity, getGameParams(logValue), mApiListener);
			break;
		case Brasaria_QQ_Params.Type_JoinGroup:
			mTencent.joinGroup(mActivity, getGameParams(logValue), mApiListener);
			break;
		case Brasaria_QQ_Params.Type_BindGroup:
			mTencent.bindGroup(mActivity, getGameParams(logValue), mApiListener);
			break;
		case Brasaria_QQ_Params.Type_CheckBindGroup:
			mTencent.checkBindGroup(mActivity, getGameParams(logValue), mApiListener);
			break;
		case Brasaria_QQ_Params.Type_UnBindGroup:
			mTencent.unBindGroup(mActivity, getGameParams(logValue), mApiListener);
			break;
		case Brasaria_QQ_Params.Type_CheckJoinGroup:
			mTencent.checkJoinGroup(mActivity, getGameParams(logValue), mApiListener);
			break;
		default:
			// An unknown type fails at once through the API callback rather than being ignored.
			mApiListener.onError(new UiError(-1, "unknown SDKType " + SDKType, null));
		}
	}

	/** 分享：our_* 的值按 QQ 的键给出 */
	private Bundle getShareParams(Bundle logValue) {
		Bundle params = new Bundle();
		int type;
		// A missing or unlisted share type becomes QQShare's default type.
		switch (logValue.getInt(Brasaria_QQ_Params.Share_Params_Key_ShareType, Brasaria_QQ_Params.Share_Default)) {
		case Brasaria_QQ_Params.Share_Image:
			type = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
			break;
		case Brasaria_QQ_Params.Share_Audio:
			type = QQShare.SHARE_TO_QQ_TYPE_AUDIO;
			break;
		case Brasaria_QQ_Params.Share_App:
			type = QQShare.SHARE_TO_QQ_TYPE_APP;
			break;
		default:
			type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
		}
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
		// A key absent from logValue is put as null, since Bundle.getString returns null for it.
		params.putString(QQShare.SHARE_TO_QQ_TITLE, logValue.getString(Brasaria_QQ_Params.Share_Params_Key_Title));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, logValue.getString(Brasaria_QQ_Params.Share_Params_Key_Summary));
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, logValue.getString(Brasaria_QQ_Params.Share_Params_Key_Target_Url));
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, logValue.getString(Brasaria_QQ_Params.Share_Params_Key_Image_Url));
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, logValue.getString(Brasaria_QQ_Params.Share_Params_Key_Image_Local_Url));
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, logValue.getString(Brasaria_QQ_Params.Share_Params_Key_App_Name));
		params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, logValue.getString(Brasaria_QQ_Params.Share_Params_Key_Audio_Url));
		return params;
	}

	/** 加好友、群：our_game_* 的值按 QQ 的键给出 */
	private Bundle getGameParams(Bundle logValue) {
		// Maps the caller's game keys to QQ's GameAppOperation keys one to one. Absent keys are
		// put as null.
		Bundle params = new Bundle();
		params.putString(GameAppOperation.GAME_ROLE_ID, logValue.getString(Brasaria_QQ_Params.GAME_ROLE_ID));
		params.putString(GameAppOperation.GAME_ZONE_ID, logValue.getString(Brasaria_QQ_Params.GAME_ZONE_ID));
		params.putString(GameAppOperation.GAME_UNION_ID, logValue.getString(Brasaria_QQ_Params.GAME_UNION_ID));
		params.putString(GameAppOperation.GAME_UNION_NAME, logValue.getString(Brasaria_QQ_Params.GAME_UNION_NAME));
		params.putString(GameAppOperation.GAME_FRIEND_OPENID, logValue.getString(Brasaria_QQ_Params.GAME_QQ_FRIEND_OPENID));
		params.putString(GameAppOperation.GAME_FRIEND_LABEL, logValue.getString(Brasaria_QQ_Params.GAME_QQ_FRIEND_LABEL));
		params.putString(GameAppOperation.GAME_FRIEND_ADD_MESSAGE, logValue.getString(Brasaria_QQ_Params.GAME_QQ_FRIEND_ADD_MESSAGE));
		return params;
	}

	@Override
	public void Brasaria_GetUserInfo() {
		// The listener is passed to the call directly, and mUiListener is not changed here.
		new UserInfo(mActivity, mTencent.getQQToken()).getUserInfo(mApiListener);
	}

	@Override
	public void Brasaria_GetVipUserInfo() {
		new UserInfo(mActivity, mTencent.getQQToken()).getVipUserInfo(mApiListener);
	}

	@Override
	public void Brasaria_GetVipUserRichInfo() {
		new UserInfo(mActivity, mTencent.getQQToken()).getVipUserRichInfo(mApiListener);
	}

	@Override
	public void Brasaria_GetTenPayAddr() {
		new UserInfo(mActivity, mTencent.getQQToken()).getTenPayAddr(mApiListener);
	}

	@Override
	public void Brasaria_OpenBuluo() {
		// openBuluo and openUrl answer through onActivityResult, so mUiListener is switched to the
		// API listener first.
		mUiListener = mApiListener;
		mTencent.openBuluo(mActivity, mApiListener);
	}

	@Override
	public void Brasaria_OpenUrl(String url) {
		mUiListener = mApiListener;
		mTencent.openUrl(mActivity, url, mApiListener);
	}

	/** QQ 的应答 */
	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		// Answers reach QQ's listeners only if the game forwards its onActivityResult here. They
		// go to whichever listener the last request set.
		mTencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
	}

	// 生命周期：QQ 不需要
	@Override
	public void Destroyed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onNewIntent(Intent data) {
	}
}
