/* Stand-in for the China Mobile login SDK (outside code that can't be had here): the listener that gets a request's result. */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
	void onGetTokenComplete(int sdkRequestCode, JSONObject result);
}
