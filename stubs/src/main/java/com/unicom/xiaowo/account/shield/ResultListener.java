/* Stand-in for the China Unicom login SDK (outside code that can't be had here): gets a request's result JSON. */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
	void onResult(String resultJson);
}
