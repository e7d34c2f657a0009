package brasaria.android.statistics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * @Description: 统计日志。每条日志 {logId, logKey, logValue, specAttr, time} 按顺序发到统计地址
 * (先用 brasaria.cfg 的 initStatisticsUrl，网络初始化成功后用服务器下发的地址)；
 * 发送失败、初始化前或销毁后的日志由 Brasaria_Statistics_SendDebugLogs 保存，下次初始化成功后补发。
 */
public class Brasaria_Statistics_Entry {
	private static final String TAG = "Brasaria_Statistics_Entry -- ";
	private static Brasaria_Statistics_Entry mBrasaria_Statistics_Entry = null;

	private Context mContext;
	String mStatisticsUrl;
	private ExecutorService mSender;
	private HashMap<String, String> mSpecAttr = new HashMap<String, String>();

	/**
	 * Creates the one shared instance on first call. Every caller then sees the same URL, sender
	 * and special attributes.
	 */
	public static Brasaria_Statistics_Entry getInstance() {
		if (mBrasaria_Statistics_Entry == null) {
			mBrasaria_Statistics_Entry = new Brasaria_Statistics_Entry();
		}
		return mBrasaria_Statistics_Entry;
	}

	private Brasaria_Statistics_Entry() {
	}

	/**
	 * Until this runs, mSender is null and every log is stored for resending. The application
	 * context keeps queued tasks from holding the Activity.
	 */
	public void initStatisticsLog(Activity act) {
		mContext = act.getApplicationContext();
		mStatisticsUrl = Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl;
		// One worker thread, so logs go out in the order they were submitted.
		mSender = Executors.newSingleThreadExecutor();
	}

	/** 网络初始化成功：改用服务器下发的统计地址，并发送初始化日志 */
	public void SendInitStatistics(String url) {
		// A null or empty url keeps the address from brasaria.cfg.
		if (!Brasaria_Statics.IsNull(url))
			mStatisticsUrl = url;
		sendGameInfoLog("1", "sdk-init", null);
	}

	public void sendAccountRegister() {
		sendAccountLog("2", "account-register");
	}

	public void sendAccountLogin() {
		sendAccountLog("3", "account-login");
	}

	private void sendAccountLog(String logId, String logKey) {
		Brasaria_UserInfo userInfo = Brasaria_Entry_Model.getInstance().userInfo;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userInfo.getUserID());
		map.put("loginType", userInfo.getUserLoginType());
		sendGameInfoLog(logId, logKey, map);
	}

	/** 独立渠道特殊属性，附在之后的每条日志上 */
	public void setSpecialAttributes(HashMap<String, String> SpecAttr) {
		// Copied, so later changes to the caller's map do not reach the logs.
		mSpecAttr = new HashMap<String, String>(SpecAttr);
	}

	public void cleanSpecialAttributes() {
		mSpecAttr = new HashMap<String, String>();
	}

	/** 停止发送：已排队的日志照常发出，之后的日志保存起来下次补发 */
	public void destroyStatistics() {
		// Tasks already queued still run. After this, isShutdown sends every new log to storage.
		if (mSender != null)
			mSender.shutdown();
	}

	public void sendGameInfoLog(String logId, String logKey, HashMap<String, Object> logValue) {
		final JSONObject log = getLog(logId, logKey, logValue);
		try {
			// specAttr is taken when the log is built, not when it is sent.
			log.put("specAttr", new JSONObject(mSpecAttr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mSender == null || mSender.isShutdown()) {
			new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity).SaveLog(log, null);
			return;
		}
		// The URL and header are fixed now. A log queued before SendInitStatistics changes the URL
		// still goes to the old address.
		final String url = mStatisticsUrl;
		final HashMap<String, String> header = Brasaria_Statics.getHeader();
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				// Saved with a null header, so a resend uses the header current at that time.
				if (!Send(mContext, url, log.toString(), header))
					new Brasaria_Statistics_SendDebugLogs(mContext).SaveLog(log, null);
			}
		});
	}

	/** 一条日志：{logId, logKey, logValue, time} */
	public static JSONObject getLog(String logId, String logKey, Map<String, ?> logValue) {
		JSONObject log = new JSONObject();
		try {
			log.put("logId", logId);
			log.put("logKey", logKey);
			// A null logValue becomes {}, so every log has a logValue object. time is milliseconds
			// since the epoch.
			log.put("logValue", logValue == null ? new JSONObject() : new JSONObject(logValue));
			log.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return log;
	}

	/**
	 * 同步发送一条日志 (在子线程调用)，加密方式同推送：DES(data, SecretKey) + SecretDK。
	 * 服务器有应答即为发送成功。
	 */
	public static boolean Send(Context ctx, String url, String data, HashMap<String, String> header) {
		try {
			String body = DK_CreateSecret.EncryptByDESFromStringKey(data, Brasaria_Statics.SecretKey) + Brasaria_Statics.SecretDK;
			// Any non-null reply counts as sent, whatever it says. Get_HttpString returns null
			// only on a non-200 code or an exception.
			return new Brasaria_Go_Http(ctx).Get_HttpString(url, body, false, true, header, 0) != null;
		} catch (Exception e) {
			Logs.e("info", TAG + "Send, url = " + url + ", e = " + e);
			return false;
		}
	}
}
