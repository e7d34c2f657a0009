/*
 * Static helpers that query the Android device: network connectivity and mobile-data state, SIM
 * readiness and SIM count, the default data subscription, the carrier type from the SIM operator
 * code, and the app label. They also convert between dp, sp and px, hand out rolling request codes
 * and make random hex ids. Several telephony lookups catch exceptions and fall back to a default
 * (0, false, true or an empty string), so callers get a value rather than an error.
 * isMobileDataEnabled relies on getDefaultDataSubId, and isMultiSim builds on the
 * subscription-to-slot map.
 */
package cc.selvozo.linkaccount.logging;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.v4.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class DeviceUtils {
    /**
     * Shared by all threads; holds the next code to hand out, starting at 1.
     */
    private final static AtomicInteger requestCounter = new AtomicInteger(1);

    /**
     * Returns 1 through 16777215 (0xFFFFFF) in turn and then wraps to 1. The compare-and-set
     * retries when another thread moved the counter between get and set, so concurrent callers
     * each take a separate step. For example, when the counter holds 16777215 that value is
     * returned and the counter resets to 1.
     */
    public static int nextRequestCode() {
        while (true) {
            int reqId = requestCounter.get();
            int nextInt = reqId + 1;
            if (nextInt > 16777215) {
                nextInt = 1;
            }
            if (requestCounter.compareAndSet(reqId, nextInt)) {
                return reqId;
            }
        }
    }

    /**
     * applyDimension scales by screen density and the cast truncates, e.g. 10 dp at density 2.75
     * gives 27.5, returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Maps subscription id to SIM slot index, skipping null entries; a repeated id keeps the last
     * slot seen. A null or empty list gives null rather than an empty map, so callers must check
     * for null.
     */
    private static SparseIntArray buildSubIdSlotMap(List<SubscriptionInfo> subList) {
        SparseIntArray map = new SparseIntArray();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo == null)
                    continue;

                int subId = subInfo.getSubscriptionId();
                int slot = subInfo.getSimSlotIndex();
                map.put(subId, slot);
            }
        }
        return map.size() > 0 ? map : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // There is no active network info when no default network exists, which falls through
            // to false, as does a null context.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // The network must be both available and connected to count.
                return info.isAvailable() && info.isConnected();
            }
        }
        return false;
    }

    /**
     * Queries the system to see if there is an Activity that can resolve the
     * provided intent.
     *
     * @param context to use when validating that the intent can be resolved
     * @param intent  to test when seeing if it can be resolved
     * @return true if it can be resolved, or false
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT, the ones
        // an implicit startActivity would reach.
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        ResolveInfo info = pm.resolveActivity(intent, flags);
        return info != null;
    }

    public static boolean hasService(Context context, String className) {
        try {
            String packageName = context.getPackageName();
            // Lists only services declared by this app's own package; the match is an exact
            // comparison with the fully qualified class name, and a lookup failure returns false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    Logger.debug("service_name=" + service.name);
                    if (service.name.equals(className)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取默认流量卡id
     *
     * @param context
     * @return 默认卡id，失败时为0
     */
    public static int getDefaultDataSubId(Context context) {
        try {
            // Below API 22 nothing is tried and 0 is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                // Above API 23 the public static method is used; on API 22 and 23 the hidden
                // instance method is called by reflection, and any failure there is logged and
                // gives 0.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    return SubscriptionManager.getDefaultDataSubscriptionId();
                } else {
                    // 该方法为隐藏方法
                    return (int) subscriptionManager.getClass().getDeclaredMethod("getDefaultDataSubId").invoke(subscriptionManager);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return 0;
    }

    public static int pxToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Divides by density and truncates, e.g. 100 px at density 3.0 gives 33.
        return (int) (px / metrics.density);
    }

    public static boolean canPingBaidu() {
        String url = "www.baidu.com";
        String result;
        // The start time is used only for the duration written to the log.
        long ms = System.currentTimeMillis();
        try {
            // Runs one ping to the host in url and waits for the process to finish; only exit
            // status 0 counts as reachable.
            Process p = Runtime.getRuntime().exec("ping -c " + 1 + " -W " + 100 + " " + url);
            int exitValue = p.waitFor();
            Logger.debug("ping status: " + exitValue + ", time: " + (System.currentTimeMillis() - ms));
            if (exitValue == 0) {
                result = "success";
                Log.d("----result---", "result = " + result);
                return true;
            } else {
                result = "failed";
                Log.d("----result---", "result = " + result);
                return false;
            }
        } catch (IOException e) {
            result = "IOException";
            Log.d("----result---", "result = " + result);
            return false;
        } catch (InterruptedException e) {
            result = "InterruptedException";
            Log.d("----result---", "result = " + result);
            return false;
        } catch (Throwable e) {
            Log.d("----result---", "result = null");
            throw e;
        }
    }

    public static int spToPx(Context context, float sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    /**
     * 获取App名称
     */
    public static String getAppName() {
        String appName = "";
        try {
            // Reads the package info through the application context that LinkAccount holds; any
            // exception leaves the empty string.
            ApplicationInfo applicationInfo = LinkAccount.getInstance().getApplicationContext().getPackageManager().getPackageInfo(LinkAccount.getInstance().getApplicationContext().getPackageName(), 0).applicationInfo;
            if (applicationInfo != null) {
                // 获取app名称
                PackageManager packageManager = LinkAccount.getInstance().getApplicationContext().getPackageManager();
                // getApplicationLabel returns a CharSequence; if it is not a String the cast
                // throws and the empty string is returned.
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
            }
        } catch (Exception ignored) {
        }
        return appName;
    }

    /**
     * 检测蜂窝数据是否开启
     */
    public static boolean isMobileDataEnabled(Context context) {
        // Starts as true, so below API 22, or when reflection fails, mobile data is reported as
        // on.
        boolean isMobileDataEnabled = true;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                int subId = DeviceUtils.getDefaultDataSubId(context);
                // Calls the hidden getDataEnabled(int) by reflection for the default data
                // subscription; that id is 0 when it could not be found.
                isMobileDataEnabled = (Boolean) manager.getClass().getDeclaredMethod("getDataEnabled", int.class).invoke(manager, subId);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug("getDataEnabled result:" + isMobileDataEnabled);
        return isMobileDataEnabled;
    }

    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        try {
            // Hashes the random UUID with the current time and a random double into a name-based
            // (MD5) UUID; if that throws, the first random UUID is kept.
            uuid = UUID.nameUUIDFromBytes((uuid + System.currentTimeMillis() + Math.random()).getBytes("utf8")).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(uuid)) {
            // Dropping the dashes leaves 32 hex characters.
            uuid = uuid.replace("-", "");
        }
        return uuid;
    }

    /**
     * 判断是否有READ PHONE STATE权限
     *
     * @param context
     * @return 是否已授权
     */
    public static boolean hasPhoneStatePermission(Context context) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 判定对应的隐私权限是否通过（READ_PHONE_STATE）
     */
    public static boolean hasPhonePermission(Context context) {
        return hasPhoneStatePermission(context);
    }

    /**
     * 移动网络开关是否开启
     */
    public static boolean checkMobileDataStatus(Context context) {
        // API 26 and above use the public isDataEnabled; older versions go through the reflection
        // path in isMobileDataEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.isDataEnabled();
        }
        return isMobileDataEnabled(context);
    }

    /**
     * 是否已连接网络
     */
    public static boolean checkDataStatus(Context context) {
        return isNetworkAvailable(context);
    }

    // 0 表示未知，1、移动，2、联通，3、电信
    public static int getOperatorType(Context context) {
        // Stays 0 when the code is empty, is not listed below, or any lookup throws.
        int operatorType = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the MCC+MNC string; when it is empty, the first five characters
            // of the subscriber id, which begins with the same codes, are used instead.
            String imsi = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(imsi)) {
                imsi = telephonyManager.getSubscriberId();
                if (!TextUtils.isEmpty(imsi)) {
                    // An id shorter than five characters makes substring throw, which the catch
                    // turns into 0.
                    imsi = imsi.substring(0, 5);
                }
            }
            if (!TextUtils.isEmpty(imsi)) {
                // Each listed code maps to one of the three numbered types, e.g. "46001" returns
                // 2; unlisted codes break out and give 0.
                switch (imsi) {
                    case "46000":
                    case "46002":
                    case "46004":
                    case "46007":
                        return 1;
                    case "46001":
                    case "46006":
                    case "46009":
                        return 2;
                    case "46003":
                    case "46005":
                    case "46011":
                        return 3;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        }
        return operatorType;
    }

    /**
     * 判断Sim卡是否可用
     *
     * @param context
     * @return Sim卡是否就绪
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isReady = false;
        // Only SIM_STATE_READY counts; absent, locked or unknown states give false.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                isReady = true;
                break;
            default:
                break;
        }
        Logger.info("Sim Card is ready ? " + isReady);
        return isReady;
    }

    /**
     * @return {@code true} if this is a multiple-SIM device with 2 or more SIMs.
     */
    public static boolean isMultiSim(Context context) {
        // A null map, meaning no active subscriptions, counts as size 0, so true needs two or more
        // active subscriptions.
        SparseIntArray map = getSubIdSlotMap(context);
        int size = map != null ? map.size() : 0;
        Logger.debug("isMultiSim: " + (size > 1));
        return size > 1;
    }

    private static SparseIntArray getSubIdSlotMap(Context context) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        // A null list from getActiveSubscriptionInfoList is handled by buildSubIdSlotMap, which
        // then returns null.
        return buildSubIdSlotMap(subscriptionManager.getActiveSubscriptionInfoList());
    }

    public boolean isValidImei(String imei){
        // Pattern.matches requires the whole string to match one alternative; all-zero values that
        // pass the pattern are then rejected.
        boolean matched = Pattern.matches("\\d{15}|\\d{17} |[0-9a-f]{14}", imei);
        return matched && !imei.equals("000000000000000") && !imei.equals("000000000000000000");
    }
}
