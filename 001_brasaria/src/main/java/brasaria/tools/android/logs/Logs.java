package brasaria.tools.android.logs;

import android.util.Log;

/**
 * SDK 日志：isShowLog 为 true 时才输出到 logcat (Brasaria_Entry.SetLogs 设置)
 */
public class Logs {
	/**
	 * Off by default, so both i and e print nothing until it is set.
	 */
	public static boolean isShowLog = false;

	public static void i(String tag, String msg) {
		if (isShowLog)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isShowLog)
			Log.e(tag, msg);
	}
}
