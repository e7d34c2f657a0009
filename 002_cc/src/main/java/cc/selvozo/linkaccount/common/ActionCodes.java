package cc.selvozo.linkaccount.common;

/**
 * EXTRA_CODE values for ACTION_MAIN and ACTION_LOGIN broadcasts. Receivers switch on them, so the
 * numbers must stay unique and stable.
 */
public class ActionCodes {
    public static final int CODE_NONE = -1;
    public static final int CODE_AUTH_INFO = 40201;
    public static final int CODE_QUIT_AUTH_PAGE = 40202;
    public static final int CODE_USER_CANCEL = 40203;
    public static final int CODE_PRE_GET_REQUIRED = 40204;
    public static final int CODE_USER_SWITCH_METHOD = 40205;
    public static final int CODE_START_LOGIN = 40206;
    public static final int CODE_FAILURE = 40207;
    public static final int CODE_CLOSE_LOADING = 40208;
    public static final int CODE_DATA_SWITCH = 40209;
    public static final int CODE_APP_CONFIG_READY = 40210;
    public static final int CODE_REFRESH_APP_CONFIG = 40211;
    public static final int CODE_APP_TO_BACKGROUND = 40212;
    public static final int CODE_APP_TO_FOREGROUND = 40213;
    public static final int CODE_TOKEN_SUCCESS = 40214;
    /**
     * A pre-get has finished. ARG1 carries true on success and false on failure.
     */
    public static final int CODE_PRE_GET_RESULT = 40215;
    public static final int CODE_NO_SIM = 40216;
    public static final int CODE_COLOR_CONFLICT = 40217;
    public static final int CODE_UPDATE_AUTH_PAGE = 40218;
    public static final int CODE_NETWORK_CHANGE = 40219;
    /**
     * Detail broadcast for failed pre-get, login and mobile auth calls. ARG1 holds the int error
     * code.
     */
    public static final int CODE_ERROR_DETAIL = 40220;

}
