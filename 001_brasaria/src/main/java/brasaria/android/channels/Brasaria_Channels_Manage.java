package brasaria.android.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.tools.android.logs.Logs;

/**
 * @Description: 渠道管理。本包不带第三方渠道，按 SDK 自有渠道应答：
 * 登录、切换、注销、用户中心、退出都交给 SDK 自己的流程，可用接口用默认值。
 */
public class Brasaria_Channels_Manage {
	private static final String TAG = "Brasaria_Channels_Manage -- ";
	private static Brasaria_Channels_Manage mBrasaria_Channels_Manage = null;

	/**
	 * Created lazily and shared. This class holds no state of its own.
	 */
	public static Brasaria_Channels_Manage getInstance() {
		if (mBrasaria_Channels_Manage == null) {
			mBrasaria_Channels_Manage = new Brasaria_Channels_Manage();
		}
		return mBrasaria_Channels_Manage;
	}

	private Brasaria_Channels_Manage() {
	}

	public void init() {
		Logs.i("info", TAG + "init, no third-party channel, use brasaria");
	}

	/** false：没有渠道登录，由 SDK 自己登录 */
	public boolean Login() {
		return false;
	}

	/** "brasaria"：由 SDK 自己的账号系统切换 */
	public String SwitchAccount() {
		return "brasaria";
	}

	/** false：没有渠道处理，注销、用户中心、退出都走 SDK 自己的流程 */
	public boolean logout() {
		return false;
	}

	public boolean Goto_UserCenter() {
		return false;
	}

	public boolean Exit() {
		return false;
	}

	/** 空串：没有渠道配置，调用方用默认的可用接口 */
	public String GetEnableInterface() {
		return "";
	}

	/**
	 * The ball appears only after BrasariaFloatManager.init() has run. Before that, show() does
	 * nothing.
	 */
	public void ShowFloatFrame() {
		BrasariaFloatManager.getInstance().show();
	}

	/**
	 * Does nothing when the ball is not shown or was never created.
	 */
	public void CloseFloatFrame() {
		BrasariaFloatManager.getInstance().gone();
	}

	/**
	 * Role info is only logged here, and nothing is sent anywhere.
	 */
	public void SendRoleInfo(int type, String gameserverid, String rolename, String roleid) {
		Logs.i("info", TAG + "SendRoleInfo, no channel to send to, type = " + type + ", roleid = " + roleid);
	}

	/**
	 * The share request is dropped after logging, and no callback reports it.
	 */
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
		Logs.i("info", TAG + "GoSnsShare, no share channel, thirdType = " + thirdType);
	}

	/** 没有渠道推广信息 */
	public String Channel_Spreads(String... arg) {
		return "";
	}

	public String Channel_Spreads(HashMap<String, Object> value, Object... arg) {
		return "";
	}

	/** 没有渠道接管音乐，游戏音乐照常开启 */
	public boolean Channel_EnableMusic() {
		return true;
	}

	/** false：没有渠道处理这些分发和按键、触摸事件 */
	public boolean ChannelsDispatcher(Activity activity, HashMap<String, Object> value, Brasaria_DispatcherCallBack dispatcherCallBack) {
		return false;
	}

	/**
	 * false: the event is not consumed here.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	// 生命周期：没有渠道 SDK 可转交
	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void Destroyed() {
	}

	public void ConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onBackPressed() {
	}

	public void attachBaseContext(Context newBase) {
	}
}
