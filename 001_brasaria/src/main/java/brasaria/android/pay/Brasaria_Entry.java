/*
 * Singleton facade that a game activity calls for SDK setup, login, payment, sharing, analytics
 * and lifecycle forwarding. Nearly every method delegates to a channel, analytics, share, push or
 * account manager and, when useCheckLog is on, records the call through sendCheckLog. State is
 * shared through static holders: Brasaria_Entry_Model.mActivity (replaced by each getInstance
 * call), the model singleton's user, game and net-init data, and the Brasaria_Statics flags and
 * callbacks. Brasaria_Init must run first: it reads manifest metadata, fills the model and starts
 * the network init, whose callback either stops loading or, for login-triggered runs, re-enters
 * login. Payment, sharing and exit are handed to the UI thread with runOnUiThread.
 */
package brasaria.android.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.prompt.Brasaria_Prompt_Protocol_Activity;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.push.Ourplam_Push_Entry;
import brasaria.android.qiyu.Brasaria_Base_Qiyu;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.share.Brasaria_Share_Callback;
import brasaria.android.share.Brasaria_Share_Channels_Manage;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;
import brasaria.android.uitls.Brasaria_Permission;
import brasaria.android.update.UpdateManager;
import brasaria.android.view.Brasaria_Exit;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_Entry {
    /**
     * Lazily created single instance shared by every caller; see getInstance.
     */
    private static Brasaria_Entry mBrasaria_Entry = null;

    public static final int LOGINFLAG_BRASARIA = 0;
    public static final int LOGINFLAG_OTHER = 1;
    /**
     * Starts as LOGINFLAG_BRASARIA (0); public and static, so it is one value for the whole
     * process.
     */
    public static int LoginFlag = LOGINFLAG_BRASARIA;/**登录标识*/
    private static final String TAG = "info";
    /**
     * Defaults to true; Brasaria_Init turns it off only when the manifest metadata asks for it.
     * Every public entry point that sends a check log tests this flag first.
     */
    public boolean useCheckLog = true;

    static {
        // Runs once, when the class is first initialized and before any getInstance call; if the
        // native library cannot be found, class initialization fails with UnsatisfiedLinkError and
        // the SDK cannot be used at all.
        System.loadLibrary("brasaria_sdk_a");
    }

    /**
     * Stores the given activity on every call, even when the instance already exists, so all later
     * calls in this class use whichever activity was passed last. The null check is repeated
     * inside the lock so that two threads racing past the first check still build only one
     * instance.
     */
    public static Brasaria_Entry getInstance(Activity act) {
        Brasaria_Entry_Model.mActivity = act;
        if (mBrasaria_Entry == null) {
            synchronized (Brasaria_Entry.class) {
                if (mBrasaria_Entry == null) {
                    mBrasaria_Entry = new Brasaria_Entry();
                }
            }
        }
        return mBrasaria_Entry;
    }

    /**
     * Sets the global debug flag; the toast is shown only when turning debug on, and turning it
     * off is silent.
     */
    public void SetDebug(boolean debug) {
        Brasaria_Statics.UseDebug = debug;
        if (debug)
            Brasaria_Toast.makeText(
                    Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                            "brasaria_tip_pay_box"), Toast.LENGTH_LONG);
    }

    /**
     * 描述：设置是否显示log日志
     *
     * @param log
     */
    public void SetLogs(boolean log) {
        // Global switch read by the Logs helper; the toast appears only when logging is enabled.
        Logs.isShowLog = log;
        if (log) {
            Brasaria_Toast.makeText(
                    Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                            "brasaria_tip_setlog_true"), Toast.LENGTH_LONG);
        }
    }

    public void Brasaria_SetGameInfo(int type, String gameservername,
                                    String gameserverid, String rolename, String roleid,
                                    String rolelv, String roleviplv) {
        // Straight pass-through of all seven arguments to the account entry.
        Brasaria_Entry_Account.Brasaria_SetGameInfo(type, gameservername,
                gameserverid, rolename, roleid, rolelv, roleviplv);
    }


    ////////////////////////////// 游戏生命周期 ////////////////////////////////
    @SuppressLint("InlinedApi")
    public void Brasaria_Init(
            String gameType,
            String gameVer,
            String gameResVer,
            Brasaria_CallBackListener listener
    ) {
        // A null listener aborts the whole init, so none of the later steps run and nothing is
        // stored.
        if (listener == null) {
            Logs.e(TAG, "Brasaria_Init  mCallBackListener == null");
            return;
        } else {
            // On Android P (API 28) and newer, closeAndroidPDialog runs before any other init
            // step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Brasaria_Statics.closeAndroidPDialog();
            }
        }

        // Default used when the metadata key is missing or the metadata read fails, so the
        // permission check stays enabled unless the manifest says otherwise.
        String isRequestPermission = "yes";
        try {

            // Installed inside the same try as the metadata read; any exception in this block is
            // only printed, and init continues with whatever values were set before the failure.
            Brasaria_CrashHandler.getInstance().init(Brasaria_Entry_Model.mActivity);

            ApplicationInfo appInfo = Brasaria_Entry_Model.mActivity
                    .getPackageManager().getApplicationInfo(
                            Brasaria_Entry_Model.mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                String usechecklog = appInfo.metaData.getString("useCheckLog");
                // Only the exact string "NO" disables check logs; values such as "no" or "false"
                // leave them on.
                if (usechecklog != null && "NO".equals(usechecklog)) {
                    useCheckLog = false;
                }
                Logs.i(TAG, "useCheckLog == " + useCheckLog);
                // Bundle.getString with a default returns "yes" when the key is absent.
                isRequestPermission = appInfo.metaData.getString("brasaria_base_request_permission", "yes");
                Logs.i(TAG, "isRequestPermission == " + isRequestPermission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Brasaria_Statics.thinkinganalytics_init(Brasaria_Entry_Model.mActivity);

        Brasaria_Entry_Model.getInstance().parseLocalData();

        String isShow = Brasaria_Prompt_Protocol_Activity.getProtocolFlag(Brasaria_Entry_Model.mActivity);
        // Permissions are requested only when the user has already seen the protocol prompt and
        // the manifest did not disable requests; for example metadata "no" skips this even after
        // the prompt was shown.
        if ("showed".equals(isShow) && "yes".equals(isRequestPermission)) {
            Logs.i(TAG, "Brasaria_Permission.checkPermission");
            Brasaria_Permission.checkPermission(Brasaria_Entry_Model.mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }

        // Builds a path under the app's external data folder, e.g. package "com.a.b" gives
        // "/Android/data/com.a.b/apkinfos.json", and keeps the result as the cloud-game login
        // token.
        Brasaria_Statics.CloudAppLoginToken = Brasaria_Statics.GetDataFromSDForCloudGame("/Android/data/" + Brasaria_Entry_Model.mActivity.getPackageName() + "/apkinfos.json");

        // The game's listener is stored only here, after the metadata and permission steps;
        // GameRoleLoginType and IsExecute are reset on every init.
        Brasaria_Statics.mCallBackListener = listener;
        GameInfo.GameType = gameType;
        Brasaria_Statics.GameRoleLoginType = 0;
        Brasaria_Statics.IsExecute = false;

        Brasaria_Entry_Model.getInstance().initMapPhoneInfo();
        // Order matters: RunSign is called before the public key is read, and UpdateSecretKey only
        // after Brasaria_kkey has been assigned.
        brasaria_android_SdkJni.RunSign(Brasaria_Entry_Model.mActivity.getApplicationContext());
        Brasaria_Statics.Brasaria_kkey = brasaria_android_SdkJni.getPublicKey();
        Brasaria_Statics.UpdateSecretKey();

        // Fresh user info and heartbeat objects are created on each init, replacing any from an
        // earlier call.
        Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();
        Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();

        Brasaria_Entry_Model.getInstance().mGameInfo = new GameInfo();
        Brasaria_Entry_Model.getInstance().mGameInfo.setGameResVersion(gameResVer);
        // The installed app version wins; gameVer is used only when IsNull reports the trimmed
        // version as empty.
        String ver = Brasaria_Statics.getAppVersion(Brasaria_Entry_Model.mActivity).trim();
        if (Brasaria_Statics.IsNull(ver))
            ver = gameVer;

        Brasaria_Entry_Model.getInstance().mGameInfo.setGameVersion(ver);

        Brasaria_Statistics_Entry.getInstance().initStatisticsLog(Brasaria_Entry_Model.mActivity);
        // mInit_Net_callback is an instance field set at construction, so it is already non-null
        // here; its methods receive the flag each start call was made with.
        Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net = new Brasaria_Init_Net(mInit_Net_callback);

        // Without network the init request is not started here, so neither InitSuccess nor
        // InitFail fires from this call.
        if (DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable())
            Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);

        // Channel, analytics, push and share managers are initialized after the network request
        // has been started, without waiting for it to finish.
        Brasaria_Channels_Manage.getInstance().init();
        Brasaria_Analytics_Channels_Manage.getInstance().init();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Init();
        Brasaria_Share_Channels_Manage.getInstance().init(Brasaria_Entry_Model.mActivity);

        // The DaHan step runs only when the flag is on and an app key exists; init_dahansdk may
        // switch the flag off on failure.
        if (Brasaria_Statics.isUseDaHan && Brasaria_Statics.Dahan_AppKey != null) {
            init_dahansdk(Brasaria_Entry_Model.mActivity, Brasaria_Statics.Dahan_AppKey);
        }

        initQiYu();

        // A JSONException while filling the object is only printed; the log is still sent with
        // whatever keys were put.
        if (useCheckLog) {
            JSONObject j = new JSONObject();
            try {
                j.put("gameType", gameType);
                j.put("gameVer", gameVer);
                j.put("gameResVer", gameResVer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCheckLog("Brasaria_Init", j.toString());
        }
    }

    /**
     * Thin wrapper so init has one call for the customer-service setup.
     */
    private void initQiYu(){
        Brasaria_Base_Qiyu.initActivity();
    }

    /**
     * Created anew on each successful network init; see initUpdateManager.
     */
    private UpdateManager mUpdateManager;

    private void initUpdateManager() {
        // The callback does not act on UpdateFlag.
        mUpdateManager = new UpdateManager(Brasaria_Entry_Model.mActivity, new UpdateManager.UpdateCallback() {
            @Override
            public void Success(int UpdateFlag) {
            }
        });
        // The update check is given the user URL from the net-init data as a string.
        mUpdateManager.checkUpdate(String.valueOf(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
    }

    /**
     * Bridges the network init result back into this class; the flag tells which kind of request
     * finished.
     */
    private Brasaria_Init_Net.Init_Net_callback mInit_Net_callback = new Brasaria_Init_Net.Init_Net_callback() {
        @Override
        public void InitSuccess(int flag) {
            Init_CallbackSuccess(flag);
        }

        @Override
        public void InitFail(int flag) {
            Logs.e(TAG, "start netInitData  response == null  flag = " + flag);

            // Only login-triggered runs (INIT_NET_LOGIN and INIT_NET_LOGIN_USERINFO) clear
            // IsExecute, show the failure toast and report LoginFail to the game; every other
            // flag, such as INIT_NET_INIT, just stops the loading view.
            if (flag == Brasaria_Init_Net.INIT_NET_LOGIN || flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO) {
                Brasaria_Statics.IsExecute = false;
                Brasaria_Loading.stop_Loading();
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_login_fail"), Toast.LENGTH_SHORT);
                Brasaria_Statics.LoginFail(0, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Init_Fail"));
            } else Brasaria_Loading.stop_Loading();
        }
    };

    ///////////////////////////////// 登录 ///////////////////////////////////
    public void Brasaria_Login() {
        // The check log is sent after the delegate returns, whatever the login outcome.
        Brasaria_Entry_Account.Brasaria_Login();
        if (useCheckLog) {
            sendCheckLog("Brasaria_Login", "");
        }
    }

    /**
     * SDK内部处理账号、密码
     */
    public void Brasaria_Login_SupportPreApi(String UserName, String UserPwd) {
        // Username and password are stored by the account entry; Init_CallbackSuccess reads them
        // back from Brasaria_Entry_Account when login has to be retried after init.
        Brasaria_Entry_Account.Brasaria_Login_SupportPreApi(UserName, UserPwd);
    }

    /////////////////////////////// 退出登陆 //////////////////////////////////
    public void Brasaria_Logout() {
        Brasaria_Entry_Account.Brasaria_Logout();
        if (useCheckLog) {
            sendCheckLog("Brasaria_Logout", "");
        }
    }

    ///////////////////////////////  支付 /////////////////////////////////////
    public void Brasaria_Pay(final String propId, String chargeCash, String currencyType, String propName, String propCount,
                            String propDes, String Gameurl, String ExtendParams, final Brasaria_PaymentCallBack callBack, String rolelv, String roleviplv) {


        // The callback is stored globally before the pay flow starts. runOnUiThread runs the task
        // at once when already on the UI thread, otherwise it is queued, so the check log below
        // may be sent before the payment flow begins.
        Brasaria_Statics.mChargingResult = callBack;
        Logs.i(TAG, "Brasaria_Entry Brasaria_Pay propId = " + propId + " chargeCash = " + chargeCash + " currencyType = " + currencyType + " propName = " + propName + " propCount = " + propCount + " propDes = " + propDes + " Gameurl = " + Gameurl + " ExtendParams = " + ExtendParams + " callBack = " + callBack + " rolelv = " + rolelv + " roleviplv = " + roleviplv);
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fills the wider pay entry: two null arguments, ExtendParams, the callback, role
                // levels and two empty strings in the final positions.
                Brasaria_Entry_Pay.getInstance().Brasaria_Pay_FormSdk(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl, null, null, ExtendParams, callBack, rolelv, roleviplv, "", "");
            }
        });

        if (useCheckLog) {
            // Records every game-supplied payment argument except the callback.
            JSONObject json = new JSONObject();
            try {
                json.put("propId", propId);
                json.put("chargeCash", chargeCash);
                json.put("currencyType", currencyType);
                json.put("propName", propName);
                json.put("propCount", propCount);
                json.put("propDes", propDes);
                json.put("Gameurl", Gameurl);
                json.put("ExtendParams", ExtendParams);
                json.put("rolelv", rolelv);
                json.put("roleviplv", roleviplv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCheckLog("Brasaria_Pay", json.toString());
        }
    }

    //切换帐号
    public void Brasaria_SwitchAccount() {
        // Delegates, then logs the call if check logs are on.
        Brasaria_Entry_Account.Brasaria_SwitchAccount();
        if (useCheckLog) {
            sendCheckLog("Brasaria_SwitchAccount", "");
        }
    }

    //个人中心
    public void Brasaria_GoCenter() {
        Brasaria_Entry_Account.Brasaria_GoCenter();
        if (useCheckLog) {
            sendCheckLog("Brasaria_GoCenter", "");
        }
    }


    /**
     * 发送游戏事件日志到sdk服务器
     *
     * @param logID
     * @param logKey
     */
    public void Brasaria_SendGameInfoLog(String logID, String logKey, HashMap<String, Object> logValue) {
        // Sends straight to the statistics entry with no check-log wrapper.
        Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logID, logKey, logValue);
    }


    /**
     * 独立渠道特殊属性
     *
     * @param SpecAttr
     */
    public void Brasaria_SetSpecAttr(HashMap<String, String> SpecAttr) {
        // Overwrites the special attributes held by the statistics entry; Brasaria_CleanSpecAttr
        // clears them again.
        Brasaria_Statistics_Entry.getInstance().setSpecialAttributes(SpecAttr);
    }

    /**
     * 清理独立渠道特殊属性
     */
    public void Brasaria_CleanSpecAttr() {
        Brasaria_Statistics_Entry.getInstance().cleanSpecialAttributes();
    }

    /////////////////////////// 控制浮标 ////////////////////////////////////
    public void Brasaria_OpenFrame() {
        // Float-window visibility is controlled by the channel manager; the lifecycle methods
        // below also show or hide BrasariaFloatManager.
        Brasaria_Channels_Manage.getInstance().ShowFloatFrame();
    }

    public void Brasaria_CloseFrame() {
        Brasaria_Channels_Manage.getInstance().CloseFloatFrame();
    }



    /////////////////////////// 分享信息 ///////////////////////////////
    public void Brasaria_GoSnsShare(
            final int thirdType,
            final Bundle shareData
    ) {
        // Bundle values are read on the UI thread; Bundle.getString returns null for any missing
        // key, and that null is passed on to the channel.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String shareTitle = shareData.getString("message_title");
                String shareContent = shareData.getString("message_content");
                String shareLocalImgPath = shareData.getString("local_img_path");
                String shareNetUrl = shareData.getString("net_url");

                Brasaria_Channels_Manage.getInstance()
                        .GoSnsShare(
                                thirdType,
                                shareTitle,
                                shareContent,
                                shareLocalImgPath,
                                shareNetUrl);
            }
        });
    }

    ////////////////////////////////  生命周期 ///////////////////////////////////
    public void Brasaria_onRestart() {
        // Restart and resume both show the float window again after onPause hid it.
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onRestart");
        Brasaria_Channels_Manage.getInstance().onRestart();
        BrasariaFloatManager.getInstance().show();

        Brasaria_Analytics_Channels_Manage.getInstance().onRestart();
        Brasaria_Share_Channels_Manage.getInstance().onRestart();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onRestart();

        if (useCheckLog) {
            sendCheckLog("Brasaria_onRestart", "");
        }
    }

    public void Brasaria_onResume() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onResume");
        Brasaria_Channels_Manage.getInstance().onResume();
        BrasariaFloatManager.getInstance().show();

        Brasaria_Analytics_Channels_Manage.getInstance().onResume();
        Brasaria_Share_Channels_Manage.getInstance().onResume();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onResume();

        if (useCheckLog) {
            sendCheckLog("Brasaria_onResume", "");
        }
    }

    /**
     * Unlike restart and resume, start does not touch the float window.
     */
    public void Brasaria_onStart() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onStart");
        Brasaria_Channels_Manage.getInstance().onStart();

        Brasaria_Analytics_Channels_Manage.getInstance().onStart();
        Brasaria_Share_Channels_Manage.getInstance().onStart();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStart();

        if (useCheckLog) {
            sendCheckLog("Brasaria_onStart", "");
        }
    }

    /**
     * Stop notifies push before share, the reverse of the other lifecycle methods.
     */
    public void Brasaria_onStop() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onStop");
        Brasaria_Channels_Manage.getInstance().onStop();

        Brasaria_Analytics_Channels_Manage.getInstance().onStop();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStop();
        Brasaria_Share_Channels_Manage.getInstance().onStop();

        if (useCheckLog) {
            sendCheckLog("Brasaria_onStop", "");
        }
    }

    /**
     * Hides the float window while the activity is in the background; onResume or onRestart shows
     * it again.
     */
    public void Brasaria_onPause() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onPause");
        Brasaria_Channels_Manage.getInstance().onPause();
        BrasariaFloatManager.getInstance().gone();

        Brasaria_Analytics_Channels_Manage.getInstance().onPause();
        Brasaria_Share_Channels_Manage.getInstance().onPause();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onPause();

        if (useCheckLog) {
            sendCheckLog("Brasaria_onPause", "");
        }
    }

    /**
     * Each result is offered to all six handlers in a fixed order, none of them can stop the
     * others, and no result is returned.
     */
    public void Brasaria_onActivityResult(
            int requestCode,
            int resultCode,
            final Intent data
    ) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onActivityResult");
        Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
        Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
        Brasaria_Analytics_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onActivityResultBrasaria(requestCode, resultCode, data);
        Brasaria_Share_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
        Brasaria_GW_Pay.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
        if (useCheckLog) {
            sendCheckLog("Brasaria_onActivityResult", "");
        }
    }

    public void Brasaria_onNewIntent(Intent intent) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onNewIntent");
        Brasaria_Channels_Manage.getInstance().onNewIntent(intent);
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onNewIntent(intent);

        Brasaria_Analytics_Channels_Manage.getInstance().onNewIntent(intent);
        Brasaria_Share_Channels_Manage.getInstance().onNewIntent(intent);

        if (useCheckLog) {
            sendCheckLog("Brasaria_onNewIntent", "");
        }
    }

    /**
     * Tears down logo screen, float window, channels, statistics, analytics and share in that
     * order.
     */
    public void Brasaria_onDestroy() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_Destroyed");
        Brasaria_LogoScreen_Activity.closeLogoActivity();
        BrasariaFloatManager.getInstance().reset();
        Brasaria_Channels_Manage.getInstance().Destroyed();
        Brasaria_Statistics_Entry.getInstance().destroyStatistics();

        Brasaria_Analytics_Channels_Manage.getInstance().Destroyed();

        Brasaria_Share_Channels_Manage.getInstance().Destroyed();


        // The heartbeat exists only when Brasaria_Init ran, so the null check keeps destroy usable
        // without init.
        if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
            Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
        }

        if (useCheckLog) {
            sendCheckLog("Brasaria_onDestroy", "");
        }
        // System.gc is only a request to the runtime.
        System.gc();
    }

    public void Brasaria_onConfigurationChanged(Configuration newConfig) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onConfigurationChanged");
        Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
        Brasaria_Analytics_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
        Brasaria_Share_Channels_Manage.getInstance().ConfigurationChanged(newConfig);

        if (useCheckLog) {
            sendCheckLog("Brasaria_onConfigurationChanged", "");
        }
    }

    ///////////////////////////////////// 退出 ////////////////////////////////////////
    public void Brasaria_ExitGame(final boolean usetip) {
        // If the channel's Exit returns true the channel owns the exit; otherwise the SDK shows
        // its own exit dialog when usetip is set, or tells the game listener directly.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Brasaria_Channels_Manage.getInstance().Exit()) {
                    if (usetip)
                        new Brasaria_Exit(Brasaria_Entry_Model.mActivity).show();
                    else Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
                }
            }
        });

        if (useCheckLog) {
            sendCheckLog("Brasaria_ExitGame", "");
        }
    }

    ///////////////////////////////////// 获取渠道可用功能 ////////////////////////////////
    public String Brasaria_GetEnableInterface() {
        // The check log is sent only for a non-empty channel answer; the fallback marking login,
        // pay and share all enabled is returned without logging.
        String res = Brasaria_Channels_Manage.getInstance().GetEnableInterface();
        if (!Brasaria_Statics.IsNull(res)) {
            if (useCheckLog) {
                sendCheckLog("Brasaria_GetEnableInterface", "");
            }
        } else {
            // 标识默认，登录充值分享都可用
            res = Brasaria_Statics.GetEnableInterface(true, true, true);
        }
        return res;
    }


    // 初始化网络回调
    private void Init_CallbackSuccess(int flag) {
        // Runs for every successful flag: the update check and init statistics go out first, then
        // login-triggered runs stop loading, clear IsExecute and re-enter the login they were
        // started for. For example, flag INIT_NET_LOGIN leads to Brasaria_Login, which also sends
        // its own check log.
        initUpdateManager();
        Logs.i(TAG, "start netInitStatistics  flag = " + flag);
        Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());

        if (flag == Brasaria_Init_Net.INIT_NET_LOGIN) {
            Brasaria_Loading.stop_Loading();
            Brasaria_Statics.IsExecute = false;
            Brasaria_Login();
        } else if (flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO) {
            Brasaria_Loading.stop_Loading();
            Brasaria_Statics.IsExecute = false;
            Brasaria_Login_SupportPreApi(Brasaria_Entry_Account.UserName, Brasaria_Entry_Account.UserPwd);
        }

        // Pending debug logs are resent after every successful init, whatever the flag.
        new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity).ReSendLogs();
    }

    public String Brasaria_Channel_Spreads(String... arg) {
        // Varargs are passed on unchanged; the channel decides the returned string.
        return Brasaria_Channels_Manage.getInstance().Channel_Spreads(arg);
    }

    public String Brasaria_Channel_Spreads(HashMap<String, Object> value, Object... arg) {
        return Brasaria_Channels_Manage.getInstance().Channel_Spreads(value, arg);
    }

    public void Brasaria_SetSpreadsCallBack(Brasaria_SpreadsCallBack callback) {
        // Stored globally for the channel layer to use.
        Brasaria_Statics.mSpreadsCallBack = callback;
    }

    public boolean Brasaria_EnableMusic() {
        return Brasaria_Channels_Manage.getInstance().Channel_EnableMusic();
    }

    public String getLoginType() {
        // Returns null until Brasaria_Init has created the user info.
        return Brasaria_Entry_Model.getInstance().userInfo != null ? Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType() : null;
    }

    public void Brasaria_ActivityNoticeisNotice(Brasaria_ActivityNotice.ActivityNoticeListener activityNoticeListener) {
        Brasaria_ActivityNotice.getInstance().Brasaria_isNotice(Brasaria_Entry_Model.mActivity, activityNoticeListener);
    }

    public void Brasaria_OpenActivityNoticeWebView() {
        Brasaria_ActivityNotice.getInstance().Brasaria_OpenNoticeWebView(Brasaria_Entry_Model.mActivity);
    }

    //得到ServiceId
    public String getServiceId() {
        // Each of these getters reads one key from the SDK config values through get_cfg_value.
        return Brasaria_Statics.get_cfg_value("serviceId");
    }

    //得到ChannelId
    public String getChannelId() {
        return Brasaria_Statics.get_cfg_value("channelId");
    }

    //得到ChannelName
    public String getChannelName() {
        return Brasaria_Statics.get_cfg_value("channelName");
    }

    //得到DeviceGroupId
    public String getDeviceGroupId() {
        return Brasaria_Statics.get_cfg_value("deviceGroupId");
    }

    //得到OpId
    public String getOpId() {
        return Brasaria_Statics.get_cfg_value("opid");
    }

    //得到游戏 about 信息
    public String getGameAbout() {
        // Reads the "about" entry under "game" from the info values.
        return Brasaria_Statics.get_info_value("game", "about");
    }


    // 得到appLocaleId
    public String getLocaleId() {
        return Brasaria_Statics.get_cfg_value("localeId");
    }


    /**  礼包兑换码  */
    public void Brasaria_GiftExchange(final String GiftCode, final String url, final String extendParams, final Brasaria_GiftExchangeCallBack mListener){
        // Checks run in order: a null listener only shows a toast and no callback fires; no
        // network reports -5; an empty code reports 111; otherwise the request is sent with the
        // code, url and extendParams.
        if(mListener == null){
            Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_tip_callbackerror"),Toast.LENGTH_SHORT).show();
        }else if(!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()){
            Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_tip_opennetwork_ex"),Toast.LENGTH_SHORT).show();
            mListener.Brasaria_Fail(-5);
        }else if(Brasaria_Statics.IsNull(GiftCode)){
            Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_libao_21185"),Toast.LENGTH_SHORT).show();
            mListener.Brasaria_Fail(111);
        }else{
            final Brasaria_Charge_GetChargeInfo mGiftExchange = new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity);
            mGiftExchange.start_GiftExchange(new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {
                @Override
                public void start() {
                    Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
                }

                @Override
                public void GetChargeInfo_Res(int status, int code, String des, JSONObject res) {
                    Brasaria_Loading.stop_Loading();
                    // Success needs both code 21000 and status 0; a missing packageId in the
                    // response turns it into failure 113.
                    if(code == 21000 && status == 0){
                        try {
                            String packageId = res.getString("packageId");
                            mListener.Brasaria_Success(packageId, extendParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListener.Brasaria_Fail(113);
                        }
                    }else{
                        // The error text is looked up by name, e.g. code 21185 gives
                        // "brasaria_libao_21185", the same string shown for an empty code. If no
                        // such string resource exists (id not above 0), a generic message with the
                        // code in brackets is shown; the raw code is always passed to
                        // Brasaria_Fail.
                        String s_error = "brasaria_libao_"+code;
                        int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, s_error, "string");
                        if (ErrorCodeID > 0) {
                            Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, s_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_unknownerror") + "[" + code + "]", Toast.LENGTH_SHORT).show();
                        }
                        mListener.Brasaria_Fail(code);
                    }
                }
            }, GiftCode,url,extendParams);
        }
    }

    public boolean Brasaria_ShowAdvertisement() {
        // True only when adOpen is exactly 1; it reads netInitData directly, so it depends on the
        // network init having filled the model.
        return Brasaria_Entry_Model.getInstance().netInitData.getAdOpen() == 1;
    }


////////////////////////////////////////////////////////////////////
    private void sendCheckLog(String function, String json) {
        // Wraps the function name and its parameter JSON string into one map and sends it as game
        // log "114" with key "sdk-debug".
        Logs.i("msg", "function == " + function + ", json == " + json);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("function", function);
        map.put("params", json);
        Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("114", "sdk-debug", map);
    }


    /**
     * 在线客服入口
     */
    public void EnterServiceQuestion() {
        // Opens the customer-service entry through the op-service singleton.
        Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
    }


    public void Brasaria_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the channel and analytics managers receive permission results.
        Brasaria_Channels_Manage.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        Brasaria_Analytics_Channels_Manage.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        Brasaria_Channels_Manage.getInstance().onSaveInstanceState(outState);
    }


    //按 value 分发给渠道处理，结果通过 dispatcherCallBack 回调
    public boolean Brasaria_channelsDispatcher(Activity activity, HashMap<String, Object> value, Brasaria_DispatcherCallBack dispatcherCallBack) {
        // Uses the activity passed in rather than the stored one; the channel's boolean is
        // returned unchanged.
        return Brasaria_Channels_Manage.getInstance().ChannelsDispatcher(activity, value, dispatcherCallBack);
    }

    /**
     * 推送
     */

    public void Brasaria_GetPushToken(Brasaria_PushCallBack callbasck) {
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_GetPushToken(callbasck);
    }


    // 打开指定的webView
    public void Brasaria_OpenSpecificWebView(String webUrl) {
        Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(webUrl);
    }

    //推送渠道的推广信息
    public void Brasaria_PushChannel_Spreads(HashMap<String, Object> value) {
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Channel_Spreads(value);
    }

    //发送事件日志到第三方平台
    public void Brasaria_SendAnalyticsInfoLog(String logKey, HashMap<String, Object> logValue) {
        Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog start");
        // Registration, login and create-role events are dropped here. The non-short-circuit |
        // evaluates all three comparisons, but the result is the same as with ||.
        if ("registration".equals(logKey) | "login".equals(logKey) | "createrole".equals(logKey)) {
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog return, logKey == " + logKey);
            return;
        }

        // With an analytics base present the event goes to it with an empty first argument;
        // otherwise it is wrapped as eventKey, eventParas (JSON or null) and an empty
        // advertiserTo, and sent as game log "115".
        if (Brasaria_Analytics_Channels_Manage.getInstance().getCharging_Base() != null) {
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base != null");
            Brasaria_Analytics_Channels_Manage.getInstance().Brasaria_SendAnalyticsInfoLog("", logKey, logValue);
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("eventKey", logKey);
            map.put("eventParas", HashMapToJson(logValue));
            map.put("advertiserTo", "");

            Brasaria_SendGameInfoLog("115", "sdk-three-party-access", map);
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base == null  发送115 日志");
        }
    }

    public void Brasaria_SendAnalyticsInfoLogForSDK(String logKey, HashMap<String, Object> logValue) {
        Logs.i(TAG, " Brasaria_SendAnalyticsInfoLogForSDK start");
        // Unlike Brasaria_SendAnalyticsInfoLog there is no key filter and no fallback: without an
        // analytics base nothing is sent.
        if (Brasaria_Analytics_Channels_Manage.getInstance().getCharging_Base() != null) {
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base != null");
            Brasaria_Analytics_Channels_Manage.getInstance().Brasaria_SendAnalyticsInfoLog("", logKey, logValue);
        }
    }

    /**
     * Contract for a pay-triggered network init: Success with no data, or Fail with an error code.
     */
    public interface Init_NetFromPay_callback {
        public void Success();

        public void Fail(int errorCode);
    }

    /**
     * Returns null for an empty map and for any exception, such as a null map. Keys are copied one
     * by one, and an entry JSONObject rejects (for example a Double NaN) is skipped while the rest
     * are kept, e.g. {a=1, b=NaN} gives {"a":1}.
     */
    private JSONObject HashMapToJson(HashMap<String, Object> LogValue) {
        try {
            if (!LogValue.isEmpty()) {
                JSONObject object = new JSONObject();
                Iterator<String> iter = LogValue.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object val = LogValue.get(key);
                    try {
                        object.put(key, val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return object;
            } else
                return null;
        } catch (Exception e) {
            return null;
        }
    }


    //分享
    public void Brasaria_SendShare(int type, Bundle logValue, Brasaria_Share_Callback callback) {
        // Delegates to the share manager; the result arrives through callback.
        Brasaria_Share_Channels_Manage.getInstance().Brasaria_SendShare(type, logValue, callback);
    }


    public boolean Brasaria_dispatchKeyEvent(KeyEvent event) {
        // Both dispatch methods return the channel's answer so the activity can tell whether the
        // event was consumed.
        return Brasaria_Channels_Manage.getInstance().dispatchKeyEvent(event);
    }

    public boolean Brasaria_dispatchTouchEvent(MotionEvent event) {
        return Brasaria_Channels_Manage.getInstance().dispatchTouchEvent(event);
    }


    public void Brasaria_onBackPressed() {
        // Back presses go only to the channel manager.
        Brasaria_Channels_Manage.getInstance().onBackPressed();
    }


    public void Brasaria_attchBassContext(Context newBase) {
        // Intended for the activity's attachBaseContext; only the channel manager receives the
        // context.
        Brasaria_Channels_Manage.getInstance().attachBaseContext(newBase);
    }


    //展示公告，已展示返回 true，否则 false
    public boolean showNotice() {
        boolean flag = false;
        // ISPromptPostFlow is reset to 0 before the webview is built, and the prompt URL comes
        // from the net-init data; false means nothing was shown.
        if (Brasaria_Prompt_Webview.CheckOpenPrompt()) {
            Brasaria_Prompt_Webview.ISPromptPostFlow = 0;
            Brasaria_Prompt_Webview mBrasaria_Prompt_Webview = new Brasaria_Prompt_Webview(Brasaria_Entry_Model.mActivity);
            mBrasaria_Prompt_Webview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_PromptUrl());
            flag = true;
        }

        return flag;
    }

    private void init_dahansdk(Activity act, String appkey) {
        // Nothing happens and the flag stays unchanged when no dex class loader is set; the class
        // is loaded by name and its static init(Activity, String) is called with a null target.
        // Any failure, such as a missing class or method or an exception inside init, is logged
        // and switches isUseDaHan off.
        try {
            if (Brasaria_Statics.mDexClassLoader != null) {
                Logs.i("msg", "init_dahansdk start...");
                Brasaria_Statics.dahansdk = Brasaria_Statics.mDexClassLoader.loadClass("brasaria.android.account.Brasaria_DaHan");
                Method dahansdk_init = Brasaria_Statics.dahansdk.getDeclaredMethod("init", Activity.class, String.class);
                dahansdk_init.invoke(null, act, appkey);

                Logs.i("msg", "init_dahansdk end...");
            }
        } catch (Exception e) {
            Logs.e("msg", "init_dahansdk is error, e == " + e);
            Brasaria_Statics.isUseDaHan = false;
        }
    }

}
