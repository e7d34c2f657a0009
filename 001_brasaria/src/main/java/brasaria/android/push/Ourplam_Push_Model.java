package brasaria.android.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 记住已经展示过的推送消息 id，同一条消息只通知一次。
 */
public class Ourplam_Push_Model {
	private static final String PREFS_NAME = "brasaria_push_ids";
	private static Ourplam_Push_Model mOurplam_Push_Model = null;
	private SharedPreferences mPrefs;

	public static Ourplam_Push_Model getInstance(Context context) {
		if (mOurplam_Push_Model == null) {
			mOurplam_Push_Model = new Ourplam_Push_Model(context);
		}
		return mOurplam_Push_Model;
	}

	private Ourplam_Push_Model(Context context) {
		// The application context is used, so the singleton does not keep an activity alive.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 已记录过返回 true；新的 id 记录下来并返回 false */
	public synchronized boolean CheckPushId(String pushId) {
		// Because the method is synchronized and commit writes synchronously, checking and
		// recording an id happen as one step within this process. A repeated id returns true.
		if (mPrefs.contains(pushId))
			return true;
		mPrefs.edit().putBoolean(pushId, true).commit();
		return false;
	}
}
