package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import brasaria.tools.android.logs.Logs;

public class Brasaria_AlarmServer_PushMsg {

	
	
	public static String PULLMSG_ACTION_HEARTBEAT = "brasaria.pushmsg.heartbeat";
	public static long PULLMSG_HEARTBEAT_INTERVAL = 30 * 60 * 1000;
	private static Brasaria_Alarm_BroadcastReceiver sendReceiver =null;
	private static Context sendReceiverContext = null;
	
	private static void init_Broadcast(Context context)
	{
		//注册广播事件
		IntentFilter Pullmsg_Intent = new IntentFilter(PULLMSG_ACTION_HEARTBEAT);
						   
		IntentFilter User_Present_Intent = new IntentFilter(Intent.ACTION_USER_PRESENT);
		
		IntentFilter Boot_CompLeted_Intent = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
		
		IntentFilter TimeTick_Intent = new IntentFilter(Intent.ACTION_TIME_TICK);
		
		IntentFilter Connectivity_Intent = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
	
		
		// Registered once, on the application, so later alarms neither add receivers nor lose
		// them when a service stops.
		context = context.getApplicationContext();
		if(context == sendReceiverContext)
		{
			return;
		}
		sendReceiverContext = context;
		if(sendReceiver==null)
		{
			sendReceiver = new Brasaria_Alarm_BroadcastReceiver();
		}
		context.registerReceiver(sendReceiver, Pullmsg_Intent);
		context.registerReceiver(sendReceiver, User_Present_Intent);
		context.registerReceiver(sendReceiver, Boot_CompLeted_Intent);
		context.registerReceiver(sendReceiver, TimeTick_Intent);
		context.registerReceiver(sendReceiver, Connectivity_Intent);
	}
	
	public static void startAlarm(Context context, long time) {
		Logs.i("info", "startAlarm  startAlarm"); 

		
		//注册广播
		 init_Broadcast(context);
		//设置广播启动事件
		Intent AlarmIntent = new Intent(PULLMSG_ACTION_HEARTBEAT);
		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0,
				                   AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.cancel(mPendingIntent);
		
		mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + time, time, mPendingIntent);

	}
	public static void CancelAlarm(Context context) {

		Intent AlarmIntent = new Intent(PULLMSG_ACTION_HEARTBEAT);
		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0,
				AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.cancel(mPendingIntent);

	}

	@SuppressLint("NewApi")
	public static void StartPullServer(Context context) {
		Intent PullServer = new Intent(context, Brasaria_PushServer.class);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(PullServer);
			}else{
				context.startService(PullServer);
			}
		} catch (Exception e) {}
	}
	
	public static void StartGuardServer(Context context) {
		try {
			context.startService(new Intent(context, Brasaria_PushServer_Guard.class));
		} catch (Exception e) {}
	}
}
