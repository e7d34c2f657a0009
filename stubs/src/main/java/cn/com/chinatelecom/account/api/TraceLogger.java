/* Stand-in for the China Telecom login SDK (outside code that can't be had here): where the SDK writes its log. */
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
	void debug(String tag, String msg);

	void info(String tag, String msg);

	void warn(String tag, String msg, Throwable throwable);
}
