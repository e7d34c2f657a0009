package cc.selvozo.linkaccount.session;

import android.content.Context;
import android.os.SystemClock;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.logging.BinaryTextCodec;
import cc.selvozo.linkaccount.logging.Logger;
import cc.selvozo.linkaccount.logging.SdkConstants.RequestParam;
import cc.selvozo.linkaccount.net.http.ApiRequest;
import cc.selvozo.linkaccount.net.http.HttpRequester;
import cc.selvozo.linkaccount.net.http.RequestFactory;

import org.json.JSONObject;

/**
 * 使用时长统计：上报自上次上报（或创建）以来的时长
 */
public class AuthSessionManager {

    private static AuthSessionManager instance;

    /**
     * elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
     */
    private long sessionStart = SystemClock.elapsedRealtime();

    public static synchronized AuthSessionManager getInstance() {
        if (instance == null) {
            instance = new AuthSessionManager();
        }
        return instance;
    }

    // 可能在定时器线程或主线程调用，请求在新线程发送
    public void reportDuration() {
        final Context context = LinkAccount.getInstance().getApplicationContext();
        if (!LinkAccountPrefs.getInstance(context).isWork()) {
            // When not WORK, nothing is sent and the start is not reset, so the time carries into
            // the next report.
            return;
        }
        long now = SystemClock.elapsedRealtime();
        final JSONObject params = new JSONObject();
        try {
            params.put(RequestParam.APP_KEY.getValue(), LinkAccountPrefs.getInstance(context).getAppKey());
            params.put(RequestParam.LOG_TYPE.getValue(), 3);
            // Milliseconds. Example: start 1000 and now 61000 give 60000.
            params.put("duration", now - sessionStart);
        } catch (Exception e) {
            Logger.error(e);
            return;
        }
        // Reset before the send, so the span is not kept if the send fails.
        sessionStart = now;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiRequest request = RequestFactory.createLogRequest(context, params);
                    // Posts the encoded params directly, past the deferral queue; the url also
                    // serves as the log tag.
                    new HttpRequester(context).post(request.getUrl(), BinaryTextCodec.encode(params), request.getUrl(), 10000);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }).start();
    }
}
