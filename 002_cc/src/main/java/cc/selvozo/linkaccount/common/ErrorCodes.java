/*
 * Holds the SDK result codes and turns them into the error payload a listener receives.
 * mapErrorCode picks the failure code for an ability type. buildErrorJson looks up the description
 * for a code through describeError and packs the code, the description and the operator's text
 * into a JSON string. Success is 6666, internal errors sit in 10000 to 10019, and 9001 and -111
 * also have their own descriptions.
 */
package cc.selvozo.linkaccount.common;

import org.json.JSONException;
import org.json.JSONObject;

/** SDK 错误码及其描述 */
public class ErrorCodes {

    // ==================== 成功码 ====================
    public static final int RESULT_CODE_SUCCESS = 6666;

    // ==================== SDK 内部错误码（10000-10019） ====================
    public static final int ERROR_UNKNOWN = 10000;
    /**
     * Each constant from 10000 to 10019 has its own case in describeError.
     */
    public static final int ERROR_SDK_NOT_INIT = 10001;
    public static final int ERROR_NO_NETWORK_PERMISSION = 10002;
    public static final int ERROR_INIT_FAILED = 10003;
    public static final int ERROR_INVALID_KEY = 10004;
    public static final int ERROR_PRE_GET_FAILED = 10005;
    public static final int ERROR_ONE_KEY_TOKEN_FAILED = 10006;
    public static final int ERROR_VERIFY_TOKEN_FAILED = 10007;
    /**
     * Reported by TokenDispatcher when a success or failure arrives with a null listener.
     */
    public static final int ERROR_LISTENER_NOT_INIT = 10008;
    /**
     * Used by TokenDispatcher.parseResult when the operator response or its nested data is not
     * valid JSON.
     */
    public static final int ERROR_JSON_PARSE = 10009;
    public static final int ERROR_USER_CANCEL = 10010;
    public static final int ERROR_PRE_GET_REQUIRED = 10011;
    public static final int ERROR_USER_SWITCH_METHOD = 10012;
    public static final int ERROR_METHOD_NOT_FOUND = 10013;
    public static final int ERROR_NO_PHONE_STATE_PERMISSION = 10014;
    public static final int ERROR_NO_SIM = 10015;
    public static final int ERROR_COLOR_CONFLICT = 10016;
    public static final int ERROR_WIFI_UNSUPPORTED = 10017;
    public static final int ERROR_NO_NETWORK = 10018;
    public static final int ERROR_MOBILE_DATA_OFF = 10019;

    // ---------- 非用户级异常 ----------
    public static final int ERROR_NON_USER_EXCEPTION = 9001;

    // ==================== 超时错误码 ====================
    public static final int ERROR_REQUEST_TIMEOUT = -111;

    // ==================== 根据请求类型映射错误码 ====================
    
    /**
     * 根据请求类型映射错误码
     *
     * @param abilityType 请求类型（ABILITY_PRE_GET, ABILITY_LOGIN, ABILITY_MOBILE_AUTH）
     * @return 错误码
     */
    public static int mapErrorCode(int abilityType) {
        // ABILITY_OTHER (3) has no case, so it maps to ERROR_UNKNOWN like any other value. For
        // example, mapErrorCode(1) returns 10006.
        switch (abilityType) {
            case SdkConstants.ABILITY_PRE_GET:
                return ERROR_PRE_GET_FAILED;
            case SdkConstants.ABILITY_LOGIN:
                return ERROR_ONE_KEY_TOKEN_FAILED;
            case SdkConstants.ABILITY_MOBILE_AUTH:
                return ERROR_VERIFY_TOKEN_FAILED;
            default:
                return ERROR_UNKNOWN;
        }
    }

    /**
     * 构建错误响应 JSON
     *
     * @param errorCode SDK 错误码
     * @param uOpInfo 运营商原始信息
     * @return JSON 字符串
     */
    public static String buildErrorJson(int errorCode, String uOpInfo) {
        String errorMessage = describeError(errorCode);
        JSONObject json = new JSONObject();
        try {
            json.put(SdkConstants.JSON_KEY_RESULT_CODE, errorCode);
            json.put(SdkConstants.JSON_KEY_ERROR_MSG, errorMessage);
            // Android's JSONObject removes a key whose value is null, so a null uOpInfo leaves out
            // originMsg. Example: buildErrorJson(10005, "x") gives
            // {"resultCode":10005,"errorMsg":"预取号失败","originMsg":"x"}.
            json.put(SdkConstants.JSON_KEY_ORIGIN_MSG, uOpInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the keys added before it are still returned, so the caller always gets a
        // JSON object string.
        return json.toString();
    }

    /**
     * 根据错误码获取错误描述
     *
     * @param errorCode 错误码
     * @return 错误描述
     */
    private static String describeError(int errorCode) {
        String errorMessage;
        // Any code without a case, including RESULT_CODE_SUCCESS, gets the generic 异常信息, so a new
        // error constant needs a case here to get its own text.
        switch (errorCode) {
            case ERROR_REQUEST_TIMEOUT:
                errorMessage = "请求服务器超时,请检查您的网络状况";
                break;

            case ERROR_NON_USER_EXCEPTION:
                errorMessage = "非用户级异常信息";
                break;
            case ERROR_UNKNOWN:
                errorMessage = "未知错误";
                break;
            case ERROR_SDK_NOT_INIT:
                errorMessage = "SDK未初始化";
                break;
            case ERROR_NO_NETWORK_PERMISSION:
                errorMessage = "未检测到网络访问权限";
                break;
            case ERROR_INIT_FAILED:
                errorMessage = "初始化失败";
                break;
            case ERROR_INVALID_KEY:
                errorMessage = "LinkedAccount Key无效";
                break;
            case ERROR_PRE_GET_FAILED:
                errorMessage = "预取号失败";
                break;
            case ERROR_ONE_KEY_TOKEN_FAILED:
                errorMessage = "一键登录Token失败";
                break;
            case ERROR_VERIFY_TOKEN_FAILED:
                errorMessage = "号码校验Token获取失败";
                break;
            case ERROR_LISTENER_NOT_INIT:
                errorMessage = "监听未初始化";
                break;
            case ERROR_JSON_PARSE:
                errorMessage = "JSON格式化数据异常";
                break;
            case ERROR_USER_CANCEL:
                errorMessage = "用户取消";
                break;
            case ERROR_PRE_GET_REQUIRED:
                errorMessage = "请先调用预取号接口";
                break;
            case ERROR_USER_SWITCH_METHOD:
                errorMessage = "用户切换到其他方式";
                break;
            case ERROR_METHOD_NOT_FOUND:
                errorMessage = "未找到相应方法";
                break;
            case ERROR_NO_PHONE_STATE_PERMISSION:
                errorMessage = "用户未授权READ_PHONE_STATE";
                break;
            case ERROR_NO_SIM:
                errorMessage = "SIM卡未安装或未就绪";
                break;
            case ERROR_COLOR_CONFLICT:
                errorMessage = "关键信息颜色不可与背景色一致";
                break;
            case ERROR_WIFI_UNSUPPORTED:
                errorMessage = "Wifi网络无法使用一键登录功能";
                break;
            case ERROR_NO_NETWORK:
                errorMessage = "未连接网络";
                break;
            case ERROR_MOBILE_DATA_OFF:
                errorMessage = "移动网络开关未开启";
                break;
            default:
                errorMessage = "异常信息";
                break;
        }
        return errorMessage;
    }
}
