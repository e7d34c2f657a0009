/*
 * Runs the one-key login SDK as a process-wide singleton. The constructor starts a background
 * HandlerThread, registers the local and SIM broadcast receivers, and queues the startup reports.
 * Every network request passes through dispatchRequest to the worker handler as message 10001. The
 * worker performs the HTTP call synchronously and posts a PendingRequest back to the main-thread
 * handler as message 10002, where the request handles its own response. Carrier state is kept in
 * operatorType: 0 means unknown, 1 selects CmccAuthManager, 2 selects UniAccountManager and 3
 * selects TelecomAuthManager. Provider callbacks, the SIM receivers and the pre-fetch broadcasts
 * all write it. Calls must follow an order: preLogin fills accessCodeEntry through a broadcast,
 * and getLoginToken or getMobileCode then branch on operatorType, with calls made during a pending
 * pre-fetch queued by flags and replayed later.
 */
package cc.selvozo.linkaccount;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.selvozo.linkaccount.auth.AccessCodeEntry;
import cc.selvozo.linkaccount.auth.CmccAuthManager;
import cc.selvozo.linkaccount.auth.TelecomAuthManager;
import cc.selvozo.linkaccount.auth.TokenDispatcher;
import cc.selvozo.linkaccount.auth.UniAccountManager;
import cc.selvozo.linkaccount.callback.TokenResult;
import cc.selvozo.linkaccount.callback.TokenResultListener;
import cc.selvozo.linkaccount.common.ActionCodes;
import cc.selvozo.linkaccount.common.ErrorCodes;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.lifecycle.ActivityLifecycleMonitor;
import cc.selvozo.linkaccount.logging.BinaryTextCodec;
import cc.selvozo.linkaccount.logging.DeviceInfo;
import cc.selvozo.linkaccount.logging.DeviceUtils;
import cc.selvozo.linkaccount.logging.Logger;
import cc.selvozo.linkaccount.logging.SdkConstants;
import cc.selvozo.linkaccount.net.PendingRequest;
import cc.selvozo.linkaccount.net.RequestValidator;
import cc.selvozo.linkaccount.net.http.ApiRequest;
import cc.selvozo.linkaccount.net.http.ApiResponse;
import cc.selvozo.linkaccount.net.http.HttpRequester;
import cc.selvozo.linkaccount.net.http.RequestCacheStore;
import cc.selvozo.linkaccount.net.http.RequestFactory;
import cc.selvozo.linkaccount.session.AuthSessionManager;
import cc.selvozo.linkaccount.v4.content.LocalBroadcastManager;

import com.cmic.sso.sdk.auth.AuthnHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinkAccount SDK 入口，负责初始化、预取号与一键登录。
 */
public class LinkAccount {

    /**
     * Returned by getVersion and sent as the sdk_version field of the error-detail event log built
     * in the local receiver.
     */
    public static final String SDK_VERSION = "1.0.18";

    public static final String TAG = LinkAccount.class.getName();

    /**
     * Extra keys and state values read from the SIM_STATE_CHANGED broadcast. Only LOADED counts as
     * a usable card, and ABSENT additionally empties the per-slot map so a removed card stops
     * counting toward the two-slot check.
     */
    private static final String INTENT_STATE_EXTRA = "ss";
    private static final String INTENT_SLOT_EXTRA = "slot";
    private static final String SIM_READY = "LOADED";
    private static final String SIM_ABSENT = "ABSENT";

    /**
     * 保存预取号结果
     */
    private AccessCodeEntry accessCodeEntry;

    /**
     * HandlerThread 运行于后台线程
     */
    private HandlerThread handlerThread;
    /**
     * 后台线程的Handler，用于执行网络请求
     */
    private Handler handler;
    /**
     * 主线程的Handler，处理来自后台线程的消息，主要用于消息接收
     */
    private Handler mainHandler;
    /**
     * Holds the application context. Every getInstance(Context, String) call reassigns it, and the
     * constructor casts it to Application, so it must stay an application context.
     */
    private Context context;

    /**
     * 策略方案实现类
     */
    private TelecomAuthManager telecomAuthManager;
    /**
     * Set by initAuthProviders, or fetched lazily through getUnicomAuth and getCmccAuth when a
     * login or mobile-code call comes first.
     */
    private UniAccountManager uniAccountManager;
    private CmccAuthManager cmccAuthManager;

    /**
     * 单例
     */
    private static volatile LinkAccount appInstance;

    /**
     * 当前app的key，用于管理appkey对应的独立信息
     */
    private String appKey;

    /**
     * 授权方案客户端自定义配置
     */
    private AuthUIConfig authUIConfig;

    /**
     * Stores queued requests, which flushCachedRequests drains one per call under cacheSemaphore.
     */
    private RequestCacheStore requestCacheStore;

    /**
     * Has a single permit, so reading the cache size and polling an entry never interleave between
     * threads.
     */
    private Semaphore cacheSemaphore;

    /**
     * Used only from the worker thread, where its post and get calls block until a response or the
     * timeout argument is reached.
     */
    private HttpRequester httpRequester;

    /**
     * Token 结果回调
     */
    private TokenResultListener tokenResultListener;

    /**
     * 用户指定等待时间
     */
    private int timeOut = 5000;

    /**
     * 预取号后的运营商类型
     */
    private int operatorType = 0;

    /**
     * 是否已注册 ActivityLifecycleCallbacks
     */
    private boolean isLifecycleCallbacksRegistered = false;

    /**
     * 预取号执行中标志
     */
    private boolean isPreLoginTaskExecuting = false;
    /**
     * 等待预取号标志
     */
    private boolean isPreLoginWaiting = false;
    /**
     * 是否等待一键登录
     */
    private boolean isLoginWaiting = false;
    /**
     * 是否等待获取手机号
     */
    private boolean isMobileCodeWaiting = false;


    /**
     * sim卡当前状态
     */
    private int simCardState = -1;

    /**
     * 时长上报定时器
     */
    private Timer durationTimer;

    /**
     * 时长统计是否已启动
     */
    private boolean durationTimerStarted;

    /**
     * 网络是否已连通
     */
    private volatile boolean networkConnected = false;

    /**
     * Records readiness per SIM slot, keyed by the slot extra of the broadcast. A slot becomes
     * false when its state is anything but LOADED, and true on LOADED. An ABSENT event clears the
     * whole map, so its size counts the slots reported since the last removal.
     */
    private Map<Integer, Boolean> simCardStateMap = new ConcurrentHashMap<>();
    /**
     * Set by the first default-data-subscription broadcast, which is otherwise ignored. Only later
     * broadcasts restart the providers.
     */
    private boolean firstSubscriptionChangeSkipped = false;
    /**
     * Raised when a SIM state change starts and lowered once the recorded slots are ready. While
     * it is raised, the subscription receiver leaves provider restarts to the SIM receiver.
     */
    private boolean simIsChanging = false;


    /**
     * Installs an ActivityLifecycleMonitor on the application. If the lifecycle API is missing at
     * runtime, the linkage error is caught, initialization continues and the flag stays false.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerLifecycleCallbacks(Application application) {
        try {
            ActivityLifecycleMonitor callbacks = new ActivityLifecycleMonitor();
            //对应的注销以确保对应已有的注册信息
            application.unregisterActivityLifecycleCallbacks(callbacks);
            application.registerActivityLifecycleCallbacks(callbacks);
            isLifecycleCallbacksRegistered = true;

        } catch (NoSuchMethodError | NoClassDefFoundError ex) {
            isLifecycleCallbacksRegistered = false;
        }
    }

    //根据自己的需要向本地广播定制消息
    private void registerLocalReceiver(Context context) {

        // Handles every MAIN_ACTION local broadcast by switching on the int extra "code". Payloads
        // arrive in the extras broad_object, broad_arg1 and broad_arg2, whose meaning depends on
        // the code. Several cases send a backend request, and each one goes through the same gate:
        // it must not be completed already and must not ask to be deferred.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                //本地广播消息的处理，根据对应的action以及传递进来的消息处理对应的内容
                int code = intent.getIntExtra("code", ActionCodes.CODE_NONE);
                switch (code) {
                    case ActionCodes.CODE_AUTH_INFO: {
                        //预取号完成
                        accessCodeEntry = intent.getParcelableExtra("broad_object");
                        // The field is assigned even when the parcel is missing. A null result
                        // therefore clears the stored pre-fetch, and the next getLoginToken call
                        // starts a new preLogin.
                        if (accessCodeEntry != null) {
                            Logger.debug("预取号结果数据：" + accessCodeEntry.toString() + ", simState:" + simCardState);

                            // If the SIM was not known ready before this result arrived,
                            // invalidAuthActivity pushes the new mobile and operator to the auth
                            // page. accessCodeEntry is non-null on this path, which that method
                            // requires. The SIM is then treated as ready, because a pre-fetch
                            // succeeded on it.
                            if (simCardState != TelephonyManager.SIM_STATE_READY) {
                                //通过一次操作以确保对应LoginActivity不可用
                                invalidAuthActivity();
                            }
                            simCardState = TelephonyManager.SIM_STATE_READY;
                            // Either branch of the condition leads to the same outcome:
                            // operatorType always ends up equal to the entry's type. This
                            // overrides whatever the provider callbacks or the SIM receivers
                            // chose.
                            if (operatorType == 0 || operatorType != accessCodeEntry.getOperatorType()) {
                                operatorType = accessCodeEntry.getOperatorType();
                            }

                        }
                        break;
                    }
                    case ActionCodes.CODE_FAILURE: {
                        // If the sender omits the extras, the failure is reported with
                        // ERROR_UNKNOWN and type 3.
                        int broad_arg1 = intent.getIntExtra("broad_arg1", ErrorCodes.ERROR_UNKNOWN);
                        int type = intent.getIntExtra("broad_arg2", 3);
                        String broad_object = intent.getStringExtra("broad_object");
                        TokenDispatcher.notifyFailure(broad_arg1, type, tokenResultListener, broad_object);
                        break;
                    }
                    case ActionCodes.CODE_USER_CANCEL: {
                        // Reported with type 1, the same type getLoginToken uses for its own
                        // failures. The pre-fetch-required and switch-method cases below do the
                        // same.
                        TokenDispatcher.notifyFailure(ErrorCodes.ERROR_USER_CANCEL, 1, tokenResultListener, "");
                        break;
                    }
                    case ActionCodes.CODE_START_LOGIN: {
                        //处理对应的函数的调用
                        if (operatorType == 1) {
                            if (getCmccAuth() != null) {
                                getCmccAuth().login(tokenResultListener);
                            }
                        } else if (operatorType == 2) {
                            if (getUnicomAuth() != null) {
                                getUnicomAuth().loginWithAccessCode(accessCodeEntry.getAccessCode(), tokenResultListener, timeOut);
                            }
                        } else if (operatorType == 3) {
                            if (getTelecomAuth() != null) {
                                getTelecomAuth().login(tokenResultListener, timeOut);
                            }
                        }
                        break;
                    }
                    case ActionCodes.CODE_PRE_GET_REQUIRED: {
                        TokenDispatcher.notifyFailure(ErrorCodes.ERROR_PRE_GET_REQUIRED, 1, tokenResultListener, "");
                        break;
                    }
                    case ActionCodes.CODE_USER_SWITCH_METHOD: {
                        TokenDispatcher.notifyFailure(ErrorCodes.ERROR_USER_SWITCH_METHOD, 1, tokenResultListener, "");
                        break;
                    }
                    case ActionCodes.CODE_APP_CONFIG_READY: {
                        //初始化各运营商
                        initAuthProviders(false);
                        break;
                    }
                    case ActionCodes.CODE_REFRESH_APP_CONFIG: {
                        try {
                            // Sends both the app-config request and the app-id request for the
                            // current appKey. They are built separately, so a JSON error in the
                            // first one skips the second.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt(SdkConstants.RequestParam.APP_KEY.getValue(), appKey);
                            ApiRequest apiRequest = RequestFactory.createAppConfigRequest(jsonObject, LinkAccount.this.context);
                            if (!apiRequest.isCompleted()) {
                                //判断是否需要等待
                                if (!apiRequest.shouldDefer(LinkAccount.this.context)) {
                                    dispatchRequest(apiRequest);
                                }
                            }

                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.putOpt(SdkConstants.RequestParam.APP_KEY.getValue(), appKey);
                            ApiRequest request = RequestFactory.createAppIdRequest(LinkAccount.this.context, jsonObject1);
                            if (!request.isCompleted()) {
                                //判断是否需要等待
                                if (!request.shouldDefer(LinkAccount.this.context)) {
                                    dispatchRequest(request);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.reportError(ErrorCodes.ERROR_INIT_FAILED, 3, "", e);
                        }
                        break;
                    }
                    case ActionCodes.CODE_APP_TO_BACKGROUND: {

                        // Sends a log with log type 2 when the app goes to the background. The
                        // foreground path uses 1 and startDurationTimer uses 0.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt(SdkConstants.RequestParam.APP_KEY.getValue(), appKey);
                            jsonObject.put(SdkConstants.RequestParam.LOG_TYPE.getValue(), 2);
                            ApiRequest apiRequest = RequestFactory.createLogRequest(LinkAccount.this.context, jsonObject);
                            if (!apiRequest.isCompleted()) {
                                //判断是否需要等待
                                if (!apiRequest.shouldDefer(LinkAccount.this.context)) {
                                    dispatchRequest(apiRequest);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.debug(e.getMessage());
                        }

                        // The duration report starts at most once per instance, because
                        // durationTimerStarted is never reset in this class.
                        if (LinkAccountPrefs.getInstance(LinkAccount.this.context).isEnabled()) {
                            // Both prefs flags must hold: the feature must be enabled and the
                            // app-list report must be due.
                            if (LinkAccountPrefs.getInstance(LinkAccount.this.context).isAppListDue() && !durationTimerStarted) {
                                //启动duration的记录
                                startDurationTimer();
                                durationTimerStarted = true;
                            }
                        }

                        break;
                    }
                    // The foreground work runs 5000 ms later on mainHandler. It sends a type 1 log
                    // and then refreshes the dynamic and static device info.
                    case ActionCodes.CODE_APP_TO_FOREGROUND: {
                        //延迟上报设备信息
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.putOpt(SdkConstants.RequestParam.APP_KEY.getValue(), appKey);
                                    jsonObject.put(SdkConstants.RequestParam.LOG_TYPE.getValue(), 1);
                                    ApiRequest apiRequest = RequestFactory.createLogRequest(LinkAccount.this.context, jsonObject);
                                    if (!apiRequest.isCompleted()) {
                                        //判断是否需要等待
                                        if (!apiRequest.shouldDefer(LinkAccount.this.context)) {
                                            dispatchRequest(apiRequest);
                                        }
                                    }

                                    //立即执行对应的收集信息
                                    DeviceInfo.getInstance(LinkAccount.this.context).updateDynamicInfo(LinkAccount.this.context);
                                    DeviceInfo.getInstance(LinkAccount.this.context).updateStaticInfo(LinkAccount.this.context);
                                } catch (JSONException e) {
                                    Logger.debug(e.getMessage());
                                }
                            }
                        }, 5000);
                        break;
                    }
                    case ActionCodes.CODE_TOKEN_SUCCESS: {

                        try {
                            // Forwards a successful carrier token to the backend. broad_arg1
                            // carries the access type, broad_object carries the token, and the
                            // mobile comes from the stored pre-fetch result.
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt(SdkConstants.RequestParam.APP_KEY.getValue(), appKey);
                            String broad_arg1 = intent.getStringExtra("broad_arg1");
                            String accessToken = intent.getStringExtra("broad_object");
                            jsonObject.put(SdkConstants.RequestParam.ACCESS_TYPE.getValue(), broad_arg1);
                            jsonObject.put(SdkConstants.RequestParam.ACCESS_TOKEN.getValue(), accessToken);
                            jsonObject.put(SdkConstants.RequestParam.MOBILE.getValue(), accessCodeEntry.getMobile());
                            ApiRequest request = RequestFactory.createAccessTokenRequest(LinkAccount.this.context, jsonObject);
                            if (!request.isCompleted()) {
                                //判断是否需要等待
                                if (!request.shouldDefer(LinkAccount.this.context)) {
                                    dispatchRequest(request);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.debug(e.getMessage());
                        }
                        break;
                    }
                    case ActionCodes.CODE_NO_SIM: {
                        // Only reported through Logger. The token listener is not called for this
                        // case or for the color-conflict case below.
                        Logger.reportError(ErrorCodes.ERROR_NO_SIM, 3, "", null);
                        break;
                    }
                    case ActionCodes.CODE_COLOR_CONFLICT: {
                        Logger.reportError(ErrorCodes.ERROR_COLOR_CONFLICT, 3, "", null);
                        break;
                    }
                    case ActionCodes.CODE_PRE_GET_RESULT: {
                        // Marks the end of a pre-fetch whatever the outcome. On success, cellular
                        // use is marked allowed in prefs, and any login or mobile-code call queued
                        // in the meantime is replayed with the stored normalized timeOut. On
                        // failure, queued calls are dropped without a callback, because both flags
                        // are cleared after the branch.
                        boolean broad_arg1 = intent.getBooleanExtra("broad_arg1", false);
                        isPreLoginTaskExecuting = false;
                        if (broad_arg1) {
                            LinkAccountPrefs.getInstance(LinkAccount.this.context).setAllowCellular(true);

                            if (isLoginWaiting) {
                                //发起获取登录过程
                                getLoginToken(timeOut);
                            }
                            if (isMobileCodeWaiting) {
                                //发起获取手机号码过程
                                getMobileCode(timeOut);
                            }
                        }
                        isLoginWaiting = false;
                        isMobileCodeWaiting = false;
                        break;
                    }
                    case ActionCodes.CODE_ERROR_DETAIL: {
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            // Builds the error-detail event with the pattern yyyy-MM-dd HH:mm:ss
                            // in the device's default time zone, the device and app fields,
                            // log_type as the string "0", and the status and text from the
                            // broadcast.
                            jsonObject.putOpt("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                            jsonObject.putOpt("brand", DeviceInfo.
                                    getInstance(getInstance().getApplicationContext()).getBrand());
                            jsonObject.putOpt("model", DeviceInfo.
                                    getInstance(getInstance().getApplicationContext()).getModel());
                            jsonObject.putOpt("sdk_version", getInstance().getVersion());
                            jsonObject.putOpt("app_name", DeviceUtils.getAppName());
                            jsonObject.putOpt("app_version", DeviceInfo.getInstance(getInstance().
                                    getApplicationContext()).getAppVersion());
                            jsonObject.putOpt("log_type", "0");
                            int broad_arg1 = intent.getIntExtra("broad_arg1", -1);
                            String logInfo = intent.getStringExtra("broad_object");
                            jsonObject.putOpt("status", broad_arg1);
                            jsonObject.putOpt("log_info", logInfo);
                            ApiRequest request = RequestFactory.createEventLogRequest(getInstance().getApplicationContext(), jsonObject);
                            if (!request.isCompleted()) {
                                //判断是否需要等待
                                if (!request.shouldDefer(LinkAccount.this.context)) {
                                    dispatchRequest(request);
                                }
                            }
                        } catch (Throwable e) {
                            //不处理任何的异常
                        }
                        break;
                    }
                }
            }
        };

        //注册广播接收器实例化
        IntentFilter intentFilter = new IntentFilter();
        // This receiver listens only to this action. The login page is driven through the separate
        // LOGIN_ACTION, which closeLoadingView, invalidAuthActivity and quitAuthActivity send.
        intentFilter.addAction("cc.linkedme.linkaccount.MAIN_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    //在后台线程的Looper上创建Handler，用于执行网络请求
    private void initWorkerHandler(Looper looper) {
        // The worker handler is created once. A later call keeps the existing handler and its
        // looper.
        if (handler == null) {
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {

                    //后台线程执行请求，并将结果发送给主线程处理
                    try {
                        switch (msg.what) {
                            // Message 10001 carries an ApiRequest from dispatchRequest. The result
                            // returns to mainHandler as message 10002 wrapped in a PendingRequest.
                            // The HandlerThread runs one message at a time, so requests are sent
                            // in the order they were queued.
                            case 10001: {
                                ApiRequest requestWrapper = (ApiRequest) msg.obj;
                                //需要编码参数的请求
                                if (RequestValidator.needsEncoding(requestWrapper)) {
                                    // If a request needs encoding while the prefs work flag is
                                    // off, it is dropped without a reply. Otherwise its params are
                                    // replaced by their BinaryTextCodec form before sending.
                                    if (!LinkAccountPrefs.getInstance(context).isWork()) {
                                        return;
                                    }
                                    requestWrapper.setParams(BinaryTextCodec.encode(requestWrapper.getParams()));
                                }

                                if (requestWrapper.isPost()) {

                                    //本地配置完整且appKey未变时直接初始化，不再请求
                                    if (RequestValidator.isAppInfoRequest(requestWrapper)) {

                                        // An app-info POST consumes a pending force flag once and
                                        // is then always sent. Without that flag, the request is
                                        // skipped when prefs already hold the app key and all
                                        // three provider ids and the stored key equals this
                                        // instance's key. In that case CODE_APP_CONFIG_READY is
                                        // broadcast directly, so the providers still start.
                                        LinkAccountPrefs prefs = LinkAccountPrefs.getInstance(context);
                                        if (prefs.isForceUpdateAppInfo()) {
                                            prefs.setForceUpdateAppInfo(false);
                                        } else {
                                            //本地信息判定
                                            String storedAppKey = prefs.getAppKey();
                                            String cmAppId = prefs.getCmAppId();
                                            String cuClientId = prefs.getCuClientId();
                                            String ctAppId = prefs.getCtAppId();
                                            // appKey is non-null here, because getInstance rejects
                                            // an empty key before any instance is built.
                                            if (!TextUtils.isEmpty(storedAppKey)
                                                    && !TextUtils.isEmpty(cmAppId) && !TextUtils.isEmpty(cuClientId) && !TextUtils.isEmpty(ctAppId)
                                                    && appKey.equals(storedAppKey)) {
                                                Intent intent = new Intent();
                                                intent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
                                                intent.putExtra("code", ActionCodes.CODE_APP_CONFIG_READY);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                return;
                                            }
                                        }
                                    }

                                    // Blocks the worker thread for the whole call, with 10000
                                    // passed to the requester as the timeout. The request URL is
                                    // passed in both the first and the third argument.
                                    PendingRequest pendingRequest = new PendingRequest();
                                    pendingRequest.setRequest(requestWrapper);
                                    //同步获取网络请求
                                    pendingRequest.setResponse(httpRequester.post(requestWrapper.getUrl(), requestWrapper.getPostBody(), requestWrapper.getUrl(), 10000));
                                    // The response, which may be null, is handed to the main
                                    // thread, so the request's onResponse never runs on the worker
                                    // thread.
                                    Message msg1 = mainHandler.obtainMessage(10002,
                                            pendingRequest);
                                    mainHandler.sendMessage(msg1);

                                } else {

                                    //get请求
                                    PendingRequest pendingRequest = new PendingRequest();
                                    // A GET passes the query params, URL, path and timeout, plus
                                    // the current Logger debug flag, so setDebug changes how later
                                    // GET requests are made.
                                    pendingRequest.setRequest(requestWrapper);
                                    //同步获取网络请求
                                    pendingRequest.setResponse(httpRequester.get(requestWrapper.getQueryParams(), requestWrapper.getUrl(), requestWrapper.getPath(),
                                            10000,
                                            Logger.isDebug()));
                                    Message msg1 = mainHandler.obtainMessage(10002,
                                            pendingRequest);
                                    mainHandler.sendMessage(msg1);
                                }

                                break;
                            }
                        }
                    } catch (Exception ignore) {
                        //不处理任何的异常
                    }
                }
            };
        }
    }

    /**
     * Applies the same send gate used inline throughout the class: skip completed requests and
     * requests that ask to be deferred.
     */
    private void sendPendingRequest(ApiRequest apiRequest) {
        if (!apiRequest.isCompleted()) {
            if (!apiRequest.shouldDefer(context)) {
                dispatchRequest(apiRequest);
            }
        }
    }

    /**
     * Starts a pre-fetch on each provider in turn: TelecomAuthManager, then UniAccountManager,
     * then CmccAuthManager, each with a 5000 ms timeout. Every success sets operatorType, so when
     * several providers succeed the last callback decides. Without a stored app key it only logs
     * and returns, leaving the operator unchanged.
     */
    private void initAuthProviders(final boolean force) {
        String storedAppKey = LinkAccountPrefs.getInstance(context).getAppKey();
        if (TextUtils.isEmpty(storedAppKey)) {
            Logger.info("应用配置信息未获取！");
            return;
        }

        // With force false the providers are started only while the operator is unknown. A
        // SIM change passes true to force a restart.
        if (!force && operatorType != 0) {
            return;
        }

        //电信的初始化
        telecomAuthManager = TelecomAuthManager.getInstance(context);
        if (telecomAuthManager != null) {
            telecomAuthManager.preGetMobile(new TokenResultListener() {
                @Override
                public void onSuccess(int type, TokenResult tokenRet, String originResult) {
                    //处理返回给对应的调用处理
                    if (tokenRet.getResultCode() == ErrorCodes.RESULT_CODE_SUCCESS) {
                        operatorType = 3;
                        if (force) {
                            if (tokenResultListener != null) {
                                tokenResultListener.onSuccess(type, tokenRet, originResult);
                            }
                        } else {
                            // In waiting mode only the first success reaches the listener, because
                            // it clears isPreLoginWaiting. In forced mode every success is delivered.
                            if (isPreLoginWaiting) {
                                isPreLoginWaiting = false;
                                if (tokenResultListener != null) {
                                    tokenResultListener.onSuccess(type, tokenRet, originResult);
                                }
                            }

                        }
                    }
                }

                // A TelecomAuthManager failure is ignored. The operator stays as the other
                // providers or receivers set it.
                @Override
                public void onFailed(int type, String errorJson) {

                }
            }, 5000);
        }

        //联通的初始化
        uniAccountManager = UniAccountManager.getInstance(context);
        if (uniAccountManager != null) {
            uniAccountManager.preGetMobile(new TokenResultListener() {
                @Override
                public void onSuccess(int type, TokenResult tokenRet, String originResult) {
                    //处理返回给对应的调用处理
                    if (tokenRet.getResultCode() == ErrorCodes.RESULT_CODE_SUCCESS) {
                        operatorType = 2;
                        // Uses the same delivery rule as the TelecomAuthManager callback, but
                        // records operator 2.
                        if (force) {
                            if (tokenResultListener != null) {
                                tokenResultListener.onSuccess(type, tokenRet, originResult);
                            }
                        } else {
                            if (isPreLoginWaiting) {
                                isPreLoginWaiting = false;
                                if (tokenResultListener != null) {
                                    tokenResultListener.onSuccess(type, tokenRet, originResult);
                                }
                            }
                        }

                    }
                }

                @Override
                public void onFailed(int type, String errorJson) {

                }
            }, 5000);
        }

        //移动的初始化
        cmccAuthManager = CmccAuthManager.getInstance(context);
        if (cmccAuthManager != null) {
            cmccAuthManager.preGetMobile(new TokenResultListener() {
                @Override
                public void onSuccess(int type, TokenResult tokenRet, String originResult) {
                    //处理返回给对应的调用处理
                    if (tokenRet.getResultCode() == ErrorCodes.RESULT_CODE_SUCCESS) {
                        // A success here records operator 1. If it arrives after another
                        // provider's success, it replaces that value.
                        operatorType = 1;
                        if (force) {
                            if (tokenResultListener != null) {
                                tokenResultListener.onSuccess(type, tokenRet, originResult);
                            }
                        } else {
                            if (isPreLoginWaiting) {
                                isPreLoginWaiting = false;
                                if (tokenResultListener != null) {
                                    tokenResultListener.onSuccess(type, tokenRet, originResult);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int type, String errorJson) {
                    // A CMCC failure text that names another carrier still sets the operator type.
                    // This lets dual-carrier devices resolve without a CMCC success.
                    if (errorJson.contains("联通")) {
                        // These values match the success paths of UniAccountManager (2) and
                        // TelecomAuthManager (3), so either provider can then be used without its
                        // own pre-fetch success.
                        operatorType = 2;
                    } else if (errorJson.contains("电信")) {
                        operatorType = 3;
                    }
                }
            }, 5000);
        }
    }

    /**
     * Checks phone permission first, then mobile data, then the network, and reports a distinct
     * error for the first check that fails. Type 0 is the pre-fetch path: with no listener set, it
     * installs a no-op one, so the call continues silently. Types 1 and 2 fail with
     * ERROR_LISTENER_NOT_INIT instead. A no-op listener installed here is kept until
     * setTokenResultListener replaces it.
     */
    private boolean checkEnvironment(int type) {
        //判定对应的隐私权限是否通过
        if (!DeviceUtils.hasPhonePermission(context)) {
            Logger.reportError(10015, 3, "", null);
            return false;
        }
        if (!DeviceUtils.checkMobileDataStatus(context)) {
            Logger.reportError(ErrorCodes.ERROR_MOBILE_DATA_OFF, 3, "", null);
            return false;
        }

        if (!DeviceUtils.checkDataStatus(context)) {
            Logger.reportError(ErrorCodes.ERROR_NO_NETWORK, 3, "", null);
            return false;
        }

        if (tokenResultListener == null) {
            if (type == 0) {
                //如果不包含setTokenResultListener则设置一个不处理任何事情的回调处理类，采用静默方式调用
                tokenResultListener = new TokenResultListener() {
                    @Override
                    public void onSuccess(int type, TokenResult tokenRet, String originResult) {
                    }

                    @Override
                    public void onFailed(int type, String errorJson) {
                    }
                };
            } else {
                Logger.reportFailure(ErrorCodes.ERROR_LISTENER_NOT_INIT, "", null);
                return false;
            }
        }
        return true;
    }

    /**
     * 将超时时间归整为2000、5000或8000毫秒
     */
    private int normalizeTimeOut(int timeout) {
        //有效性校验
        if (timeout < 2000) {
            // Sorts the timeout into three buckets: 1500 becomes 2000, 9000 becomes 8000, and
            // anything from 2000 to 8000 inclusive, such as 2000, 3000 or 8000, becomes 5000.
            timeout = 2000;
        } else if (timeout > 8000) {
            timeout = 8000;
        } else {
            timeout = 5000;
        }
        return timeout;
    }


    /**
     * 注册sim卡状态与默认数据卡切换的广播
     */
    private void registerSimStateReceivers(final Context context) {
        // Runs once per instance. simCardState starts at -1 and is never set back to -1, because
        // later writes use READY, UNKNOWN or getSimState values.
        if (simCardState != -1) {
            return;
        }
        simCardState = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The starting state comes from TelephonyManager.getSimState, for example SIM_STATE_READY
        // when a usable card is present.
        simCardState = telephonyManager.getSimState();

        BroadcastReceiver simChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //对应的广播消息接收
                String action = intent.getAction();
                if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int simState = telephonyManager.getSimState();
                    String stateExtra = intent.getStringExtra(INTENT_STATE_EXTRA);
                    int slotId = intent.getIntExtra(INTENT_SLOT_EXTRA, 0);
                    Logger.debug("sim 卡监听结果：" + simState + ", stateExtra:" + stateExtra + ", slotId:" + slotId + ",extra:" + intent.getExtras());

                    // Ignores a LOADED event when the SIM is already known ready, so repeated
                    // LOADED broadcasts do not restart the providers.
                    if (SIM_READY.equals(stateExtra) && simCardState == TelephonyManager.SIM_STATE_READY) {
                        return;
                    }

                    //1.建立标记
                    simIsChanging = true;
                    //2.处理对应的逻辑
                    if (!SIM_READY.equals(stateExtra)) {
                        // Any state other than LOADED clears the operator and marks the slot
                        // unusable. An ABSENT event first empties the map, so only slots reported
                        // after the removal count.
                        if (SIM_ABSENT.equals(stateExtra)) {
                            simCardStateMap.clear();
                        }
                        operatorType = 0;
                        simCardState = TelephonyManager.SIM_STATE_UNKNOWN;

                        //状态变为不可用，则sim卡不可
                        simCardStateMap.put(slotId, false);

                    } else {
                        Logger.debug("sim 卡监听结果：" + simState + ", simCardStateMap:" + simCardStateMap.toString());
                        if (SIM_READY.equals(stateExtra)) {
                            simCardStateMap.put(slotId, true);
                            Logger.debug("sim 卡监听结果：" + simState + ", simCardStateMap.size():" + simCardStateMap.size());

                            //双卡时两张卡都就绪才重新初始化
                            if (simCardStateMap.size() == 2) {
                                // With two slots recorded, providers restart only when both are
                                // true. For example, slot 0 true and slot 1 false leaves
                                // simIsChanging raised until slot 1 reports LOADED. With any other
                                // size, such as one slot, the newly ready card restarts them at
                                // once.
                                Iterator<Map.Entry<Integer, Boolean>> iterator = simCardStateMap.entrySet().iterator();
                                Map.Entry<Integer, Boolean> firstSlot = iterator.next();
                                Map.Entry<Integer, Boolean> secondSlot = iterator.next();
                                if (firstSlot.getValue() && secondSlot.getValue()) {
                                    // The operator is first guessed from DeviceUtils. The forced
                                    // restart then lets provider successes replace the guess and
                                    // go straight to the listener.
                                    operatorType = DeviceUtils.getOperatorType(context);
                                    simIsChanging = false;
                                    initAuthProviders(true);
                                }
                            } else {
                                operatorType = DeviceUtils.getOperatorType(context);
                                simIsChanging = false;
                                initAuthProviders(true);
                            }
                        }
                    }

                }
            }
        };

        BroadcastReceiver dataSubscriptionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //对应的广播消息接收
                String action = intent.getAction();
                if (action.equals("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED")) {
                    // getSimState(int slot) only exists from API 26, so the per-slot debug log is
                    // limited to those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Logger.debug("sim 卡监听结果：" + telephonyManager.getSimState() + ", tm.getSimState(0):" + telephonyManager.getSimState(0) + ", tm.getSimState(1):" + telephonyManager.getSimState(1));
                    }

                    if (!firstSubscriptionChangeSkipped) {
                        //第一次过滤掉
                        firstSubscriptionChangeSkipped = true;
                    } else {
                        // Skipped while a SIM change is in progress, because the SIM receiver
                        // restarts the providers itself once the slots are ready.
                        if (!simIsChanging) {
                            operatorType = 0;
                            // Starts the background connectivity probe, then guesses the operator
                            // from DeviceUtils. The forced provider restart happens 2000 ms later
                            // on mainHandler, so provider successes go straight to the listener.
                            checkNetworkConnectivity();
                            operatorType = DeviceUtils.getOperatorType(context);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //处理对应的sim切换
                                    initAuthProviders(true);
                                }
                            }, 2000);
                        }
                    }
                }
            }
        };


        //注册广播
        IntentFilter simChangeFlt = new IntentFilter();
        simChangeFlt.addAction("android.intent.action.SIM_STATE_CHANGED");
        // Both receivers are registered on the context passed in by the constructor, which is the
        // application context.
        context.registerReceiver(simChangedReceiver, simChangeFlt);

        IntentFilter subscriptionFlt = new IntentFilter();
        subscriptionFlt.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
        context.registerReceiver(dataSubscriptionReceiver, subscriptionFlt);


    }

    /**
     * Queues the request on the worker handler as message 10001, and does nothing if the worker
     * handler does not exist yet. On a device whose lower-cased manufacturer equals the literal
     * checked here, with no Wi-Fi and no confirmed connectivity, sending is polled instead. A
     * CountDownTimer checks networkConnected about every 2000 ms for 6000 ms. If the flag never
     * turns true in that window, onFinish does nothing and the request is not queued.
     */
    private void dispatchRequest(ApiRequest requestWrapper) {
        if (handler != null) {
            //将对应的请求发送至子线程去处理
            //可以等待对应的网络连通后，在去发送消息
            if (!DeviceInfo.getInstance(context).isWifiConnected() && "oppo".equals(Build.MANUFACTURER.toLowerCase()) && !networkConnected) {
                //启动对应的网络校验信息
                new CountDownTimer(6000, 2000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        //重试
                        if (networkConnected) {
                            Message msg1 = handler.obtainMessage(10001,
                                    requestWrapper);
                            handler.sendMessage(msg1);
                            // cancel stops further ticks, so a request is queued at most once per
                            // timer.
                            cancel();
                            this.onFinish();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            } else {

                Message msg1 = handler.obtainMessage(10001,
                        requestWrapper);
                handler.sendMessage(msg1);
            }

        }
    }

    /**
     * 轮询检测网络连通性，直到连通为止
     */
    private void checkNetworkConnectivity() {
        // Polls a URL resolved through RequestFactory on a new thread, using a 500 ms connect
        // timeout and sleeping 500 ms between tries. The first HTTP 200 sets networkConnected.
        // Nothing in this class clears the flag, so it stays true for the life of the instance.
        // Errors are logged and the loop keeps polling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                while (!networkConnected) {
                    try {
                        connection = (HttpURLConnection) new URL(RequestFactory.resolveUrl(context, "https://connectivity.example/")).openConnection();
                        connection.setConnectTimeout(500);
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            networkConnected = true;
                        }
                    } catch (Throwable e) {
                        Logger.error(e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    Logger.debug("networkConnected is " + networkConnected);
                    //每次请求休眠500毫秒
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }
                }

            }
        }).start();
    }


    /**
     * Five seconds after construction, collects device info and then sends a device-info request
     * with an empty JSON body through the usual send gate.
     */
    private void uploadInitialInfo() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //对应的设备信息收集
                DeviceInfo.getInstance(context).collectDeviceInfo();
                ApiRequest request = RequestFactory.createDeviceInfoRequest(new JSONObject(), context);
                //判断是否需要等待
                if (!request.isCompleted()) {
                    if (!request.shouldDefer(context)) {
                        dispatchRequest(request);
                    }
                }
            }
        }, 5000);
    }

    /**
     * Always stores the application context, which is what lets the constructor's cast to
     * Application succeed.
     */
    private static LinkAccount create(Context context, String appKey) {
        return new LinkAccount(context.getApplicationContext(), appKey);
    }

    /**
     * 单例模式实例化处理
     */
    private LinkAccount(Context context, String appKey) {

        // The order of the startup steps matters. mainHandler must exist before the worker can
        // post replies and before uploadInitialInfo schedules on it. The worker thread must exist
        // before reportSdkInit calls dispatchRequest, which silently drops requests while the
        // handler is null. The local receiver must be registered before any startup request
        // broadcasts a code.
        this.context = context;
        this.appKey = appKey;
        this.checkNetworkConnectivity();
        requestCacheStore = RequestCacheStore.getInstance(this.context);
        cacheSemaphore = new Semaphore(1);
        httpRequester = new HttpRequester(this.context);
        this.initUiHandler();
        //创建后台线程
        if (handlerThread == null) {
            //初始化HandlerThread
            handlerThread = new HandlerThread("LKME_THREAD");
            handlerThread.start();
            //初始化对应的Looper
            initWorkerHandler(handlerThread.getLooper());
        }
        this.registerLocalReceiver(this.context);
        //注册sim卡状态监听
        registerSimStateReceivers(this.context);

        //上报对应的应用初始化信息
        reportSdkInit();

        //注册对应的API等级回调兼容性处理逻辑
        if (!isLifecycleCallbacksRegistered) {
            // The cast holds because create always stores getApplicationContext(), which returns
            // the Application.
            registerLifecycleCallbacks((Application) this.context);
        }

        //延迟上报设备信息
        uploadInitialInfo();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static LinkAccount getInstance() {
        // Reports ERROR_SDK_NOT_INIT and returns null until getInstance(Context, String) has
        // succeeded.
        if (appInstance == null) {
            Logger.reportFailure(ErrorCodes.ERROR_SDK_NOT_INIT, "", null);
        }
        return appInstance;
    }

    /**
     * 获取单例，appKey为空时返回null
     */
    public static LinkAccount getInstance(Context context, String appKey) {

        // A null or empty key reports an init error and returns null without creating or touching
        // the singleton.
        if (TextUtils.isEmpty(appKey)) {
            Logger.reportError(ErrorCodes.ERROR_INIT_FAILED, 3, "LinkAccount Key 不可为空", null);
            return null;
        }

        // Double-checked locking on the volatile field creates the instance exactly once. A later
        // call with a different appKey still returns the first instance with its original key;
        // only the context is reassigned on every call.
        if (appInstance == null) {
            synchronized (LinkAccount.class) {
                if (appInstance == null) {
                    appInstance = create(context, appKey);
                }
            }
        }
        //并没有过多的开销，重新赋值内容
        appInstance.context = context.getApplicationContext();

        return appInstance;
    }


    /**
     * Sends a type 0 log, then reports the session duration through AuthSessionManager unless
     * prefs disable the timer. A duration of 0 reports immediately. A positive duration reports
     * once after that many minutes, so 3 gives a TimerTask delay of 180000 ms. A negative duration
     * schedules nothing, and no second timer is created while one is pending.
     */
    private void startDurationTimer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(SdkConstants.RequestParam.APP_KEY.getValue(), appKey);
            jsonObject.put(SdkConstants.RequestParam.LOG_TYPE.getValue(), 0);
            ApiRequest apiRequest = RequestFactory.createLogRequest(context, jsonObject);
            if (!apiRequest.isCompleted() && !apiRequest.shouldDefer(context)) {
                dispatchRequest(apiRequest);
            }
        } catch (JSONException e) {
            Logger.debug(e.getMessage());
        }

        LinkAccountPrefs prefs = LinkAccountPrefs.getInstance(context);
        boolean timerDisabled = prefs.isTimerDisabled();
        if (timerDisabled) {
            return;
        }
        int duration = prefs.getDuration();

        if (duration == 0) {
            AuthSessionManager.getInstance().reportDuration();
        } else if (duration > 0 && durationTimer == null) {
            Logger.debug("durationTimer is created");
            durationTimer = new Timer();
            durationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AuthSessionManager.getInstance().reportDuration();
                    // Clearing the field after the report lets a later call to this method
                    // schedule a new timer.
                    durationTimer = null;
                }
            }, TimeUnit.MINUTES.toMillis(duration));
        }
    }

    /**
     * Sends the SDK init request for appKey during construction. A JSON error is reported as
     * ERROR_INIT_FAILED with type 3.
     */
    private void reportSdkInit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(SdkConstants.RequestParam.APP_KEY.getValue(), appKey);
            ApiRequest request = RequestFactory.createSdkInitRequest(jsonObject, context);
            if (!request.isCompleted()) {
                //判断是否需要等待
                if (!request.shouldDefer(context)) {
                    dispatchRequest(request);
                }
            }
        } catch (JSONException e) {
            Logger.reportError(ErrorCodes.ERROR_INIT_FAILED, 3, "", e);
        }
    }

    /**
     * Returns true when preLogin must stop and wait, which happens when the app config is missing
     * or the operator is unknown. In that case it starts the providers and raises
     * isPreLoginWaiting, so the first provider success is forwarded to the listener. If
     * operatorType is still 0 after 5000 ms, for example because no app key was stored and the
     * providers never started, it reports ERROR_PRE_GET_FAILED with type 0. When both are known,
     * it clears the flag and returns false.
     */
    private boolean ensureOperatorReady() {
        if (TextUtils.isEmpty(LinkAccountPrefs.getInstance(context).getAppKey()) || operatorType == 0) {
            isPreLoginWaiting = true;
            //配置未获取或运营商未知时，重新初始化并等待结果
            initAuthProviders(false);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (operatorType == 0) {
                        isPreLoginWaiting = false;
                        Logger.info("无法确定当前运营商");
                        TokenDispatcher.notifyFailure(ErrorCodes.ERROR_PRE_GET_FAILED, 0, tokenResultListener, "无法确定当前运营商，请延迟预取号");
                    }
                }
            }, 5000);
            return true;
        }
        isPreLoginWaiting = false;
        return false;
    }

    /**
     * initAuthProviders(false) returns early unless the operator is 0, so a known operator goes
     * straight to its provider with the normalized timeOut. Case 0 covers an operator cleared
     * between preLogin's check and this call, for example by a SIM broadcast during the delayed
     * dispatch. It then waits 5000 ms the same way ensureOperatorReady does.
     */
    private void dispatchPreLogin() {
        //预取号的过程
        initAuthProviders(false);
        switch (operatorType) {
            case 1: {
                if (getCmccAuth() != null) {
                    getCmccAuth().preGetMobile(tokenResultListener, timeOut);
                }
                break;
            }
            case 2: {
                if (getUnicomAuth() != null) {
                    //联通走自己的获取手机号的通道
                    getUnicomAuth().preGetMobile(tokenResultListener, timeOut);
                }
                break;
            }
            case 3: {
                if (getTelecomAuth() != null) {
                    getTelecomAuth().preGetMobile(tokenResultListener, timeOut);
                }
                break;
            }
            case 0: {
                isPreLoginWaiting = true;
                //运营商未知时等待初始化结果
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (operatorType == 0) {
                            isPreLoginWaiting = false;
                            Logger.info("无法确定当前运营商");
                            TokenDispatcher.notifyFailure(ErrorCodes.ERROR_PRE_GET_FAILED, 0, tokenResultListener, "无法确定当前运营商");
                        }
                    }
                }, 5000);
                break;
            }
        }
    }

    /**
     * These getters fetch a manager lazily when a login or mobile-code call runs before
     * initAuthProviders has assigned the field.
     */
    private UniAccountManager getUnicomAuth() {
        if (uniAccountManager == null) {
            uniAccountManager = UniAccountManager.getInstance(context);
        }
        return uniAccountManager;
    }

    private TelecomAuthManager getTelecomAuth() {
        if (telecomAuthManager == null) {
            telecomAuthManager = TelecomAuthManager.getInstance(context);
        }
        return telecomAuthManager;
    }

    private CmccAuthManager getCmccAuth() {
        if (cmccAuthManager == null) {
            cmccAuthManager = CmccAuthManager.getInstance(context);
        }
        return cmccAuthManager;
    }

    /**
     * Takes the single cache permit, polls one stored request, and releases the permit before
     * dispatching, so the send happens outside the lock. If the count was positive but poll
     * returns null, finish(null) marks the queue as done. Each call sends at most one request.
     * Exceptions are only logged.
     */
    private void flushCachedRequests() {

        try {
            cacheSemaphore.acquire();
            int cachedRequestCount = requestCacheStore.size();
            if (cachedRequestCount > 0) {
                ApiRequest requestWrapper = requestCacheStore.poll();
                cacheSemaphore.release();
                if (requestWrapper != null) {
                    dispatchRequest(requestWrapper);
                } else {
                    //所有队列请求执行完毕
                    requestCacheStore.finish(null);
                }
            } else {
                cacheSemaphore.release();
            }
        } catch (Exception ignore) {
            Logger.debug(ignore.getMessage());
        }
    }


    /**
     * Returns the key fixed when the singleton was created. Later getInstance calls do not change
     * it.
     */
    protected String getAppKey() {
        return appKey;
    }

    /**
     * Main-thread half of the request pipeline, where message 10002 brings back the
     * PendingRequest. An HTTP 200 passes the response and the singleton to the request's
     * onResponse. Any other status is logged. For domain-IP or config-info paths, it is also
     * reported to the listener as ERROR_UNKNOWN with type 3, where status 404 with message "Not
     * Found" gives the text "404Not Found".
     */
    void initUiHandler() {
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10002: {
                        //请求结束
                        try {
                            PendingRequest pendingRequest = (PendingRequest) msg.obj;
                            ApiRequest request = pendingRequest.getRequest();
                            ApiResponse httpResponse = pendingRequest.getResponse();
                            // A null response ends the request without any callback or log.
                            if (httpResponse == null) {
                                //并未有更多的处理，请求结束
                            } else {
                                //验证请求
                                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                    //更新对应的key的信息
                                    request.onResponse(httpResponse, LinkAccount.appInstance);
                                } else {
                                    Logger.info(httpResponse.getStatusCode() + httpResponse.getMessage());
                                    //配置类请求失败时通知调用方
                                    if (request.getPath().contains(SdkConstants.ApiPath.DOMAIN_IP.getValue()) || request.getPath().contains(SdkConstants.ApiPath.CONFIG_INFO.getValue())) {
                                        TokenDispatcher.notifyFailure(ErrorCodes.ERROR_UNKNOWN, 3, tokenResultListener, httpResponse.getStatusCode() + httpResponse.getMessage());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Lazily builds the default configuration with the Builder whenever none has been set.
     */
    protected AuthUIConfig getAuthUIConfig() {
        if (authUIConfig == null) {
            authUIConfig = new AuthUIConfig.Builder()
                    .create();
        }
        return authUIConfig;
    }

    /**
     * Sends CODE_CLOSE_LOADING on LOGIN_ACTION. It goes through getInstance(), so the SDK must
     * already be initialized.
     */
    public void closeLoadingView() {
        //关闭对应的加载对话框
        Intent intent = new Intent();
        intent.setAction("cc.linkedme.linkaccount.LOGIN_ACTION");
        intent.putExtra("code", ActionCodes.CODE_CLOSE_LOADING);
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * 获取登录token
     *
     * @param timeout 设置登录token请求的超时时间
     */
    public void getLoginToken(int timeout) {
        // Type 1 means a missing listener fails the call here instead of installing the silent
        // listener.
        if (!checkEnvironment(1)) {
            return;
        }
        // The normalized value is stored in the shared field, so replayed calls and provider calls
        // use it. For example, 3000 stores 5000.
        timeOut = normalizeTimeOut(timeout);

        // While a pre-fetch is running or waiting for an operator, the call is only flagged.
        // CODE_PRE_GET_RESULT replays it if the pre-fetch succeeds.
        if (isPreLoginTaskExecuting || isPreLoginWaiting) {
            isLoginWaiting = true;
            return;
        }

        //假如没有预处理取号，首先进行预取号
        if (accessCodeEntry == null) {
            //移动网络预取号
            isLoginWaiting = true;
            // The raw timeout is passed on, and preLogin normalizes it the same way, so 1500 still
            // becomes 2000 there.
            preLogin(timeout);
        } else {
            if (operatorType == 0) {
                Logger.info("无法确定当前运营商");
                TokenDispatcher.notifyFailure(ErrorCodes.ERROR_ONE_KEY_TOKEN_FAILED, 1, tokenResultListener, "无法确定当前运营商");
            } else {
                LinkAccountPrefs prefs = LinkAccountPrefs.getInstance(context);
                // When prefs hold the cache flag and the default page is disabled, login starts
                // through CODE_START_LOGIN on MAIN_ACTION. Otherwise LoginAuthActivity opens with
                // the mobile and operator from the pre-fetch result.
                if (prefs.isCacheWhite() && !prefs.isUseDefaultAuthActivity()) {
                    //直接发送，尝试登录
                    Intent intent = new Intent();
                    intent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
                    intent.putExtra("code", ActionCodes.CODE_START_LOGIN);
                    LocalBroadcastManager.getInstance(LinkAccount.getInstance()
                            .getApplicationContext()).sendBroadcast(intent);
                } else {
                    //启动指定界面
                    Intent intent = new Intent(context, LoginAuthActivity.class);
                    // NEW_TASK is required because context is the application context, not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("mobile", accessCodeEntry.getMobile());
                    intent.putExtra("operatorType", accessCodeEntry.getOperatorType());
                    context.startActivity(intent);
                }
            }
        }
    }


    public void getMobileCode(int timeout) {
        // Unlike getLoginToken, a missing pre-fetch result fails at once with
        // ERROR_PRE_GET_REQUIRED instead of starting one. Only isPreLoginTaskExecuting queues the
        // call; isPreLoginWaiting does not.
        if (!checkEnvironment(2)) {
            return;
        }
        timeOut = normalizeTimeOut(timeout);

        if (isPreLoginTaskExecuting) {
            isMobileCodeWaiting = true;
            return;
        }

        if (accessCodeEntry == null) {
            //发送一个错误异常
            TokenDispatcher.notifyFailure(ErrorCodes.ERROR_PRE_GET_REQUIRED, 2, tokenResultListener, "");
        } else {
            //根据运营商获取手机号码
            if (operatorType == 3) {
                // Each operator uses its own provider call. CmccAuthManager.authenticate takes no
                // timeout, while the other two receive the normalized timeOut.
                if (getTelecomAuth() != null) {
                    getTelecomAuth().mobileAuth(tokenResultListener, timeOut);
                }
            } else if (operatorType == 1) {
                if (getCmccAuth() != null) {
                    getCmccAuth().authenticate(tokenResultListener);
                }
            } else if (operatorType == 2) {
                if (getUnicomAuth() != null) {
                    getUnicomAuth().mobileAuth(tokenResultListener, timeOut);
                }
            } else {
                //无效的运营商
                Logger.info("无法确定当前运营商");
                TokenDispatcher.notifyFailure(ErrorCodes.ERROR_VERIFY_TOKEN_FAILED, 2, tokenResultListener, "无法确定当前运营商");
            }

        }
    }

    /**
     * Returns the same constant that the error-detail event log sends as sdk_version.
     */
    public String getVersion() {
        return SDK_VERSION;
    }


    /**
     * Sends CODE_UPDATE_AUTH_PAGE on LOGIN_ACTION with the mobile and operator from
     * accessCodeEntry, so a pre-fetch result must already be stored.
     */
    public void invalidAuthActivity() {
        Intent intent = new Intent();
        intent.setAction("cc.linkedme.linkaccount.LOGIN_ACTION");
        intent.putExtra("mobile", accessCodeEntry.getMobile());
        intent.putExtra("operatorType", accessCodeEntry.getOperatorType());
        intent.putExtra("code", ActionCodes.CODE_UPDATE_AUTH_PAGE);
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 预取号
     *
     * @param timeout 请求超时时间
     */
    public void preLogin(int timeout) {
        // Runs the environment check in silent mode first, then the operator readiness check,
        // which may hand off to the provider callbacks. Only after that is the timeout normalized,
        // so a deferred call leaves timeOut unchanged. isPreLoginTaskExecuting is raised just
        // before dispatch, and only CODE_PRE_GET_RESULT lowers it again.
        if (!checkEnvironment(0)) {
            return;
        }

        //加载完成后校验临时变量
        if (ensureOperatorReady()) {
            return;
        }
        timeOut = normalizeTimeOut(timeout);

        //oppo 机型需先确认移动网络可用
        if (ensureMobileNetwork()) {
            Logger.info("已连接移动网络，开始预取号");
            isPreLoginTaskExecuting = true;
            dispatchPreLogin();
        } else {
            //延迟5000毫秒后执行预登录
            Logger.debug("oppo 手机未连接移动网络，延迟预登录");
            // When cellular use is not confirmed, dispatch waits 5000 ms. The 1000 ms ticks do
            // nothing, so this is a plain delay while the probe started in ensureMobileNetwork may
            // run.
            new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    isPreLoginTaskExecuting = true;
                    dispatchPreLogin();
                }
            }.start();
        }
    }

    /**
     * Returns true on every device except the manufacturer checked here, and also whenever an
     * exception is caught. On that manufacturer, it returns true with Wi-Fi off, and the stored
     * allow-cellular flag with Wi-Fi on. When Wi-Fi is on, mobile data is enabled, the flag is
     * unset and CHANGE_WIFI_STATE is granted, it disconnects Wi-Fi and probes the connectivity URL
     * on a new thread. An HTTP 200 stores the flag through mainHandler, and the finally block
     * reassociates Wi-Fi in every case.
     */
    private boolean ensureMobileNetwork() {
        try {
            if ("oppo".equals(Build.MANUFACTURER.toLowerCase())) {
                LinkAccountPrefs prefs = LinkAccountPrefs.getInstance(context);
                boolean wifiConnected = DeviceInfo.getInstance(context).isWifiConnected();
                boolean canSwitchTo3G = wifiConnected && DeviceUtils.isMobileDataEnabled(context) && !prefs.isAllowCellular()
                        && (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE));
                if (canSwitchTo3G) {
                    final WifiManager wifiManager = (WifiManager) getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    wifiManager.disconnect();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection conn = null;
                            try {
                                conn = (HttpURLConnection) new URL(RequestFactory.resolveUrl(context, "https://connectivity.example/"))
                                        .openConnection();
                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //移动网络可用
                                            LinkAccountPrefs.getInstance(context).setAllowCellular(true);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            } finally {
                                if (conn != null) {
                                    conn.disconnect();
                                }
                                wifiManager.reassociate();
                            }
                        }
                    }).start();
                }
                // wifiConnected was read before the disconnect, and the flag is read before the
                // probe finishes, so the first call on Wi-Fi returns false and takes the delayed
                // path in preLogin.
                if (!wifiConnected) {
                    return true;
                } else {
                    //查询对应的记录
                    return prefs.isAllowCellular();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return true;
    }


    /**
     * Sends CODE_QUIT_AUTH_PAGE on LOGIN_ACTION through the initialized singleton's context.
     */
    public void quitAuthActivity() {
        Intent intent = new Intent();
        intent.setAction("cc.linkedme.linkaccount.LOGIN_ACTION");
        intent.putExtra("code", ActionCodes.CODE_QUIT_AUTH_PAGE);
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 配置授权页
     *
     * @param authUIConfig 页面各控件属性的配置信息
     */
    public void setAuthUIConfig(AuthUIConfig authUIConfig) {
        // Read lazily by getAuthUIConfig. Passing null makes the next read build the default
        // configuration again.
        this.authUIConfig = authUIConfig;
    }

    /**
     * 设置是否输出调试日志
     *
     * @param debuggable true 输出，false 不输出
     */
    public void setDebug(boolean debuggable) {
        // Switches both this SDK's Logger and AuthnHelper's debug mode. The Logger flag is also
        // passed to every later GET request.
        Logger.setDebug(debuggable);
        AuthnHelper.setDebugMode(debuggable);
    }


    /**
     * 设置登录结果的回调监听
     *
     * @param listener 登录结果回调
     */
    public void setTokenResultListener(TokenResultListener listener) {
        // Replaces the listener that every later callback reads, including the silent one
        // checkEnvironment(0) may have installed. Provider calls already started keep the listener
        // they were given.
        this.tokenResultListener = listener;
    }

    /**
     * 是否使用默认授权页
     *
     * @param run true:使用，false:不使用
     */
    public void useDefaultAuthActivity(boolean run) {
        // Stored in prefs, and getLoginToken reads it on each call to choose between the direct
        // CODE_START_LOGIN broadcast and LoginAuthActivity.
        LinkAccountPrefs.getInstance(context).setUseDefaultAuthActivity(run);
    }
}
