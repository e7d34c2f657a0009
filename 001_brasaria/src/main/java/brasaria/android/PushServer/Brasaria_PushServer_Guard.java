package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import brasaria.tools.android.logs.Logs;

public class Brasaria_PushServer_Guard extends Service {

	private final String TAG = "Brasaria_PushServer_Guard = >";
	int count = 0;

	public class LocalBinder extends Binder {
		Brasaria_PushServer_Guard getService() {
			return Brasaria_PushServer_Guard.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logs.i("info", TAG + "onCreate");
		Brasaria_AlarmServer_PushMsg.startAlarm(this,
				Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL);
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logs.i("info", TAG + "onStartCommand");
		
			Intent PullServer = new Intent(this, Brasaria_PushServer.class);
			
			try {
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(PullServer);  
				}else{
					startService(PullServer);
				}
			} catch (Exception e) {e.printStackTrace();}
		
		
		
		return Service.START_REDELIVER_INTENT;

	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		Logs.i("info", TAG + "onDestroy");
		
		 Intent PullServer = new Intent(this, Brasaria_PushServer.class);
			 
			 try {
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(PullServer);  
					}else{
						startService(PullServer);
					}
				} catch (Exception e) {e.printStackTrace();}
		
		super.onDestroy();
	}

}
