package com.unity3d.player.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.application.Brasaria_Application;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.utils.jsbridge.BridgeWebView;
import standin.BrasariaService;
import standin.StandInServer;

/** Issue 8: one-click phone login, the SDK's dialog through the dahansdk plug-in; the device's SIM is Robolectric's. */
public class DahanLoginTest extends HostTestCase {

	// 进程级状态：每个测试是一次新的进程（插件与运营商 SDK 替身的单例、对话框的静态字段）
	private static final String[][] PROCESS = {{"cc.selvozo.linkaccount.LinkAccount", "appInstance"},
			{"cc.selvozo.linkaccount.common.LinkAccountPrefs", "INSTANCE"}, {"cc.selvozo.linkaccount.auth.CmccAuthManager", "instance"},
			{"cc.selvozo.linkaccount.auth.UniAccountManager", "instance"}, {"cc.selvozo.linkaccount.auth.TelecomAuthManager", "instance"},
			{"cc.selvozo.linkaccount.v4.content.LocalBroadcastManager", "instance"}, {"cc.selvozo.linkaccount.logging.DeviceInfo", "instance"},
			{"com.cmic.sso.sdk.auth.a", "instance"}, {"brasaria.android.account.ui.Brasaria_Account_Dahan_Login_Dialog", "popupWindow"}};
	/**
	 * SIM operator codes for sim(). The dialog picks its carrier wording from them, as the _cm
	 * texts after CM and the _cu terms after CU show.
	 */
	private static final String CM = "46000", CU = "46001";

	private Application app;

	@Before
	public void freshPluginAndADevice() throws Exception {
		// A null static makes the next use create a new instance, so no test inherits the previous
		// one's carrier state or open popup.
		for (String[] s : PROCESS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// The agreement tick is static as well. Left true, clicking login before ticking would not
		// give the tip_agree toast.
		Field check = Class.forName("brasaria.android.account.ui.Brasaria_Account_Dahan_Login_Dialog").getDeclaredField("ischeck");
		check.setAccessible(true);
		check.set(null, false);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
		// The dialog masks this number. The digits after +86 keep their first three and last four:
		// 13812341234 gives "138****1234".
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613812341234");
		// The init reply turns the plug-in on. Tests that want it off overwrite this before
		// init().
		BrasariaService.initData.put("danHansdkSwitch", "1");
	}

	@Test
	public void oneClickLoginRegistersThePhoneUserAndFindsItAgain() throws Exception {
		sim(CM);
		init();
		call("BrasariaLogin");
		assertEquals("138****1234", text("brasaria_dahan_text_phonenumber"));
		assertEquals(string("brasaria_dahan_renzhen_cm"), text("brasaria_dahan_text_renzhen"));
		// Before the protocol is ticked, login only toasts and the dialog stays.
		call("click brasaria_dahan_button_login");
		assertEquals(string("brasaria_dahan_tip_agree"), ShadowToast.getTextOfLatestToast());
		call("click brasaria_dahan_image_protocol");
		String userId = login();
		Brasaria_UserInfo saved = Brasaria_UserInfo.getUserInfoList(game, false, false).get(0);
		assertEquals(userId, saved.getUserID());
		assertEquals("138****1234", saved.getUserPhone());

		// 退出并删除本机保存的账号后再次一键登录：服务端按号码找到同一个用户
		call("BrasariaLogout");
		// Removing the local copy makes the second login depend on the server finding the user by
		// number.
		Brasaria_UserInfo.deleteforid(game, userId);
		call("BrasariaLogin");
		call("click brasaria_dahan_image_protocol"); // the new dialog asks again
		assertEquals(userId, login());
	}

	@Test
	public void termsLinksOpenTheAgreementsAndSwitchOpensTheWebLogin() throws Exception {
		sim(CU);
		init();
		call("BrasariaLogin");
		TextView terms = (TextView) shown("brasaria_dahan_text_protocol");
		assertEquals(string("brasaria_dahan_tiaokuan_cu"), terms.getText().toString());
		// 《中国联通认证服务条款》 and 《用户协议》
		((Spanned) terms.getText()).getSpans(3, 3, ClickableSpan.class)[0].onClick(terms);
		idle();
		assertEquals("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true", pageUrl());
		((Spanned) terms.getText()).getSpans(16, 16, ClickableSpan.class)[0].onClick(terms);
		idle();
		assertTrue(((TextView) shown("brasaria_tip_msg")).getText().length() > 0);
		call("click brasaria_tip_confirm_btn");
		call("click brasaria_dahan_text_switch");
		assertNull(shown("brasaria_dahan_button_login"));
		assertTrue(pageUrl().endsWith("/pages/login"));
	}

	@Test
	public void withoutASimThePluginFailsAndTheWebLoginOpens() throws Exception {
		sim(null);
		init();
		call("BrasariaLogin");
		// Without a SIM, the plug-in reports failure only after its wait. Until then no page has
		// loaded.
		assertNull(pageUrl());
		later(5);
		assertTrue(pageUrl().endsWith("/pages/login"));
		assertNull(shown("brasaria_dahan_button_login"));
	}

	@Test
	public void aFailureWhileTheDialogShowsIsToasted() throws Exception {
		sim(null);
		init();
		call("BrasariaLogin");
		// 等待运营商时插入 SIM 卡：对话框显示；等待结束前又拔出：插件报失败
		simChanged(CM, "LOADED");
		assertEquals("138****1234", text("brasaria_dahan_text_phonenumber"));
		simChanged(null, "ABSENT");
		later(5);
		assertEquals(string("brasaria_dahan_tip_loginfail"), ShadowToast.getTextOfLatestToast());
		assertNull(shown("brasaria_dahan_button_login"));
		assertTrue(pageUrl().endsWith("/pages/login"));
	}

	@Test
	public void loginWithoutTheServerToastsAndOpensTheWebLogin() throws Exception {
		sim(CM);
		init();
		call("BrasariaLogin");
		call("click brasaria_dahan_image_protocol");
		call("click brasaria_dahan_button_login");
		// The server stops after the click but before the 1 s delay, so the request the SDK sends
		// then finds nothing.
		StandInServer.stop();
		later(1);
		assertEquals(string("brasaria_dahan_tip_loginfail"), ShadowToast.getTextOfLatestToast());
		assertTrue(pageUrl().endsWith("/pages/login"));
	}

	@Test
	public void withoutTheAppKeyOrWithTheSwitchOffLoginGoesToTheWebLogin() throws Exception {
		sim(CM);
		BrasariaService.initData.put("danHansdkSwitch", "0");
		init();
		call("BrasariaLogin");
		assertNull(shown("brasaria_dahan_button_login"));
		assertTrue(pageUrl().endsWith("/pages/login"));
		// Leaving the web login tells Unity about BrasariaLogin. Reading that message here keeps
		// later awaits from taking it.
		call("back");
		awaitUnity("BrasariaLogin");

		// 一个没有 dahan_appkey 的游戏：进程启动时不加载插件
		metaData().remove("dahan_appkey");
		// Reset to their unloaded values so the assertion below shows attachBaseContext loads
		// nothing without the key.
		Brasaria_Statics.isUseDaHan = false;
		Brasaria_Statics.mDexClassLoader = null;
		new Brasaria_Application().Ourplam_attachBaseContext(app);
		assertNull(Brasaria_Statics.mDexClassLoader);
		// The switch is on again, so only the missing key keeps the dialog away.
		BrasariaService.initData.put("danHansdkSwitch", "1");
		init();
		call("BrasariaLogin");
		assertNull(shown("brasaria_dahan_button_login"));
		assertTrue(pageUrl().endsWith("/pages/login"));
	}

	private void sim(String operator) {
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		// Null stands for no SIM: state ABSENT and an empty operator.
		tm.setSimState(operator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		tm.setSimOperator(operator == null ? "" : operator);
	}

	private void simChanged(String operator, String state) {
		sim(operator);
		// The broadcast carries the state under "ss". idle() lets receivers run before the caller
		// asserts.
		app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state));
		idle();
	}

	/** Login in the dialog (agreement ticked): the carrier's token to the server; the userId Unity gets. */
	private String login() throws Exception {
		call("click brasaria_dahan_button_login");
		// The dialog closes at once on the click, before the server answers.
		assertNull(shown("brasaria_dahan_button_login"));
		later(1);
		JSONObject login = new JSONObject(awaitUnity("BrasariaLogin"));
		assertEquals(0, login.getInt("code"));
		// data is '|'-separated, with the userId first and the sessionId second.
		return login.getString("data").split("\\|")[0];
	}

	private Bundle metaData() throws Exception {
		// The mutable package info is what the SDK reads, so edits here reach it.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	/** Lets the SDK's and the plug-in's delays of that many seconds pass. */
	private void later(int seconds) {
		// idleFor moves the paused main looper's clock, so posts delayed up to that long run
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idle();
	}

	private String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	private String text(String idName) {
		return ((TextView) shown(idName)).getText().toString();
	}

	private View shown(String idName) {
		int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
		// Dialogs and popups are separate window roots. Null means absent or hidden, so assertNull
		// means "not showing".
		for (View root : Host.windows()) {
			View v = root.findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	private String pageUrl() {
		BridgeWebView w = Host.webView();
		// Null until the SDK has created a web view.
		return w == null ? null : shadowOf(w).getLastLoadedUrl();
	}
}
