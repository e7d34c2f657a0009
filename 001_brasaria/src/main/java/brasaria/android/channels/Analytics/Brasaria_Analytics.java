/*
 * Fans out analytics events and activity lifecycle callbacks to nine pluggable reporting channels,
 * then reports each event to the platform's own log. Init loads each channel class by reflection
 * and initialises the ones found. It then parses a JSON asset whose sections say, per channel,
 * which event keys it handles and how to build their parameters. The lifecycle forwarders and
 * dispatch only touch channels whose instance is non-null, and dispatch also needs that channel's
 * switch to be on. A purchase first refreshes those switches from a server query on a worker
 * thread. SendAnalyticsInfoLog_ToChannels then builds each channel's parameter map through
 * SendAnalyticsInfoLog_Distribute and param_instance. Init must run first, since until then every
 * channel instance and config section is null.
 */
package brasaria.android.channels.Analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.analytics.Brasaria_Base_Analytics;
import brasaria.android.channels.Analytics.Base.Brasaria_Analytics_Base;
import brasaria.android.channels.Analytics.data.Brasaria_Analytics_Channels;
import brasaria.android.channels.Analytics.data.Brasaria_Analytics_EventParas;
import brasaria.android.channels.Analytics.data.Brasaria_Analytics_Events;
import brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Application;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Analytics extends Brasaria_Base_Analytics {
	
	/**
	 * Parsed contents of the asset. It stays null when the asset is missing or is not valid JSON,
	 * and then no config section is read and every channel data field below stays null.
	 */
	private JSONObject				mStatisticsData;
	/**
	 * Asset name checked by both Init and ParserData. When the asset is absent, Init creates no
	 * channel instance at all.
	 */
	private final String 			File_Name_analytics = "brasaria_statlog.json";
	/**
	 * Per-channel config sections taken from the asset, one for each reflective channel below. A
	 * field stays null when its section key is absent. SendAnalyticsInfoLog_Distribute then
	 * returns false for that channel, so it receives no events even if its class loaded.
	 */
	private Brasaria_Analytics_Channels mAnalytics_Data_TalkingData; 
	private Brasaria_Analytics_Channels mAnalytics_Data_DataEye; 
	private Brasaria_Analytics_Channels mAnalytics_Data_Track; 
	private Brasaria_Analytics_Channels mAnalytics_Data_TouTiao; 
	private Brasaria_Analytics_Channels mAnalytics_Data_Umeng; 
	private Brasaria_Analytics_Channels mAnalytics_Data_Gdt; 
	private Brasaria_Analytics_Channels mAnalytics_Data_Kuaishou;
	private Brasaria_Analytics_Channels mAnalytics_Data_Gism;
	private Brasaria_Analytics_Channels mAnalytics_Data_Hio;

	/**
	 * Channel instances created by init_BaseClass. A field is null when its class could not be
	 * loaded or instantiated. Every forwarder and the dispatch skip null instances, so leaving a
	 * channel class out of the build simply disables that channel.
	 */
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_TalkingData;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_DataEye;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_Track;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_TouTiao;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_Umeng;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_Gdt;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_Kuaishou;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_Gism;
	private Brasaria_Analytics_Base mBrasaria_Base_Analytics_Hio;
	/**
	 * Holds the ad names of the config sections found in the asset, in parse order; empty means
	 * purchases skip the server query.
	 */
	private Vector<String> mAdNames = new Vector<String>();
	
	/**
	 * Fully qualified names loaded with Class.forName. Each class needs an accessible no-argument
	 * constructor and must extend Brasaria_Analytics_Base, because Init casts the result and a
	 * class of another type would throw ClassCastException there, uncaught.
	 */
	private final String Class_Name_TalkingData = "brasaria.android.channels.Analytics.talkingdata.Brasaria_Analytics_TalkingData";
	private final String Class_Name_DataEye = "brasaria.android.channels.Analytics.DataEye.Brasaria_Analytics_DataEye";
	private final String Class_Name_Track = "brasaria.android.channels.Analytics.Track.Brasaria_Analytics_Track";
	private final String Class_Name_TouTiao = "brasaria.android.channels.Analytics.TouTiao.Brasaria_Analytics_TouTiao";
	private final String Class_Name_Umeng = "brasaria.android.channels.Analytics.Umeng.Brasaria_Analytics_Umeng";
	private final String Class_Name_Gdt = "brasaria.android.channels.Analytics.gdt.Brasaria_Analytics_GDT";
	private final String Class_Name_KuaiShou = "brasaria.android.channels.Analytics.kuaishou.Brasaria_Analytics_KuaiShou";
	private final String Class_Name_Gism = "brasaria.android.channels.Analytics.gism.Brasaria_Analytics_Gism";
	private final String Class_Name_Hio = "brasaria.android.channels.Analytics.hio.Brasaria_Analytics_HIO";
	
	// 统计开关，默认为开
	private boolean isCanSend_TalkingData = true;
	/**
	 * A switch is cleared only when a purchase's server query returns a ret other than 1 for that
	 * channel. setSwitchTrue turns all of them back on. Dispatch to a channel requires both its
	 * switch and a non-null instance.
	 */
	private boolean isCanSend_DataEye = true;
	private boolean isCanSend_Track = true;
	private boolean isCanSend_TouTiao = true;
	private boolean isCanSend_Umeng = true;
	private boolean isCanSend_Gdt = true;
	private boolean isCanSend_Kuaishou = true;
	private boolean isCanSend_Gism = true;
	private boolean isCanSend_Hio = true;
	
	public Brasaria_Analytics(){
		super();
	}
	
	@Override
	public void Init() {
		
		// When the asset is missing, no channel is created, every lifecycle forwarder does nothing
		// and mAdNames stays empty. SendAnalyticsInfoLog still reports each event to the platform
		// log, with an empty advertiserTo.
		if(Brasaria_Statics.FileIsExist_Assets(File_Name_analytics)){
			// Instances are created and initialised before ParserData runs. The first four get the
			// application object held by Brasaria_Analytics_Application; the other five get the
			// activity from Brasaria_Entry_Model.
			mBrasaria_Base_Analytics_TalkingData = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_TalkingData);
			mBrasaria_Base_Analytics_DataEye = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_DataEye);
			mBrasaria_Base_Analytics_Track = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_Track);
			mBrasaria_Base_Analytics_TouTiao = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_TouTiao);
			mBrasaria_Base_Analytics_Umeng = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_Umeng);
			mBrasaria_Base_Analytics_Gdt = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_Gdt);
			mBrasaria_Base_Analytics_Kuaishou = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_KuaiShou);
			mBrasaria_Base_Analytics_Gism = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_Gism);
			mBrasaria_Base_Analytics_Hio = (Brasaria_Analytics_Base) init_BaseClass(Class_Name_Hio);
			if(mBrasaria_Base_Analytics_TalkingData!=null){
				mBrasaria_Base_Analytics_TalkingData.Init(Brasaria_Analytics_Application.mBrasaria_Channels_Application);
			}
			if(mBrasaria_Base_Analytics_DataEye!=null){
				mBrasaria_Base_Analytics_DataEye.Init(Brasaria_Analytics_Application.mBrasaria_Channels_Application);
			}
			if(mBrasaria_Base_Analytics_Track!=null){
				mBrasaria_Base_Analytics_Track.Init(Brasaria_Analytics_Application.mBrasaria_Channels_Application);
			}
			if(mBrasaria_Base_Analytics_TouTiao!=null){
				mBrasaria_Base_Analytics_TouTiao.Init(Brasaria_Analytics_Application.mBrasaria_Channels_Application);
			}
			if(mBrasaria_Base_Analytics_Umeng!=null){
				mBrasaria_Base_Analytics_Umeng.Init(Brasaria_Entry_Model.mActivity);
			}
			if(mBrasaria_Base_Analytics_Gdt!=null){
				mBrasaria_Base_Analytics_Gdt.Init(Brasaria_Entry_Model.mActivity);
			}
			if(mBrasaria_Base_Analytics_Kuaishou!=null){
				mBrasaria_Base_Analytics_Kuaishou.Init(Brasaria_Entry_Model.mActivity);
			}
			if(mBrasaria_Base_Analytics_Gism!=null){
				mBrasaria_Base_Analytics_Gism.Init(Brasaria_Entry_Model.mActivity);
			}
			if(mBrasaria_Base_Analytics_Hio!=null){
				mBrasaria_Base_Analytics_Hio.Init(Brasaria_Entry_Model.mActivity);
			}
			// ParserData appends to mAdNames without clearing it. A second Init call therefore
			// adds each present name again, and the purchase query would then list it twice.
			ParserData();
		}
		// Runs whether or not the asset exists, so every channel starts enabled until a purchase
		// query says otherwise.
		setSwitchTrue();
		
	}

	/**
	 * Re-enables all nine switches. Called at the end of Init, before every non-purchase event,
	 * and whenever the purchase query fails or gives no per-channel answer.
	 */
	private void setSwitchTrue(){
		isCanSend_TalkingData = true;
		isCanSend_DataEye = true;
		isCanSend_Track = true;
		isCanSend_TouTiao = true;
		isCanSend_Umeng = true;
		isCanSend_Gdt = true;
		isCanSend_Kuaishou = true;
		isCanSend_Gism = true;
		isCanSend_Hio = true;
	}
	
	/**
	 * Returns a new instance of the named class. It returns null when Brasaria_Statics.IsNull
	 * rejects the name, or when loading or construction throws an exception. Each caught failure
	 * is only logged, so a missing channel class just leaves its field null.
	 */
	private Object init_BaseClass(String classname){
		
		Object classbase = null;
		
		if(!Brasaria_Statics.IsNull(classname)){
			if(!Brasaria_Statics.IsNull(classname)){
				try {
					classbase = Class.forName(classname).newInstance();
				} catch (InstantiationException e) {
					Logs.e("msg", 
							" Brasaria_SendAnalyticsInfoLog init_BaseClass  InstantiationException e = " + e.toString());
				} catch (IllegalAccessException e) {
					Logs.e("msg", 
							" Brasaria_SendAnalyticsInfoLog init_BaseClass IllegalAccessException e = " + e.toString());
				} catch (ClassNotFoundException e) {
					Logs.e("msg", 
							" Brasaria_SendAnalyticsInfoLog init_BaseClass ClassNotFoundException e = " + e.toString());
				} catch (Exception e) {
					Logs.e("msg", 
							" Brasaria_SendAnalyticsInfoLog init_BaseClass Exception e = " + e.toString());
				}
			}
		}
		
		return classbase;
	}

	/**
	 * Reads the asset again. For each channel section key present, it wraps that section in a
	 * channel config and appends a name to mAdNames in this fixed order. That order is the order
	 * of the ads list sent by the purchase query.
	 */
	private void ParserData() {
		if(Brasaria_Statics.FileIsExist_Assets(File_Name_analytics)){
			try {
				mStatisticsData = new JSONObject (Brasaria_Statics.getFile_Assets(File_Name_analytics));
			} catch (JSONException e) {
				Logs.e("msg", 
						" Brasaria_SendAnalyticsInfoLog ParserData JSONException e = " + e.toString());
			}
		}
		
		// A parse failure above was only logged, so this guard skips all sections and mAdNames
		// stays as it was.
		if(mStatisticsData!=null){
			if(mStatisticsData.has("talkingdata")){
				mAnalytics_Data_TalkingData = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("talkingdata"));
				mAdNames.add("talkingdata");
			}
			if(mStatisticsData.has("dataeye")){
				mAnalytics_Data_DataEye = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("dataeye"));
				mAdNames.add("dataeye");
			}
			if(mStatisticsData.has("trackingio")){
				mAnalytics_Data_Track = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("trackingio"));
				mAdNames.add("trackingio");
			}
			if(mStatisticsData.has("toutiao")){
				mAnalytics_Data_TouTiao = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("toutiao"));
				mAdNames.add("toutiao");
			}
			// The name recorded here is the section key, and the purchase response is matched
			// against it. advertiserTo, however, reports a different name for this channel.
			if(mStatisticsData.has("youmeng")){
				mAnalytics_Data_Umeng = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("youmeng"));
				mAdNames.add("youmeng");
			}
			if(mStatisticsData.has("guangdiantong")){
				mAnalytics_Data_Gdt = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("guangdiantong"));
				mAdNames.add("guangdiantong");
			}
			if(mStatisticsData.has("kuaishou")){
				mAnalytics_Data_Kuaishou = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("kuaishou"));
				mAdNames.add("kuaishou");
			}
			if(mStatisticsData.has("gism")){
				mAnalytics_Data_Gism = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("gism"));
				mAdNames.add("gism");
			}
			// This section's key differs from the name added to mAdNames. The added name is the
			// one the purchase query sends and the response loop matches, while advertiserTo
			// reports the section key.
			if(mStatisticsData.has("hio_sdk_ad")){
				mAnalytics_Data_Hio = new Brasaria_Analytics_Channels(mStatisticsData.optJSONObject("hio_sdk_ad"));
				mAdNames.add("hio");
			}
		}
		Logs.i("msg", " mStatisticsData = " + mStatisticsData);
	}

	@Override
	public void Destroyed() {
		// Forwards to each loaded channel in the same fixed order as the other forwarders. The
		// instance fields are kept afterwards, so later lifecycle calls still reach these
		// channels.
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.Destroyed();
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.Destroyed();
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.Destroyed();
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.Destroyed();
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.Destroyed();
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.Destroyed();
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.Destroyed();
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.Destroyed();
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.Destroyed();
		}
	}

	@Override
	public void onStart() {
		// Each lifecycle forwarder follows one pattern: it calls the same method on every non-null
		// channel instance, in declaration order. Nothing is caught, so a channel that throws
		// stops the later channels from being called.
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onStart();
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onStart();
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onStart();
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onStart();
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onStart();
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onStart();
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onStart();
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onStart();
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onStart();
		}
	}

	@Override
	public void onResume() {
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onResume();
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onResume();
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onResume();
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onResume();
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onResume();
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onResume();
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onResume();
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onResume();
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onResume();
		}
	}

	@Override
	public void onPause() {
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onPause();
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onPause();
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onPause();
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onPause();
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onPause();
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onPause();
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onPause();
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onPause();
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onPause();
		}
	}

	@Override
	public void onStop() {
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onStop();
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onStop();
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onStop();
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onStop();
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onStop();
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onStop();
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onStop();
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onStop();
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onStop();
		}
	}

	@Override
	public void onRestart() {
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onRestart();
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onRestart();
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onRestart();
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onRestart();
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onRestart();
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onRestart();
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onRestart();
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onRestart();
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onRestart();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Every channel receives the same Configuration object.
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onConfigurationChanged(newConfig);
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// savedInstanceState is null on a fresh creation and is passed on unchanged to every
		// channel.
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onCreate(savedInstanceState);
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Every channel receives the same Intent instance.
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onNewIntent(intent);
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {
		// Results are not filtered by requestCode. Every channel sees every result, so each
		// channel must ignore codes it did not start.
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Like activity results, permission results go to all channels unfiltered.
		if(mBrasaria_Base_Analytics_TalkingData!=null){
			mBrasaria_Base_Analytics_TalkingData.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_DataEye!=null){
			mBrasaria_Base_Analytics_DataEye.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_Track!=null){
			mBrasaria_Base_Analytics_Track.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null){
			mBrasaria_Base_Analytics_TouTiao.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_Umeng!=null){
			mBrasaria_Base_Analytics_Umeng.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_Gdt!=null){
			mBrasaria_Base_Analytics_Gdt.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null){
			mBrasaria_Base_Analytics_Kuaishou.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_Gism!=null){
			mBrasaria_Base_Analytics_Gism.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(mBrasaria_Base_Analytics_Hio!=null){
			mBrasaria_Base_Analytics_Hio.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void SendAnalyticsInfoLog(final String logID, final String logKey,
			final HashMap<String, Object> logValue) {

		// Only the key "purchase" with at least one parsed section takes the asynchronous path:
		// the method returns at once, and channels receive the event later on a new thread after
		// the server query. Any other key, or a purchase with no sections, re-enables all switches
		// and dispatches synchronously on the caller's thread. On the purchase path logValue must
		// be non-null, since the thread reads price from it.
		if("purchase".equals(logKey)){
			if(mAdNames.size()>0){
				//进行状态的获取
				new Thread(new Runnable(){
					@Override
					public void run(){
						// Joins mAdNames with commas in parse order. For example, three sections
						// give "a,b,c", with no leading or trailing comma.
						StringBuffer sb = new StringBuffer();
						for(int i=0; i<mAdNames.size(); i++){
							if(i >0){
								sb.append(",");
							}
							sb.append(mAdNames.get(i));
						}
						// netInitData, localInitData and userInfo are read from the entry model
						// singleton, so they must be populated by the time a purchase is logged.
						String url = Brasaria_Entry_Model.getInstance().netInitData.getAds_Url();
						JSONObject j = new JSONObject();
						try {
							// pdid is the first eight characters of serviceId, so serviceId needs
							// at least eight characters. amount is the text form of the "price"
							// value and becomes "null" when the map has no price.
							j.put("pdid", Brasaria_Entry_Model.getInstance().localInitData.serviceId.substring(0, 8));
							j.put("lang", Brasaria_Entry_Model.getInstance().localInitData.localeId);
							j.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
							j.put("amount", ""+logValue.get("price"));
							j.put("ads", sb.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(j.length()>0){
							String req = j.toString();
							Logs.i("msg", "Brasaria_Analytics, getenableads, url == "+url+", req == "+req);
							// Blocking request made on this worker thread. A null response counts
							// as no answer and re-enables every channel.
							String response = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(url,req, false, true, Brasaria_Statics.getHeader(),0); 
							Logs.i("msg", "Brasaria_Analytics, getenableads, response == "+response);
							if(response!=null){
								try {
									JSONObject resJson = new JSONObject(response);
									// getString, getJSONArray, getJSONObject and getInt throw
									// JSONException when a key is missing or mistyped. Control
									// then lands in the catch below, which re-enables all
									// channels, including any switch this loop already changed.
									String ret = resJson.getString("ret");
									if("succ".equals(ret)){
										JSONArray ja = resJson.getJSONArray("data");
										if(ja.length()>0){
											for(int i=0; i<ja.length(); i++){
												JSONObject adInfo = ja.getJSONObject(i);
												String ad = adInfo.getString("ad");
												// A ret of exactly 1 enables the channel, and any
												// other integer disables it. For example, an entry
												// with ret 0 turns only that channel off. A channel
												// absent from data keeps the value it had before
												// this purchase.
												int adRet = adInfo.getInt("ret");
												// Entries whose ad matches none of these names are
												// ignored.
												if("talkingdata".equals(ad)){
													if(adRet==1){
														isCanSend_TalkingData = true;
													}else{
														isCanSend_TalkingData = false;
													}
												}else if("dataeye".equals(ad)){
													if(adRet==1){
														isCanSend_DataEye = true;
													}else{
														isCanSend_DataEye = false;
													}
												}else if("trackingio".equals(ad)){
													if(adRet==1){
														isCanSend_Track = true;
													}else{
														isCanSend_Track = false;
													}
												}else if("toutiao".equals(ad)){
													// The switches are fields written from this worker
													// thread and read in SendAnalyticsInfoLog_ToChannels, which
													// runs later on the same thread.
													if(adRet==1){
														isCanSend_TouTiao = true;
													}else{
														isCanSend_TouTiao = false;
													}
												}else if("youmeng".equals(ad)){
													if(adRet==1){
														isCanSend_Umeng = true;
													}else{
														isCanSend_Umeng = false;
													}
												}else if("guangdiantong".equals(ad)){
													if(adRet==1){
														isCanSend_Gdt = true;
													}else{
														isCanSend_Gdt = false;
													}
												}else if("kuaishou".equals(ad)){
													if(adRet==1){
														isCanSend_Kuaishou = true;
													}else{
														isCanSend_Kuaishou = false;
													}
												}else if("gism".equals(ad)){
													if(adRet==1){
														isCanSend_Gism = true;
													}else{
														isCanSend_Gism = false;
													}
												}else if("hio".equals(ad)){
													if(adRet==1){
														isCanSend_Hio = true;
													}else{
														isCanSend_Hio = false;
													}
												}
											}
										}else{
											// An empty data array is treated like a failed query,
											// so all channels stay enabled.
											setSwitchTrue();
										}
									}else{
										setSwitchTrue();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									setSwitchTrue();
								}
							}else{
								setSwitchTrue();
							}
						}else{
							setSwitchTrue();
						}
						// Runs on the worker thread after the switches are settled, so this
						// dispatch sees this query's result.
						SendAnalyticsInfoLog_ToChannels(logID,logKey,logValue);
					}
				}).start();	
			}else{
				// With no sections there is nothing to ask the server, so the purchase is
				// dispatched at once on the caller's thread.
				setSwitchTrue();
				SendAnalyticsInfoLog_ToChannels(logID,logKey,logValue);
			}
		}else{
			setSwitchTrue();
			SendAnalyticsInfoLog_ToChannels(logID,logKey,logValue);
		}
	}
	
	/**
	 * Offers the event to each loaded, enabled channel in fixed order. The names of the channels
	 * whose config defines the event are collected into advertiserTo. The platform log is sent
	 * afterwards even when no channel accepted, with advertiserTo empty.
	 */
	private void SendAnalyticsInfoLog_ToChannels(String logID, String logKey,
			HashMap<String, Object> logValue) {
		boolean talkingdataend = false;
		boolean dataeyeend = false;
		boolean trackend = false;
		boolean touttended = false;
		boolean umengended = false;
		boolean gdtended = false;
		boolean kuaishouend = false;
		boolean gismend = false;
		boolean hioend = false;
		StringBuffer advertiserTo = new StringBuffer("");
		
		if(mBrasaria_Base_Analytics_TalkingData!=null && isCanSend_TalkingData){
			talkingdataend = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_TalkingData,mAnalytics_Data_TalkingData,logKey,logValue);
			if(talkingdataend){
				// Adds a comma only when the buffer already holds a name. For example, the second
				// accepting channel turns "a" into "a,b".
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("talkingdata");
			}
		}
		if(mBrasaria_Base_Analytics_DataEye!=null && isCanSend_DataEye){
			dataeyeend = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_DataEye,mAnalytics_Data_DataEye,logKey,logValue);
			if(dataeyeend){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("dataeye");
			}
		}
		if(mBrasaria_Base_Analytics_Track!=null && isCanSend_Track){
			trackend = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_Track,mAnalytics_Data_Track,logKey,logValue);
			if(trackend){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("trackingio");
			}
		}
		if(mBrasaria_Base_Analytics_TouTiao!=null && isCanSend_TouTiao){
			touttended = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_TouTiao,mAnalytics_Data_TouTiao,logKey,logValue);
			if(touttended){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("toutiao");
			}
		}
		if(mBrasaria_Base_Analytics_Umeng!=null  && isCanSend_Umeng){
			umengended = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_Umeng,mAnalytics_Data_Umeng,logKey,logValue);
			if(umengended){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("umeng");
			}
		}
		if(mBrasaria_Base_Analytics_Gdt!=null && isCanSend_Gdt){
			gdtended = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_Gdt,mAnalytics_Data_Gdt,logKey,logValue);
			if(gdtended){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("guangdiantong");
			}
		}
		if(mBrasaria_Base_Analytics_Kuaishou!=null && isCanSend_Kuaishou){
			kuaishouend = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_Kuaishou,mAnalytics_Data_Kuaishou,logKey,logValue);
			if(kuaishouend){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("kuaishou");
			}
		}
		if(mBrasaria_Base_Analytics_Gism!=null && isCanSend_Gism){
			gismend = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_Gism,mAnalytics_Data_Gism,logKey,logValue);
			if(gismend){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("gism");
			}
		}
		if(mBrasaria_Base_Analytics_Hio!=null && isCanSend_Hio){
			hioend = SendAnalyticsInfoLog_Distribute(mBrasaria_Base_Analytics_Hio,mAnalytics_Data_Hio,logKey,logValue);
			if(hioend){
				if(!advertiserTo.toString().equals("")){
					advertiserTo.append(",");
				}
				advertiserTo.append("hio_sdk_ad");
			}
		}

		// eventParas is the caller's map as JSON, or null when that map is empty or null. The id
		// "115" and the tag "sdk-three-party-access" are the same for every event.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("eventKey", logKey);
		map.put("eventParas", HashMapToJson(logValue));
		map.put("advertiserTo", advertiserTo.toString());
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("115", "sdk-three-party-access", map);
		Logs.i("msg", "Brasaria_SendAnalyticsInfoLog to brasaria, 发送115 日志");
	}
	
	/**
	 * Returns true when this channel's config defines logKey and the event was handed to the
	 * channel, without looking at the channel's own result. Config parameters of type "0" and "1"
	 * go in first, with their configured values. Then each caller key for which getEventParas
	 * returns a type "2" parameter adds the caller's value under that parameter's key, converted
	 * by param_instance. Caller keys with no such parameter are dropped. For example, caller value
	 * 6 under a Double parameter keyed amt is stored as amt=6.0.
	 */
	public boolean SendAnalyticsInfoLog_Distribute(Brasaria_Analytics_Base baseanalytics,Brasaria_Analytics_Channels analyticsdata,String logKey,HashMap<String, Object> logValue){
		Brasaria_Analytics_Events Eventsvalue = null;
		
		if(analyticsdata != null){
			Eventsvalue = analyticsdata.getEvents(logKey);
		}
		
		if(Eventsvalue!=null){
			HashMap<String, Object> mChannelsMap = new HashMap<String, Object>();
			
			for(Brasaria_Analytics_EventParas eventParas: Eventsvalue.getEventParasList()){
				// Type checks are exact string matches, and getParasType must not return null, or
				// equals throws.
				if(eventParas.getParasType().equals("0") || eventParas.getParasType().equals("1")){
					param_instance(mChannelsMap,eventParas.getParasKey(),eventParas.getParasValue(),eventParas.getParasValueType());
				}
			}
			Logs.i("msg", " mChannelsMap = " + mChannelsMap);
			if(logValue!= null){
				for(String logkey : logValue.keySet()){
					Brasaria_Analytics_EventParas mEventParas = Eventsvalue.getEventParas(logkey);
					if(mEventParas!=null){
						if(mEventParas.getParasType().equals("2")){
							// The caller's value is turned into text with toString before
							// conversion, so it must be non-null. A type "2" parameter whose key
							// matches a fixed parameter's key overwrites the fixed value.
							param_instance(mChannelsMap,mEventParas.getParasKey(),logValue.get(logkey).toString(),mEventParas.getParasValueType());
						}
					}
				}
			}
			Logs.i("msg", " mChannelsMap = " + mChannelsMap);
			// The channel gets the channel-side event key and the platform-side event key from
			// config, plus the built map.
			baseanalytics.SendAnalyticsInfoLog(Brasaria_Entry_Model.mActivity,Eventsvalue.getEventKey(),Eventsvalue.getBrasariaEventKey(),mChannelsMap);
			
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Converts the text to the boxed type named by ValueType and stores it under logkey, replacing
	 * any earlier value. ValueType must be non-null, and matching is case-sensitive; unknown names
	 * store the text unchanged. For example, ("n", "42", "Integer") stores 42, while ("n", "42",
	 * "Long") stores 42L.
	 */
	private void param_instance(HashMap<String, Object> params,String logkey,String logValue,String ValueType){

		if(ValueType.equals("Integer")){
			int value = 0;
			// Only the Integer branch maps null or empty text to a default, 0; the other numeric
			// branches throw NumberFormatException on empty or non-numeric text, and Double and
			// Float throw NullPointerException on null.
			if((logValue!=null)&&(!TextUtils.isEmpty(logValue))){
				value = Integer.parseInt(logValue);
			}
			params.put(logkey, value);
		}else if(ValueType.equals("String")){
			params.put(logkey, logValue);
		}else if(ValueType.equals("Double")){
			Double value = Double.valueOf(logValue);
			params.put(logkey, value);
		}else if(ValueType.equals("Float")){
			Float value = Float.valueOf(logValue);
			params.put(logkey, value);
		}else if(ValueType.equals("Long")){
			Long value = Long.valueOf(logValue);
			params.put(logkey, value);
		}else if(ValueType.equals("Boolean")){
			// Boolean.valueOf yields true only for "true" in any letter case. Any other text, and
			// null, give false.
			Boolean value = Boolean.valueOf(logValue);
			params.put(logkey, value);
		}else{
			params.put(logkey, logValue);
		}
	}

	/**
	 * Copies each entry into a new JSONObject. It returns null for an empty map, and also for a
	 * null map through the outer catch, so eventParas may be null. A JSONException on one entry,
	 * such as a non-finite Double value, skips only that entry; the rest are still copied.
	 */
	private JSONObject HashMapToJson(HashMap<String, Object> LogValue){
		try {
			if(LogValue.isEmpty())
				return null;
			JSONObject object = new JSONObject();
			Iterator<String> iter = LogValue.keySet().iterator();
			while (iter.hasNext()) {
				String key  = iter.next();
				Object val  = LogValue.get(key);
				try {
					object.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return object;
			
		} catch (Exception e) {
		}
		return null;
	}
	
}
