package brasaria.android.share;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import brasaria.tools.android.logs.Logs;

/**
 * @Description: 分享渠道管理。本包不带分享渠道：分享请求只记日志，生命周期没有可转交的对象。
 */
public class Brasaria_Share_Channels_Manage {
	private static final String TAG = "Brasaria_Share_Channels_Manage -- ";
	private static Brasaria_Share_Channels_Manage mBrasaria_Share_Channels_Manage = null;

	public static Brasaria_Share_Channels_Manage getInstance() {
		if (mBrasaria_Share_Channels_Manage == null) {
			mBrasaria_Share_Channels_Manage = new Brasaria_Share_Channels_Manage();
		}
		return mBrasaria_Share_Channels_Manage;
	}

	private Brasaria_Share_Channels_Manage() {
	}

	public void init(Activity act) {
		// Only logs.
		Logs.i("info", TAG + "init, no share channel");
	}

	public void Brasaria_SendShare(int type, Bundle logValue, Brasaria_Share_Callback callback) {
		// The callback is never called.
		Logs.i("info", TAG + "Brasaria_SendShare, no share channel, type = " + type);
	}

	// 生命周期：没有分享渠道可转交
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
}
