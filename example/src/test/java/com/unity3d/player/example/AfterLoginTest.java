package com.unity3d.player.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.account.Brasaria_Account_SendIdCardInfo;
import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.account.prompt.Brasaria_Prompt_Protocol_Activity;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Webview_Base;
import standin.AccountMoreService;
import standin.AccountService;
import standin.BrasariaService;
import standin.PushService;

/** Issue 6: after login — role info, heartbeat, real-name and age limits, pre-API, token and channel logins, the prompt. */
public class AfterLoginTest extends HostTestCase {

	/**
	 * SDK callbacks add entries from worker threads while the test thread reads them.
	 */
	private final List<String> got = new CopyOnWriteArrayList<String>();

	@Before
	public void freshProcessState() {
		// These static flags live as long as the process, so a value left by an earlier test is
		// cleared first.
		Brasaria_Tip.isShowing = false;
		Brasaria_Webview_Base.isShowing = false;
	}

	@After
	public void forgetState() {
		// The heartbeat loops on its own thread and would otherwise keep running into later tests.
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
		}
		Brasaria_Prompt_Webview.ISPromptOver = false;
		Brasaria_Statics.mHashMap_Login.clear();
		// Removes the file cloudToken writes.
		cloudFile().delete();
	}

	@Test
	public void roleInfoReachesStatisticsBindGameAndTheAgreementCheck() throws Exception {
		login();
		// Saved agreement version 1 against the server's 2 makes the role login fetch version 2
		// and flag the agreement to be shown.
		game.getSharedPreferences("brasaria_conceal_protocol_activity", 0).edit().putString("version_now", "1").commit();
		AccountMoreService.agreement(2, "<p>v2</p>");
		// The two calls differ in their first and sixth fields. Between them they give the
		// role-register and role-login logs, yet only one role reaches the role list.
		call("BrasariaSetGameInfo 1 s1 7 hero r1 1 0");
		call("BrasariaSetGameInfo 2 s1 7 hero r1 2 0");
		// These results come from background requests, so they are polled for up to ten seconds
		// rather than idled once.
		until(() -> logged("role-register") && logged("role-login") && AccountMoreService.roles.size() == 1
				&& "needshow".equals(Brasaria_Prompt_Protocol_Activity.getProtocolFlag(game)), 10);
		JSONObject role = AccountMoreService.roles.get(0);
		assertEquals("10001 7 r1", role.get("userId") + " " + role.get("gameServerId") + " " + role.get("roleId"));
		assertEquals("2", game.getSharedPreferences("brasaria_conceal_protocol_activity", 0).getString("version_now", ""));
		assertEquals("<p>v2</p>", Brasaria_Prompt_Protocol_Activity.getConcealProtocolContent(game));
	}

	@Test
	public void heartbeatDrivesTheRedDotAndTheRealNameAndLimitTipsAndStopsOnDestroy() throws Exception {
		// A one-second heartbeat interval brings a beat within the wait.
		BrasariaService.initData.put("heartbeat_time", "1");
		login();
		call("BrasariaSetGameInfo 2 s1 7 hero r1 2 0");
		AccountMoreService.message("alice");
		AccountMoreService.limit("alice", "今日在线时长已用完");
		AccountMoreService.realname("alice", "0", "", "user_realname_auth_failed", "请先完成实名认证");
		until(() -> !AccountMoreService.heartbeats.isEmpty(), 80);
		idle();
		assertEquals("r1", AccountMoreService.heartbeats.get(0).getString("roleId"));
		assertTrue(BrasariaFloatManager.getInstance().mFeedBack);
		// The real-name tip shows first, and its confirm opens the real-name page.
		assertEquals("请先完成实名认证 去实名认证 切换账号", tip());
		call("click brasaria_tip_confirm_btn");
		assertTrue(pageUrl().endsWith("/pages/realNameIdentityAuth"));
		call("back");
		// After going back from that page, the limit tip shows, and its confirm finishes the
		// activity.
		assertEquals("今日在线时长已用完 确定", tip());
		call("click brasaria_tip_confirm_btn");
		assertTrue(game.isFinishing());
		// Finishing the activity ends the heartbeat thread.
		until(() -> heartbeatThreads() == 0, 5);
	}

	@Test
	public void logoutStopsTheHeartbeatSoTheNextLoginRunsOneLoop() throws Exception {
		BrasariaService.initData.put("heartbeat_time", "1");
		login();
		// Exactly one loop runs after a login.
		assertEquals(1, heartbeatThreads());
		call("BrasariaLogout");
		until(() -> heartbeatThreads() == 0, 5);
		call("Brasaria_Login_SupportPreApi alice pw1");
		assertEquals(0, code(awaitUnity("BrasariaLogin")));
		assertEquals(1, heartbeatThreads());
		Brasaria_Account_HeartBeat heartbeat = Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat;
		heartbeat.stopHeartbeat(); // and at once again, inside the sleep
		heartbeat.startHeartbeat();
		// Half a second lets the stop and start settle. A second loop here would count 2.
		Host.sleep(500);
		assertEquals(1, heartbeatThreads());
	}

	@Test
	public void aRealNameLimitedLoginShowsTheLimitTipWhoseConfirmExits() throws Exception {
		AccountService.addUser("alice", "pw1");
		AccountMoreService.realname("alice", "0", "", "user_realname_auth_failed", "未实名，无法进入游戏");
		init();
		call("Brasaria_Login_SupportPreApi alice pw1");
		assertEquals("未实名，无法进入游戏 退出游戏", tip());
		call("click brasaria_tip_confirm_btn");
		assertTrue(game.isFinishing());
	}

	@Test
	public void anUnderAgeLoginShowsTheReminderAndLogsInOnConfirm() throws Exception {
		AccountService.addUser("alice", "pw1");
		AccountMoreService.adult("alice", false);
		AccountMoreService.underageRemind = "未成年人每日限玩一小时";
		init();
		call("Brasaria_Login_SupportPreApi alice pw1");
		until(() -> tipShowing(), 10);
		// The under-age reminder holds the login until it is confirmed, on both the pre-API path
		// and the web path.
		assertEquals("未成年人每日限玩一小时 确定", tip());
		call("click brasaria_tip_confirm_btn");
		assertEquals(0, code(awaitUnity("BrasariaLogin")));
		call("BrasariaLogout");
		call("BrasariaLogin");
		page("invokeSdkLoginFinished", "{\"userId\":\"10001\",\"userName\":\"alice\",\"loginType\":\"commonLogin\","
				+ "\"currentUserType\":\"common\",\"isAdult\":\"0\"}");
		until(() -> tipShowing(), 10);
		assertEquals("未成年人每日限玩一小时 确定", tip());
		call("click brasaria_tip_confirm_btn");
		assertEquals(0, code(awaitUnity("BrasariaLogin")));
	}

	@Test
	public void anUnderAgeLoginWhoseReminderCantBeHadFails() throws Exception {
		AccountService.addUser("alice", "pw1");
		AccountMoreService.adult("alice", false);
		AccountMoreService.underageRemind = null; // the stand-in then drops the request
		init();
		call("Brasaria_Login_SupportPreApi alice pw1");
		// With no reminder received, both paths answer Unity with code 1.
		assertEquals(1, code(awaitUnity("BrasariaLogin")));
		call("BrasariaLogout");
		call("BrasariaLogin");
		page("invokeSdkLoginFinished", "{\"userId\":\"10001\",\"userName\":\"alice\",\"loginType\":\"commonLogin\","
				+ "\"currentUserType\":\"common\",\"isAdult\":\"0\"}");
		assertEquals(1, code(awaitUnity("BrasariaLogin")));
	}

	@Test
	public void preApiResultsReachTheirOwnListeners() throws Exception {
		AccountService.addUser("alice", "pw1");
		init();
		String sid = "|" + Brasaria_Entry_Model.getInstance().netInitData.getSessionId();
		Brasaria_Account_Interface.Brasaria_Quicklogin();
		// Each new account gets the next id: 10002 here, then 10003 for bob below.
		assertEquals("10002" + sid, new JSONObject(awaitUnity("BrasariaLogin")).getString("data"));
		Brasaria_AuthorityCallBack bind = new Brasaria_AuthorityCallBack() {
			public void Brasaria_Success() {
				got.add("bound");
			}

			public void Brasaria_Fail(int code) {
				got.add("fail " + code);
			}
		};
		// Binding to the taken name alice fails with code 0. The free name carol binds.
		Brasaria_Account_Interface.Brasaria_BindAccount("alice", "pw9", bind);
		until(() -> got.size() == 1, 10);
		Brasaria_Account_Interface.Brasaria_BindAccount("carol", "pw3", bind);
		until(() -> got.size() == 2, 10);
		// The entries keep call order because each bind is awaited before the next one starts.
		assertEquals("[fail 0, bound]", got.toString());
		Brasaria_Account_Interface.Brasaria_Regist("bob", "pw2");
		assertEquals("10003" + sid, new JSONObject(awaitUnity("BrasariaLogin")).getString("data"));
		Brasaria_Account_Interface.Brasaria_login("alice", "pw1");
		assertEquals("10001" + sid, new JSONObject(awaitUnity("BrasariaLogin")).getString("data"));
	}

	@Test
	public void aSavedPhoneCodeUserLogsInWithItsSavedToken() throws Exception {
		AccountService.addUser("alice", "pw1");
		init();
		call("BrasariaLogin");
		page("invokeSdkLoginFinished", "{\"userId\":\"10001\",\"loginType\":\"phoneLogin\",\"currentUserType\":"
				+ "\"phoneVerifyCode\",\"bindPhone\":\"13800000000\",\"isAdult\":\"1\",\"loginToken\":\""
				+ AccountMoreService.loginToken("alice") + "\"}");
		assertEquals(0, code(awaitUnity("BrasariaLogin")));
		call("BrasariaLogin");
		// The login token saved from the phone login lets the auto-login pass without a password.
		later(3);
		assertEquals(0, code(awaitUnity("BrasariaLogin")));
	}

	@Test
	public void aCloudTokenLogsInAtBrasariaLoginAndItsFailureReachesUnity() throws Exception {
		AccountService.addUser("alice", "pw1");
		// A token the service does not know makes BrasariaLogin answer 1 after the delay.
		cloudToken("no-such-token");
		init();
		call("BrasariaLogin");
		later(3);
		assertEquals(1, code(awaitUnity("BrasariaLogin")));
		cloudToken(AccountMoreService.loginToken("alice"));
		// init runs again with the file now holding alice's valid token.
		init();
		call("BrasariaLogin");
		later(3);
		assertEquals(0, code(awaitUnity("BrasariaLogin")));
	}

	@Test
	public void channelHiddenLoginAnswersSuccessLimitAndFailure() throws Exception {
		init();
		// With uid "c-1" the channel user is 90001 with an empty name. Once the map is emptied,
		// the login fails with 2001.
		Brasaria_Statics.mHashMap_Login.put("uid", "c-1");
		channelLogin();
		assertEquals("ok 90001 name=", got.get(0));
		// The limit is keyed by the channel user's id and answers code 1010 after its tip.
		AccountMoreService.limit("90001", "该渠道账号已被限制登录");
		channelLogin();
		assertEquals("该渠道账号已被限制登录 确定", tip());
		call("click brasaria_tip_confirm_btn");
		Brasaria_Statics.mHashMap_Login.clear();
		channelLogin();
		assertEquals("[ok 90001 name=, fail 1010 该渠道账号已被限制登录, fail 2001 渠道用户无效]", got.toString());
	}

	@Test
	public void channelRealNameReportShowsTheLimitTipWhoseCancelLogsOut() throws Exception {
		login();
		// An authed adult of 30 gets no tip. An unauthed 15-year-old gets the tip, whose cancel
		// logs out.
		idCard("1", "1", "30");
		assertFalse(tipShowing());
		idCard("0", "0", "15");
		assertEquals("根据国家规定，游戏用户需要进行实名认证 退出游戏 切换账号", tip());
		call("click brasaria_tip_cancel_btn");
		assertEquals(0, code(awaitUnity("BrasariaLogout")));
		// Without a session at the server, the same report shows no tip.
		BrasariaService.sessions.clear();
		idCard("0", "0", "15");
		assertFalse(tipShowing());
	}

	@Test
	public void thePromptShowsBeforeLoginAnswersItsPageAndClosingContinuesTheLogin() throws Exception {
		BrasariaService.initData.put("noticeSwitch", 1).put("noticeContent", "今晚维护");
		PushService.publish("9.0.0", 2, "新版本", "apk".getBytes());
		init();
		// The update published before init is fetched in the background, so the test waits for it
		// before BrasariaLogin.
		until(() -> Brasaria_Entry_Model.getInstance().mUpdateInfo != null, 10);
		call("BrasariaLogin");
		assertTrue(pageUrl().endsWith("/pages/prompt"));
		JSONObject info = new JSONObject(pageAnswer("invokeSdkGetPromptInfo", ""));
		JSONObject update = info.getJSONObject("gameUpdateInfo");
		assertEquals("1 今晚维护 2 9.0.0", info.getJSONObject("noticeInfo").get("switch") + " "
				+ info.getJSONObject("noticeInfo").get("content") + " " + update.get("updateType") + " " + update.get("version"));
		assertEquals("true", pageAnswer("invokeSdkActivateNotify", "{\"activateCode\":\"A1\",\"activateTokenId\":\"T1\"}"));
		assertEquals("T1", Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId());
		// fileSize "3" matches the three bytes of "apk".
		assertEquals("true", pageAnswer("invokeSdkDownloadGame", new JSONObject().put("url", update.get("updateUrl"))
				.put("fileSize", "3").toString()));
		final File apks = game.getExternalFilesDir(null);
		// The download runs in the background. The wait ends when exactly one non-empty .apk
		// exists.
		until(() -> apks.listFiles((d, n) -> n.endsWith(".apk") && new File(d, n).length() > 0).length == 1, 10);
		call("back");
		// Closing the prompt goes on to the login page.
		assertTrue(pageUrl().endsWith("/pages/login"));
	}

	@Test
	public void showNoticeOpensThePromptWhichAnswersWithoutUpdateInfo() throws Exception {
		BrasariaService.initData.put("noticeSwitch", 1).put("noticeContent", "今晚维护");
		init();
		// Cleared so the prompt answers with the notice alone.
		Brasaria_Entry_Model.getInstance().mUpdateInfo = null;
		assertEquals(true, call("showNotice"));
		JSONObject info = new JSONObject(pageAnswer("invokeSdkGetPromptInfo", ""));
		assertEquals("今晚维护", info.getJSONObject("noticeInfo").getString("content"));
		call("back");
		assertNull(pageUrl());
	}

	private void login() throws Exception {
		AccountService.addUser("alice", "pw1");
		init();
		call("Brasaria_Login_SupportPreApi alice pw1");
		assertEquals(0, code(awaitUnity("BrasariaLogin")));
	}

	private static int code(String message) throws Exception {
		return new JSONObject(message).getInt("code");
	}

	private void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idle();
	}

	private void until(Callable<Boolean> done, int seconds) throws Exception {
		// Polls every 50 ms and steps the host between checks, failing once the deadline passes.
		// 1000L keeps the millisecond sum in long, for example 80 s gives 80000 ms.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !done.call(); Host.sleep(50)) {
			assertTrue("waited " + seconds + " s", System.currentTimeMillis() < end);
			Host.step();
		}
	}

	private static boolean logged(String logKey) {
		for (JSONObject log : BrasariaService.logs) {
			if (logKey.equals(log.optString("logKey"))) {
				return true;
			}
		}
		return false;
	}

	private static int heartbeatThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				// Counts stack frames of run in the heartbeat class, so each thread inside that
				// loop adds one.
				n += e.getClassName().endsWith("Brasaria_Account_HeartBeat") && e.getMethodName().equals("run") ? 1 : 0;
			}
		}
		return n;
	}

	/** The tip shown last and still showing, or null. */
	private static Dialog shownTip() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched from the end so the newest tip is found. Dismissed tips fail isShowing and are
		// skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof Brasaria_Tip && shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static boolean tipShowing() {
		return shownTip() != null;
	}

	/** The showing tip's message and button labels. */
	private String tip() {
		assertTrue(tipShowing());
		StringBuilder sb = new StringBuilder();
		for (String id : new String[] {"brasaria_tip_msg", "brasaria_tip_confirm_btn", "brasaria_tip_cancel_btn"}) {
			TextView v = shownTip().findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
			// Hidden buttons add nothing, so "message confirm" means the cancel button is not
			// shown.
			sb.append(v.isShown() ? (sb.length() > 0 ? " " : "") + v.getText() : "");
		}
		return sb.toString();
	}

	private String pageUrl() {
		BridgeWebView w = Host.webView();
		return w == null ? null : shadowOf(w).getLastLoadedUrl();
	}

	private File cloudFile() {
		// cloudToken writes the token file here and forgetState deletes it.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + game.getPackageName() + "/apkinfos.json");
	}

	private void cloudToken(String token) throws Exception {
		cloudFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cloudFile())) {
			out.write(new JSONObject().put("loginToken", token).toString().getBytes("UTF-8"));
		}
	}

	private void channelLogin() throws Exception {
		final Brasaria_LoginAuth auth = new Brasaria_LoginAuth(game, "1001", new Brasaria_LoginAuth.OnCompleteListener() {
			public void onComplete_Success(String sessionId, String data) {
				try {
					JSONObject d = new JSONObject(data);
					got.add("ok " + d.getString("userId") + " name=" + d.getString("userName"));
				} catch (Exception e) {
					got.add("bad " + data);
				}
			}

			public void onComplete_Fail(int code, String message) {
				got.add("fail " + code + " " + message);
			}
		});
		// start runs off the main thread. The join waits at most ten seconds, and idle() then runs
		// what it posted to the main looper.
		Thread t = new Thread(auth::start);
		t.start();
		t.join(10000);
		idle();
	}

	private void idCard(final String realnameAuthed, final String adult, final String age) throws Exception {
		// Same pattern as channelLogin: a worker thread, a join of up to ten seconds, then idle().
		Thread t = new Thread(() -> new Brasaria_Account_SendIdCardInfo().sendIdCardInfo(realnameAuthed, adult, age, "1001", null));
		t.start();
		t.join(10000);
		idle();
	}
}
