package com.unity3d.player.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.tools.android.logs.Logs;
import standin.AccountService;

/** Issue 5: login, logout, switch account and the user centre, from Unity's side (the page's part done by page()). */
public class AccountTest extends HostTestCase {

	private static final String ALICE = "{\"userId\":\"10001\",\"userName\":\"alice\",\"password\":\"pw1\","
			+ "\"loginType\":\"commonLogin\",\"currentUserType\":\"common\",\"isAdult\":\"1\"}";

	/** Static state an earlier test may have left: the user centre's 10-second lock, the tourist's cached device id. */
	@Before
	public void forgetAccountState() throws Exception {
		// The lock field is private, so it is cleared by reflection. Otherwise a test that opened
		// the user centre less than ten seconds ago would make the next BrasariaGoCenter show the
		// toast instead of the page.
		Field lock = Brasaria_Account.class.getDeclaredField("isGoUserCenter_Menu_1");
		lock.setAccessible(true);
		lock.set(null, false);
		Brasaria_Account.isGoUserCenter_Menu = false;
		// Cleared so a tourist test never starts with a device id cached by an earlier test.
		Brasaria_Statics.RandomDeviceId = null;
	}

	@Test
	public void firstLoginOnTheLoginPageSavesTheAccountAndShowsBannerAndFloat() throws Exception {
		JSONObject login = loginOnPage();
		assertEquals(0, login.getInt("code"));
		// Unity's login data is the userId and the init session id joined by "|", for example
		// "10001|" followed by that session id.
		assertEquals("10001|" + Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), login.getString("data"));
		Brasaria_UserInfo saved = saved();
		assertEquals("alice", saved.getUserName());
		// Flag 0 marks the saved account as logged in. Logout sets it to 1, as checked further
		// down.
		assertEquals(0, saved.getUserLoginFlag());
		assertEquals("alice", ((TextView) shown("brasaria_ui_loginwelcom_username")).getText().toString());
		assertTrue(shown("brasaria_float_launcher_tv") != null);
		// A null url means no web view is open, so the login page closed once the login finished.
		assertNull(pageUrl());
	}

	@Test
	public void closingTheLoginOrSwitchPageCancels() throws Exception {
		init();
		call("BrasariaLogin");
		call("back");
		// Closing the page answers BrasariaLogin with code 1.
		assertEquals(1, new JSONObject(awaitUnity("BrasariaLogin")).getInt("code"));
		call("BrasariaLogin");
		assertTrue(pageUrl().endsWith("/pages/login"));
		// With the login page still open, switching leaves that page in place, and its cancel is
		// then answered under BrasariaLogin.
		call("BrasariaSwitchAccount");
		assertTrue(pageUrl().endsWith("/pages/login"));
		call("back");
		assertEquals(1, new JSONObject(awaitUnity("BrasariaLogin")).getInt("code"));
		// With no page open, the switch page opens and its cancel is answered under
		// BrasariaSwitchAccount.
		call("BrasariaSwitchAccount");
		assertTrue(pageUrl().endsWith("/pages/switchLogin"));
		call("back");
		assertEquals(1, new JSONObject(awaitUnity("BrasariaSwitchAccount")).getInt("code"));
	}

	@Test
	public void autoLoginWithTheSavedAccountAndTheWebLoginWhenItsPasswordChanged() throws Exception {
		loginOnPage();
		call("BrasariaLogin");
		assertTrue(((TextView) shown("brasaria_account_autoloading_username")).getText().toString().contains("alice"));
		// Three seconds of main-looper time covers the auto-login dialog's delay before it logs
		// in.
		later(3);
		JSONObject login = new JSONObject(awaitUnity("BrasariaLogin"));
		assertEquals("10001|" + Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), login.getString("data"));

		// With the password changed at the service, the saved pw1 is stale. The auto-login then
		// opens the switch page and sends Unity nothing.
		AccountService.addUser("alice", "pw2");
		call("BrasariaLogin");
		// This count lets the assert after the delay show that no message was sent.
		int messages = UnityPlayer.sentMessages.size();
		later(3);
		assertTrue(pageUrl().endsWith("/pages/switchLogin"));
		assertEquals(messages, UnityPlayer.sentMessages.size());
	}

	@Test
	public void theAutoLoginDialogsSwitchButtonOpensTheSwitchPageInstead() throws Exception {
		loginOnPage();
		call("BrasariaLogin");
		// Pressing switch during the countdown opens the switch page, and no auto-login follows
		// once the delay has passed.
		call("click account_ui_autoloading_swittch");
		assertTrue(pageUrl().endsWith("/pages/switchLogin"));
		int messages = UnityPlayer.sentMessages.size();
		later(3);
		assertEquals(messages, UnityPlayer.sentMessages.size());
		assertTrue(pageUrl().endsWith("/pages/switchLogin"));
	}

	@Test
	public void touristLoginsOnThePageAndThenBySpeedyLogin() throws Exception {
		init();
		call("BrasariaLogin");
		String deviceId = new JSONObject(pageAnswer("invokeSdkGetFastLoginDeviceId", "")).getString("deviceId");
		// The id the page receives must equal the one the quick-login class derives for this
		// activity.
		assertEquals(deviceId, Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(game));
		page("invokeSdkLoginFinished", "{\"userId\":\"10001\",\"loginType\":\"speedyRegister\",\"currentUserType\":\"speedy\","
				+ "\"deviceId\":\"" + deviceId + "\",\"isAdult\":\"1\"}");
		assertEquals(0, new JSONObject(awaitUnity("BrasariaLogin")).getInt("code"));
		// User type 1 marks the saved account as a tourist account.
		assertEquals(1, saved().getUserType());

		// With the cache cleared, the device id that follows can only come from the saved account.
		Brasaria_Statics.RandomDeviceId = null;
		call("BrasariaLogin");
		later(3);
		// For a saved tourist account, the delay leads to the upgrade page rather than an
		// auto-login.
		assertTrue(pageUrl().endsWith("/pages/upgrade"));
		assertEquals(deviceId, saved().getUserRandomDeviceId());
		assertEquals("speedyRegister", saved().getUserLoginType());
		page("invokeSdkLoginFinished", "{\"userId\":\"" + saved().getUserID() + "\",\"loginType\":\"speedyLogin\","
				+ "\"currentUserType\":\"speedy\",\"deviceId\":\"" + deviceId + "\",\"isAdult\":\"1\"}");
		assertEquals(0, new JSONObject(awaitUnity("BrasariaLogin")).getInt("code"));
	}

	@Test
	public void logoutMarksTheAccountHidesTheFloatAndTheNextLoginOpensTheSwitchPage() throws Exception {
		loginOnPage();
		call("BrasariaLogout");
		assertEquals(0, new JSONObject(awaitUnity("BrasariaLogout")).getInt("code"));
		// Logout keeps the saved account and sets its flag to 1, so the next BrasariaLogin opens
		// the switch page instead of auto-login.
		assertEquals(1, saved().getUserLoginFlag());
		assertNull(shown("brasaria_float_launcher_tv"));
		call("BrasariaLogin");
		assertTrue(pageUrl().endsWith("/pages/switchLogin"));
	}

	@Test
	public void switchAccountGivesUnityTheNewUser() throws Exception {
		loginOnPage();
		call("BrasariaSwitchAccount");
		assertTrue(pageUrl().endsWith("/pages/switchLogin"));
		page("invokeSdkLoginFinished", "{\"userId\":\"10002\",\"userName\":\"bob\",\"password\":\"pw\",\"loginType\":\"commonLogin\","
				+ "\"currentUserType\":\"common\"}");
		JSONObject message = new JSONObject(awaitUnity("BrasariaSwitchAccount"));
		assertEquals(0, message.getInt("code"));
		assertEquals("10002|" + Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), message.getString("data"));
		assertEquals("bob", saved().getUserName());
		assertTrue(shown("brasaria_float_launcher_tv") != null);
	}

	@Test
	public void userCentreHandlersChangeTheSavedAccounts() throws Exception {
		loginOnPage();
		call("BrasariaGoCenter");
		assertTrue(pageUrl().endsWith("/pages/index"));
		// Each handler answers "true" and writes to the saved account whose userId matches.
		assertEquals("true", pageAnswer("invokeSdkUserModifyPasswordNotify", "{\"userId\":\"10001\",\"password\":\"pw9\"}"));
		assertEquals("true", pageAnswer("invokeSdkUserModifyNickNameNotify", "{\"userId\":\"10001\",\"nickName\":\"Al\"}"));
		assertEquals("true", pageAnswer("invokeSdkUserBindNotify", "{\"userId\":\"10001\",\"bindPhone\":\"13800000000\",\"bindEmail\":\"a@b.c\"}"));
		assertEquals("true", pageAnswer("invokeSdkUserUnBindNotify", "{\"userId\":\"10001\",\"unBindType\":\"email\"}"));
		// Text that is not JSON also gets "true", and the checks below show that nothing the
		// earlier calls saved was undone.
		assertEquals("true", pageAnswer("invokeSdkUserUnBindNotify", "not json"));
		Brasaria_UserInfo saved = saved();
		assertEquals("pw9", saved.getUserPwd());
		assertEquals("Al", saved.getUserNick());
		assertEquals("13800000000", saved.getUserPhone());
		// Unbinding the email leaves it as "" and keeps the bound phone.
		assertEquals("", saved.getUserEmail());

		assertEquals("true", pageAnswer("invokeSdkUserUpgradeNotify", "{\"userId\":\"10001\",\"userName\":\"alice2\",\"currentUserType\":\"phone\"}"));
		assertEquals("phone", saved().getCurrentUserType());
		assertEquals("true", pageAnswer("invokeSdkRegisterNotify", "{\"userId\":\"10003\",\"userName\":\"carol\",\"password\":\"pc\","
				+ "\"loginType\":\"commonRegister\",\"currentUserType\":\"common\"}"));
		// The account registered last comes first, so carol is listed before alice2.
		JSONArray users = new JSONArray(pageAnswer("invokeSdkGetLoginedUsers", ""));
		assertEquals(2, users.length());
		assertEquals("carol", users.getJSONObject(0).getString("userName"));
		assertEquals("alice2", users.getJSONObject(1).getString("userName"));
		assertEquals("true", pageAnswer("invokeSdkDelUser", "{\"userId\":\"10003\"}"));
		// An empty argument also answers "true" and deletes nothing, which leaves one account.
		assertEquals("true", pageAnswer("invokeSdkDelUser", ""));
		assertEquals("alice2", saved().getUserName());
		assertEquals(1, Brasaria_UserInfo.getUserInfoList(game, false, false).size());
	}

	@Test
	public void userCentreLoginAnswersWithTheServersReply() throws Exception {
		loginOnPage();
		call("BrasariaGoCenter");
		// An unknown userId gets status "1".
		assertEquals("1", new JSONObject(pageAnswer("invokeSdkUserLogin", "{\"userId\":\"99\"}")).getString("status"));
		JSONObject answer = new JSONObject(pageAnswer("invokeSdkUserLogin", "{\"userId\":\"10001\"}"));
		assertEquals("0", answer.getString("status"));
		// The server's reply is a JSON string held in "data", so it is parsed a second time.
		assertEquals("10001", new JSONObject(answer.getString("data")).getJSONObject("data").getString("userId"));
		AccountService.addUser("alice", "pw2");
		answer = new JSONObject(pageAnswer("invokeSdkUserLogin", "{\"userId\":\"10001\"}"));
		assertEquals("0", answer.getString("status"));
		// A rejected password still gets status "0", and the server's code appears at the end of
		// errorDesc.
		assertTrue(answer.getJSONObject("data").getString("errorDesc").endsWith("[1003]"));
		Brasaria_Account_Interface.Brasaria_login("alice", "pw2"); // not answered to the page's earlier login
		assertEquals(0, new JSONObject(awaitUnity("BrasariaLogin")).getInt("code"));
	}

	@Test
	public void theLogShowsNoPasswordOfTheLoginOrTheSavedAccounts() throws Exception {
		call("SetLogs true");
		try {
			loginOnPage();
			call("BrasariaGoCenter");
			// The page answer does hold pw1, so its absence from the log is not because the
			// password never passed through.
			assertTrue(pageAnswer("invokeSdkGetLoginedUsers", "").contains("pw1"));
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				assertFalse(item.msg, item.msg.contains("pw1"));
			}
		} finally {
			// Logs.isShowLog is static, so it is reset even when an assert fails, and later tests
			// stay unlogged.
			Logs.isShowLog = false;
		}
	}

	@Test
	public void userCentreOpensOnceInTenSecondsAndItsPageLightsTheFloatsRedDot() throws Exception {
		loginOnPage();
		call("BrasariaGoCenter");
		// Type "1" with status 2 lights the dot. A missing type answers "false", and any other
		// type with status 0 hides the dot.
		assertEquals("true", pageAnswer("invokeSdkUnreadMessageStatus", "{\"messageType\":\"1\",\"status\":2}"));
		assertEquals(View.VISIBLE, shown("brasaria_float_launcher_tv").getVisibility());
		assertEquals("false", pageAnswer("invokeSdkUnreadMessageStatus", "{\"status\":0}"));
		assertEquals("true", pageAnswer("invokeSdkUnreadMessageStatus", "{\"messageType\":\"old\",\"status\":0}"));
		assertEquals(View.GONE, shown("brasaria_float_launcher_tv").getVisibility());
		call("back");
		assertNull(pageUrl());
		call("BrasariaGoCenter");
		// A second open inside ten seconds gives only the toast and opens no page.
		assertEquals("10秒内不允许重复点击！", ShadowToast.getTextOfLatestToast());
		assertNull(pageUrl());
	}

	@Test
	public void preApiLoginChecksThePasswordAtTheServerAndAnEmptyNameGetsTheWebLogin() throws Exception {
		AccountService.addUser("alice", "pw1");
		init();
		// The pre-API login checks the name and password at the server and saves the password it
		// used.
		call("Brasaria_Login_SupportPreApi alice pw1");
		JSONObject login = new JSONObject(awaitUnity("BrasariaLogin"));
		assertEquals("10001|" + Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), login.getString("data"));
		assertEquals("pw1", saved().getUserPwd());
		int messages = UnityPlayer.sentMessages.size();
		// An empty name, passed quoted, opens the switch page and sends Unity nothing.
		call("Brasaria_Login_SupportPreApi \"\" pw1");
		assertTrue(pageUrl().endsWith("/pages/switchLogin"));
		assertEquals(messages, UnityPlayer.sentMessages.size());
	}

	@Test
	public void floatButtonFollowsOpenCloseFrameAndTheActivity() throws Exception {
		loginOnPage();
		call("Brasaria_CloseFrame");
		assertNull(shown("brasaria_float_launcher_tv"));
		call("Brasaria_OpenFrame");
		assertTrue(shown("brasaria_float_launcher_tv") != null);
		// Pause hides the float and resume shows it again.
		new Instrumentation().callActivityOnPause(game);
		assertNull(shown("brasaria_float_launcher_tv"));
		new Instrumentation().callActivityOnResume(game);
		assertTrue(shown("brasaria_float_launcher_tv") != null);
	}

	private JSONObject loginOnPage() throws Exception {
		AccountService.addUser("alice", "pw1");
		init();
		call("BrasariaLogin");
		assertTrue(pageUrl().endsWith("/pages/login"));
		page("invokeSdkLoginFinished", ALICE);
		return new JSONObject(awaitUnity("BrasariaLogin"));
	}

	/** Lets the SDK's delays of that many seconds pass. */
	private void later(int seconds) {
		// idleFor advances the paused main looper's clock so delayed posts run. idle() then runs
		// whatever those posts queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idle();
	}

	private Brasaria_UserInfo saved() {
		// Throws when no account is saved, so only call it after a login.
		return Brasaria_UserInfo.getUserInfoList(game, false, false).get(0);
	}

	private String pageUrl() {
		BridgeWebView w = Host.webView();
		// A null web view means no page is open.
		return w == null ? null : shadowOf(w).getLastLoadedUrl();
	}

	private View shown(String idName) {
		int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
		// Every window root is searched because the float and the dialogs are not part of the
		// activity's content view.
		for (View root : Host.windows()) {
			if (root.findViewById(id) != null) {
				return root.findViewById(id);
			}
		}
		return null;
	}
}
