/*
 * Gives the game one shared entry object, which stores the Activity and the caller's callbacks and
 * sends each request on to the Brasaria_QQ_Channels_Manage singleton. getInstance must come first,
 * because the manager reads mActivity to show its dialogs. init must come before the feature
 * calls; otherwise the manager has no implementation and only shows its notice.
 */
package brasaria.android.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**  
 * @Description: QQ service class
 */
public class Brasaria_QQ_Entry {
	public static Activity mActivity;
	private static Brasaria_QQ_Entry mBrasaria_QQ_Entry;
	public Brasaria_QQ_Callback mBrasaria_QQ_Callback;
	public Brasaria_QQ_LoginCallback mBrasaria_QQ_LoginCallback;

	public static Brasaria_QQ_Entry getInstance(Activity act) {
		// Replaced on every call, even when the instance already exists, so the most recent
		// Activity is the one used.
		mActivity = act;
		if (mBrasaria_QQ_Entry == null) {
			mBrasaria_QQ_Entry = new Brasaria_QQ_Entry();
		}
		return mBrasaria_QQ_Entry;
	}

	public void init(final Brasaria_QQ_LoginCallback callback) {
		mBrasaria_QQ_LoginCallback = callback;
		Brasaria_QQ_Channels_Manage.getInstance().init(mActivity);
	}

	public void invokeQQ(final int SDKType, final Bundle logValue, Brasaria_QQ_Callback callback) {
		// A single shared field that each call overwrites, so only the callback of the latest
		// request is kept.
		mBrasaria_QQ_Callback = callback;
		Brasaria_QQ_Channels_Manage.getInstance().Ourpam_InvokeQQ(SDKType, logValue);
	}
	
	public void getUserInfo(final Brasaria_QQ_Callback callback) {
		mBrasaria_QQ_Callback = callback;
		Brasaria_QQ_Channels_Manage.getInstance().Brasaria_GetUserInfo();
	}
	
	/**
	 * These calls take no callback and leave the stored callback as it was.
	 */
	public void openBuluo(){
		Brasaria_QQ_Channels_Manage.getInstance().Brasaria_OpenBuluo();
	}
	
	public void openUrl(final String url){
		Brasaria_QQ_Channels_Manage.getInstance().Brasaria_OpenUrl(url);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Brasaria_QQ_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

}
