/*
 * Declares the lifecycle and event-logging contract that each analytics channel implements.
 * Implementations receive activity lifecycle callbacks plus analytics events to forward to their
 * own service.
 */
package brasaria.android.channels.Analytics.Base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

public abstract  class Brasaria_Analytics_Base {
	protected static final String Log_Tag = "Analytics_Base_Charging";

	public abstract void Init(Context context);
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
	/**
	 * Has an empty default body, unlike the abstract hooks, so a channel that ignores permission
	 * results need not override it.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){};

	/**
	 * Takes two event keys; a channel may choose which key its logic reads and which it only logs.
	 * logValue carries the event's parameters by name.
	 */
	public abstract void SendAnalyticsInfoLog(Context context, String eventKey, String brasariaEventKey,
											  HashMap<String, Object> logValue);

}
