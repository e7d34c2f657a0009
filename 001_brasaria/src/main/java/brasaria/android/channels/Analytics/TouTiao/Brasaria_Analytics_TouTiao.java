/*
 * Maps the shared analytics contract onto the AppLog library. Init reads the app id, channel and
 * debug flag from manifest meta-data and starts AppLog with them. onResume and onPause report the
 * shared static Brasaria_Entry_Model.mActivity, so that field must be set before those calls run.
 * SendAnalyticsInfoLog turns each event into a GameReportHelper or AppLog.onEventV3 call. Most
 * other lifecycle hooks only log.
 */
package brasaria.android.channels.Analytics.TouTiao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import brasaria.android.channels.Analytics.Base.Brasaria_Analytics_Base;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Analytics_TouTiao extends Brasaria_Analytics_Base {
	public static final String VER = "5.3.0";
	static public final String LogTag = "Brasaria_Analytics_TouTiao >>";

	@Override
	public void Init(Context context) {
		ApplicationInfo Info = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// Without GET_META_DATA metaData is null and the reads below fail.
			Info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("info", LogTag+"  init start");
		// Bundle.getInt returns 0 when the key is absent, so a missing app id becomes "0" in the
		// config below.
		int TouTiao_APPID =Info.metaData.getInt("our_toutiao_appid");
		String TouTiao_Channel =Info.metaData.getString("our_toutiao_channel");
		Boolean TouTiao_ChannelDebug =Info.metaData.getBoolean("our_toutiao_debug",false);

		Log.i("info", LogTag+"  init TouTiao_APPID = "+TouTiao_APPID+" TouTiao_Channel = "+TouTiao_Channel+" TouTiao_ChannelDebug = "+TouTiao_ChannelDebug);
		// The int app id is turned into a string by concatenating it with "".
		final InitConfig config = new InitConfig(""+TouTiao_APPID, TouTiao_Channel);
		config.setUriConfig(0);
		// Routes the library's internal log lines to logcat under the "TeaLog" tag; the throwable
		// argument is ignored.
		config.setLogger(new ILogger() {
			@Override
			public void log(String s, Throwable throwable) {
				Log.i( "TeaLog", s );
			}
		});
		config.setEnablePlay(true);
		config.setAutoStart(true);

		AppLog.init(context, config );
		
	}

	@Override
	public void Destroyed() {
		Logs.i("info", LogTag+" Destroyed ");
	}

	@Override
	public void onStart() {
		Logs.i("info", LogTag+" onStart ");

	}

	@Override
	public void onResume() {
		Logs.i("info", LogTag+" onResume ");

		// AppLog receives the Activity held in Brasaria_Entry_Model, not one passed in here, so
		// resume and pause are always reported for that single shared instance.
		AppLog.onResume(Brasaria_Entry_Model.mActivity);
	}

	@Override
	public void onPause() {
		Logs.i("info",LogTag+" onPause ");
		AppLog.onPause(Brasaria_Entry_Model.mActivity);
	}


	@Override
	public void onStop() {
		Logs.i("info", LogTag+" onStop ");

	}

	@Override
	public void onRestart() {
		Logs.i("info", LogTag+" onRestart ");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logs.i("info", LogTag+" onConfigurationChanged ");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logs.i("info",LogTag+" onCreate ");
	}

	@Override
	public void onNewIntent(Intent intent) {
		Logs.i("info", LogTag+" onNewIntent ");
	}

	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		Logs.i("info",LogTag+" onActivityResultBrasariaPay requestCode ="+requestCode+",resultCode = "+resultCode+",data = "+data);

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		Logs.i("info",LogTag+" onRequestPermissionsResult, requestCode == "+requestCode);
	}

	@Override
	public void SendAnalyticsInfoLog(Context context, String eventKey, String ourpalmkey, HashMap<String, Object> logValue) {
		// Branches on the second key only; eventKey appears in this log line and nowhere else.
		Logs.i("info", LogTag+" SendAnalyticsInfoLog logKey ="+eventKey+",ourpalmkey = "+ourpalmkey+",logValue = "+logValue);
		try {
			// Any exception while reading logValue, such as a missing key or a value of the wrong
			// type, is caught at the end, logged, and the event is dropped.
			if ("purchase".equals(ourpalmkey)){
				//购买
				int price = (int) logValue.get("price");
				GameReportHelper.onEventPurchase(nullToEmpty(logValue.get("content_type").toString()),
						nullToEmpty(logValue.get("content_name").toString()),
						nullToEmpty(logValue.get("content_id").toString()),
						(int) logValue.get("content_num"),
						nullToEmpty(logValue.get("payType").toString()),
						nullToEmpty(logValue.get("currency").toString()),
					   true,	price/100);
			}else if ("registration".equals(ourpalmkey)){
				//注册
				GameReportHelper.onEventRegister(nullToEmpty(logValue.get("method").toString()),
						true);
			}else if ("login".equals(ourpalmkey)){
				//登录
				GameReportHelper.onEventLogin(nullToEmpty(logValue.get("method").toString()),
						true);
			}else if (ourpalmkey.startsWith("level")){
				// Removes the five-character "level" prefix. For example "level12" gives "12",
				// which is reported as level 12. "levelup" fails Integer.parseInt, the exception
				// is swallowed, and nothing is sent.
				String ourlevel = ourpalmkey.substring(5);
				if (ourlevel != null){
					try {
						int level = Integer.parseInt(ourlevel);
						GameReportHelper.onEventUpdateLevel(level);
					}catch (Exception e){

					}

				}

			}else if ("UserUniqueID".equals(ourpalmkey)){

			}
			else {
				// A key that matches no named branch is sent as a custom event, but only if
				// logValue names it. For example {eventName:"shop_open", tab:2} becomes
				// onEventV3("shop_open", {"tab":2}).
				if (logValue.containsKey("eventName")){
					JSONObject uploadParam = new JSONObject();
					Iterator iter = logValue.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = entry.getKey().toString();
						Object val = entry.getValue();
						// Leaves eventName out of the parameters, because it is already passed as
						// the event name.
						if (!"eventName".equals(key)){
							uploadParam.put(key,val);
						}
					}
					AppLog.onEventV3(nullToEmpty(logValue.get("eventName").toString()),uploadParam);
				}else {
					Logs.i("info", LogTag+" 自定义事件id不存在 ");
				}
			}
		} catch (Exception e) {
			Logs.i("info",LogTag+e.toString());

		}
	}

	/**
	 * Returns "" for both null and an empty string, and otherwise returns the value unchanged.
	 */
	public String nullToEmpty(String vale){
		return TextUtils.isEmpty(vale)?"" :vale;
	}


}
