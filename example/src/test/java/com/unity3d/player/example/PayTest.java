package com.unity3d.player.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.pay.Brasaria_Charge_GetChargeInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Tip;
import standin.AccountService;
import standin.BillingService;
import standin.BrasariaService;
import standin.StandInServer;

/** Issue 7: payment and gift codes from Unity's side, against the billing stand-in (every order unpaid). */
public class PayTest extends HostTestCase {

	/**
	 * Each exchange adds one entry here: "packageId|extendParams" on success, or the failure code
	 * as text.
	 */
	private final List<String> gifts = new ArrayList<String>();

	private void login() throws Exception {
		call("BrasariaInit 1 1.0.0 1.0.0");
		awaitUnity("BrasariaInit");
		AccountService.addUser("payer", "pw123456");
		call("Brasaria_Login_SupportPreApi payer pw123456");
		assertEquals(0, new JSONObject(awaitUnity("BrasariaLogin")).getInt("code"));
	}

	/** Runs the game until done (at most ~10 s). */
	private static void until(BooleanSupplier done) {
		// The condition is checked before each step, so a condition already true returns without
		// stepping. A timeout returns silently and leaves the failure to the caller's next
		// assertion.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Host.sleep(20)) {
			Host.step();
		}
	}

	/**
	 * Only the latest dialog counts, so an older dialog that is still showing is ignored.
	 */
	private static boolean showing(Class<? extends Dialog> type) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return type.isInstance(dialog) && dialog.isShowing();
	}

	/** Unity pays; with an order placed the pay-type dialog shows. */
	private void congzi(String propId, String cash, boolean placed) throws Exception {
		call("BrasariaCongzi " + propId + " " + cash + " CNY 钻石 1 desc http://127.0.0.1/deliver ext 10 1");
		// With placed false this returns at once without stepping, and pay() does the waiting.
		until(() -> !placed || showing(Brasaria_GW_ShowDialog.class));
	}

	/** The pay app started for the order comes back to the game (its result code is what the app gives). */
	private void backFromPayApp(String scheme) {
		until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertTrue(started.intent.getDataString(), started.intent.getDataString().startsWith(scheme));
		// The pay app always answers RESULT_CANCELED with no data, so the paid or unpaid answer
		// cannot come from the app's result.
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
	}

	private JSONObject pay() throws Exception {
		JSONObject message = new JSONObject(awaitUnity("BrasariaPay"));
		// This checks every dialog shown so far, not just the latest.
		noDialog();// no loading, tip or pay-type dialog left
		return message;
	}

	private void noDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.getClass().getName(), dialog.isShowing());
		}
	}

	private String text(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	private boolean shown(String id) {
		// The id must exist and the latest dialog must hold that view. Otherwise the lookup yields
		// null and this throws instead of returning false.
		return ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName())).isShown();
	}

	@Test
	public void payOffersTheOrdersPayTypesAndQueriesTheOrderBackInTheGame() throws Exception {
		login();
		congzi("60", "6.00", true);
		assertTrue(shown("brasaria_gw_wechath5") && shown("brasaria_gw_qqwallet") && shown("brasaria_gw_jdpay"));
		call("click brasaria_gw_wechath5");
		// This is read after the click and before the next congzi, while mChargeInfo still holds
		// this order.
		String orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
		backFromPayApp("weixin://wap/pay?prepayid%3Dwx" + orderId + "&package=600&");
		JSONObject unpaid = pay();
		assertEquals(1, unpaid.getInt("code"));
		assertEquals(orderId, unpaid.getJSONObject("data").getString("ssid"));
		assertEquals("60", unpaid.getJSONObject("data").getString("pbid"));

		congzi("300", "30.00", true);
		// The 30.00 order offers a different set of pay types than the 6.00 one: no JD Pay.
		assertTrue(shown("brasaria_gw_qqwallet") && !shown("brasaria_gw_jdpay"));
		call("click brasaria_gw_qqwallet");
		// This must come before the return from the pay app, so the order is already paid when the
		// game queries it.
		BillingService.markPaid(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
		backFromPayApp("mqqapi://wallet/pay?orderId=");
		JSONObject paid = pay();
		assertEquals(0, paid.getInt("code"));
		assertEquals("300", paid.getJSONObject("data").getString("pbid"));
	}

	@Test
	public void payAppsThatCannotPayAnswerUnpaid() throws Exception {
		login();
		congzi("60", "6.00", true);
		call("click brasaria_gw_jdpay");// JD Pay's SDK answers unpaid
		assertEquals(1, pay().getInt("code"));

		// From here on, Robolectric throws when an activity has nothing to resolve it, as Android
		// does.
		shadowOf(game.getApplication()).checkActivities(true);// no WeChat installed
		congzi("60", "6.00", true);
		call("click brasaria_gw_wechath5");
		assertEquals(text("brasaria_pay_webchath5_wechatdisable"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, pay().getInt("code"));
	}

	@Test
	public void payBeforeLoginAsksToLogIn() throws Exception {
		call("BrasariaInit 1 1.0.0 1.0.0");
		awaitUnity("BrasariaInit");
		congzi("60", "6.00", false);
		assertEquals(text("brasaria_tip_useriderror"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, pay().getInt("code"));
	}

	@Test
	public void failedOrdersReachUnityAndCloseTheLoading() throws Exception {
		login();
		congzi("999", "6.00", false);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pay().getInt("code"));

		BillingService.close("充值维护中，请返回游戏");
		congzi("60", "6.00", false);
		until(() -> showing(Brasaria_Tip.class));
		call("click brasaria_tip_confirm_btn");// the "back to game" tip
		assertEquals(1, pay().getInt("code"));

		StandInServer.stop();
		congzi("60", "6.00", false);
		assertEquals(text("brasaria_tip_unknownerror") + "[-1]", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pay().getInt("code"));
	}

	private Brasaria_GiftExchangeCallBack giftCallBack = new Brasaria_GiftExchangeCallBack() {
		@Override
		public void Brasaria_Success(String packageId, String extendParams) {
			gifts.add(packageId + "|" + extendParams);
		}

		@Override
		public void Brasaria_Fail(int code) {
			gifts.add(String.valueOf(code));
		}
	};

	/**
	 * Clearing first makes index 0 this call's result. idle() lets a toast posted after the
	 * callback appear. On a timeout this gives null.
	 */
	private String gift(String code) {
		gifts.clear();
		Brasaria_Entry.getInstance(game).Brasaria_GiftExchange(code, "http://127.0.0.1/deliver", "ext", giftCallBack);
		until(() -> !gifts.isEmpty());
		idle();
		noDialog();
		return gifts.isEmpty() ? null : gifts.get(0);
	}

	@Test
	public void giftCodeIsExchangedOnce() throws Exception {
		login();
		BillingService.addGiftCode("GIFT-1", "2002");
		assertEquals("2002|ext", gift("GIFT-1"));
		assertEquals("21187", gift("GIFT-1"));
		assertEquals(text("brasaria_libao_21187"), ShadowToast.getTextOfLatestToast());
		assertEquals("21186", gift("NO-SUCH"));
		assertEquals(text("brasaria_libao_21186"), ShadowToast.getTextOfLatestToast());
		// An empty code answers 111 to the game, while its toast is the 21185 text.
		assertEquals("111", gift(""));
		assertEquals(text("brasaria_libao_21185"), ShadowToast.getTextOfLatestToast());

		BillingService.close("兑换维护中，请返回游戏");// 26000 is a gift exchange's failure, not a payment's
		assertEquals("26000", gift("BRAS2024"));
		assertEquals(text("brasaria_tip_unknownerror") + "[26000]", ShadowToast.getTextOfLatestToast());

		// With no active network, the remaining exchanges in this test fail before they reach the
		// server.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("-5", gift("BRAS2024"));
		assertEquals(text("brasaria_tip_opennetwork_ex"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutABillingUrlTheGiftExchangeSaysSo() throws Exception {
		// This must be set before login(), which runs BrasariaInit.
		BrasariaService.initData.put("billing_Url", "");
		login();
		assertEquals("-2", gift("BRAS2024"));
		assertEquals(text("brasaria_tip_payurlerror"), ShadowToast.getTextOfLatestToast());
	}

	private String propInfo(String uniqueCode) {
		// A one-element array lets the listener store its answer. The result stays null if none
		// comes within the wait.
		final String[] result = new String[1];
		new Brasaria_Charge_GetChargeInfo(game).start_GetPropInfo(uniqueCode, new Brasaria_Charge_GetChargeInfo.GetPropInfo_Listener() {
			@Override
			public void result(String r) {
				result[0] = r;
			}
		});
		until(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void propInfoOfAQrCode() throws Exception {
		login();
		JSONObject prop = new JSONObject(propInfo(BillingService.addProp("120", "120钻石", "12.00", "wechath5"))).getJSONObject("options");
		assertEquals("120", prop.getString("propId"));
		assertEquals("12.00", prop.getString("chargeCash"));
		// An unknown code gives status 1 under "common".
		assertEquals(1, new JSONObject(propInfo("unknown")).getJSONObject("common").getInt("status"));
	}
}
