package cc.selvozo.linkaccount.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息收集，供设备信息与事件日志上报使用
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final Context context;
    /**
     * One shared object: each update overwrites keys in place, and getInfo hands out this same
     * instance.
     */
    private final JSONObject info = new JSONObject();

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep an Activity alive.
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    public void collectDeviceInfo() {
        // Static fields go first, then network and operator; a second call refreshes values
        // without clearing other keys.
        updateStaticInfo(context);
        updateDynamicInfo(context);
    }

    // 不变的信息：品牌、型号、系统版本、应用包名与版本
    public void updateStaticInfo(Context context) {
        try {
            info.put("brand", getBrand());
            info.put("model", getModel());
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("package_name", context.getPackageName());
            info.put("app_version", getAppVersion());
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    // 会变化的信息：网络类型、运营商
    public void updateDynamicInfo(Context context) {
        try {
            // Wi-Fi wins. Otherwise the value is mobile if any network is available, else none.
            info.put("network", isWifiConnected() ? "wifi" : (DeviceUtils.isNetworkAvailable(context) ? "mobile" : "none"));
            info.put("operator", DeviceUtils.getOperatorType(context));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public JSONObject getInfo() {
        return info;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getAppVersion() {
        // Any failure of the package lookup yields an empty string instead of an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; that case counts as not connected.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
