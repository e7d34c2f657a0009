/*
 * Wraps the telecom CtAuth SDK. The single instance's constructor reads the app id and secret from
 * LinkAccountPrefs and initializes CtAuth with them and a TelecomTraceLogger. Each public method
 * then issues the same pre-login request with one timeout and passes the raw result string to
 * TokenDispatcher, tagged with the telecom operator code and the requested ability. The three
 * public methods differ only in that ability tag.
 */
package cc.selvozo.linkaccount.auth;

import android.content.Context;
import android.text.TextUtils;

import cc.selvozo.linkaccount.callback.TokenResultListener;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.common.SdkConstants;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;

public class TelecomAuthManager {
    /**
     * app_id app_key
     */
    private String appId;
    private String appKey;
    /**
     * Handed to CtAuth at initialization so the SDK's log lines reach Logger.
     */
    private TraceLogger traceLogger = new TelecomTraceLogger();

    private static TelecomAuthManager instance = null;

    private TelecomAuthManager(Context context) {
        // 未设置appId时从配置中读取appId & 密钥
        if (TextUtils.isEmpty(appId)) {
            LinkAccountPrefs preferences = LinkAccountPrefs.getInstance(context);
            appId = preferences.getCtAppId();
            appKey = preferences.getCtAppSecret();
        }
        // 初始化电信SDK
        CtAuth.getInstance().init(context, appId, appKey, traceLogger);
    }

    public static TelecomAuthManager getInstance(Context context) {
        // Once created, the same instance is returned whatever Context is passed later.
        if (instance == null) {
            // Prefs give "" for an appId that is not configured, never null, so this check does not
            // stop an instance with empty credentials from being created.
            if (LinkAccountPrefs.getInstance(context).getCtAppId() == null) {
                return null;
            }
            instance = new TelecomAuthManager(context);
        }
        return instance;
    }

    private void preLogin(int bizType, TokenResultListener listener, int timeOutMs) {
        CtSetting ctSetting = new CtSetting();
        // One value serves as connect, read and total timeout, so 5000 is passed three times.
        ctSetting.setConnTimeout(timeOutMs);
        ctSetting.setReadTimeout(timeOutMs);
        ctSetting.setTotalTimeout(timeOutMs);

        CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String result) {
                // The result string is passed on unparsed, with the ability chosen by the public
                // method that called preLogin.
                TokenDispatcher.parseResult(SdkConstants.OPERATOR_TYPE_CT_CODE, bizType, result, listener);
            }
        });
    }

    public void preGetMobile(TokenResultListener listener, int timeOutMs) {
        preLogin(SdkConstants.ABILITY_PRE_GET, listener, timeOutMs);
    }

    public void login(TokenResultListener listener, int timeOutMs) {
        preLogin(SdkConstants.ABILITY_LOGIN, listener, timeOutMs);
    }

    public void mobileAuth(TokenResultListener listener, int timeOutMs) {
        preLogin(SdkConstants.ABILITY_MOBILE_AUTH, listener, timeOutMs);
    }


}
