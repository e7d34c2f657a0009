/* Stand-in for the China Telecom login SDK (outside code that can't be had here): a request's timeouts in ms. */
package cn.com.chinatelecom.account.api;

public class CtSetting {

	int connTimeout;
	int readTimeout;
	int totalTimeout;

	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setTotalTimeout(int totalTimeout) {
		this.totalTimeout = totalTimeout;
	}
}
