/*
 * Polls a push server and turns the messages it returns into system notifications. start builds a
 * Brasaria_Push_Net around mPush_Net_callback and begins the request. On success the callback
 * reschedules the next poll alarm, stops unless status is "1", and passes each message whose id
 * Ourplam_Push_Model does not report as already seen to shownotify. shownotify packs the message
 * into a broadcast PendingIntent and posts it, using the static pushid counter as both the request
 * code and the notification id.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.android.push.Ourplam_Push_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_PushServer_Notice {
	private Context mContext;
	private Brasaria_Push_Net mBrasaria_Push_Net;
	/**
	 * Used as a prefix: the package name is appended to form the broadcast action fired when a
	 * notification is tapped.
	 */
	public static final String Notice_Broadcast = "brasaria.pushserver.notice.";
	public final static  String Intent_Command_key="command";
	public final static  String Intent_CommandContent_key="commandContent";
	public  final static  String Intent_pushId_key="pushId";
	public  final static  String Intent_pushMsg_key="pushMsg";
	/**
	 * The four message fields travel inside one nested Bundle stored under this key, not as
	 * separate top-level extras.
	 */
	public final static  String Intent_Bundle_key="Bundle_ket";
	public Brasaria_PushServer_Notice(Context con){
		mContext = con;
	}
	/**
	 * mContext must be set by the constructor first; the callback below reads it for alarms, the
	 * id check and notifications.
	 */
	public void start(){
		////创建net 
		mBrasaria_Push_Net = new Brasaria_Push_Net(mContext,
				mPush_Net_callback);
		//////////开始请求
		mBrasaria_Push_Net.PushStart();
	}
	
	private Brasaria_Push_Net.Push_Net_callback mPush_Net_callback = new Brasaria_Push_Net.Push_Net_callback() {
			/**
			 * 服务器回调成功
			 * @param data 服务器返回的结果
			 */
			@Override
			public void Push_Success(int flag, JSONObject data) {
				JSONArray mJSONArray = null;
				
				// A missing status, errorCode, errorDesc or data key throws JSONException here,
				// which is caught at the end, so in that case no alarm is rescheduled.
				try {
					String  status = data.getString("status");
					String  errorCode=data.getString("errorCode") ;
				    String  errorDesc=data.getString("errorDesc");
					JSONObject mDataJson = data.getJSONObject("data");
					int size = 0;
					//心跳包头部
					if(mDataJson.has("pushInterval")){
						String pushInterval = mDataJson.getString("pushInterval");
						Brasaria_AlarmServer_PushMsg.startAlarm(mContext ,Integer.parseInt(pushInterval) * 1000 );
					}else{
						Brasaria_AlarmServer_PushMsg.startAlarm(mContext ,Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL);
					}
					if(!status.equals("1")){
						Logs.i("info", "info 失败 ，返回状态为 status = "+ status +" errorCode = "+errorCode+ " errorDesc = "+ errorDesc );
						return ;
					}
					//推送消息头部
					if(mDataJson.has("messages")){
						mJSONArray = mDataJson.getJSONArray("messages");
						size = mJSONArray.length();
					}else{
						mJSONArray = new JSONArray();
					}
					Logs.i("info", "info 获取成功  消息条数为 size = " + size);
					if(size>0){
						for(int i = 0 ; i < size;  i++){
							JSONObject mJSONObject = mJSONArray.getJSONObject(i);
							Brasaria_PushServer_Data PushData =  new Brasaria_PushServer_Data();
							PushData.praseToBaseInfo(mJSONObject);
							// Only messages that CheckPushId returns false for are shown; a true
							// result skips the notification.
							boolean pushIdFlag = Ourplam_Push_Model.getInstance(mContext).CheckPushId(PushData.getPushMsgId());
							Logs.i("info", "info pushIdFlag = "+pushIdFlag);
							if(!pushIdFlag){
								shownotify(PushData);
							}else{
								Logs.i("info", "info pushid is exit, don't showNotification" );
							}
							// Sent for every parsed message, whether or not it was shown.
							Brasaria_Push_Statics.SendPushLog(mContext,70001,"210143010014000051014300",PushData.getPushMsgId(),"0","1",PushData.getContent(),"0");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 服务器回调失败
			 */
			@Override		 
			public void Push_Fail() {
				Logs.i("info", "Push_Fail " );

			}
		
	};
	/**
	 * Static, so the counter is shared by every instance. It starts at 100, so the first
	 * notification gets id 101.
	 */
	static int pushid = 100; 
	@SuppressLint({ "InlinedApi", "NewApi" }) 
	public void shownotify(Brasaria_PushServer_Data msgdata){
		// Incremented before the null and empty checks, so a skipped message still uses up an id.
		pushid++; 
		if(mContext == null|| msgdata == null){
			Logs.i("info", "shownotify   null ");
			return;
		}
		// A message with no content is dropped, while a missing title falls back to the app name.
		if(Brasaria_PushServer_Statics.IsNull(msgdata.getContent())) return;
		if(Brasaria_PushServer_Statics.IsNull(msgdata.getTitle())){
			msgdata.setTitle(Brasaria_PushServer_Statics.getAppName(mContext));
		}
		
		NotificationManager nm = (NotificationManager) mContext 
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(mContext.getPackageName(), 0);
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// These extras come back to the receiver under Intent_Bundle_key and let it tell which
		// message and command was tapped.
		Bundle mBundle = new Bundle();
		mBundle.putString(Intent_pushId_key,msgdata.getPushMsgId());
		mBundle.putString(Intent_pushMsg_key,msgdata.getContent());
		mBundle.putString(Intent_Command_key,msgdata.getCommand());
		mBundle.putString(Intent_CommandContent_key,msgdata.getCommandContent());
		// The broadcast action is the fixed prefix plus the package name, and the broadcast is
		// limited to this app's package, so only this app's own receiver gets the tap.
		Intent intent = new Intent(Notice_Broadcast+mContext.getPackageName()); 
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(Intent_Bundle_key, mBundle);
		// Wraps after 60000: when the increment reaches 60001 the id is reset to 100, and the next
		// call gives 101.
		if(pushid > 60000) pushid = 100;
		// A different request code for each notification keeps PendingIntents apart, since intents
		// that differ only in extras count as equal. Without it, FLAG_UPDATE_CURRENT would rewrite
		// the extras of earlier, still-visible notifications.
		PendingIntent pi = PendingIntent 
				.getBroadcast(mContext, pushid, intent, PendingIntent.FLAG_UPDATE_CURRENT); 

	
		Logs.i("info", "shownotify sdk version=" + android.os.Build.VERSION.SDK_INT);
		
		// From Android O onward a notification must name a channel. Older versions use the
		// channel-less builder and an explicit priority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		
			String channelId = "brasaria_pushid";
			String channelName = "message";
			// Creating a channel that already exists with the same id is allowed by the platform,
			// so calling this on every notification is harmless.
			NotificationChannel mChannel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_LOW); 

			nm.createNotificationChannel(mChannel);
			Logs.i("info", "shownotify sdk createNotificationChannel");
			Notification.Builder mBuilder = new Notification.Builder(mContext,channelId);
			mBuilder.setContentTitle(msgdata.getTitle()); 
			mBuilder.setContentIntent(pi);
			mBuilder.setContentText(msgdata.getContent());
			mBuilder.setTicker(msgdata.getTitle()); // 设置状态栏的显示的信息 
			mBuilder.setLargeIcon(drawableToBitmap(info.loadIcon(pm))); 			
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setSmallIcon(info.icon);  
			mBuilder.setChannelId(channelId);
			Notification notification = mBuilder.build();
			// Assigning flags replaces any flags the builder set, leaving only auto-cancel, so the
			// notification disappears when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults = Notification.DEFAULT_ALL;
			nm.notify(pushid, notification); 
			
			
		} else {
		
			// Pre-O branch: same content, icon and intent as above, plus vibration defaults and
			// default priority set on the builder.
			Notification.Builder mBuilder = new Notification.Builder(mContext);			
			mBuilder.setContentTitle(msgdata.getTitle()); 
			mBuilder.setContentIntent(pi);
			mBuilder.setContentText(msgdata.getContent());
			mBuilder.setTicker(msgdata.getTitle()); // 设置状态栏的显示的信息 
			mBuilder.setLargeIcon(drawableToBitmap(info.loadIcon(pm))); 			
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
	        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);// 设置通知默认为振动
			mBuilder.setSmallIcon(info.icon);  
			Notification notification = mBuilder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults = Notification.DEFAULT_ALL;
			nm.notify(pushid, notification); 
		}
			

	}
	/**
	 * Renders the app icon at its intrinsic size into a new Bitmap so it can serve as the
	 * notification's large icon.
	 */
	private Bitmap drawableToBitmap(Drawable drawable){
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
          
          
        // A drawable that is not fully opaque gets ARGB_8888 to keep its alpha channel. An opaque
        // one uses the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(
                w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Config.ARGB_8888 //采用8888方式花费的代价更大，但是质量高
                        : Config.RGB_565);	//采用565方式画出的图片内存占用更低，但是不支持透明度
          
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable would paint into whatever bounds it
        // last had rather than the full bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
	}
}
