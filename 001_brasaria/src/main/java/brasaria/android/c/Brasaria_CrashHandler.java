package brasaria.android.c;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;
import brasaria.tools.android.logs.Logs;

/**
 * @Description: 未捕获异常处理。崩溃时用 Brasaria_CrashInfo 的设备信息和请求头写出崩溃报告，
 * 发到 brasaria.cfg 的 initStatisticsUrl；没能立即发出时保存起来，下次启动由
 * Brasaria_Statistics_SendDebugLogs.ReSendLogs() 补发。之后原来的处理器照常运行。
 */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "Brasaria_CrashHandler -- ";
	private static final String LOG_ID = "100";
	private static final String LOG_KEY = "sdk-crash";
	private static final long SEND_TIME_OUT = 5000;
	private static Brasaria_CrashHandler mBrasaria_CrashHandler = null;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	public String mServiceId;
	public String mChannelId;
	public String mDeviceGroupId;
	public String mLocaleId;

	public static Brasaria_CrashHandler getInstance() {
		if (mBrasaria_CrashHandler == null) {
			mBrasaria_CrashHandler = new Brasaria_CrashHandler();
		}
		return mBrasaria_CrashHandler;
	}

	private Brasaria_CrashHandler() {
	}

	/** 可多次调用：每次更新上下文和配置，处理器只装一次 */
	public void init(Context context) {
		mContext = context;
		Brasaria_CrashInfo info = Brasaria_CrashInfo.getInstance(context);
		mServiceId = info.get_cfg_value("serviceId");
		mChannelId = Brasaria_Statics.getChannel(context);
		// The channel from Brasaria_Statics wins. channelId from brasaria.cfg is only the fallback
		// when that value is empty.
		if (Brasaria_Statics.IsNull(mChannelId))
			mChannelId = info.get_cfg_value("channelId");
		mDeviceGroupId = info.get_cfg_value("deviceGroupId");
		mLocaleId = info.get_cfg_value("localeId");
		// Without this check a repeated init would store this handler as mDefaultHandler, and
		// uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Brasaria_CrashInfo info = Brasaria_CrashInfo.getInstance(mContext);
			StringWriter stack = new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			HashMap<String, Object> crash = new HashMap<String, Object>();
			crash.put("thread", thread.getName());
			crash.put("crashInfo", stack.toString());
			crash.put("model", info.getPhoneModel());
			crash.put("brand", info.getPhoneBrand());
			crash.put("androidVersion", info.getAndroidVersion());
			crash.put("firmwareOS", info.getFirmwareOS());
			crash.put("cpuAbi", info.GetCpuABI());
			crash.put("gameVersion", info.getGameVersion());
			final JSONObject report = Brasaria_Statistics_Entry.getLog(LOG_ID, LOG_KEY, crash);
			final HashMap<String, String> header = info.getHeader();
			final String url = info.get_cfg_value("initStatisticsUrl");
			// A one-element array lets the anonymous sender thread hand its result back, because
			// it can only capture final locals.
			final boolean[] sent = new boolean[1];
			// 主线程不能联网，在子线程发送并等它一会
			Thread sender = new Thread(new Runnable() {
				@Override
				public void run() {
					sent[0] = Brasaria_Statistics_Entry.Send(mContext, url, report.toString(), header);
				}
			});
			sender.start();
			// Waits at most SEND_TIME_OUT, 5000 ms. If the thread finished, join makes its write
			// to sent[0] visible. Otherwise sent[0] is still false.
			sender.join(SEND_TIME_OUT);
			Logs.i("info", TAG + "uncaughtException, sent = " + sent[0]);
			// A report that was not confirmed as sent is saved for ReSendLogs() on the next start.
			if (!sent[0])
				new Brasaria_Statistics_SendDebugLogs(mContext).SaveLog(report, header);
		} catch (Exception e) {
			Logs.e("info", TAG + "uncaughtException, e = " + e);
		} finally {
			// Runs in finally, so the previous handler still gets the crash even when building or
			// sending the report fails.
			if (mDefaultHandler != null)
				mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
