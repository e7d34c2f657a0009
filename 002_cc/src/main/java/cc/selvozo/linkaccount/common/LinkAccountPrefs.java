/*
 * Stores the LinkAccount SDK's settings, credentials, device details, schedule timestamps and
 * queued data in one private SharedPreferences file, behind a lazily created singleton. Every
 * typed getter and setter goes through getInt/getLong/getFloat/getBoolean/getString or the
 * matching store method, which pass the key through KeyEncoder.encode; strings are also encrypted
 * with AesCrypto on write and decrypted on read. The time-based checks (isLcRefreshDue,
 * isChecklistDue, isAppListDue) compare a stored start time plus a stored interval against the
 * clock. The pop methods read a value and then clear it, and the append methods build on them to
 * grow delimited lists.
 */
package cc.selvozo.linkaccount.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cc.selvozo.linkaccount.logging.AesCrypto;
import cc.selvozo.linkaccount.logging.KeyEncoder;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Preferences storage class for storing simple key/value pairs for the LinkAccount API.
 */

public class LinkAccountPrefs {

    /**
     * Gates logDebug; no setter for it appears in this class, so it keeps its initial false unless
     * changed elsewhere.
     */
    private static boolean debugLog = false;
    /**
     * Static, so disable() turns it off for every holder of the class, not just one instance.
     */
    private static boolean enabled = true;
    /**
     * Backing store, opened in private mode by the context constructor; null in objects made with
     * the public no-arg constructor.
     */
    private SharedPreferences prefs;
    /**
     * A single editor kept for the instance's lifetime; every store method puts one value on it
     * and applies immediately.
     */
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * The one shared instance; all reads and writes go through INSTANCE's prefs and editor, so
     * getInstance must have run before any accessor is used.
     */
    private static LinkAccountPrefs INSTANCE;

    /**
     * File name passed to getSharedPreferences; all keys below live in this one file.
     */
    private static final String PREFS_NAME = "link_account";

    /**
     * Returned as a constant by getRouterUrl and never read from or written to preferences.
     */
    private static final String ROUTER_URL = "https://router.vendor.example";
    /**
     * Logical key names; the name actually stored on disk is whatever KeyEncoder.encode returns
     * for them.
     */
    public static final String APP_KEY_NAME = "APP_KEY";
    public static final String CM_APP_ID_KEY = "CM_APP_ID";
    public static final String CM_APP_KEY_NAME = "CM_APP_KEY";
    public static final String CT_APP_ID_KEY = "CT_APP_ID";
    public static final String CT_APP_SECRET_KEY = "CT_APP_SECRET";
    public static final String CU_CLIENT_ID_KEY = "CU_CLIENT_ID";
    public static final String CU_CLIENT_SECRET_KEY = "CU_CLIENT_SECRET";

    private static final String LC_FINE_KEY = "lkme_lc_fine";

    private static final String LC_DISABLED_KEY = "lc_disabled";
    private static final String HTTP_SCHEME_KEY = "http_server_uri_scheme";
    private static final String SDK_INIT_KEY = "sdk_is_init";

    private static final String WORK_KEY = "WORK";
    private static final String FORCE_UPDATE_KEY = "FORCE_UPDATE_APP_INFO";
    private static final String USE_DEFAULT_AUTH_KEY = "USE_DEFAULT_AUTH_ACTIVITY";
    private static final String ALLOW_CELLULAR_KEY = "ALLOW_CELLULAR";
    private static final String CARRIER_KEY = "carrier";
    private static final String P_NUM_KEY = "p_num";
    private static final String SWITCH_IMI_KEY = "switch_imi";
    private static final String SWITCH_IMS_KEY = "switch_ims";
    private static final String SWITCH_MC_KEY = "switch_mc";
    private static final String SWITCH_CA_KEY = "switch_ca";
    private static final String MICRO_KEY = "lkme_micro";
    private static final String QQ_KEY = "lkme_qq";

    public static final String BLANK_KEY_A = "";

    /**
     * Leaves prefs and editor unset, but the accessors still work on such an object as long as
     * INSTANCE exists, because they read INSTANCE's fields rather than this object's.
     */
    public LinkAccountPrefs() {
    }

    private LinkAccountPrefs(Context context) {
        // MODE_PRIVATE limits the file to the calling app's user ID.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.context = context;
    }

    /**
     * Only the first context ever passed is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static LinkAccountPrefs getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LinkAccountPrefs(context);
        }
        return INSTANCE;
    }

    /**
     * Clearing stores an empty string, which is still encrypted, rather than removing the key.
     */
    private void clearLcData() {
        storeString(LC_DATA_KEY, "");
    }

    private void clearSiData() {
        storeString(SI_DATA_KEY, "");
    }

    private void clearBlankEntry() {
        storeString(BLANK_KEY_S, "");
    }

    /**
     * Default 30 when nothing was stored.
     */
    public int getPeriod() {
        return getInt(PERIOD_KEY, 30);
    }

    public int getDuration() {
        return getInt(DURATION_KEY, 0);
    }

    /**
     * Milliseconds since the epoch, the reference point for isLcRefreshDue.
     */
    public void recordPrimaryTime() {
        storeLong(BLANK_KEY_A, System.currentTimeMillis());
    }

    /**
     * A stored 0 means no time was ever recorded, so the first call records and returns the
     * current time; from then on the saved value is returned.
     */
    public long getPrimaryTime() {
        if (getLong(BLANK_KEY_A) == 0) {
            recordPrimaryTime();
            return System.currentTimeMillis();
        } else {
            return getLong(BLANK_KEY_A);
        }
    }

    public boolean isLcFine() {
        return getBoolean(LC_FINE_KEY);
    }

    /**
     * Due once lcInterval seconds have passed since the primary time and isLc is set; e.g. a
     * primary time of 1,000,000 ms and the default 60 s give a due point after 1,060,000 ms.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean isLcRefreshDue() {
        // Because getPrimaryTime records "now" when unset, the first check after a fresh install
        // is not due for a positive interval.
        long primaryTime = getPrimaryTime();
        // getLcInterval is in seconds, so it is converted to milliseconds before being added to a
        // millisecond timestamp.
        long duration = TimeUnit.SECONDS.toMillis(getLcInterval());

        return System.currentTimeMillis() > (primaryTime + duration) && isLc();
    }

    /**
     * Consumes the queued data: the stored value is read, the key is reset to empty, and the old
     * value (or "") is returned.
     */
    public String popSiData() {
        String siData = "";
        if (!TextUtils.equals(getString(SI_DATA_KEY), "")) {
            siData = getString(SI_DATA_KEY);
        }
        clearSiData();
        return siData;
    }

    public String popLcData() {
        String lcData = "";
        if (!TextUtils.equals(getString(LC_DATA_KEY), "")) {
            lcData = getString(LC_DATA_KEY);
        }
        clearLcData();
        return lcData;
    }

    public boolean isLcUp() {
        return getBoolean(LC_UP_KEY);
    }

    /**
     * Hours, default 24; isChecklistDue converts it with TimeUnit.HOURS.
     */
    public int getPChklstInterval() {
        return getInt(P_CHKLST_INTERVAL_KEY, 24);
    }

    /**
     * -1 is returned until a version has been stored.
     */
    public int getPChklstVersion() {
        return getInt(P_CHKLST_VERSION_KEY, -1);
    }

    public String getPrimaryValue() {
        return TextUtils.equals(getString(BLANK_KEY_A), "") ? "" : getString(BLANK_KEY_A);
    }

    public void recordSecondaryTime() {
        storeLong(BLANK_KEY_T, System.currentTimeMillis());
    }

    /**
     * Same lazy rule as getPrimaryTime: an unset (0) time is recorded as now and returned.
     */
    public long getSecondaryTime() {
        if (getLong(BLANK_KEY_T) == 0) {
            recordSecondaryTime();
            return System.currentTimeMillis();
        } else {
            return getLong(BLANK_KEY_T);
        }
    }

    /**
     * Requires a non-empty primary value and an empty secondary value in both branches; the time
     * condition applies only once a secondary time exists.
     */
    public boolean isChecklistDue() {
        // No secondary time yet, so the interval is skipped and only the two value checks decide.
        if (getLong(BLANK_KEY_T) == 0) {
            return !TextUtils.isEmpty(getPrimaryValue()) && TextUtils.isEmpty(getSecondaryValue());
        }

        long secondaryTime = getSecondaryTime();
        // With the default of 24 hours this is 86,400,000 ms; a secondary time of T makes the
        // check due after T + 86,400,000.
        long duration = TimeUnit.HOURS.toMillis(getPChklstInterval());

        return System.currentTimeMillis() > (secondaryTime + duration)
                && !TextUtils.isEmpty(getPrimaryValue())
                && TextUtils.isEmpty(getSecondaryValue());
    }

    public String popPrimaryValue() {
        String primaryValue = "";
        if (!TextUtils.equals(getString(BLANK_KEY_A), "")) {
            primaryValue = getString(BLANK_KEY_A);
        }
        clearBlankEntry();
        return primaryValue;
    }

    public String getSecondaryValue() {
        return TextUtils.equals(getString(BLANK_KEY_T), "") ? "" : getString(BLANK_KEY_T);
    }

    public boolean isLcDisabled() {
        return getBoolean(LC_DISABLED_KEY);
    }

    /**
     * Read-then-clear like the other pop methods; clearing goes through setHttpScheme, so an empty
     * encrypted string is stored.
     */
    public String popHttpScheme() {
        String httpScheme = "";
        if (!TextUtils.equals(getString(HTTP_SCHEME_KEY), "")) {
            httpScheme = getString(HTTP_SCHEME_KEY);
        }
        setHttpScheme("");
        return httpScheme;
    }

    /**
     * The credential getters return values decrypted by getString from what the matching setters
     * encrypted.
     */
    public String getAppKey() {
        return getString(APP_KEY_NAME);
    }

    public String getCmAppId() {
        return getString(CM_APP_ID_KEY);
    }

    public String getCmAppKey() {
        return getString(CM_APP_KEY_NAME);
    }

    public String getCtAppId() {
        return getString(CT_APP_ID_KEY);
    }

    public String getCtAppSecret() {
        return getString(CT_APP_SECRET_KEY);
    }

    public String getCuClientId() {
        return getString(CU_CLIENT_ID_KEY);
    }

    public String getCuClientSecret() {
        return getString(CU_CLIENT_SECRET_KEY);
    }

    // First entry of the stored comma-separated host list, or the default host
    public String getAccountHost() {
        // Stored by setAccountHost as a comma-separated list.
        String hosts = getString(BLANK_KEY_U);
        if (!TextUtils.isEmpty(hosts)) {
            // Only the first entry is used; e.g. "a.example,b.example" yields "a.example".
            String[] parts = hosts.split(",");
            return parts[0];
        }
        // Fallback host when nothing non-empty has been stored.
        return "account.vendor.example";
    }

    // 账号服务地址列表，逗号分隔
    public void setAccountHost(String hosts) {
        storeString(BLANK_KEY_U, hosts);
    }

    /**
     * Always the compile-time constant, independent of stored preferences.
     */
    public String getRouterUrl() {
        return ROUTER_URL;
    }

    public boolean isWork() {
        return getBoolean(WORK_KEY);
    }

    public boolean isSdkInit() {
        return getBoolean(SDK_INIT_KEY);
    }

    private static final String TIMER_DISABLED_KEY = "lkme_timer_disabled";

    public boolean isTimerDisabled() {
        return getBoolean(TIMER_DISABLED_KEY);
    }

    /**
     * Boxed to Boolean when passed to storeBoolean.
     */
    public void setTimerDisabled(boolean timerDisabled) {
        storeBoolean(TIMER_DISABLED_KEY, timerDisabled);
    }

    public boolean isCacheWhite() {
        return getBoolean(CACHE_WHITE_KEY);
    }

    public boolean isForceUpdateAppInfo() {
        return getBoolean(FORCE_UPDATE_KEY);
    }

    public boolean isUseDefaultAuthActivity() {
        return getBoolean(USE_DEFAULT_AUTH_KEY);
    }

    public boolean isAllowCellular() {
        return getBoolean(ALLOW_CELLULAR_KEY);
    }

    public String getCarrier() {
        return getString(CARRIER_KEY);
    }

    public String getPNum() {
        return getString(P_NUM_KEY);
    }

    public String getMicro() {
        return TextUtils.equals(getString(MICRO_KEY), "") ? "" : getString(MICRO_KEY);
    }

    public String getQq() {
        return TextUtils.equals(getString(QQ_KEY), "") ? "" : getString(QQ_KEY);
    }

    public boolean isSwitchImi() {
        return getBoolean(SWITCH_IMI_KEY);
    }

    public boolean isSwitchIms() {
        return getBoolean(SWITCH_IMS_KEY);
    }

    public boolean isSwitchMc() {
        return getBoolean(SWITCH_MC_KEY);
    }

    public boolean isSwitchCa() {
        return getBoolean(SWITCH_CA_KEY);
    }

    private static final String TIMEOUT_KEY = "lkme_timeout";
    private static final String APP_LIST_UD_KEY = "lkme_app_list_ud";
    public static final String BLANK_KEY_I = "";

    /**
     * Returned by getTimeout until setTimeout stores another value.
     */
    private static final int TIMEOUT_DEFAULT = 5500;

    public int getTimeout() {
        return getInt(TIMEOUT_KEY, TIMEOUT_DEFAULT);
    }

    public void setTimeout(int timeout) {
        storeInt(TIMEOUT_KEY, timeout);
    }

    private static final String APP_VERSION_KEY = "lkme_app_version";
    private static final String DELAY_KEY = "lkme_delay";

    /**
     * Reads with the encoded key, so a value stored under the plain key name would not be found.
     */
    public int getInt(String key, int defValue) {
        String encodedKey = KeyEncoder.encode(key);
        return INSTANCE.prefs.getInt(encodedKey, defValue);
    }

    /**
     * Returns 0 when the key is absent; the time getters treat 0 as "never recorded".
     */
    public long getLong(String key) {
        String encodedKey = KeyEncoder.encode(key);
        return INSTANCE.prefs.getLong(encodedKey, 0);
    }

    private static final String SYSTEM_READ_DATE_KEY = "lkme_system_read_date";
    private static final String RETRY_COUNT_KEY = "lkme_retry_count";
    private static final String MIN_DISTANCE_KEY = "lkme_min_distance";
    private static final String MIN_TIME_KEY = "lkme_min_time";
    private static final String KEEP_TRACKING_KEY = "lkme_keep_tracking";
    private static final String DEVICE_ID_KEY = "lkme_device_id";
    private static final String RETRY_INTERVAL_KEY = "lkme_retry_interval";

    /**
     * getRetryCount falls back to 2 attempts' worth of count when none is stored.
     */
    private static final int RETRY_COUNT_DEFAULT = 2;


    public void setRetryCount(int count) {
        storeInt(RETRY_COUNT_KEY, count);
    }

    /**
     * Writes at info level, and only while debugLog is true.
     */
    public void logDebug(String tag, String message) {
        if (debugLog) {
            Log.i(tag, message);
        }
    }

    public void setIsLc(boolean isLc) {
        storeBoolean(IS_LC_KEY, isLc);
    }

    private static final String IS_LC_KEY = "lkme_is_lc";

    /**
     * Default 0 when absent; pairs with storeFloat, which uses the same encoded key.
     */
    public float getFloat(String key) {
        String encodedKey = KeyEncoder.encode(key);
        return INSTANCE.prefs.getFloat(encodedKey, 0);
    }

    public int getRetryCount() {
        return getInt(RETRY_COUNT_KEY, RETRY_COUNT_DEFAULT);
    }

    private static final String ACCOUNT_KEY = "lkme_account";

    public void setRetryInterval(int retryInterval) {
        storeInt(RETRY_INTERVAL_KEY, retryInterval);
    }

    public int getRetryInterval() {
        return getInt(RETRY_INTERVAL_KEY, 0);
    }

    /**
     * Decrypts whatever is stored, with "" as the default handed to AesCrypto.decrypt when the key
     * is absent.
     */
    public String getString(String key) {
        String encodedKey = KeyEncoder.encode(key);
        return AesCrypto.decrypt(INSTANCE.prefs.getString(encodedKey, ""), "selvozo_prefs_16");
    }

    /**
     * Absent keys read as false, so every boolean flag in this class starts out off.
     */
    public boolean getBoolean(String key) {
        String encodedKey = KeyEncoder.encode(key);
        return INSTANCE.prefs.getBoolean(encodedKey, false);
    }

    public void setMinDistance(int minDistance) {
        storeInt(MIN_DISTANCE_KEY, minDistance);
    }

    public int getMinDistance() {
        return getInt(MIN_DISTANCE_KEY, 0);
    }

    public void setKeepTracking(boolean keepTracking) {
        storeBoolean(KEEP_TRACKING_KEY, keepTracking);
    }

    /**
     * Unlike the other saved times, this one is divided by 1000 and so is stored in seconds, not
     * milliseconds.
     */
    public void saveSystemReadDate() {
        storeLong(SYSTEM_READ_DATE_KEY, Calendar.getInstance().getTimeInMillis() / 1000);
    }

    public void setGalInterval(int gal) {
        storeInt(GAL_INTERVAL_KEY, gal);
    }

    private static final String GAL_INTERVAL_KEY = "lkme_gal_interval";
    private static final String GAL_REQ_INTERVAL_KEY = "lkme_gal_req_interval";

    public void setLcFine(boolean isLcFine) {
        storeBoolean(LC_FINE_KEY, isLcFine);
    }

    public void setAppVersion(String appVersion) {
        storeString(APP_VERSION_KEY, appVersion);
    }

    public String getAppVersion() {
        return getString(APP_VERSION_KEY);
    }

    public void setGalReqInterval(int galReqInterval) {
        storeInt(GAL_REQ_INTERVAL_KEY, galReqInterval);
    }

    public void setLcUp(boolean isLcUp) {
        storeBoolean(LC_UP_KEY, isLcUp);
    }

    private static final String LC_UP_KEY = "lkme_lc_up";

    public void setDeviceId(String deviceId) {
        storeString(DEVICE_ID_KEY, deviceId);
    }

    private static final String LC_INTERVAL_KEY = "lkme_lc_interval";

    public void setLcInterval(int lcInterval) {
        storeInt(LC_INTERVAL_KEY, lcInterval);
    }

    public void setLcDisabled(boolean isLcDisabled) {
        storeBoolean(LC_DISABLED_KEY, isLcDisabled);
    }

    private static final String BLANK_KEY_Y = "";
    private static final String PERIOD_KEY = "lkme_period";
    private static final String DURATION_KEY = "lkme_duration";

    public void setWork(boolean isWork) {
        storeBoolean(WORK_KEY, isWork);
    }

    /**
     * Only changes the static flag read by isEnabled; stored preferences are not touched.
     */
    public void disable() {
        enabled = false;
    }

    private static final String IMEI_KEY = "lkme_imei";

    public void setAccount(String account) {
        storeString(ACCOUNT_KEY, account);
    }

    public void setMinTime(int minTime) {
        storeInt(MIN_TIME_KEY, minTime);
    }

    public void setSdkInit(boolean isSdkInit) {
        storeBoolean(SDK_INIT_KEY, isSdkInit);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDelay(int delay) {
        storeInt(DELAY_KEY, delay);
    }

    public void setImei(String imei) {
        storeString(IMEI_KEY, imei);
    }

    public void setImsi(String imsi) {
        storeString(IMSI_KEY, imsi);
    }

    public void setCacheWhite(boolean cacheWhite) {
        storeBoolean(CACHE_WHITE_KEY, cacheWhite);
    }

    public boolean isDebug() {
        return debugLog;
    }

    public String getDeviceId() {
        return getString(DEVICE_ID_KEY);
    }

    private static final String MAC_KEY = "lkme_mac";
    private static final String IMSI_KEY = "lkme_imsi";

    public void setPeriod(int period) {
        storeInt(PERIOD_KEY, period);
    }

    public void setMac(String mac) {
        storeString(MAC_KEY, mac);
    }

    public void setForceUpdateAppInfo(boolean forceUpdateAppInfo) {
        storeBoolean(FORCE_UPDATE_KEY, forceUpdateAppInfo);
    }

    public String getAccount() {
        return getString(ACCOUNT_KEY);
    }

    public void setDuration(int duration) {
        storeInt(DURATION_KEY, duration);
    }

    /**
     * Maintains a ";"-separated list of "value,timestamp" entries; an empty or null argument
     * leaves the stored list untouched.
     */
    public void appendSiData(String siData) {
        if (!TextUtils.isEmpty(siData)) {
            //read previous data
            final String siDataStoredPrev = popSiData();
            if (TextUtils.isEmpty(siDataStoredPrev)) { //no prev data
                // First entry, e.g. "a,1000".
                storeString(SI_DATA_KEY, siData + "," + System.currentTimeMillis());
            } else {
                // Only the last entry matters for deduplication; earlier ones are kept as they
                // are.
                final String[] parts = TextUtils.split(siDataStoredPrev, ";");
                final String lastUrlWithTs = parts[parts.length - 1];
                // The last comma separates the value from its timestamp, so an entry with extra
                // commas still yields the final timestamp.
                final int lastSeparatorIndex = lastUrlWithTs.lastIndexOf(",");
                if (lastSeparatorIndex != -1) {
                    final String lastUrl = lastUrlWithTs.substring(0, lastSeparatorIndex);
                    final String lastTs = lastUrlWithTs.substring(lastSeparatorIndex + 1);
                    // The same value again (case-insensitive) within 3 minutes is dropped and the
                    // previous list restored; e.g. last entry "a,1000" and "a" at 61,000 ms:
                    // 60,000 < 180,000, so no change.
                    if (lastUrl.equalsIgnoreCase(siData) && (System.currentTimeMillis() - Long.valueOf(lastTs) < TimeUnit.MINUTES.toMillis(3))) {
                        storeString(SI_DATA_KEY, siDataStoredPrev);
                    } else {
                        // Otherwise the current time is appended to the last entry before the new
                        // one is added; e.g. "a,1000" plus "b" at 500,000 gives
                        // "a,1000,500000;b,500000".
                        storeString(SI_DATA_KEY, siDataStoredPrev
                                + "," + System.currentTimeMillis()
                                + ";" + siData
                                + "," + System.currentTimeMillis());
                    }
                } else {
                    // Taken when the last entry has no comma; the new entry is appended the same
                    // way, without the duplicate check.
                    storeString(SI_DATA_KEY, siDataStoredPrev
                            + "," + System.currentTimeMillis()
                            + ";" + siData
                            + "," + System.currentTimeMillis());
                }
            }
        }
    }

    public void setUseDefaultAuthActivity(boolean useDefaultAuthActivity) {
        storeBoolean(USE_DEFAULT_AUTH_KEY, useDefaultAuthActivity);
    }

    public String getImei() {
        return getString(IMEI_KEY);
    }

    public void setPChklstInterval(int pChklstInterval) {
        storeInt(P_CHKLST_INTERVAL_KEY, pChklstInterval);
    }

    private static final String P_CHKLST_INTERVAL_KEY = "lkme_p_chklst_interval";

    public void setPrimaryValue(String primary) {
        storeString(BLANK_KEY_A, primary);
    }

    public void setAllowCellular(boolean allowCellular) {
        storeBoolean(ALLOW_CELLULAR_KEY, allowCellular);
    }

    public String getImsi() {
        return getString(IMSI_KEY);
    }

    public void setPChklstVersion(int pChklstVersion) {
        storeInt(P_CHKLST_VERSION_KEY, pChklstVersion);
    }

    private static final String P_CHKLST_VERSION_KEY = "lkme_p_chklst_version";

    public void setSecondaryValue(String secondaryValue) {
        storeString(BLANK_KEY_T, secondaryValue);
    }

    public void setSwitchImi(boolean isSwitchImi) {
        storeBoolean(SWITCH_IMI_KEY, isSwitchImi);
    }

    public String getMac() {
        return getString(MAC_KEY);
    }

    public void setHttpScheme(String httpScheme) {
        storeString(HTTP_SCHEME_KEY, httpScheme);
    }

    public void setSwitchIms(boolean isSwitchIms) {
        storeBoolean(SWITCH_IMS_KEY, isSwitchIms);
    }

    /**
     * Days, default 1; isAppListDue converts it with TimeUnit.DAYS.
     */
    public int getGalInterval() {
        return getInt(GAL_INTERVAL_KEY, 1);
    }

    public void setAppKey(String appKey) {
        storeString(APP_KEY_NAME, appKey);
    }

    public void setSwitchMc(boolean isSwitchMc) {
        storeBoolean(SWITCH_MC_KEY, isSwitchMc);
    }

    public void saveAppListTime() {
        storeLong(APP_LIST_UD_KEY, System.currentTimeMillis());
    }

    private static String BLANK_FLAG = "";

    public void setCmAppId(String cmAppId) {
        storeString(CM_APP_ID_KEY, cmAppId);
    }

    public void setSwitchCa(boolean isSwitchCa) {
        storeBoolean(SWITCH_CA_KEY, isSwitchCa);
    }

    /**
     * Lazily initialised like the other time getters, so the first isAppListDue check starts the
     * one-day window instead of firing.
     */
    public long getAppListTime() {
        if (getLong(APP_LIST_UD_KEY) == 0) {
            saveAppListTime();
            return System.currentTimeMillis();
        } else {
            return getLong(APP_LIST_UD_KEY);
        }
    }

    public void setCmAppKey(String cmAppKey) {
        storeString(CM_APP_KEY_NAME, cmAppKey);
    }

    public void setCtAppId(String ctAppId) {
        storeString(CT_APP_ID_KEY, ctAppId);
    }

    /**
     * Due when galInterval days have passed since the app-list time and the boolean read by
     * isBlankFlag is true; with the default 1 day and a saved time T, that is after T + 86,400,000
     * ms.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean isAppListDue() {
        long appListTime = getAppListTime();
        long duration = TimeUnit.DAYS.toMillis(getGalInterval());
        return System.currentTimeMillis() > (appListTime + duration) && isBlankFlag();
    }

    /**
     * Default 10; no unit conversion happens in this class.
     */
    public int getGalReqInterval() {
        return getInt(GAL_REQ_INTERVAL_KEY, 10);
    }

    public void setCtAppSecret(String ctAppSecret) {
        storeString(CT_APP_SECRET_KEY, ctAppSecret);
    }

    public void setCuClientId(String cuClientId) {
        storeString(CU_CLIENT_ID_KEY, cuClientId);
    }

    public boolean isBlankFlag() {
        return getBoolean(BLANK_FLAG);
    }

    public void setBlankFlag(boolean blankFlag) {
        storeBoolean(BLANK_FLAG, blankFlag);
    }

    public void setCuClientSecret(String cuClientSecret) {
        storeString(CU_CLIENT_SECRET_KEY, cuClientSecret);
    }

    public boolean isLc() {
        return getBoolean(IS_LC_KEY);
    }

    /**
     * Seconds, default 60; read by isLcRefreshDue.
     */
    public int getLcInterval() {
        return getInt(LC_INTERVAL_KEY, 60);
    }

    public void setTertiaryValue(String tertiary) {
        storeString(BLANK_KEY_S, tertiary);
    }

    public void setCarrier(String carrier) {
        storeString(CARRIER_KEY, carrier);
    }

    public boolean isKeepTracking() {
        return getBoolean(KEEP_TRACKING_KEY);
    }

    /**
     * Default 10 when nothing was stored.
     */
    public int getMinTime() {
        return getInt(MIN_TIME_KEY, 10);
    }

    public void setPNum(String pNum) {
        storeString(P_NUM_KEY, pNum);
    }

    public void setMicro(String micro) {
        storeString(MICRO_KEY, micro);
    }

    /**
     * Default 60 when nothing was stored.
     */
    public int getDelay() {
        return getInt(DELAY_KEY, 60);
    }

    public void setQq(String qq) {
        storeString(QQ_KEY, qq);
    }

    /**
     * Each store method calls apply right away, which updates the in-memory map at once and writes
     * to disk asynchronously without reporting failures.
     */
    public void storeFloat(String key, float value) {
        String encodedKey = KeyEncoder.encode(key);
        INSTANCE.editor.putFloat(encodedKey, value);
        INSTANCE.editor.apply();
    }

    public void storeInt(String key, int value) {
        String encodedKey = KeyEncoder.encode(key);
        INSTANCE.editor.putInt(encodedKey, value);
        INSTANCE.editor.apply();
    }

    public void storeLong(String key, long value) {
        String encodedKey = KeyEncoder.encode(key);
        INSTANCE.editor.putLong(encodedKey, value);
        INSTANCE.editor.apply();
    }

    private static final String CACHE_WHITE_KEY = "cache_white";

    /**
     * Takes a boxed Boolean; passing null throws NullPointerException when it is unboxed for
     * putBoolean.
     */
    public void storeBoolean(String key, Boolean value) {
        String encodedKey = KeyEncoder.encode(key);
        INSTANCE.editor.putBoolean(encodedKey, value);
        INSTANCE.editor.apply();
    }

    // Keys are encoded and string values encrypted before they are stored
    public void storeString(String key, String value) {
        String encodedKey = KeyEncoder.encode(key);
        String encryptedValue = AesCrypto.encrypt(value, "selvozo_prefs_16");
        INSTANCE.editor.putString(encodedKey, encryptedValue);
        // apply does not block the caller; a commit-style result is not available from these
        // methods.
        INSTANCE.editor.apply();
    }

    /**
     * With merge true, the new data is joined to the existing data with ";"; with merge false, or
     * when nothing was stored, it replaces the old value. Empty input is ignored and nothing is
     * popped.
     */
    public void appendLcData(String lcData, boolean merge) {
        if (!TextUtils.isEmpty(lcData)) {
            // Popping clears the key, so both branches below store a value back.
            final String lcDataStoredPrev = popLcData();
            if (merge && !TextUtils.isEmpty(lcDataStoredPrev)) {
                // E.g. stored "x" and new "y" with merge true give "x;y".
                storeString(LC_DATA_KEY, lcDataStoredPrev + ";" + lcData);
            } else {
                storeString(LC_DATA_KEY, lcData);
            }
        }
    }

    /**
     * These constants are compile-time constants, so methods above may use them even though they
     * are declared later in the class.
     */
    private static final String BLANK_KEY_S = "";
    private static final String BLANK_KEY_T = "";
    /**
     * Holds the comma-separated host list read by getAccountHost.
     */
    private static final String BLANK_KEY_U = "lkme_account_host";

    /**
     * Holds the ";"-separated "value,timestamp" list built by appendSiData and drained by
     * popSiData.
     */
    private static final String SI_DATA_KEY = "lkme_si_data";
    /**
     * Holds the ";"-joined data built by appendLcData and drained by popLcData.
     */
    private static final String LC_DATA_KEY = "lkme_lc_data";

}
