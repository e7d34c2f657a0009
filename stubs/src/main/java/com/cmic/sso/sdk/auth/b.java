/* Stand-in for the China Mobile login SDK (outside code that can't be had here): the callback of the auth business a. */
package com.cmic.sso.sdk.auth;

import android.os.Bundle;

import org.json.JSONObject;

public interface b {
	void a(String resultCode, String resultJson, Bundle resultBundle, JSONObject json);
}
