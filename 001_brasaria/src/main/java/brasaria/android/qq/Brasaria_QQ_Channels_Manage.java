/*
 * Holds one QQ channel implementation, a Brasaria_Base_QQ subclass found at run time, and routes
 * lifecycle and QQ calls to it. init asks a fixed channel info class, by reflection, for a package
 * name and a class name, then builds that class with its no-arg constructor and calls its Init.
 * Each lifecycle and QQ method forwards to the loaded object once init has set it. When it is
 * null, lifecycle methods only log, and the QQ feature methods log and show a notice dialog on
 * Brasaria_QQ_Entry.mActivity.
 */
package brasaria.android.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.logs.Logs;

/**   
 * @Description: QQ Manage
 */
public class Brasaria_QQ_Channels_Manage {
	private static final String TAG = "Brasaria_QQ_Channels_Manage -- ";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static Brasaria_QQ_Channels_Manage mBrasaria_QQ_Channels_Manage = null;
	/**
	 * Static, so every caller shares the one loaded implementation; null means none is loaded,
	 * either before init or after a failed load.
	 */
	private static Brasaria_Base_QQ mBrasaria_Base_QQ = null;

	public static Brasaria_QQ_Channels_Manage getInstance() {
        if (mBrasaria_QQ_Channels_Manage == null) {
        	mBrasaria_QQ_Channels_Manage = new Brasaria_QQ_Channels_Manage();
        }
        return mBrasaria_QQ_Channels_Manage;
    }

    private  Brasaria_QQ_Channels_Manage() {
    }
    
    /**
     * Returns null until init has loaded an implementation.
     */
    public Brasaria_Base_QQ getCharging_Base(){
    	return mBrasaria_Base_QQ;
    }

	public void init(Activity act) {
		// Cleared first, so a failed reload leaves null instead of the earlier object, and each
		// forwarder then takes its null branch.
		mBrasaria_Base_QQ = null;
		try {
			Logs.i("info", TAG + " init_BaseClass  init+++++++++++++++++++++++++++++");
			init_BaseClass();
			// init_BaseClass leaves the field null when the info class gives no usable names, so
			// Init is only called on a real instance.
			if (mBrasaria_Base_QQ != null) {
				mBrasaria_Base_QQ.Init(act);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logs.i("info", TAG + " init_BaseClass  ClassNotFoundException, e = " + e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info", TAG + " init_BaseClass  IllegalAccessException, e = " + e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info", TAG + " init_BaseClass  InstantiationException, e = " + e);
		}
		
	}
	
	/**
	 * Always returns 0, so callers learn the result only from mBrasaria_Base_QQ. The info class's
	 * getPackageName and getClassName answers are joined with a dot, so answers "a.b" and "C" load
	 * class a.b.C.
	 */
	private int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException{
		String packageName = null;
		String className = null;
		// Outside the inner try, so a missing info class throws ClassNotFoundException up to init.
		Class<?> infoClass = Class.forName("brasaria.android.channels.qq.Info.Brasaria_Channels_Info");
		try {
			Method method_package = infoClass.getDeclaredMethod("getPackageName");
			Method method_class = infoClass.getDeclaredMethod("getClassName");
			// Each invoke builds a fresh info instance. newInstance failures are not caught here
			// and reach init as IllegalAccessException or InstantiationException.
			packageName = (String) method_package.invoke(infoClass.newInstance());
			className = (String) method_class.invoke(infoClass.newInstance());
			Logs.i("info", TAG+" init_BaseClass  channels packageName = " + packageName+" ,className = "+className);
		} catch (SecurityException e) {
			e.printStackTrace();
			Logs.i("info", TAG + " init_BaseClass  SecurityException e = " + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logs.i("info", TAG + " init_BaseClass  NoSuchMethodException e = " + e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logs.i("info", TAG + " init_BaseClass  IllegalArgumentException e = " + e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logs.i("info", TAG + " init_BaseClass  InvocationTargetException e = " + e);
		}
		
		// Any reflective failure in the try above leaves both names null. In that case this check
		// fails, nothing is built, and the field stays null.
		if (!Brasaria_Statics.IsNull(packageName) && !Brasaria_Statics.IsNull(className)) {
			// A class that does not extend Brasaria_Base_QQ throws ClassCastException, which init
			// does not catch.
			mBrasaria_Base_QQ = (Brasaria_Base_QQ) Class.forName(packageName + "." + className).newInstance();
		}
		
		return 0;
	}

	/**
	 * Does not clear the field, so later calls still reach the same instance.
	 */
	public void Destroyed() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Destroyed() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.Destroyed();
		}
	}

	public void ConfigurationChanged(Configuration newConfig) {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->ConfigurationChanged(Configuration newConfig) mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Like every lifecycle forwarder, this does nothing but log when init has not loaded an
	 * implementation.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onCreate() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onStart() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onStart();
		}
	}

	public void onResume() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onResume() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onResume();
		}
	}

	public void onPause() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onPause() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onPause();
		}
	}

	public void onStop() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onStop() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onStop();
		}
	}

	public void onRestart() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onRestart() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onRestart();
		}
	}

	/**
	 * Reached from Brasaria_QQ_Entry.onActivityResult; the three values pass through unchanged.
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onActivityResultBrasariaPay() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent data) {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->onNewIntent() mBrasaria_Base_QQ is NULL!!!");
		}
		else{
			mBrasaria_Base_QQ.onNewIntent(data);
		}
	}

	/**
	 * With no implementation, nothing here calls the callback stored in Brasaria_QQ_Entry, so the
	 * caller gets no Brasaria_Fail. The user sees only the dialog.
	 */
	public void Ourpam_InvokeQQ(int SDKType, Bundle logValue) {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Ourpam_InvokeQQ() mBrasaria_Base_QQ is NULL!!!");
			
			// Needs Brasaria_QQ_Entry.mActivity set and logValue non-null, since its text is
			// appended to the message.
			Brasaria_Tip dialog = new Brasaria_Tip(Brasaria_QQ_Entry.mActivity, true, Brasaria_GetResId.GetString(Brasaria_QQ_Entry.mActivity, "brasaria_dialog_confirm"), null, "未检测到QQ插件暂无法使用！\r\n"+logValue.toString(), new Brasaria_Tip.OnTipClickListener() {			
				// Neither button handler does anything; the dialog is informational only.
				@Override
				public void onClickConfirm() {}			
				@Override
				public void onClickCancel() {}
			});
			dialog.show();
		}
		else{
			// SDKType and logValue go to the implementation unchanged; choosing what to do for
			// each type is left to it.
			mBrasaria_Base_QQ.Ourpam_InvokeQQ(SDKType, logValue);
		}
	}

	public void Brasaria_GetUserInfo() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Brasaria_GetUserInfo() mBrasaria_Base_QQ is NULL!!!");
			// Same notice as in Ourpam_InvokeQQ, but with no extra text appended.
			Brasaria_Tip dialog = new Brasaria_Tip(Brasaria_QQ_Entry.mActivity, true, Brasaria_GetResId.GetString(Brasaria_QQ_Entry.mActivity, "brasaria_dialog_confirm"), null, "未检测到QQ插件暂无法使用！", new Brasaria_Tip.OnTipClickListener() {			
				@Override
				public void onClickConfirm() {}			
				@Override
				public void onClickCancel() {}
			});
			dialog.show();
		}
		else{
			// The result is expected to reach the caller through the callback that
			// Brasaria_QQ_Entry.getUserInfo stored.
			mBrasaria_Base_QQ.Brasaria_GetUserInfo();
		}
	}

	public void Brasaria_GetVipUserInfo() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Brasaria_GetVipUserInfo() mBrasaria_Base_QQ is NULL!!!");
			Brasaria_Tip dialog = new Brasaria_Tip(Brasaria_QQ_Entry.mActivity, true, Brasaria_GetResId.GetString(Brasaria_QQ_Entry.mActivity, "brasaria_dialog_confirm"), null, "未检测到QQ插件暂无法使用！", new Brasaria_Tip.OnTipClickListener() {			
				@Override
				public void onClickConfirm() {}			
				@Override
				public void onClickCancel() {}
			});
			dialog.show();
		}
		else{
			// No Brasaria_QQ_Entry method in this package calls this forwarder or the next two.
			mBrasaria_Base_QQ.Brasaria_GetVipUserInfo();
		}
	}
	
	public void Brasaria_GetVipUserRichInfo() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Brasaria_GetVipUserRichInfo() mBrasaria_Base_QQ is NULL!!!");
			Brasaria_Tip dialog = new Brasaria_Tip(Brasaria_QQ_Entry.mActivity, true, Brasaria_GetResId.GetString(Brasaria_QQ_Entry.mActivity, "brasaria_dialog_confirm"), null, "未检测到QQ插件暂无法使用！", new Brasaria_Tip.OnTipClickListener() {			
				@Override
				public void onClickConfirm() {}			
				@Override
				public void onClickCancel() {}
			});
			dialog.show();
		}
		else{
			mBrasaria_Base_QQ.Brasaria_GetVipUserRichInfo();
		}
	}
	
	public void Brasaria_GetTenPayAddr() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Brasaria_GetTenPayAddr() mBrasaria_Base_QQ is NULL!!!");
			Brasaria_Tip dialog = new Brasaria_Tip(Brasaria_QQ_Entry.mActivity, true, Brasaria_GetResId.GetString(Brasaria_QQ_Entry.mActivity, "brasaria_dialog_confirm"), null, "未检测到QQ插件暂无法使用！", new Brasaria_Tip.OnTipClickListener() {			
				@Override
				public void onClickConfirm() {}			
				@Override
				public void onClickCancel() {}
			});
			dialog.show();
		}
		else{
			mBrasaria_Base_QQ.Brasaria_GetTenPayAddr();
		}
	}
	
	public void Brasaria_OpenBuluo() {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Brasaria_OpenBuluo() mBrasaria_Base_QQ is NULL!!!");
			Brasaria_Tip dialog = new Brasaria_Tip(Brasaria_QQ_Entry.mActivity, true, Brasaria_GetResId.GetString(Brasaria_QQ_Entry.mActivity, "brasaria_dialog_confirm"), null, "未检测到QQ插件暂无法使用！", new Brasaria_Tip.OnTipClickListener() {			
				@Override
				public void onClickConfirm() {}			
				@Override
				public void onClickCancel() {}
			});
			dialog.show();
		}
		else{
			mBrasaria_Base_QQ.Brasaria_OpenBuluo();
		}
	}
	
	/**
	 * The url is passed on unchanged; this method does not check it for null.
	 */
	public void Brasaria_OpenUrl(String url) {
		
		if (mBrasaria_Base_QQ == null) {
			Logs.i("info", TAG+"--->Brasaria_OpenUrl() mBrasaria_Base_QQ is NULL!!!");
			Brasaria_Tip dialog = new Brasaria_Tip(Brasaria_QQ_Entry.mActivity, true, Brasaria_GetResId.GetString(Brasaria_QQ_Entry.mActivity, "brasaria_dialog_confirm"), null, "未检测到QQ插件暂无法使用！", new Brasaria_Tip.OnTipClickListener() {			
				@Override
				public void onClickConfirm() {}			
				@Override
				public void onClickCancel() {}
			});
			dialog.show();
		}
		else{
			mBrasaria_Base_QQ.Brasaria_OpenUrl(url);
		}
	}

}
