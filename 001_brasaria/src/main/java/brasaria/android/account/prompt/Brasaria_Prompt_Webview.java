/*
 * Full-screen translucent web dialog that exposes three JavaScript bridge handlers to its page and
 * can start a login step when it closes. show_webview loads the page and then registers the
 * handlers. The handlers read or write the netInitData and mUpdateInfo held by
 * Brasaria_Entry_Model. CheckOpenPrompt tells callers whether opening the dialog is worthwhile,
 * and the static ISPromptPostFlow selects what closeDialog does next.
 */
package brasaria.android.account.prompt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.update.UpdateUtils;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Prompt_Webview extends Brasaria_Webview_Base {

    public static final int PromptPostFlow_Login = 1;
    public static final int PromptPostFlow_SwitchLogin = 2;
    /**
     * The initial 0 matches neither case in closeDialog, so closing the dialog then starts no
     * follow-up flow.
     */
    public static int ISPromptPostFlow = 0;

    /**
     * Becomes true on the first closeDialog; nothing in this class sets it back to false.
     */
    public static boolean ISPromptOver = false;
    private Context mContext;

    public Brasaria_Prompt_Webview(Context con) {
        super(con, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mContext = con;
    }

    public Brasaria_Prompt_Webview(Context con, int theme) {
        super(con, theme);
        this.mContext = con;
    }

    @Override
    public void show_webview(String url) {
        super.show_webview(url);
        Logs.i("info", "show_webview url = " + url);
        invokeSdkGetPromptInfo();
        invokeSdkActivateNotify();
        invokeSdkDownloadGame();

    }

    public void invokeSdkGetPromptInfo() {


        mWebView.registerHandler("invokeSdkGetPromptInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                Logs.i("info", " invokeSdkGetPromptInfo  start ");

                // The reply holds four objects: noticeInfo, gameUpdateInfo (left empty when
                // mUpdateInfo is null), promptInfo and activateCode, all encoded with
                // WebViewDataEnCode. Any exception replies with an empty string instead.
                try {
                    JSONObject promptInfo = new JSONObject();
                    JSONObject noticeInfo = new JSONObject();

                    // The numeric notice switch is sent as a string, so 1 becomes "1".
                    noticeInfo.putOpt("switch", Brasaria_Entry_Model.getInstance().netInitData.getNoticeSwitch() + "");
                    noticeInfo.putOpt("content", Brasaria_Entry_Model.getInstance().netInitData.getNoticeContent());

                    JSONObject gameUpdateInfo = new JSONObject();

                    if (Brasaria_Entry_Model.getInstance().mUpdateInfo != null) {
                        gameUpdateInfo.putOpt("updateType", Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType());
                        gameUpdateInfo.putOpt("version", Brasaria_Entry_Model.getInstance().mUpdateInfo.getNewVersionName());
                        gameUpdateInfo.putOpt("description", Brasaria_Entry_Model.getInstance().mUpdateInfo.getHtmlData());
                        gameUpdateInfo.putOpt("fileSize", Brasaria_Entry_Model.getInstance().mUpdateInfo.getFileSize());
                        gameUpdateInfo.putOpt("updateUrl", Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateUrl());
                    }


                    JSONObject prompt = new JSONObject();
                    prompt.putOpt("message", Brasaria_Entry_Model.getInstance().netInitData.getTipExitGameText());
                    prompt.putOpt("type", "0");
                    // The boolean exit-tip setting is sent as "1" or "0".
                    prompt.putOpt("hasPromp", Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame() ? "1" : "0");


                    JSONObject activateCode = new JSONObject();
                    activateCode.putOpt("switch", Brasaria_Entry_Model.getInstance().netInitData.getActivateCode_switch());
                    activateCode.putOpt("openActivateWin", Brasaria_Entry_Model.getInstance().netInitData.getOpenActivateWin());


                    promptInfo.put("noticeInfo", noticeInfo);
                    promptInfo.put("gameUpdateInfo", gameUpdateInfo);
                    promptInfo.put("promptInfo", prompt);
                    promptInfo.put("activateCode", activateCode);

                    Logs.i("info", "  promptInfo.toString()  = " + promptInfo.toString());
                    function.onCallBack(Brasaria_Statics.WebViewDataEnCode(promptInfo.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    function.onCallBack("");
                }

            }

        });
    }

    public void invokeSdkActivateNotify() {
        mWebView.registerHandler("invokeSdkActivateNotify", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page sends its data encoded, so it is decoded before parsing. activateCode
                // is stored before activateTokenId is read, so a missing token still leaves the
                // new code in place. The page gets "true" whether or not parsing succeeded.
                String d = Brasaria_Statics.WebViewDataDeCode(data);
                try {
                    JSONObject ActivateNotify = new JSONObject(d);
                    Brasaria_Entry_Model.getInstance().netInitData.setActivateCode(ActivateNotify.getString("activateCode"));
                    Brasaria_Entry_Model.getInstance().netInitData.setActivateTokenId(ActivateNotify.getString("activateTokenId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
            }
        });
    }

    public void invokeSdkDownloadGame() {
        mWebView.registerHandler("invokeSdkDownloadGame", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String d = Brasaria_Statics.WebViewDataDeCode(data);
                try {
                    // Both url and fileSize must be present. A missing key replies "false" and
                    // skips the download; otherwise downloadAPK starts with the app-label file
                    // name and the reply is "true".
                    JSONObject downjson = new JSONObject(d);
                    String url = downjson.getString("url");
                    downjson.getString("fileSize");
                    Logs.i("info", "downjson=" + downjson.toString());
                    UpdateUtils.getInstance().downloadAPK(mContext, url, getApplicationName());

                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack(Brasaria_Statics.WebViewDataEnCode("false"));
                    return;
                }
                function.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
            }
        });
    }


    public static boolean CheckOpenPrompt() {
        // Returns true if any of these holds: activate-code switch 1, notice switch 1, exit tip
        // on, or an update whose type is not 3. Because && binds tighter than ||, the update type
        // is checked only when mUpdateInfo is non-null.
        if (Brasaria_Entry_Model.getInstance().netInitData.getActivateCode_switch() == 1
                || Brasaria_Entry_Model.getInstance().netInitData.getNoticeSwitch() == 1
                || Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame()
                || Brasaria_Entry_Model.getInstance().mUpdateInfo != null && Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType() != 3) {
            return true;
        }
        return false;

    }

    @Override
    protected void closeDialog() {
        super.closeDialog();
        // IsExecute is cleared before the follow-up call. ISPromptPostFlow is not reset here, so
        // the same follow-up runs on each later close until its value is changed.
        ISPromptOver = true;

        switch (ISPromptPostFlow) {

            case PromptPostFlow_Login:
                Brasaria_Statics.IsExecute = false;
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Login();
                break;

            case PromptPostFlow_SwitchLogin:
                Brasaria_Statics.IsExecute = false;
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SwitchAccount();
                break;

        }
    }

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        // Stays "brasaria.apk" when the package lookup fails. Otherwise the app label is used,
        // with ".apk" appended when IsNull does not flag it, so a label "Game" gives "Game.apk".
        String applicationName = "brasaria.apk";
        try {
            packageManager = Brasaria_Entry_Model.mActivity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            if (!Brasaria_Statics.IsNull(applicationName)) {
                applicationName += ".apk";
            }
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }


}
