package brasaria.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * @Description: 保存没能发出的日志 (每条 {data: 日志, header: 请求头或空})，
 * 网络初始化成功后由 ReSendLogs() 发到当前统计地址，仍失败的再存回去。
 */
public class Brasaria_Statistics_SendDebugLogs {
	private static final String TAG = "Brasaria_Statistics_SendDebugLogs -- ";
	private static final String PREFS_NAME = "brasaria_statistics_logs";
	private static final String KEY_LOGS = "logs";
	private Context mContext;

	public Brasaria_Statistics_SendDebugLogs(Context context) {
		mContext = context;
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** header 为 null 时补发用当时的 Brasaria_Statics.getHeader() */
	public void SaveLog(JSONObject data, HashMap<String, String> header) {
		// Locks on the class because every caller makes its own instance. Two unlocked
		// read-modify-writes of the one prefs string would lose an entry.
		synchronized (Brasaria_Statistics_SendDebugLogs.class) {
			try {
				JSONArray logs = new JSONArray(getPrefs().getString(KEY_LOGS, "[]"));
				JSONObject log = new JSONObject();
				log.put("data", data);
				if (header != null)
					log.put("header", new JSONObject(header));
				logs.put(log);
				// commit writes synchronously, so the entry is stored before SaveLog returns.
				getPrefs().edit().putString(KEY_LOGS, logs.toString()).commit();
			} catch (JSONException e) {
				Logs.e("info", TAG + "SaveLog, e = " + e);
			}
		}
	}

	public void ReSendLogs() {
		final JSONArray logs;
		synchronized (Brasaria_Statistics_SendDebugLogs.class) {
			try {
				logs = new JSONArray(getPrefs().getString(KEY_LOGS, "[]"));
			} catch (JSONException e) {
				Logs.e("info", TAG + "ReSendLogs, e = " + e);
				return;
			}
			// The list is cleared under the lock before sending. Failures are appended back
			// through SaveLog, so logs saved in the meantime are kept.
			getPrefs().edit().remove(KEY_LOGS).commit();
		}
		Logs.i("info", TAG + "ReSendLogs, size = " + logs.length());
		if (logs.length() == 0)
			return;
		// The URL and default header are read once, on the calling thread, for the whole batch.
		final String url = Brasaria_Statistics_Entry.getInstance().mStatisticsUrl;
		final HashMap<String, String> statisticsHeader = Brasaria_Statics.getHeader();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sent one at a time, in stored order.
				for (int i = 0; i < logs.length(); i++) {
					JSONObject log = logs.optJSONObject(i);
					JSONObject data = log.optJSONObject("data");
					HashMap<String, String> header = statisticsHeader;
					JSONObject savedHeader = log.optJSONObject("header");
					if (savedHeader != null) {
						header = new HashMap<String, String>();
						Iterator<String> keys = savedHeader.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							header.put(key, savedHeader.optString(key));
						}
					}
					if (!Brasaria_Statistics_Entry.Send(mContext, url, data.toString(), header))
						SaveLog(data, savedHeader == null ? null : header);
				}
			}
		}).start();
	}
}
