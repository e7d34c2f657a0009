/* Stand-in for ByteDance's AppLog SDK (outside code that can't be had here): the logger the app hands to AppLog. */
package com.bytedance.applog;

public interface ILogger {
	void log(String msg, Throwable t);
}
