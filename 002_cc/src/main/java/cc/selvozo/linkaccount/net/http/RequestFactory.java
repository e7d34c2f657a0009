package cc.selvozo.linkaccount.net.http;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.common.ActionCodes;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.logging.DeviceInfo;
import cc.selvozo.linkaccount.logging.Logger;
import cc.selvozo.linkaccount.logging.SdkConstants.ApiPath;
import cc.selvozo.linkaccount.logging.SdkConstants.RequestParam;
import cc.selvozo.linkaccount.v4.content.LocalBroadcastManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建各类服务端请求
 */
public class RequestFactory {

    /**
     * 宿主应用 manifest 中的 meta-data，例如 "http://127.0.0.1:18080"；设置后所有服务端地址改用该地址
     */
    public static final String HOST_META_DATA = "linkaccount_host";

    // 有 meta-data 时以其替换 url 的协议与主机部分，只保留路径
    public static String resolveUrl(Context context, String url) {
        String host = null;
        // Any failure reading the meta-data leaves host null, so the url is kept.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            host = info.metaData == null ? null : info.metaData.getString(HOST_META_DATA);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    // SDK 初始化即获取应用配置（运营商 appId/key 等）
    public static ApiRequest createSdkInitRequest(JSONObject params, Context context) {
        // Identical to createAppConfigRequest; isAppInfoRequest recognises both.
        return createAppConfigRequest(params, context);
    }

    public static ApiRequest createAppConfigRequest(JSONObject params, Context context) {
        return new ApiRequest(context, ApiPath.CONFIG_INFO.getValue(), true, params) {
            @Override
            public void onResponse(ApiResponse response, LinkAccount linkAccount) {
                JSONObject data = response.getObject();
                LinkAccountPrefs prefs = LinkAccountPrefs.getInstance(linkAccount.getApplicationContext());
                // The app key comes from the request's own params, not from the response.
                prefs.setAppKey(getParams().optString(RequestParam.APP_KEY.getValue()));
                // Missing fields take the optX defaults: empty string, false or 0. gal_interval
                // defaults to 1 instead.
                prefs.setCmAppId(data.optString("cm_app_id"));
                prefs.setCmAppKey(data.optString("cm_app_key"));
                prefs.setCuClientId(data.optString("cu_client_id"));
                prefs.setCuClientSecret(data.optString("cu_client_secret"));
                prefs.setCtAppId(data.optString("ct_app_id"));
                prefs.setCtAppSecret(data.optString("ct_app_secret"));
                prefs.setWork(data.optBoolean("work"));
                prefs.setCacheWhite(data.optBoolean("cache_white"));
                prefs.setDuration(data.optInt("duration"));
                prefs.setGalInterval(data.optInt("gal_interval", 1));
                prefs.setTimerDisabled(data.optBoolean("timer_disabled"));
                Logger.info("应用配置信息已获取");
                //初始化各运营商
                Intent intent = new Intent();
                // Sent only after all prefs are written, so receivers read the new configuration.
                intent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
                intent.putExtra("code", ActionCodes.CODE_APP_CONFIG_READY);
                // Delivered later on the main thread; nothing happens if no receiver has this
                // action.
                LocalBroadcastManager.getInstance(linkAccount.getApplicationContext()).sendBroadcast(intent);
            }
        };
    }

    // 账号服务地址列表，逗号分隔
    public static ApiRequest createAppIdRequest(Context context, JSONObject params) {
        return new ApiRequest(context, ApiPath.DOMAIN_IP.getValue(), false, params) {
            @Override
            public void onResponse(ApiResponse response, LinkAccount linkAccount) {
                // Stored as the raw comma-separated string; it is empty if the field is absent.
                LinkAccountPrefs.getInstance(linkAccount.getApplicationContext()).setAccountHost(response.getObject().optString("hosts"));
            }
        };
    }

    public static ApiRequest createLogRequest(Context context, JSONObject params) {
        // Log and event requests are built the same way. Both go to LOG_REPORT, so
        // RequestValidator marks them for encoding.
        return new ApiRequest(context, ApiPath.LOG_REPORT.getValue(), true, params);
    }

    public static ApiRequest createEventLogRequest(Context context, JSONObject params) {
        return new ApiRequest(context, ApiPath.LOG_REPORT.getValue(), true, params);
    }

    public static ApiRequest createAccessTokenRequest(Context context, JSONObject params) {
        return new ApiRequest(context, ApiPath.TOKEN.getValue(), true, params);
    }

    // 设备信息随参数一并上报；组装失败时请求不发送
    public static ApiRequest createDeviceInfoRequest(JSONObject params, Context context) {
        // Uses whatever DeviceInfo has collected so far; nothing is collected here.
        JSONObject info = DeviceInfo.getInstance(context).getInfo();
        try {
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Device fields overwrite params entries with the same key.
                params.put(key, info.get(key));
            }
        } catch (JSONException e) {
            Logger.error(e);
            // A null params is what isCompleted reports as true.
            params = null;
        }
        return new ApiRequest(context, ApiPath.LOG_REPORT.getValue(), true, params);
    }
}
