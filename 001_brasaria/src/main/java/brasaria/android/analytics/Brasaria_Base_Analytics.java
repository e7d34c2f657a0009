package brasaria.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * 统计分发的基类：Brasaria_Analytics_Channels_Manage 把游戏生命周期和事件日志交给它的实现。
 */
public abstract class Brasaria_Base_Analytics {

	/**
	 * Called once by Brasaria_Analytics_Channels_Manage.init() right after the no-argument
	 * constructor. If it throws, the instance is discarded.
	 */
	public abstract void Init();
	public abstract void Destroyed();
	public abstract void onStart();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onRestart();
	public abstract void onConfigurationChanged(Configuration newConfig);
	public abstract void onCreate(Bundle savedInstanceState);
	public abstract void onNewIntent(Intent intent);
	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);
	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	/**
	 * logKey is the key looked up in the channel config. logValue holds the caller's parameters by
	 * name.
	 */
	public abstract void SendAnalyticsInfoLog(String logID, String logKey, HashMap<String, Object> logValue);
}
