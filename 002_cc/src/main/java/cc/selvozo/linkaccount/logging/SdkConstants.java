/*
 * Collects the string constants used for requests: API endpoint paths and the key names for
 * request parameters, checklist, location-config, tracking and obtain data. Each enum stores its
 * string in the constructor and returns it from both getValue and toString, so a constant can be
 * concatenated or passed where a string is expected and yields the raw path or key.
 */
package cc.selvozo.linkaccount.logging;

/**
 * 存放 SDK 中用到的常量：api 路径和各类 key，集中管理。
 */

public class SdkConstants {

    /**
     * api 基础路径
     */
    public final static String basePath = "/sdk";

    /**
     * api 相关路径
     */
    public enum ApiPath {
        /**
         * Each value is a complete path; five start with basePath, and DOMAIN_IP, VERIFY and TOKEN
         * do not, so the values are not relative to it.
         */
        GAL("/sdk/config/frequency"),

        CONFIG_INFO("/sdk/config/get"),

        CONFIG_VERIFY("/sdk/config/verify"),

        LOG_REPORT("/sdk/log/report"),

        DOMAIN_IP("/account/get"),

        VERIFY("/phone/safe/verify"),

        TOKEN("/phone/safe/token"),

        LC("/sdk/lc");

        private String value;

        ApiPath(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Returns the path rather than the constant name, so name() must be used when the enum
            // identifier itself is wanted.
            return value;
        }
    }

    /**
     * 请求参数 key
     */
    public enum RequestParam {
        PLATFORM("platform"),

        TYPE("type"),

        PACKAGE_NAME("package_name"),

        SIGN_MD5("sign_md5"),

        DOMAIN("domain"),

        APP_KEY("app_key"),

        CONTENT("content"),

        LOG_TYPE("log_type"),
        /**
         * These two keys are camelCase while the others are snake_case, and ACCESS_TYPE sends
         * "abilityType" rather than a key matching its own name.
         */
        ACCESS_TOKEN("accessToken"),
        ACCESS_TYPE("abilityType"),

        MOBILE("mobile");

        private String value;

        RequestParam(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * checklist 相关 key
     */
    public enum ChecklistKey {

        P_CHKLST("p_chklst"),

        VERSION("version"),

        INTERVAL("interval"),

        LIST("list"),

        P_CHKLST_VERSION("p_chklst_version"),

        P_CHKLST_RESULT("p_chklst_result");

        private String value;

        ChecklistKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * LC 配置相关 key
     */
    public enum LocationConfigKey {

        IS_LC("is_lc"),

        LC_FINE("lc_fine"),

        LC_INTERVAL("lc_interval"),

        KEEP_TRACKING("keep_tracking"),

        MIN_TIME("min_time"),

        MIN_DISTANCE("min_distance"),

        DELAY("delay"),

        PERIOD("period"),
        DURATION("duration"),

        LC_UP("lc_up"),

        LC_DATA("lc_data"),

        SI_DATA("si_data");

        private String value;

        LocationConfigKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * GAL 等相关 key
     */
    public enum TrackingKey {

        AppIdentifier("app_identifier"),

        GoogleAdvertisingID("google_advertising_id"),

        LATVal("lat_val"),

        LKME_IS_GAL("is_gal"),

        /**
         * Shares the string "interval" with ChecklistKey.INTERVAL; only the enum type tells the
         * two apart, so mixing them in one map would collide.
         */
        LKME_GAL_INTERVAL("interval"),

        /**
         * A separate key from LKME_GAL_INTERVAL, so the two intervals can be read independently.
         */
        LKME_GAL_REQ_INTERVAL("req_interval"),

        LKME_GAL_TRACK("track"),

        LKME_WF_INFO("wf_session");

        private String value;

        TrackingKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * obtain 相关 key
     */
    public enum ObtainKey {

        OBTAIN_LIST("obtain_list"),

        /**
         * Each short constant sends the same letters in lower case, e.g. IMI sends "imi".
         */
        IMI("imi"),
        IMS("ims"),
        MC("mc"),
        CA("ca");

        private String value;

        ObtainKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
