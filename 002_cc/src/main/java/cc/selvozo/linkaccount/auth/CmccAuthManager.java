/*
 * Runs the carrier authentication SDK for three flows chosen by an int type: 1 for login, 3 for
 * number prefetch and 0 for number verification. Each public method first loads appId and appKey
 * from LinkAccountPrefs when none are held. startAuth then builds a request Bundle and a
 * TokenListener that turns the SDK's JSON into TokenDispatcher results. Inside the task given to
 * u.a it reflectively calls AuthnHelper.commonInit and only then sends the request. A login sends
 * a second request on the same Bundle and routes its answer through handleResult. The single
 * instance keeps credentials and the timeout across calls.
 */
package cc.selvozo.linkaccount.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.callback.TokenResultListener;
import cc.selvozo.linkaccount.common.ErrorCodes;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.common.SdkConstants;
import cc.selvozo.linkaccount.logging.Logger;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.cmic.sso.sdk.utils.p;
import com.cmic.sso.sdk.utils.u;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CmccAuthManager {

    private String appId;
    private String appKey;
    private Context context;
    private AuthnHelper authHelper;
    /**
     * Written only by preGetMobile; login and authenticate pass whatever the last prefetch stored,
     * which is 0 before any prefetch.
     */
    private int timeout;

    /**
     * 构造方法
     */
    private CmccAuthManager(Context context) {
        this.context = context;
        authHelper = AuthnHelper.getInstance(context);
    }

    private static CmccAuthManager instance = null;

    /**
     * The first caller's Context is kept; contexts passed on later calls are ignored.
     */
    public static CmccAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new CmccAuthManager(context);
        }
        return instance;
    }

    /**
     * 返回码为 103000 或 200020 时，仅在 traceId 对应的记录存在时回调结果
     */
    private void handleResult(final String resultCode, String resultJson, Bundle inBundle, JSONObject jsonObject) {
        // The 103000 and 200020 branches act the same. The result goes on only when authHelper
        // exists and i.c returns non-null for the bundle's traceId; otherwise it is dropped
        // without any callback. Every other code is delivered unconditionally.
        if ("103000".equals(resultCode)) {
            if (authHelper == null) {
                return;
            }
            if (com.cmic.sso.sdk.utils.i.c(inBundle.getString("traceId")) != null) {
                deliverResult(resultCode, resultJson, inBundle, jsonObject, null);
            }
        } else if ("200020".equals(resultCode)) {
            if (authHelper == null) {
                return;
            }
            if (com.cmic.sso.sdk.utils.i.c(inBundle.getString("traceId")) != null) {
                deliverResult(resultCode, resultJson, inBundle, jsonObject, null);
            }
        } else {
            deliverResult(resultCode, resultJson, inBundle, jsonObject, null);
        }
    }

    /**
     * Every shown caller passes a null throwable.
     */
    private void deliverResult(String resultCode, String resultJson, Bundle inBundle, JSONObject jsonObject, Throwable throwable) {
        authHelper.callBackResult(resultCode, resultJson, inBundle, jsonObject, throwable);
    }

    private void startAuth(final String appId, final String appKey, String actionType, final int type, int timeout, final TokenResultListener listener) {
        // The string "3" goes both into the Bundle and in as the second argument of the first
        // request.
        final String authTypeInput = String.valueOf(3);
        final Bundle inBundle = new Bundle(64);
        inBundle.putInt("SDKRequestCode", -1);
        inBundle.putString("serviceType", actionType);
        inBundle.putString("caller", "LoginAuthActivity");
        inBundle.putLong("methodTimes", System.currentTimeMillis());
        inBundle.putString("authTypeInput", authTypeInput);

        // Any type other than 3 or 0, including 1, keeps loginAuth.
        String methodName = "loginAuth";
        if (type == 3) {
            methodName = "preGetMobile";
        } else if (type == 0) {
            methodName = "mobileAuth";

        }

        // Copied into a final local because methodName is reassigned above and the anonymous task
        // below must capture it.
        final String finalMethodName = methodName;

        // 监听器
        final TokenListener tokenListener = new TokenListener() {
            @Override
            public void onGetTokenComplete(int actionID, JSONObject jsonObject) {


                // A null JSON is reported as ERROR_JSON_PARSE. Here type 1 maps to ABILITY_LOGIN,
                // 0 to ABILITY_MOBILE_AUTH, and 3 or any other value to ABILITY_PRE_GET, whereas
                // the non-null branch sends unknown types to ABILITY_LOGIN.
                if (jsonObject != null) {
                    Logger.debug("cmcc result = " + jsonObject.toString());
                    if (type == 3) {
                        // The value read for securityphone, "" by default, is added to the JSON as
                        // mobile before parsing, so the prefetch result carries it.
                        String securityphone = p.b("securityphone", "");
                        p.b("operatortype", "");
                        try {
                            jsonObject.put("mobile", securityphone);
                            TokenDispatcher.parseResult(SdkConstants.OPERATOR_TYPE_CMCC_CODE, SdkConstants.ABILITY_PRE_GET, jsonObject.toString(), listener);
                        } catch (JSONException e) {
                            // If the put fails, the listener still gets exactly one callback: an
                            // ERROR_JSON_PARSE failure under ABILITY_PRE_GET.
                            Logger.logException(e);
                            TokenDispatcher.notifyFailure(ErrorCodes.ERROR_JSON_PARSE, SdkConstants.ABILITY_PRE_GET, listener, "");
                        }
                    } else if (type == 0) {
                        TokenDispatcher.parseResult(SdkConstants.OPERATOR_TYPE_CMCC_CODE, SdkConstants.ABILITY_MOBILE_AUTH, jsonObject.toString(), listener);
                    } else {
                        TokenDispatcher.parseResult(SdkConstants.OPERATOR_TYPE_CMCC_CODE, SdkConstants.ABILITY_LOGIN, jsonObject.toString(), listener);
                    }
                } else {
                    int bizType = SdkConstants.ABILITY_PRE_GET;
                    if (type == 1) {
                        bizType = SdkConstants.ABILITY_LOGIN;
                    } else if (type == 0) {
                        bizType = SdkConstants.ABILITY_MOBILE_AUTH;
                    }
                    TokenDispatcher.notifyFailure(ErrorCodes.ERROR_JSON_PARSE, bizType, listener, "");
                }
            }
        };


        // The reflective init and the request are placed in a() of the task given to u.a rather
        // than run directly in startAuth.
        u.a(new u.a(context, inBundle) {
            @Override
            protected void a() {
                // If commonInit cannot be found or invoked, or returns false, no request is sent.
                // The listener then receives ERROR_METHOD_NOT_FOUND with the same type-to-ability
                // mapping as the null-JSON path.
                if (!invokeCommonInit(inBundle, appId, appKey, finalMethodName, type, timeout, tokenListener)) {
                    int bizType = SdkConstants.ABILITY_PRE_GET;
                    if (type == 1) {
                        bizType = SdkConstants.ABILITY_LOGIN;
                    } else if (type == 0) {
                        bizType = SdkConstants.ABILITY_MOBILE_AUTH;
                    }
                    TokenDispatcher.notifyFailure(ErrorCodes.ERROR_METHOD_NOT_FOUND, bizType, listener, "");
                    return;
                }
                com.cmic.sso.sdk.utils.f.a("AuthnHelper", "超时时间：" + timeout);
                // Uses the application context from LinkAccount, not the context stored in this
                // object.
                com.cmic.sso.sdk.auth.a.a(LinkAccount.getInstance().getApplicationContext()).a(inBundle, authTypeInput, new com.cmic.sso.sdk.auth.b() {
                    @Override
                    public void a(final String resultCode, final String resultJson, final Bundle resultBundle, final JSONObject jsonObject) {
                        // 登录类型需使用原始请求参数再次调用授权
                        if (type == 1) {
                            // The first response's code, JSON and bundle are discarded; the second
                            // call reuses inBundle, and only its answer reaches handleResult.
                            com.cmic.sso.sdk.auth.a.a(LinkAccount.getInstance().getApplicationContext()).a(inBundle, new com.cmic.sso.sdk.auth.b() {
                                @Override
                                public void a(final String resultCode, final String resultJson, final Bundle resultBundle, final JSONObject jsonObject) {
                                    Log.i("AuthSdk", "a: =====" + resultCode);
                                    // The code chooses the event string passed to c.a: 103000
                                    // counts as success and any other code as failure.
                                    if ("103000".equals(resultCode)) {
                                        com.cmic.sso.sdk.utils.c.a("authClickSuccess");
                                    } else {
                                        com.cmic.sso.sdk.utils.c.a("authClickFailed");
                                    }
                                    handleResult(resultCode, resultJson, resultBundle, jsonObject);
                                }
                            });
                        } else if (!com.cmic.sso.sdk.utils.i.a(resultBundle.getString("traceId"))) {
                            // Prefetch and verification skip handleResult. Their first response is
                            // delivered directly, but only when i.a returns false for the response
                            // bundle's traceId.
                            deliverResult(resultCode, resultJson, resultBundle, jsonObject, null);
                        }

                    }
                });
            }
        });
    }

    /**
     * The timeout parameter is not passed; the reflected signature takes a Bundle, three Strings,
     * an int and a TokenListener, and loginType fills the int.
     */
    private boolean invokeCommonInit(Bundle bundle, String appId, String appKey, String methodName, int loginType, long timeout, TokenListener tokenListener) {
        // getDeclaredMethod matches only a method declared on the runtime class of authHelper with
        // exactly these six parameter types; any mismatch ends in NoSuchMethodException and a
        // false return.
        try {
            Method method = authHelper.getClass().
                    getDeclaredMethod("commonInit", new Class[]{Bundle.class, String.class, String.class, String.class, int.class, TokenListener.class});
            // Lets invoke reach the method even when it is not public.
            method.setAccessible(true);
            return (Boolean) method.invoke(authHelper, new Object[]{bundle, appId, appKey, methodName, loginType, tokenListener});
        } catch (NoSuchMethodException e) {
            Logger.logException(e);
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        } catch (InvocationTargetException e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * 登录
     */
    public void login(TokenResultListener listener) {
        // Credentials are read only while appId is empty. Once set they are reused, so later
        // changes to the stored values are not picked up by this instance.
        if (TextUtils.isEmpty(appId)) {
            LinkAccountPrefs preferences = LinkAccountPrefs.getInstance(context);
            appId = preferences.getCmAppId();
            appKey = preferences.getCmAppKey();
        }
        startAuth(appId, appKey, "login", 1, timeout, listener);
    }

    /**
     * 预取号
     */
    public void preGetMobile(TokenResultListener listener, int timeout) {
        Logger.info("开始移动预取号");
        if (TextUtils.isEmpty(appId)) {
            LinkAccountPrefs preferences = LinkAccountPrefs.getInstance(context);
            appId = preferences.getCmAppId();
            appKey = preferences.getCmAppKey();
        }
        // Saved as well as passed on; this is the only place the field changes.
        this.timeout = timeout;
        startAuth(appId, appKey, "general", 3, timeout, listener);
    }

    /**
     * 手机号校验
     */
    public void authenticate(TokenResultListener listener) {
        if (TextUtils.isEmpty(appId)) {
            LinkAccountPrefs preferences = LinkAccountPrefs.getInstance(context);
            appId = preferences.getCmAppId();
            appKey = preferences.getCmAppKey();
        }
        // Verification uses serviceType authentication and type 0, which selects mobileAuth and
        // ABILITY_MOBILE_AUTH.
        startAuth(appId, appKey, "authentication", 0, timeout, listener);
    }
}
