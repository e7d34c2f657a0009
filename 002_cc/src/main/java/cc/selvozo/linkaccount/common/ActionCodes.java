package cc.selvozo.linkaccount.common;

/**
 * EXTRA_CODE values for ACTION_MAIN broadcasts. Receivers switch on them, so the numbers must stay
 * unique and stable.
 */
public class ActionCodes {
    public static final int CODE_NONE = -1;
    public static final int CODE_AUTH_INFO = 40201;
    public static final int CODE_PRE_GET_RESULT = 40202;
    public static final int CODE_PRE_GET_FAILED = 40203;
    public static final int CODE_LOGIN_RESULT = 40204;
    public static final int CODE_LOGIN_FAILED = 40205;
    public static final int CODE_MOBILE_AUTH_RESULT = 40206;
    public static final int CODE_MOBILE_AUTH_FAILED = 40207;
    public static final int CODE_SIM_CHANGED = 40208;
    public static final int CODE_DATA_SWITCH = 40209;
    public static final int CODE_WIFI_NOTICE = 40210;
    public static final int CODE_SETTINGS_REQUIRED = 40211;
    public static final int CODE_PRIVACY = 40212;
    public static final int CODE_PAGE_BACK = 40213;
    public static final int CODE_TOKEN_SUCCESS = 40214;
    /**
     * Pre-get results reuse this cancel code. ARG1 then carries true on success and false on
     * failure, so receivers need to check ARG1.
     */
    public static final int CODE_USER_CANCEL = 40215;
    public static final int CODE_PAGE_CLOSE = 40216;
    public static final int CODE_LOADING = 40217;
    public static final int CODE_TIMEOUT = 40218;
    public static final int CODE_NETWORK_CHANGE = 40219;
    /**
     * Detail broadcast for failed pre-get, login and mobile auth calls. ARG1 holds the int error
     * code.
     */
    public static final int CODE_ERROR_DETAIL = 40220;

}
