package com.unity3d.player.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bytedance.applog.AppLog;
import com.tencent.tauth.Tencent;
import com.unity3d.player.BrasariaGameSDK;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.qq.Brasaria_QQ_Callback;
import brasaria.android.qq.Brasaria_QQ_Entry;
import brasaria.android.qq.Brasaria_QQ_LoginCallback;
import brasaria.android.qq.Brasaria_QQ_Params;
import standin.AccountService;
import standin.BrasariaService;
import standin.MiscService;

/** Issue 10: analytics, QQ, customer service, notices, web pages, exit, OAID and the remaining Unity calls. */
public class MiscTest extends HostTestCase {

	private final List<String> heard = new ArrayList<String>();

	/** A listener of that interface that writes each call it gets into heard ("name [args]"). */
	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				// Object methods are answered here and not recorded: equals by identity, hashCode
				// 0, toString the interface name.
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : type.getName();
			}
			// Matches Arrays.toString, e.g. "Brasaria_Fail [-1, cancel]".
			heard.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
			// Null suits void methods. A listener method with a primitive return type would throw
			// on this null.
			return null;
		});
	}

	private Brasaria_Entry entry() {
		return Brasaria_Entry.getInstance(game);
	}

	/** The log "115" the SDK sends next, as the stand-in got it (waits ~10 s at most). */
	private JSONObject await115(int seen) {
		// seen is 0-based over the 115 logs only: await115(1) returns the second.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Host.sleep(20)) {
			Host.step();
			int n = 0;
			for (JSONObject log : BrasariaService.logs) {
				if (log.optString("logId").equals("115") && n++ == seen) {
					return log.optJSONObject("logValue");
				}
			}
		}
		throw new AssertionError("no log 115");
	}

	private JSONObject lastAppLog(String event) throws Exception {
		String last = null;
		for (String e : AppLog.events) {
			// Keeps the last event of that name. Events are stored as "name json".
			last = e.startsWith(event + " ") ? e : last;
		}
		return last == null ? null : new JSONObject(last.substring(event.length() + 1));
	}

	@Test
	public void purchaseGoesThroughTheAdsSwitchToTouTiaoAndLog115() throws Exception {
		AppLog.events.clear();
		init();
		assertTrue(AppLog.events.contains("init 164523 example"));
		BrasariaGameSDK.SendGameLog1();
		JSONObject log = await115(0);
		assertEquals("purchase", log.getString("eventKey"));
		assertEquals("toutiao", log.getString("advertiserTo"));
		assertEquals("钻石", log.getJSONObject("eventParas").getString("content_name"));
		JSONObject purchase = lastAppLog("purchase");
		assertEquals("钻石", purchase.getString("content_name"));
		assertEquals(1, purchase.getInt("content_num"));
		assertEquals("第三方支付", purchase.getString("payment_channel"));
		assertEquals(1, purchase.getInt("currency_amount"));
	}

	@Test
	public void switchedOffAdsSkipTheChannelAndOtherEventsNeedNoQuery() throws Exception {
		// With toutiao's ads switch off, the purchase log names no advertiser and AppLog gets no
		// purchase.
		MiscService.adsSwitch("toutiao", false);
		AppLog.events.clear();
		init();
		BrasariaGameSDK.SendGameLog1();
		assertEquals("", await115(0).getString("advertiserTo"));
		assertNull(lastAppLog("purchase"));

		// Other events do not query the switch, so this one still goes to toutiao, as update_level
		// with level 10.
		entry().Brasaria_SendAnalyticsInfoLog("level10", new HashMap<String, Object>());
		assertEquals("toutiao", await115(1).getString("advertiserTo"));
		assertEquals(10, lastAppLog("update_level").getInt("level"));
		// login sends neither a 115 log nor an AppLog event. The count of 2 below confirms it.
		entry().Brasaria_SendAnalyticsInfoLog("login", new HashMap<String, Object>());
		idle();
		assertNull(lastAppLog("login"));
		int n = 0;
		for (JSONObject l : BrasariaService.logs) {
			n += l.optString("logId").equals("115") ? 1 : 0;
		}
		assertEquals(2, n);
	}

	/** QQ on this device: an app that takes mqqopensdkapi: intents. */
	private void installQQ() {
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
		// The activity and its filter let the mqqopensdkapi: intents resolve, which is how the SDK
		// finds QQ.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(qq);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mqqopensdkapi");
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(qq, filter);
	}

	/** The request the game handed to QQ. */
	private Intent qqAsked() {
		IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Tencent.REQUEST_QQ, asked.requestCode);
		return asked.intent;
	}

	/** QQ answers (null: the player cancels); the game hands the answer to the QQ entry. */
	private void qqAnswers(String key, String value) {
		Intent answer = new Intent().putExtra(key, value);
		Brasaria_QQ_Entry.getInstance(game).onActivityResult(Tencent.REQUEST_QQ,
				value == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
	}

	@Test
	public void qqSignsInAndHandsEachRequestToQQ() throws Exception {
		installQQ();
		Brasaria_QQ_Entry qq = Brasaria_QQ_Entry.getInstance(game);
		qq.init(listener(Brasaria_QQ_LoginCallback.class));
		// When QQ is installed, init starts the sign-in at once.
		assertEquals("mqqopensdkapi://bizAgent/login?appid=100200300", qqAsked().getDataString());
		Intent signIn = new Intent().putExtra("openid", "8A1F").putExtra("access_token", "T9").putExtra("nickname", "Ann");
		qq.onActivityResult(Tencent.REQUEST_QQ, Activity.RESULT_OK, signIn);
		assertEquals("loginSuccess [qq]", heard.remove(0));

		Brasaria_QQ_Callback callback = listener(Brasaria_QQ_Callback.class);
		Bundle values = new Bundle();
		values.putInt(Brasaria_QQ_Params.Share_Params_Key_ShareType, Brasaria_QQ_Params.Share_Image);
		values.putString(Brasaria_QQ_Params.Share_Params_Key_Image_Local_Url, "/sdcard/a.png");
		values.putString(Brasaria_QQ_Params.GAME_UNION_ID, "u7");
		values.putString(Brasaria_QQ_Params.GAME_QQ_FRIEND_OPENID, "F2");
		String[] requests = {"shareToQQ", "shareToQzone", "makeFriend", "joinGroup", "bindGroup", "checkBindGroup",
				"unBindGroup", "checkJoinGroup"};
		// requests[type - 1] assumes the type constants run consecutively from Type_ShareQQ = 1,
		// in this order.
		for (int type = Brasaria_QQ_Params.Type_ShareQQ; type <= Brasaria_QQ_Params.Type_CheckJoinGroup; type++) {
			qq.invokeQQ(type, values, callback);
			Intent asked = qqAsked();
			assertEquals(requests[type - 1], asked.getData().getPath().substring(1));
			// The two share types come first and carry req_type and the image path. The rest carry
			// the union id and friend openid.
			if (type <= Brasaria_QQ_Params.Type_ShareQzone) {
				assertEquals(5, asked.getIntExtra("req_type", 0));
				assertEquals("/sdcard/a.png", asked.getStringExtra("imageLocalUrl"));
			} else {
				assertEquals("u7", asked.getStringExtra("unionid"));
				assertEquals("F2", asked.getStringExtra("fopenid"));
			}
			qqAnswers("ret", "" + type);
			// QQ's answer reaches the callback as JSON.
			assertEquals("Brasaria_Complete [{\"ret\":\"" + type + "\"}]", heard.remove(0));
		}

		qq.getUserInfo(callback);
		JSONObject user = new JSONObject(heard.remove(0).replaceFirst("^Brasaria_Complete \\[(.*)\\]$", "$1"));
		assertEquals("8A1F", user.getString("openid"));
		assertEquals("Ann", user.getString("nickname"));
		// The user info given to the game leaves out the access token.
		assertFalse(user.has("access_token"));
		qq.openBuluo();
		assertEquals("openBuluo", qqAsked().getData().getPath().substring(1));
		qqAnswers("ret", "0");
		assertEquals("Brasaria_Complete [{\"ret\":\"0\"}]", heard.remove(0));
		qq.openUrl(BrasariaService.url("/pages/service"));
		assertEquals(BrasariaService.url("/pages/service"), qqAsked().getStringExtra("url"));
		qqAnswers("ret", null);
		// A null value gives RESULT_CANCELED, which the entry reports as -1 "cancel".
		assertEquals("Brasaria_Fail [-1, cancel]", heard.remove(0));

		idle();
		BrasariaGameSDK.OneKeyAddQQ("k42");
		// The key is appended URL-encoded: "&k=k42" becomes "%26k%3Dk42".
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("%26k%3Dk42"));
	}

	@Test
	public void withoutQQTheRequestsFailAndOneKeyAddQQToasts() throws Exception {
		Brasaria_QQ_Entry qq = Brasaria_QQ_Entry.getInstance(game);
		qq.init(listener(Brasaria_QQ_LoginCallback.class));
		// Without QQ, init fails at once and starts nothing.
		assertEquals("loginFail [QQ is not installed]", heard.remove(0));
		Brasaria_QQ_Callback callback = listener(Brasaria_QQ_Callback.class);
		qq.invokeQQ(Brasaria_QQ_Params.Type_JoinGroup, new Bundle(), callback);
		assertEquals("Brasaria_Fail [-6, QQ is not installed]", heard.remove(0));
		qq.getUserInfo(callback);
		// Before any sign-in, user info fails with 100030.
		assertEquals("Brasaria_Fail [100030, not signed in]", heard.remove(0));

		// checkActivities(true) makes an unresolvable startActivity throw, so OneKeyAddQQ falls
		// back to its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		BrasariaGameSDK.OneKeyAddQQ("k42");
		assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerServiceOpensForThePlayerOfTheRoleLogin() throws Exception {
		AccountService.addUser("alice", "pw1");
		init();
		call("Brasaria_Login_SupportPreApi alice pw1");
		String sessionId = new JSONObject(awaitUnity("BrasariaLogin")).getString("data").split("\\|")[1];
		call("BrasariaSetGameInfo 2 s1name s1 Hero r9 12 0");
		call("BrasariaEnterServiceQuestion");
		// The URL carries the login's session and the serverId and roleId set by
		// BrasariaSetGameInfo.
		assertEquals(BrasariaService.url("/pages/service") + "?sessionId=" + sessionId + "&userId=10001&serverId=s1&roleId=r9",
				shadowOf(Host.webView()).getLastLoadedUrl());
	}

	@Test
	public void noticeComesFromTheStandInAndOpensItsPage() throws Exception {
		init();
		entry().Brasaria_ActivityNoticeisNotice(listener(Brasaria_ActivityNotice.ActivityNoticeListener.class));
		assertEquals("Brasaria_NoticeResult [false]", heard.remove(0));

		MiscService.notice("双倍经验");
		init();
		entry().Brasaria_ActivityNoticeisNotice(listener(Brasaria_ActivityNotice.ActivityNoticeListener.class));
		assertEquals("Brasaria_NoticeResult [true]", heard.remove(0));
		call("Brasaria_OpenActivityNoticeWebView");
		assertEquals(BrasariaService.url("/pages/prompt"), shadowOf(Host.webView()).getLastLoadedUrl());
		JSONObject notice = new JSONObject(pageAnswer("invokeSdkGetPromptInfo", "")).getJSONObject("noticeInfo");
		assertEquals("1", notice.getString("switch"));
		assertEquals("双倍经验", notice.getString("content"));
	}

	@Test
	public void openWebShowsThePageAndCopyTextFillsTheClipboard() throws Exception {
		call("BrasariaOpenWeb " + BrasariaService.url("/pages/service"));
		assertEquals(BrasariaService.url("/pages/service"), shadowOf(Host.webView()).getLastLoadedUrl());
		call("CopyText 礼包码ABC");
		assertEquals("礼包码ABC", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// An array, because the lambda cannot assign a local, and the error must reach this
		// thread.
		Throwable[] thrown = new Throwable[1];
		// From a thread other than main, CopyText has to post its work. idle() after the join runs
		// that post before the clipboard is read.
		Thread unity = new Thread(() -> {
			try {
				BrasariaGameSDK.CopyText("礼包码XYZ"); // as Unity calls it: from its game thread
			} catch (Throwable t) {
				thrown[0] = t;
			}
		}, "UnityMain");
		unity.start();
		unity.join(10000);
		idle();
		assertNull(thrown[0]);
		assertEquals("礼包码XYZ", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void exitAsksFirstOrTellsTheGameAtOnce() throws Exception {
		entry().Brasaria_Init("1", "1.0.0", "1.0.0", listener(Brasaria_CallBackListener.class));
		// With true, the game is told only after the player confirms. With false, it is told at
		// once.
		call("Brasaria_ExitGame true");
		assertFalse(heard.contains("Brasaria_ExitGame"));
		call("click brasaria_tip_confirm_btn");
		assertEquals(1, Collections.frequency(heard, "Brasaria_ExitGame"));
		call("Brasaria_ExitGame false");
		assertEquals(2, Collections.frequency(heard, "Brasaria_ExitGame"));
	}

	@Test
	public void oaidOfTheMsaStandInIsStored() throws Exception {
		init();
		assertEquals(UUID.nameUUIDFromBytes(("oaid:" + Host.ANDROID_ID).getBytes()).toString(),
				Brasaria_Statics.mMapPhoneInfo.get("p_info_OAID"));
		assertEquals("", Brasaria_Statics.mMapPhoneInfo.get("p_info_VAID"));
		assertEquals("", Brasaria_Statics.mMapPhoneInfo.get("p_info_AAID"));
	}

	@Test
	public void remainingCallsAnswerAsTheSdksOwnChannel() throws Exception {
		init();
		assertEquals("", entry().Brasaria_Channel_Spreads("a", "b"));
		assertEquals("", entry().Brasaria_Channel_Spreads(new HashMap<String, Object>(), "a"));
		assertTrue(entry().Brasaria_EnableMusic());
		assertFalse(entry().Brasaria_channelsDispatcher(game, new HashMap<String, Object>(), null));
		assertFalse(entry().Brasaria_dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(entry().Brasaria_dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		entry().Brasaria_SendShare(1, new Bundle(), null);
		game.onBackPressed();
		// Grant result 0 is PERMISSION_GRANTED. Neither this nor back may finish the game.
		game.onRequestPermissionsResult(1, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {0});
		assertFalse(game.isFinishing());
		assertEquals("Brasaria Example 1.0.0", call("getGameAbout"));
	}
}
