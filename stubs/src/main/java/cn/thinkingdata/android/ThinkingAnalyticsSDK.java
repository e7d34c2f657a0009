/* Stand-in for the ThinkingData analytics SDK (outside code that can't be had here): one instance per app id,
   whose distinct id is derived from the app id and this device's ANDROID_ID. */
package cn.thinkingdata.android;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
	private static final HashMap<String, ThinkingAnalyticsSDK> sInstances = new HashMap<String, ThinkingAnalyticsSDK>();
	private final String mDistinctId;

	private ThinkingAnalyticsSDK(String distinctId) {
		mDistinctId = distinctId;
	}

	public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
		ThinkingAnalyticsSDK sdk = sInstances.get(appId);
		if (sdk == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			sdk = new ThinkingAnalyticsSDK(UUID.nameUUIDFromBytes((appId + ":" + androidId).getBytes()).toString());
			sInstances.put(appId, sdk);
		}
		return sdk;
	}

	public String getDistinctId() {
		return mDistinctId;
	}
}
