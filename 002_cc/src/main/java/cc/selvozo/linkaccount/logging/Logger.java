package cc.selvozo.linkaccount.logging;

import android.util.Log;

import cc.selvozo.linkaccount.common.ErrorCodes;

/**
 * SDK 日志输出，debug 级别仅在调试模式下输出
 */
public class Logger {

    private static final String TAG = "LinkAccount";

    /**
     * Off by default. Only debug() checks it; every other method always logs.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable t) {
        // Uses the caller's tag, not TAG.
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    // 错误码及其描述，例如 {"resultCode":10015,"errorMsg":"SIM卡未安装或未就绪","originMsg":""}
    public static void reportError(int errorCode, int abilityType, String info, Throwable t) {
        // The abilityType prefix comes before the error JSON, so this log line is not pure JSON.
        Log.e(TAG, "abilityType=" + abilityType + " " + ErrorCodes.buildErrorJson(errorCode, info), t);
    }

    public static void reportError(int errorCode, String info, Throwable t) {
        Log.e(TAG, ErrorCodes.buildErrorJson(errorCode, info), t);
    }

    // 不可调用 LinkAccount.getInstance()：10001 即在其中上报
    public static void reportFailure(int errorCode, String info, Throwable t) {
        Log.e(TAG, ErrorCodes.buildErrorJson(errorCode, info), t);
    }

    public static void reportAbilityError(int errorCode, int abilityType, String info, Throwable t) {
        // Same output as the four-argument reportError.
        reportError(errorCode, abilityType, info, t);
    }
}
