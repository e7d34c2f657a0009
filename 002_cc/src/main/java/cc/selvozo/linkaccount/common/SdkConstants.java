/*
 * Collects the shared constants of the SDK: timeouts, operator codes and letters, ability types,
 * broadcast actions and extra keys, and the JSON field names used by TokenDispatcher and
 * ErrorCodes. getOperatorCode is the only method; it turns a numeric operator code into its letter
 * code.
 */
package cc.selvozo.linkaccount.common;

/** SDK 公共常量 */
public class SdkConstants {

    // ==================== 网络相关常量 ====================

    public static final int DEFAULT_TIMEOUT_MS = 5000;
    public static final int DEFAULT_REQUEST_TIMEOUT_MS = 5000;
    /**
     * These are the String ARG1 values of CODE_TOKEN_SUCCESS: "1" marks a login token and "0" a
     * mobile-auth token.
     */
    public static final String FLAG_TRUE = "1";
    public static final String FLAG_FALSE = "0";

    // ---------- 共用字段 ----------
    public static final String JSON_KEY_RESULT_CODE = "resultCode";
    public static final String JSON_KEY_ACCESS_TOKEN = "accessToken";
    public static final String JSON_KEY_OS = "os";

    /**
     * Same string as EXTRA_OPERATOR_TYPE.
     */
    public static final String JSON_KEY_OPERATOR_TYPE = "operatorType";

    // ---------- 错误/其他 ----------
    public static final String JSON_KEY_ERROR_MSG = "errorMsg";
    /**
     * Together with resultCode and errorMsg, this forms the error JSON from
     * ErrorCodes.buildErrorJson. On a parseResult failure it holds the masked response, an empty
     * string or an exception message.
     */
    public static final String JSON_KEY_ORIGIN_MSG = "originMsg";

    // ==================== 运营商常量 ====================

    // ---------- 运营商编码 ----------
    public static final int OPERATOR_TYPE_INVALID = -1;
    public static final int OPERATOR_TYPE_NONE = 0;
    /**
     * Numeric operator codes used as operatorType. getOperatorCode maps 1, 2 and 3 to CM, CU and
     * CT, and any other value to XX.
     */
    public static final int OPERATOR_TYPE_CMCC_CODE = 1;
    public static final int OPERATOR_TYPE_CU_CODE = 2;
    public static final int OPERATOR_TYPE_CT_CODE = 3;

    // ---------- 运营商标识串 ----------
    public static final String OPERATOR_UNKNOWN = "XX";
    public static final String OPERATOR_CMCC = "CM";
    /**
     * parseResult compares a response's operatorType field with CU or CT before it sends the
     * auth-info broadcast.
     */
    public static final String OPERATOR_UNICOM = "CU";
    public static final String OPERATOR_TELECOM = "CT";

    // ---------- 平台 ----------
    public static final String PLATFORM_CODE = "1";

    // ---------- VIEW 名称 ----------
    public static final String VIEW_NAME_BACK = "linkaccount_back";
    public static final String VIEW_NAME_CLOSE = "linkaccount_close";

    // ==================== 功能相关常量 ====================

    // ---------- 能力/接口 ----------
    public static final int ABILITY_PRE_GET = 0;
    /**
     * These are the apiType values passed through TokenDispatcher and UniAccountManager.
     * mapErrorCode gives 0, 1 and 2 their own failure codes, and ABILITY_OTHER falls to the
     * default.
     */
    public static final int ABILITY_LOGIN = 1;
    public static final int ABILITY_MOBILE_AUTH = 2;
    public static final int ABILITY_OTHER = 3;

    // ---------- 登录模式 ----------
    public static final int LOGIN_MODE_NONE = 0;
    public static final int LOGIN_MODE_ONE_KEY = 1;
    public static final int LOGIN_MODE_MOBILE_AUTH = 2;

    // ---------- 网络状态 ----------
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_BOTH = 3;

    // ---------- SIM 状态 ----------
    public static final int SIM_STATE_UNKNOWN = 0;
    public static final int SIM_STATE_READY = 1;
    public static final int SIM_STATE_LOCKED = 3;

    // ---------- 网络展示名 ----------
    public static final String NETWORK_NAME_UNKNOWN = "未知";
    public static final String NETWORK_NAME_MOBILE_DATA = "数据流量";
    public static final String NETWORK_NAME_WIFI_ONLY = "纯WiFi";
    public static final String NETWORK_NAME_MOBILE_WIFI = "流量+WiFi";

    public static final String ACTION_LOGIN = "cc.linkedme.linkaccount.LOGIN_ACTION";
    /**
     * Action of every broadcast TokenDispatcher sends through LocalBroadcastManager; EXTRA_CODE
     * then carries an ActionCodes value.
     */
    public static final String ACTION_MAIN = "cc.linkedme.linkaccount.MAIN_ACTION";
    /**
     * These two hold platform action strings, not SDK-specific ones.
     */
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public static final String ACTION_DATA_SUBSCRIPTION_CHANGED =
            "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED";

    public static final String EXTRA_CODE = "code";

    // ---------- 消息字段 ----------
    public static final String EXTRA_BROAD_ARG1 = "broad_arg1";
    public static final String EXTRA_BROAD_ARG2 = "broad_arg2";
    /**
     * ARG1 changes type with the event: a String for CODE_TOKEN_SUCCESS, a boolean for
     * CODE_PRE_GET_RESULT and an int for CODE_ERROR_DETAIL. The object extra holds a token, an
     * AccessCodeEntry, the account host or a JSON string.
     */
    public static final String EXTRA_BROAD_OBJECT = "broad_object";

    // ---------- 运营商字段 ----------
    public static final String EXTRA_OPERATOR_TYPE = "operatorType";
    /**
     * parseResult reads the number key from the CT data object and the mobile key from the other
     * two operators' responses.
     */
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_MOBILE = "mobile";

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_TIMEOUT = "timeout";

    // ==================== 其他常量 ====================

    public static final String JSON_KEY_GW_AUTH = "gwAuth";

    public static final String HOST_PRIMARY = "account.sdkvendor.example";
    public static final String HOST_BACKUP = "account.sdkvendor.example";
    public static final boolean LOG_ENABLED_DEFAULT = true;

    /**
     * Matched exactly against the CU resultMsg; together with resultCode "1" it sends a pre-get
     * into the app config refresh.
     */
    public static final String RESULT_MSG_APP_INVALID = "应用无效";

    /**
     * 根据运营商类型获取运营商代码
     *
     * @param operatorType 运营商类型
     * @return 运营商代码字符串
     */
    public static String getOperatorCode(int operatorType) {
        // The default is assigned before the switch, so codes such as OPERATOR_TYPE_INVALID and
        // OPERATOR_TYPE_NONE return XX without a default branch.
        String operatorCode = OPERATOR_UNKNOWN;
        switch (operatorType) {
            case OPERATOR_TYPE_CMCC_CODE:
                operatorCode = OPERATOR_CMCC;
                break;
            case OPERATOR_TYPE_CU_CODE:
                operatorCode = OPERATOR_UNICOM;
                break;
            case OPERATOR_TYPE_CT_CODE:
                operatorCode = OPERATOR_TELECOM;
                break;
        }
        return operatorCode;
    }
}
