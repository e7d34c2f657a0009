/*
 * Abstract contract for one QQ channel implementation, which Brasaria_QQ_Channels_Manage creates
 * by reflection with its no-arg constructor. The manager calls Init once with the Activity, then
 * forwards the activity lifecycle callbacks and the QQ feature calls to the subclass, which does
 * the actual work.
 */
package brasaria.android.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**   
 * @Description: QQ sdk base class
 */
public abstract class Brasaria_Base_QQ {
	/**
	 * Shared log tag that subclasses can use for their own logging.
	 */
	protected final static String Log_Tag = "QQ_Base";
	
	/*============================================ Base life cycle ==========================================================*/
	public abstract void Init(Activity act);
	 
	/**
	 * Called by the manager's Destroyed, which keeps its reference to this object afterwards.
	 */
	public abstract void Destroyed();
	 
	public abstract void onConfigurationChanged(Configuration newConfig);
	 
	public abstract void onCreate(Bundle savedInstanceState);
	 
	public abstract void onStart();
	 
	public abstract void onResume();
	 
	public abstract void onPause();
	 
	public abstract void onStop();
	 
	public abstract void onRestart();
	 
	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);
	 
	public abstract void onNewIntent(Intent data);
	/*============================================ Base life cycle ==========================================================*/
	
	public abstract void Ourpam_InvokeQQ(int SDKType, Bundle logValue);
	
	/**
	 * The feature methods take no callback, so a subclass would get its callback from
	 * Brasaria_QQ_Entry's stored callback fields.
	 */
	public abstract void Brasaria_GetUserInfo();
	
	public abstract void Brasaria_GetVipUserInfo();
	
	public abstract void Brasaria_GetVipUserRichInfo();
	
	public abstract void Brasaria_GetTenPayAddr();
	
	/**
	 * open Qzone buluo.
	 */
	public abstract void Brasaria_OpenBuluo();
	
	/**
	 * open uri of inner browser
	 * @param url   uri
	 */
	public abstract void Brasaria_OpenUrl(String url);

}
