/* Stand-in for the China Telecom login SDK (outside code that can't be had here): gets a request's result JSON. */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
	void onResult(String resultJson);
}
