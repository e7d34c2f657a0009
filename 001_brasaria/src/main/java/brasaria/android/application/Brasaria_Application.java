/*
 * Starts a set of optional modules from the Application lifecycle, each found by fully qualified
 * class name through reflection, so a module class absent from the build only logs a message.
 * attachBaseContext runs the framework setup first, then Ourplam_attachBaseContext initializes the
 * crash handler, the Miit_Mdid entry (only when two asset files exist), the DaHan dex loading
 * (only when a meta-data key and an asset are present) and Brasaria_Base_Qiyu's MultiDexInstall,
 * in that order. onCreate later starts analytics, push and Qiyu, passing mApplication, which only
 * setApplication assigns, rather than this instance.
 */
package brasaria.android.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.qiyu.Brasaria_Base_Qiyu;

public class Brasaria_Application extends Application {

	/**
	 * Set only through setApplication; onCreate hands it to every module init, so those inits
	 * receive null unless setApplication ran before onCreate.
	 */
	public Application mApplication;
	private final String LOG_TAG = "Brasaria_Application_BASE >> ";

	private static final String Our_Application_Name = "brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Application";
	private static final String Our_Application_InitMethod = "init_Analytics";

	private static final String Our_Push_Application_Name = "brasaria.android.channels.Push.Info.Brasaria_Push_Application";
	private static final String Our_Push_Application_InitMethod = "init_Push";

	private static final String Our_Miit_Mdid_Application_Name = "brasaria.tools.android.phoneinfo.Brasaria_Miit_Mdid_App";
	private static final String Our_Miit_Mdid_Application_Method = "InitEntry";

	public Brasaria_Application() {
	}

	public void setApplication(Application application) {
		Log.i("info", LOG_TAG + "setApplication  application = "
				+ application);
		this.mApplication = application;
	}

	@Override
	public void attachBaseContext(Context base) {
		Log.i("info", LOG_TAG + "attachBaseContext base = "
				+ base);
		super.attachBaseContext(base);
		Ourplam_attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		Log.i("info", LOG_TAG + "onCreate ");
		super.onCreate();
		// These calls run one after another: a failure inside the analytics or push init is logged
		// by init_Application and does not stop the next call.
		init_Analytics(this.mApplication);
		init_Push(this.mApplication);
		Brasaria_Base_Qiyu.init_Qiyu(this.mApplication);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i("info", LOG_TAG + "onTerminate ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("info", LOG_TAG + "onConfigurationChanged newConfig = "
				+ newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i("info", LOG_TAG + "onLowMemory onLowMemory ");
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		Log.i("info", LOG_TAG + "onTrimMemory level = " + level);
		super.onTrimMemory(level);
	}

	public void Ourplam_attachBaseContext(Context base) {
		Log.i("info", LOG_TAG
				+ "Brasaria_Channels_Application Ourplam_attachBaseContext");
		Brasaria_CrashHandler.getInstance().init(base);
		InitEntry_Miit_Mdid(base);
		load_DaHan(base);
		Brasaria_Base_Qiyu.MultiDexInstall(base);
	}

	private void load_DaHan(Context context) {
		try {
			// GET_META_DATA is needed for appInfo.metaData to be filled; if the manifest has no
			// meta-data block, metaData is null, and the resulting NullPointerException is caught
			// below before Dahan_AppKey is assigned.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Brasaria_Statics.Dahan_AppKey = appInfo.metaData.getString("dahan_appkey");
				Log.i("info", LOG_TAG + "dahan_appkey == " + Brasaria_Statics.Dahan_AppKey);
				// The dex is loaded only when both the dahan_appkey meta-data value and a dahansdk
				// asset exist; the class loader returned by Loadc is kept in
				// Brasaria_Statics.mDexClassLoader.
				if (Brasaria_Statics.Dahan_AppKey != null) {
					if (this.FileIsExist_Assets(context, "dahansdk")) {
						Log.i("info", LOG_TAG + "load dahansdk...");
						Brasaria_Statics.mDexClassLoader = Brasaria_Statics.Loadc(context, "dahansdk");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init_Analytics(Context mContext) {
		init_Application(mContext, Our_Application_Name,
				Our_Application_InitMethod, new Object[] { Context.class });
	}

	public void init_Push(Context mContext) {
		init_Application(mContext, Our_Push_Application_Name,
				Our_Push_Application_InitMethod, new Object[] { Context.class });
	}

	public void InitEntry_Miit_Mdid(Context mContext) {
		// Both assets must be present; the static ishasMiit_Mdid_SDK flag is set before the
		// reflective call, so it stays true even if that init then fails.
		if (this.FileIsExist_Assets(mContext, "supplierconfig.json") && this.FileIsExist_Assets(mContext, "39285EFA.dex")) {
			Brasaria_Statics.ishasMiit_Mdid_SDK = true;
			init_Application(mContext, Our_Miit_Mdid_Application_Name, Our_Miit_Mdid_Application_Method,
					new Object[]{Context.class});
		}
	}

	/**
	 * Loads classname, creates it with its no-argument constructor, and calls MethodName, looked
	 * up with a single Context parameter, on that instance, passing mContext. Any failure, from a
	 * missing class to an exception thrown by the init method itself (wrapped by invoke), is
	 * logged at info level and swallowed, so callers never see an error.
	 */
	private void init_Application(Context mContext, String classname,
								  String MethodName, Object[] args) {
		Log.i("info", LOG_TAG
				+ " Brasaria_Channels_Application base init_Application ");
		try {
			Class<?> ClassObj = Class.forName(classname);
			if (ClassObj != null) {
				Object instance = ClassObj.newInstance();
				Method initMethod = ClassObj.getMethod(MethodName, Context.class);
				Log.i("info", LOG_TAG
						+ " Brasaria_Channels_Application base init_Application = "
						+ instance);
				if (instance != null) {
					initMethod.invoke(instance, mContext);
				}
			}
		} catch (InstantiationException e) {
			Log.i("info",
					LOG_TAG
							+ " Brasaria_Channels_Application base InstantiationException e = "
							+ e.getMessage());
		} catch (IllegalAccessException e) {
			Log.i("info",
					LOG_TAG
							+ " Brasaria_Channels_Application base IllegalAccessException e = "
							+ e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.i("info",
					LOG_TAG
							+ " Brasaria_Channels_Application base ClassNotFoundException e = "
							+ e.getMessage());
		} catch (Exception e) {
			Log.i("info",
					LOG_TAG + " Brasaria_Channels_Application base Exception e = "
							+ e.getMessage());
		}
	}

	/**
	 * Returns true when the asset can be opened; the stream is closed at once, and a missing file is
	 * logged, not thrown.
	 */
	private boolean FileIsExist_Assets(Context con, String filename) {
		boolean exists = false;
		try {
			con.getAssets().open(filename).close();
			exists = true;
		} catch (IOException e) {
			exists = false;
			Log.i("info", LOG_TAG + "FileIsExist_Assets is error, e == " + e);
		}
		return exists;
	}
}
