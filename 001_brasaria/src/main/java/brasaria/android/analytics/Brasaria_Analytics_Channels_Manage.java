package brasaria.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * @Description: 统计渠道管理。有 brasaria_statlog.json 时按类名加载 Brasaria_Analytics，
 * 之后把生命周期和事件日志都转给它；没有时 getCharging_Base() 为 null。
 */
public class Brasaria_Analytics_Channels_Manage {
	private static final String TAG = "Brasaria_Analytics_Channels_Manage -- ";
	private static final String Class_Name_Analytics = "brasaria.android.channels.Analytics.Brasaria_Analytics";
	private static final String File_Name_analytics = "brasaria_statlog.json";
	private static Brasaria_Analytics_Channels_Manage mBrasaria_Analytics_Channels_Manage = null;
	private Brasaria_Base_Analytics mBrasaria_Base_Analytics = null;

	public static Brasaria_Analytics_Channels_Manage getInstance() {
		if (mBrasaria_Analytics_Channels_Manage == null) {
			mBrasaria_Analytics_Channels_Manage = new Brasaria_Analytics_Channels_Manage();
		}
		return mBrasaria_Analytics_Channels_Manage;
	}

	private Brasaria_Analytics_Channels_Manage() {
	}

	/**
	 * Null when brasaria_statlog.json is absent or loading failed, so callers must check before
	 * using it.
	 */
	public Brasaria_Base_Analytics getCharging_Base() {
		return mBrasaria_Base_Analytics;
	}

	public void init() {
		// Cleared first. A repeated init with the file gone, or a failed load, then leaves no
		// earlier instance behind.
		mBrasaria_Base_Analytics = null;
		if (!Brasaria_Statics.FileIsExist_Assets(File_Name_analytics)) {
			Logs.i("info", TAG + "init, no " + File_Name_analytics);
			return;
		}
		try {
			// The class is loaded by name, so it only has to exist in builds that ship it. A
			// missing class, a failed cast or an exception from Init() is logged and leaves
			// forwarding off.
			Brasaria_Base_Analytics analytics = (Brasaria_Base_Analytics) Class.forName(Class_Name_Analytics).newInstance();
			analytics.Init();
			// Assigned only after Init() returns, so the forwarders below never reach an instance
			// whose Init() threw.
			mBrasaria_Base_Analytics = analytics;
		} catch (Exception e) {
			Logs.e("info", TAG + "init, e = " + e);
		}
	}

	/**
	 * This and every forwarder below do nothing while no instance is loaded.
	 */
	public void Brasaria_SendAnalyticsInfoLog(String logID, String logKey, HashMap<String, Object> logValue) {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.SendAnalyticsInfoLog(logID, logKey, logValue);
	}

	public void onRestart() {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onRestart();
	}

	public void onResume() {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onResume();
	}

	public void onStart() {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onStart();
	}

	public void onStop() {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onStop();
	}

	public void onPause() {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onPause();
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onNewIntent(intent);
	}

	public void Destroyed() {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.Destroyed();
	}

	public void ConfigurationChanged(Configuration newConfig) {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onConfigurationChanged(newConfig);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (mBrasaria_Base_Analytics != null)
			mBrasaria_Base_Analytics.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
