package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Alarm_BroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "BroadcastReceiver = >";
	private static Context mContext;
	private static int index =0;
	
	@SuppressLint("NewApi") private static Handler handler = new Handler() {    
	    @SuppressLint(
	    { "NewApi", "ServiceCast", "UseValueOf" })
	public void handleMessage(android.os.Message msg) {
		if(msg.what == 1)
		{
			Bundle mBundle = msg.getData();
			String command	= mBundle.getString("command", "1");		
			String commandContent = mBundle.getString("commandContent", "1");	
			if(command.equals("2"))
			{
				Logs.i("info", TAG +"浏览器 ");
				Intent intent_url = new Intent();  
				intent_url.setAction("android.intent.action.VIEW");  
				Uri content_url = Uri.parse(commandContent);  
				intent_url.setData(content_url);
				//在新任务中打开链接
				intent_url.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				mContext.startActivity(intent_url);
			}else if(command.equals("3"))
			{
				Intent intent = new Intent();
				intent.setData(Uri.parse(commandContent));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				mContext.startActivity(intent);
			}else{
				PackageManager packageManager = mContext.getPackageManager();
				Logs.i("info", TAG +" handleMessage  mContext.getPackageName() ++++++++++++++++++++++++++++"+mContext.getPackageName());
				if(Brasaria_Entry_Model.mActivity!=null)
				{
					String  ActivityName = Brasaria_Entry_Model.mActivity.getLocalClassName();
				try { 
					Intent intent_start = new Intent(Intent.ACTION_MAIN); 
					intent_start.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = new ComponentName(mContext.getPackageName(), ActivityName);
					intent_start.setComponent(cn); 
					intent_start.setAction(Intent.ACTION_MAIN);
					intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					mContext.startActivity(intent_start);
				}catch (Exception e) {
					Logs.i("info",TAG + " handleMessage  Exception =" + e);
					ActivityName = getConfiguredActivityName(mContext);

	                //用meta-data中配置的类名重新启动，没有配置时用启动入口
	                Intent intent_start = new Intent(Intent.ACTION_MAIN); 
					intent_start.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = TextUtils.isEmpty(ActivityName) ? packageManager.getLaunchIntentForPackage(mContext.getPackageName()).getComponent()
							: new ComponentName(mContext.getPackageName(), ActivityName);
					intent_start.setComponent(cn); 
					intent_start.setAction(Intent.ACTION_MAIN);
					intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					mContext.startActivity(intent_start);
					
				}
				
				}
				else{
					Intent intent_start=packageManager.getLaunchIntentForPackage(mContext.getPackageName());
					intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					mContext.startActivity(intent_start);
				}
			}
			
			
			Brasaria_Push_Statics.SendPushLog(mContext, 70002, "210143010014000051014300", mBundle.getString("pushId", "0"), "0", "2", mBundle.getString("pushMsg", "0"), "0");
		}
	    super.handleMessage(msg); 
	       
    	}    
	};
	@SuppressLint("NewApi") @Override
	public void onReceive(Context context, Intent intent) {

		
		String Action = intent.getAction();
		mContext = context;
		// 网络状态切换监听
		if (Action.equals(ConnectivityManager.CONNECTIVITY_ACTION)

		||Action.equals(Intent.ACTION_USER_PRESENT) 
		||Action.equals(Intent.ACTION_BOOT_COMPLETED) ||Action.equals(Intent.ACTION_TIME_TICK)
		) {
			Logs.i("info", TAG + "PULLMSG_ACTION_HEARTBEAT++++++++++++++++++++++++++++"+Action);
			Brasaria_AlarmServer_PushMsg.StartPullServer(context);
			Brasaria_AlarmServer_PushMsg.StartGuardServer(context);
		} 
		// 心跳监听
		
		else if(Action.equals(Brasaria_AlarmServer_PushMsg.PULLMSG_ACTION_HEARTBEAT))
		{
			Logs.i("info", TAG + "PULLMSG_ACTION_HEARTBEAT+"+(index++)+" 包名 = "+context.getPackageName());
			Brasaria_PushServer_Notice mNotice = new Brasaria_PushServer_Notice(context);
			mNotice.start(); 
			
		}
		else if(Action.equals("brasaria.pushserver.notice."+mContext.getPackageName()))
		{
			Logs.i("info", TAG + "brasaria.pushserver.notice. 点击了  "+Action);
			Bundle   mBundle = intent.getBundleExtra("Bundle_ket");
			android.os.Message msg = new android.os.Message();
			msg.what =1;
			msg.setData(mBundle);
			handler.sendMessage(msg); 
		}
		else{
			Logs.i("info", TAG + "PULLMSG_ACTION_HEARTBEAT++++++++++++++++++++++++++++"+Action);
			  Brasaria_AlarmServer_PushMsg.StartPullServer(context);
		        Brasaria_AlarmServer_PushMsg.StartGuardServer(context);
		}
	}

	
	@SuppressLint("NewApi") private static String getConfiguredActivityName(Context context) 
	{ 
		String configuredActivityName = "";
		try{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo;
			
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 
					PackageManager.GET_META_DATA);
			
			configuredActivityName = applicationInfo.metaData.getString("brasaria_class_name"); 
			
			
		}catch(Exception e)
		{e.printStackTrace();}
		Logs.i("info",TAG +" handleMessage  getCurrentActivityName =" + configuredActivityName);
	        return configuredActivityName;
	      
	}



}
