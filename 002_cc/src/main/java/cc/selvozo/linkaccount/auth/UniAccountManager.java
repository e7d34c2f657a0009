/*
 * Wraps the UniAccountHelper singleton for operator code 2. The first getInstance call builds one
 * cached instance, which reads the CU client id, client secret and debug flag from
 * LinkAccountPrefs and initializes the helper with them. Each request method passes its timeout to
 * the helper and hands the raw result string to TokenDispatcher.parseResult with
 * OPERATOR_TYPE_CU_CODE and its own ability type. Parsing, listener callbacks and broadcasts
 * therefore all happen in TokenDispatcher.
 */
package cc.selvozo.linkaccount.auth;

import android.content.Context;
import android.text.TextUtils;

import cc.selvozo.linkaccount.callback.TokenResultListener;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.common.SdkConstants;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

public class UniAccountManager {
    private Context context;

    /**
     * Shared by every caller. The context passed on the first successful call is the one kept, and
     * later contexts are ignored.
     */
    private static UniAccountManager instance = null;

    private boolean logEnabled;
    private String appId;
    private String appKey;

    private UniAccountManager(Context context) {
        this.context = context;

        // appId is still null while the constructor runs, so the credentials and debug flag are
        // always loaded from prefs here.
        if (TextUtils.isEmpty(appId)) {
            LinkAccountPrefs prefs = LinkAccountPrefs.getInstance(context);
            appId = prefs.getCuClientId();
            appKey = prefs.getCuClientSecret();
            logEnabled = prefs.isDebug();
        }

        // Credentials are fixed at construction, so a later change in prefs does not reach the
        // helper while this instance stays cached.
        UniAccountHelper.getInstance().init(context, appId, appKey);
        UniAccountHelper.getInstance().setLogEnable(logEnabled);
    }

    /**
     * Prefs give "" for a client id that is not stored, never null, so the null check always
     * passes and an instance is built with empty credentials. This method is not synchronized, so concurrent first calls may each
     * construct an instance.
     */
    public static UniAccountManager getInstance(Context context) {
        if (instance == null) {
            String appId = LinkAccountPrefs.getInstance(context).getCuClientId();
            if (appId == null) return null;
            instance = new UniAccountManager(context);
        }
        return instance;
    }

    /**
     * Uses the helper's login call and parses the result as ABILITY_PRE_GET. A null listener is
     * not checked here; it only leads to the ERROR_LISTENER_NOT_INIT report in TokenDispatcher.
     */
    public void preGetMobile(final TokenResultListener listener, int timeout) {
        UniAccountHelper.getInstance()
                .login(
                        timeout,
                        new ResultListener() {
                            @Override
                            public void onResult(String result) {
                                TokenDispatcher.parseResult(
                                        SdkConstants.OPERATOR_TYPE_CU_CODE,
                                        SdkConstants.ABILITY_PRE_GET,
                                        result,
                                        listener);
                            }
                        });
    }

    /**
     * accessCode is not used. The call is the same as preGetMobile except that the result is parsed as
     * ABILITY_LOGIN.
     */
    public void loginWithAccessCode(
            String accessCode, final TokenResultListener listener, int timeout) {
        UniAccountHelper.getInstance()
                .login(
                        timeout,
                        new ResultListener() {
                            @Override
                            public void onResult(String result) {
                                TokenDispatcher.parseResult(
                                        SdkConstants.OPERATOR_TYPE_CU_CODE,
                                        SdkConstants.ABILITY_LOGIN,
                                        result,
                                        listener);
                            }
                        });
    }

    /**
     * Uses the helper's separate mobileAuth call. parseResult then needs a non-empty accessCode in
     * resultData for this to succeed.
     */
    public void mobileAuth(final TokenResultListener listener, int timeout) {
        UniAccountHelper.getInstance()
                .mobileAuth(
                        timeout,
                        new ResultListener() {
                            @Override
                            public void onResult(String result) {
                                TokenDispatcher.parseResult(
                                        SdkConstants.OPERATOR_TYPE_CU_CODE,
                                        SdkConstants.ABILITY_MOBILE_AUTH,
                                        result,
                                        listener);
                            }
                        });
    }
}
