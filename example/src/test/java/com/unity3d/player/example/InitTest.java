package com.unity3d.player.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Properties;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Application;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;
import standin.BrasariaService;
import standin.StandInServer;

/** Issue 4: the app starts, the SDK initialises from Unity's side and reads the game's settings. */
public class InitTest extends HostTestCase {

	@Test
	public void applicationChainInstallsTheCrashHandlerLoadsThePluginAndReachesAnalytics() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application chain installs this at process start, before any test code runs.
		assertSame(Brasaria_CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The plug-in jar is copied into the app's "dex" directory before the class loader reads
		// it.
		assertTrue(new File(app.getDir("dex", 0), "dahansdk.jar").length() > 0);
		assertEquals("brasaria.android.account.Brasaria_DaHan",
				Brasaria_Statics.mDexClassLoader.loadClass("brasaria.android.account.Brasaria_DaHan").getName());
		assertTrue(Brasaria_Statics.isUseDaHan);
		assertSame(app, Brasaria_Analytics_Application.mBrasaria_Channels_Application);
	}

	@Test
	public void initOpensASessionAndTheGameFollowsItsReply() throws Exception {
		// The init reply's adOpen decides ShowAdvertisement. The second init with 0 shows the
		// reply is applied on each init.
		BrasariaService.initData.put("adOpen", 1);
		call("BrasariaInit 1 1.0.0 1.0.0");
		JSONObject message = new JSONObject(awaitUnity("BrasariaInit"));
		assertEquals(0, message.getInt("code"));
		assertTrue(BrasariaService.sessions.contains(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));
		assertEquals(true, call("Brasaria_ShowAdvertisement"));

		BrasariaService.initData.put("adOpen", 0);
		call("BrasariaInit 1 1.0.0 1.0.0");
		assertEquals(0, new JSONObject(awaitUnity("BrasariaInit")).getInt("code"));
		assertEquals(false, call("Brasaria_ShowAdvertisement"));
	}

	@Test
	public void aDeviceWithoutAnAndroidIdStillInits() throws Exception {
		// A null ANDROID_ID must not stop init from reaching code 0.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		init();
	}

	@Test
	public void initWithoutTheServerFails() throws Exception {
		StandInServer.stop();
		call("BrasariaInit 1 1.0.0 1.0.0");
		// Without a server, Unity gets code 1 rather than no message.
		assertEquals(1, new JSONObject(awaitUnity("BrasariaInit")).getInt("code"));
	}

	@Test
	public void gameReadsItsSettingsAndTheEnabledInterfaces() throws Exception {
		Properties cfg = new Properties();
		// The getters must return the values from assets/brasaria.cfg unchanged.
		cfg.load(game.getAssets().open("brasaria.cfg"));
		assertEquals(cfg.getProperty("serviceId"), call("GetServiceId"));
		assertEquals(cfg.getProperty("channelId"), call("getChannelId"));
		assertEquals(cfg.getProperty("deviceGroupId"), call("getDeviceGroupId"));
		assertEquals(cfg.getProperty("opid"), call("getOpId"));
		assertEquals(cfg.getProperty("localeId"), call("getLocaleId"));
		JSONObject enabled = new JSONObject((String) call("Brasaria_GetEnableInterface"));
		for (String name : new String[] {"Login", "Logout", "SwitchAccount", "UserCenter", "Pay", "Share"}) {
			assertEquals(name, "Enabled", enabled.getString(name));
		}
	}

	@Test
	public void debugAndLogSwitchesShowTheirToasts() throws Exception {
		call("SetDebug true");
		assertTrue(Brasaria_Statics.UseDebug);
		assertEquals(text("brasaria_tip_pay_box"), ShadowToast.getTextOfLatestToast());
		call("SetLogs true");
		assertTrue(Logs.isShowLog);
		assertEquals(text("brasaria_tip_setlog_true"), ShadowToast.getTextOfLatestToast());
		// These statics outlive the test, so they are reset for the tests that follow.
		Brasaria_Statics.UseDebug = Logs.isShowLog = false;
	}

	private String text(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}
}
