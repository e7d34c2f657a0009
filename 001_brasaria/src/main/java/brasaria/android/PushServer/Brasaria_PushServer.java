package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import brasaria.tools.android.logs.Logs;

@SuppressLint("Registered")
public class Brasaria_PushServer extends Service {

	private final String TAG = "Brasaria_Testservoce = >";
	int count = 0;

	public class LocalBinder extends Binder {
		Brasaria_PushServer getService() {
			return Brasaria_PushServer.this;
		}
	}

	public Brasaria_PushServer() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		Logs.i("info", TAG + "onBind");
		return null;
	}

	@Override
	public void onCreate() {

		Logs.i("info", TAG + "onCreate");
		Brasaria_AlarmServer_PushMsg
				.startAlarm(this, 1 * 60 * 1000);
		super.onCreate();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId = "brasaria_pushid";
				String channelName = "message";
				NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
				NotificationManager mManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mManager.createNotificationChannel(channel);
				Notification notification = new Notification.Builder(getApplicationContext(),channelId).build();
				startForeground(1,notification); // 1 is notify id which cannot be set 0
			}
		} catch (Exception E) {
			E.printStackTrace();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Logs.i("info", TAG + "onStartCommand");


		return Service.START_STICKY;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		Logs.i("info", TAG + "onDestroy");
		
			Intent serviceIntent = new Intent();
			serviceIntent.setClassName(Brasaria_PushServer.this, "brasaria.android.PushServer.Brasaria_PushServer");
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(serviceIntent);  
				}else{
					startService(serviceIntent);
				}
			} catch (Exception e) {}
		

		super.onDestroy();
	}

}
