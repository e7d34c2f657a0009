package com.unity3d.player.example;

import static com.unity3d.player.example.PushTest.awaitLogs;
import static com.unity3d.player.example.PushTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import standin.BrasariaService;
import standin.PushService;
import standin.StandInServer;

/** Issue 9: crash reports, statistics and the update check, all received by the stand-in. */
public class ReportsTest extends HostTestCase {

	@Test
	public void aCrashOnTheGameThreadIsReportedAtOnceOrAtTheNextStartAndThePreviousHandlerStillRuns() throws Exception {
		List<Throwable> engine = new ArrayList<>();
		// The SDK's handler in place before the test is saved here and put back in the finally.
		Thread.UncaughtExceptionHandler sdk = Thread.getDefaultUncaughtExceptionHandler();
		// This is set before init(), so the handler the SDK installs finds the engine's handler
		// already in place. Each crash must still reach it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> engine.add(e)); // the game engine's own handler
		try {
			init();
			crash("first");
			JSONObject report = awaitLogs("100", 1).get(0).getJSONObject("logValue");
			assertEquals("UnityMain", report.getString("thread"));
			assertTrue(report.getString("crashInfo").contains("IllegalStateException: first"));
			assertEquals(Build.MODEL, report.getString("model"));
			assertEquals(1, engine.size());

			StandInServer.stop();
			// With the server down, the crash still reaches the engine's handler, but no report
			// arrives until the next init().
			crash("second");
			assertEquals(2, engine.size());
			assertEquals(1, logs("100").size());
			// The port comes from the standin.port property, or the default if that is unset.
			StandInServer.start(Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT));
			init();
			assertTrue(awaitLogs("100", 2).get(1).getJSONObject("logValue").getString("crashInfo").contains("second"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(sdk);
		}
	}

	@Test
	public void everyCallIsCheckedAndGameLogsCarryTheSpecialAttributesUntilCleaned() throws Exception {
		init();
		assertEquals("Brasaria_Init", awaitLogs("114", 1).get(0).getJSONObject("logValue").getString("function"));
		awaitLogs("1", 1);
		Brasaria_Entry sdk = Brasaria_Entry.getInstance(game);
		HashMap<String, String> attr = new HashMap<>();
		attr.put("channelUid", "u-42");
		sdk.Brasaria_SetSpecAttr(attr);
		HashMap<String, Object> level = new HashMap<>();
		level.put("level", 3);
		sdk.Brasaria_SendGameInfoLog("9", "level-up", level);
		JSONObject first = awaitLogs("9", 1).get(0);
		assertEquals(3, first.getJSONObject("logValue").getInt("level"));
		assertEquals("u-42", first.getJSONObject("specAttr").getString("channelUid"));
		sdk.Brasaria_CleanSpecAttr();
		sdk.Brasaria_SendGameInfoLog("9", "level-up", level);
		// After cleaning, specAttr is still sent, but empty.
		assertEquals(0, awaitLogs("9", 2).get(1).getJSONObject("specAttr").length());
	}

	@Test
	public void logsThatCouldNotBeSentAreSentOnceTheServerAnswersAgain() throws Exception {
		init();
		awaitLogs("1", 1);
		StandInServer.stop();
		Brasaria_Entry.getInstance(game).Brasaria_SendGameInfoLog("9", "level-up", null);
		for (long end = System.currentTimeMillis() + 10000; !game.getSharedPreferences("brasaria_statistics_logs", 0)
				.getString("logs", "").contains("level-up") && System.currentTimeMillis() < end; ) {
			Host.sleep(20); // kept until it can be sent
		}
		StandInServer.start(Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT));
		// Nothing stored is sent on restart alone. Only init() sends it.
		assertEquals(0, logs("9").size());
		init();
		assertEquals("level-up", awaitLogs("9", 1).get(0).getString("logKey"));
	}

	@Test
	public void aNewerVersionIsOfferedOnThePromptPageAndDownloaded() throws Exception {
		String apk = "the game, version 2.0.0";
		PushService.publish("2.0.0", 2, "More levels", apk.getBytes("UTF-8"));
		init();
		for (long end = System.currentTimeMillis() + 10000; Brasaria_Entry_Model.getInstance().mUpdateInfo == null
				&& System.currentTimeMillis() < end; ) {
			Host.sleep(20);
		}
		// This static flag lives on across tests in the same JVM.
		Brasaria_Prompt_Webview.ISPromptOver = false; // a prompt page closed in an earlier test is not this game's
		call("BrasariaLogin");
		assertEquals(BrasariaService.url("/pages/prompt"), shadowOf(Host.webView()).getLastLoadedUrl());
		JSONObject update = new JSONObject(pageAnswer("invokeSdkGetPromptInfo", "")).getJSONObject("gameUpdateInfo");
		assertEquals("2.0.0", update.getString("version"));
		assertEquals("More levels", update.getString("description"));
		assertEquals("true", pageAnswer("invokeSdkDownloadGame",
				new JSONObject().put("url", update.getString("updateUrl")).put("fileSize", update.getString("fileSize")).toString()));
		// The download is named after the app label plus ".apk", in the external files dir.
		File file = new File(game.getExternalFilesDir(null), game.getString(game.getApplicationInfo().labelRes) + ".apk");
		for (long end = System.currentTimeMillis() + 10000; file.length() < apk.length() && System.currentTimeMillis() < end; ) {
			Host.sleep(20);
		}
		assertEquals(apk, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	/** An uncaught exception on Unity's game thread. */
	private static void crash(String message) throws InterruptedException {
		Thread game = new Thread(() -> {
			throw new IllegalStateException(message);
		}, "UnityMain");
		game.start();
		// This waits at most 10 s, so the handlers have run before the assertions.
		game.join(10000);
	}
}
