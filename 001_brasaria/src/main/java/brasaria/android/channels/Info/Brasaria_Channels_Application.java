/*
 * Acts as the process Application and wraps a second Application whose class is loaded by name
 * through reflection. In attachBaseContext it sets up the crash handler, creates the wrapped
 * instance, hands it this object through setApplication, and forwards attachBaseContext to it.
 * Later onCreate and memory, configuration and termination callbacks are passed on to it. If the
 * class cannot be loaded, mBaseApplication stays null, the crash handler is set up a second time
 * with the real base context, and only this object's own work runs.
 */
package brasaria.android.channels.Info;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Method;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Application extends Application{
	private static final String Our_Application_Name = "brasaria.android.application.Brasaria_Application";
	private Application mBaseApplication;
	@Override
	public void onCreate() {
		super.onCreate();
		Logs.i("msg", "Brasaria_Channels_Application, onCreate");
		// Lets the wrapped application run its onCreate before this class's Init.
		if (mBaseApplication != null) {
			mBaseApplication.onCreate();
		}
		Init(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Logs.i("msg", "Brasaria_Channels_Application, attachBaseContext");
		// Passes this object as the context, so the crash handler is initialized before any
		// reflection takes place.
		Brasaria_attachBaseContext(this,this);
		 if (mBaseApplication == null){
			 mBaseApplication = (Application) init_Application(Our_Application_Name, "setApplication", new Class[]{Application.class}, this);
		 }
		if (mBaseApplication!=null){
			// Class.getMethod finds only public methods. The named class must therefore declare
			// attachBaseContext(Context) as public, or the lookup fails and only a log line is
			// written.
			Application_invoke(mBaseApplication, Our_Application_Name, "attachBaseContext", new Class[]{Context.class}, this);
		}else {
			Brasaria_attachBaseContext(this,base);
		}
	}

	@Override
	public void onTerminate() {
		if (mBaseApplication!=null){
			mBaseApplication.onTerminate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mBaseApplication!=null){
			mBaseApplication.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mBaseApplication!=null){
			mBaseApplication.onLowMemory();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (mBaseApplication!=null){
			mBaseApplication.onTrimMemory(level);
		}
	}

	/**
	 * Only logs; it is static so it can be called without an instance.
	 */
	public static void Init(Context context){
		Logs.i("msg", "Brasaria_Channels_Application, Init");
	}

	public static void Brasaria_attachBaseContext(Application application,Context base){
		Logs.i("msg", "Brasaria_Channels_Application, Brasaria_attachBaseContext");
		Brasaria_CrashHandler.getInstance().init(base);
	}


	/**
	 * Needs a public no-arg constructor on the class. The new instance is returned even if the
	 * follow-up method call fails, because Application_invoke catches its own errors. null comes
	 * back only when loading or construction fails.
	 */
	private Object init_Application(String className, String methodName,
			Class<?>[] parameterTypes, Object... args) {
		Object instance = null;
		Class<?> mBaseClass;
		try {
			mBaseClass = Class.forName(className);
			if (mBaseClass != null) {
				instance = mBaseClass.newInstance();
				Application_invoke(instance, className, methodName, parameterTypes, args);
			}
		} catch (InstantiationException e) {
			Logs.i("info", " Brasaria_Channels_Application base InstantiationException e = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Logs.i("info", " Brasaria_Channels_Application base IllegalAccessException e = " + e.getMessage());
		} catch (ClassNotFoundException e) {
			Logs.i("info", " Brasaria_Channels_Application base ClassNotFoundException e = " + e.getMessage());
		} catch (Exception e) {
			Logs.i("info", " Brasaria_Channels_Application base Exception e = " + e.getMessage());
		}
		return instance;
	}

	/**
	 * Looks the method up on the class named by className, not on object's runtime class. A null
	 * object makes this a no-op. Exceptions thrown inside the invoked method, which arrive wrapped
	 * by Method.invoke, fall into the generic catch and are only logged.
	 */
	private void Application_invoke(Object object, String className, String methodName,
			Class<?>[] parameterTypes, Object... args) {
		try {
			Class<?> mBaseClass = Class.forName(className);
			if (mBaseClass != null) {
				Method method = mBaseClass.getMethod(methodName, parameterTypes);
				Log.i("info", " Brasaria_Channels_Application Application_invoke init_Application = " + object);
				if (object != null) {
					method.invoke(object, args);
				}
			}
		} catch (IllegalAccessException e) {
			Log.i("info", " Brasaria_Channels_Application Application_invoke IllegalAccessException e = " + e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.i("info", " Brasaria_Channels_Application Application_invoke ClassNotFoundException e = " + e.getMessage());
		} catch (Exception e) {
			Log.i("info", " Brasaria_Channels_Application Application_invoke Exception e = " + e.getMessage());
		}
	}
}
