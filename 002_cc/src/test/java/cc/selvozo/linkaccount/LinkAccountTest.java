package cc.selvozo.linkaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brasaria.android.account.Brasaria_DaHan;
import cc.selvozo.linkaccount.auth.PrivacyDialog;
import cc.selvozo.linkaccount.auth.TokenDispatcher;
import cc.selvozo.linkaccount.callback.TokenResult;
import cc.selvozo.linkaccount.callback.TokenResultListener;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.logging.BinaryTextCodec;
import cc.selvozo.linkaccount.logging.DeviceUtils;
import cc.selvozo.linkaccount.net.RequestValidator;
import cc.selvozo.linkaccount.net.http.ApiRequest;
import cc.selvozo.linkaccount.net.http.RequestFactory;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import standin.LinkAccountService;
import standin.StandInServer;

/**
 * The plug-in's jobs through the bridge Brasaria_DaHan, against the carrier stand-ins (answering from the SIM set on
 * ShadowTelephonyManager) and the plug-in's server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountTest {

    // 进程级单例：每个测试（每个模拟的 SIM）从新的插件实例开始；运营商 SDK 替身 a 保存着上一个 Application
    private static final String[][] SINGLETONS = {{"cc.selvozo.linkaccount.LinkAccount", "appInstance"},
            {"cc.selvozo.linkaccount.common.LinkAccountPrefs", "INSTANCE"}, {"cc.selvozo.linkaccount.auth.CmccAuthManager", "instance"},
            {"cc.selvozo.linkaccount.auth.UniAccountManager", "instance"}, {"cc.selvozo.linkaccount.auth.TelecomAuthManager", "instance"},
            {"cc.selvozo.linkaccount.v4.content.LocalBroadcastManager", "instance"},
            {"cc.selvozo.linkaccount.logging.DeviceInfo", "instance"}, {"com.cmic.sso.sdk.auth.a", "instance"}};
    // SIM operator -> channel the bridge reports
    private static final String[][] CARRIERS = {{"46000", "0", "CM"}, {"46001", "2", "CU"}, {"46003", "1", "CT"}};

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies the message, since the original is recycled after handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    private Application app;
    private Activity host;

    @BeforeClass
    public static void startServer() throws Exception {
        LinkAccountService.register();
        // Port 0 lets the system pick a free port; url() reports the address.
        StandInServer.start(0);
        // Both app keys used by the tests. With app-page, login opens the auth page; with
        // app-white, the token comes back directly.
        LinkAccountService.addApp("app-white", true);
        LinkAccountService.addApp("app-page", false);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void freshPlugin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String[] s : SINGLETONS) {
            // Each listed field is set to null, so the next getInstance builds a fresh object.
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // the host app's setting that points the plug-in's servers at the stand-in
        app.getApplicationInfo().metaData = new Bundle();
        app.getApplicationInfo().metaData.putString(RequestFactory.HOST_META_DATA, StandInServer.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // the main looper runs under Robolectric's clock; the plug-in's requests run on real threads
        for (int i = 0; i < 250 && !done.call(); i++) {
            // Runs posted main-thread work, such as handler messages and broadcasts.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Allows up to 250 rounds of 20 ms, about 5 s of real time; this last check decides.
        assertTrue(done.call());
    }

    private Message await() throws Exception {
        waitFor(() -> !messages.isEmpty());
        // Messages are taken in arrival order.
        return messages.remove(0);
    }

    private void init(String appKey, String operator) {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // A null operator models a missing SIM: absent state and an empty operator code.
        tm.setSimState(operator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        tm.setSimOperator(operator == null ? "" : operator);
        // Results show this number masked as 138****1234.
        tm.setLine1Number("+8613812341234");
        Brasaria_DaHan.init(host, appKey);
    }

    private Message preLogin(String appKey, String operator) throws Exception {
        init(appKey, operator);
        Brasaria_DaHan.preLogin(handler);
        return await();
    }

    @Test
    public void preLoginGivesMaskedNumberAndChannelForEachCarrier() throws Exception {
        for (String[] carrier : CARRIERS) {
            // Each carrier needs a fresh plug-in, since @Before runs only once per test.
            freshPlugin();
            Message msg = preLogin("app-white", carrier[0]);
            assertEquals(1, msg.what);
            // The result is the masked number, a comma, then the channel from CARRIERS.
            assertEquals("138****1234," + carrier[1], msg.obj);
        }
    }

    @Test
    public void preLoginWithoutSimFailsAfterItsWait() throws Exception {
        // Cleared because logs is shared by every test in the class.
        LinkAccountService.logs.clear();
        init("app-white", null);
        Brasaria_DaHan.preLogin(handler);
        // Waits for the configuration, so the failure timer starts after setup.
        waitFor(() -> LinkAccountPrefs.getInstance(app).isWork());
        assertTrue(messages.isEmpty());
        // The failure comes only after five seconds of main-looper time; idleFor advances that
        // clock without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, await().what);
        // the failure's event log reaches the server encoded, and decodes there
        waitFor(() -> LinkAccountService.logs.stream().anyMatch(l -> l.optInt("status") == 10005));
    }

    @Test
    public void loginTokenAfterAFailedPreLoginAndASimInserted() throws Exception {
        init("app-white", null);
        Brasaria_DaHan.preLogin(handler);
        waitFor(() -> LinkAccountPrefs.getInstance(app).isWork());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, await().what);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimOperator("46000");
        // The SIM-loaded broadcast makes the plug-in retry pre-fetch on its own, with no second
        // preLogin call.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        assertEquals("138****1234,0", await().obj);
        Brasaria_DaHan.getLoginToken(handler);
        assertEquals(2, await().what);
    }

    private LoginAuthActivity openAuthPage() throws Exception {
        // With app-page the number part is the text null; the number is shown on the auth page
        // instead.
        assertEquals("null,0", preLogin("app-page", "46000").obj);
        Brasaria_DaHan.getLoginToken(handler);
        // getLoginToken starts the activity, and the test builds it from that recorded intent.
        return Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginTokenThroughAuthPageNeedsTheAgreement() throws Exception {
        LoginAuthActivity page = openAuthPage();
        assertEquals("138****1234", ((TextView) ((ViewGroup) page.findViewById(R.id.linkaccount_phone_view)).getChildAt(0)).getText().toString());
        page.findViewById(R.id.linkaccount_login_btn).performClick();
        // Without the checkbox, the click only shows a toast and sends no result.
        assertEquals("请先同意条款", ShadowToast.getTextOfLatestToast());
        assertTrue(messages.isEmpty());

        ((CheckBox) page.findViewById(R.id.linkaccount_privacy_checkbox)).setChecked(true);
        page.findViewById(R.id.linkaccount_login_btn).performClick();
        Message msg = await();
        assertEquals(2, msg.what);
        JSONObject json = new JSONObject((String) msg.obj);
        assertEquals("0", json.getString("operator"));
        assertEquals("1", json.getString("platform"));
        assertEquals("0", json.getString("mobile"));
        String token = json.getString("token");
        // Tokens from the local server are 32 characters.
        assertEquals(32, token.length());
        // The page finishes itself after the token is delivered.
        waitFor(page::isFinishing);
        // the plug-in reports the token to its server
        waitFor(() -> LinkAccountService.tokens.stream().anyMatch(t -> token.equals(t.optString("accessToken"))));
    }

    @Test
    public void fullScreenPageKeepsTheBackIconsUnsetOffset() throws Exception {
        LoginAuthActivity page = openAuthPage();
        ViewGroup root = (ViewGroup) page.findViewById(R.id.linkaccount_toolbar_view).getParent();
        // The back icon is the root's last child.
        RelativeLayout.LayoutParams back = (RelativeLayout.LayoutParams) root.getChildAt(root.getChildCount() - 1).getLayoutParams();
        assertEquals(0, back.topMargin);
    }

    @Test
    public void dialogPageTakesAnOffsetOnOneAxis() throws Exception {
        init("app-page", "46000");
        // Only x is given; the null y leaves window.y at 0.
        LinkAccount.getInstance().setAuthUIConfig(new AuthUIConfig.Builder().setShowDialog(true).setDialogOffset(20, null).create());
        Brasaria_DaHan.preLogin(handler);
        await();
        Brasaria_DaHan.getLoginToken(handler);
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WindowManager.LayoutParams window = page.getWindow().getAttributes();
        assertEquals(20, window.x);
        assertEquals(0, window.y);
    }

    @Test
    public void dataSimIsTheDefaultDataSubscription() {
        // The two IDs differ, so the result shows which one is read.
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        assertEquals(2, DeviceUtils.getDefaultDataSubId(app));
    }

    @Test
    public void privacyDialogOpensOnItsLayout() throws Exception {
        LoginAuthActivity page = openAuthPage();
        TextView privacy = page.findViewById(R.id.linkaccount_privacy_textview);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webview);
        // For the CM operator the first span loads this agreement address.
        assertEquals("https://wap.cmpassport.com/resources/html/contract.html", shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.back).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Records the last result given to a listener. */
    static class Result implements TokenResultListener {
        /**
         * Stays -1 until a callback arrives; waitFor polls this field.
         */
        int ability = -1;
        TokenResult result;
        JSONObject error;

        @Override
        public void onSuccess(int abilityType, TokenResult tokenResult, String originResult) {
            ability = abilityType;
            result = tokenResult;
        }

        @Override
        public void onFailed(int abilityType, String errorJson) {
            ability = abilityType;
            try {
                error = new JSONObject(errorJson);
            } catch (Exception e) {
                // Error text that is not JSON fails the test inside the callback.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void mobileCodeGivesAbilityTwoForEachCarrier() throws Exception {
        for (String[] carrier : CARRIERS) {
            freshPlugin();
            assertEquals(1, preLogin("app-white", carrier[0]).what);
            Result got = new Result();
            LinkAccount.getInstance().setTokenResultListener(got);
            LinkAccount.getInstance().getMobileCode(5000);
            // Ability 2 is number authentication, as in TokenResultListener.
            waitFor(() -> got.ability == 2);
            assertEquals(6666, got.result.getResultCode());
            assertEquals(carrier[2], got.result.getOperatorType());
            assertEquals(32, got.result.getAccessToken().length());
        }
    }

    @Test
    public void tokenDispatcherParsesEachCarrierAndMapsFailures() throws Exception {
        assertEquals(1, preLogin("app-white", "46000").what);
        // Each carrier has its own success shape: CM uses token, CU uses resultData.accessCode and
        // CT uses data.accessCode. A missing accessCode gives 10006, text that is not JSON gives
        // 10009 with an empty originMsg, and the 200010 row's originMsg drops the mobile field.
        Object[][] cases = {
                // operatorType, ability, carrier's raw result, resultCode, operator / token or originMsg
                {1, 1, "{\"resultCode\":\"103000\",\"token\":\"t1\"}", 6666, "CM", "t1"},
                {2, 1, "{\"resultCode\":\"0\",\"resultData\":{\"accessCode\":\"t2\"}}", 6666, "CU", "t2"},
                {3, 2, "{\"result\":\"0\",\"data\":{\"accessCode\":\"t3\",\"gwAuth\":\"g3\"}}", 6666, "CT", "t3"},
                {2, 1, "{\"resultCode\":\"0\",\"resultData\":{}}", 10006, null, "{\"resultCode\":\"0\",\"resultData\":{}}"},
                {1, 0, "{\"resultCode\":\"200010\",\"mobile\":\"13812341234\"}", 10005, null, "{\"resultCode\":\"200010\"}"},
                {3, 2, "{\"result\":\"-10001\"}", 10007, null, "{\"result\":\"-10001\"}"},
                {2, 3, "{\"resultCode\":\"1\"}", 10000, null, "{\"resultCode\":\"1\"}"},
                {1, 1, "no json", 10009, null, ""}};
        for (Object[] c : cases) {
            Result got = new Result();
            TokenDispatcher.parseResult((Integer) c[0], (Integer) c[1], (String) c[2], got);
            assertEquals(c[1], got.ability);
            if (c[4] != null) {
                assertEquals(c[3], got.result.getResultCode());
                assertEquals(c[4], got.result.getOperatorType());
                assertEquals(c[5], got.result.getAccessToken());
            } else {
                assertEquals(c[3], got.error.getInt("resultCode"));
                assertEquals(c[5], got.error.getString("originMsg"));
            }
        }
        // "app invalid" at pre-fetch: the config is fetched again, with the account hosts
        Result got = new Result();
        TokenDispatcher.parseResult(3, 0, "{\"result\":\"-6\"}", got);
        assertEquals(10005, got.error.getInt("resultCode"));
        // The configuration is fetched again from the local server, so the hosts start with its
        // address.
        waitFor(() -> LinkAccountPrefs.getInstance(app).getAccountHost().startsWith("127.0.0.1:"));
        // The force flag is cleared once the new fetch finishes.
        assertFalse(LinkAccountPrefs.getInstance(app).isForceUpdateAppInfo());
        // the hosts have a key of their own: the app-list flag read when the app goes to the background still reads
        assertFalse(LinkAccountPrefs.getInstance(app).isBlankFlag());
    }

    @Test
    public void prefsKeepStringsEncryptedUnderEncodedKeys() {
        LinkAccountPrefs prefs = LinkAccountPrefs.getInstance(app);
        prefs.setCmAppId("300011");
        // Reading back decrypts, so the getter returns the plain value.
        assertEquals("300011", prefs.getCmAppId());
        Map<String, ?> raw = app.getSharedPreferences("link_account", 0).getAll();
        // Exactly one entry exists, and neither its key nor its value appears in plain form.
        assertEquals(1, raw.size());
        assertFalse(raw.containsKey(LinkAccountPrefs.CM_APP_ID_KEY));
        assertFalse(raw.containsValue("300011"));
    }

    @Test
    public void logRequestsAreEncodedAndEveryRequestGoesToTheSetting() throws Exception {
        JSONObject params = new JSONObject().put("app_key", "k").put("log_type", 1);
        ApiRequest log = RequestFactory.createLogRequest(app, params);
        assertTrue(RequestValidator.needsEncoding(log));
        assertFalse(RequestValidator.needsEncoding(RequestFactory.createAccessTokenRequest(app, params)));
        assertTrue(RequestValidator.isAppInfoRequest(RequestFactory.createSdkInitRequest(params, app)));
        JSONObject encoded = BinaryTextCodec.encode(params);
        assertEquals(params.toString(), new String(BinaryTextCodec.decode(encoded.getString("content")), "UTF-8"));
        // log.getUrl resolves against the meta-data set in @Before.
        assertEquals(StandInServer.url() + "/sdk/log/report", log.getUrl());
        // Only the part from the first path slash is kept.
        assertEquals(StandInServer.url() + "/", RequestFactory.resolveUrl(app, "https://connectivity.example/"));
        app.getApplicationInfo().metaData.remove(RequestFactory.HOST_META_DATA);
        // Without the meta-data, the built-in host is used.
        assertEquals("https://account.sdkvendor.example/sdk/log/report", log.getUrl());
    }
}
