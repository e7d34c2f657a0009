/*
 * Forwards the telecom SDK's debug, info and warn calls to one Logger.log method, so the level
 * itself is not carried over and only warn passes a throwable.
 */
package cc.selvozo.linkaccount.auth;

import cc.selvozo.linkaccount.logging.Logger;

import cn.com.chinatelecom.account.api.TraceLogger;

/**
 * 将电信 SDK 的日志输出到 Logger
 */
public class TelecomTraceLogger implements TraceLogger {

    @Override
    public void debug(String tag, String msg) {
        Logger.log(tag, msg, null);
    }

    @Override
    public void info(String tag, String msg) {
        Logger.log(tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg, Throwable throwable) {
        Logger.log(tag, msg, throwable);
    }
}
