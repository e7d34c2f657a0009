/*
 * Turns each raw operator response into a listener callback plus in-process broadcasts.
 * parseResult logs the response and uses operatorType to pick the status, token and number fields.
 * It then routes to notifySuccess or notifyFailure, which build a TokenResult or an error JSON,
 * call the listener, and send ACTION_MAIN broadcasts whose EXTRA_CODE names the event.
 * broadcastAuthInfo adds a CODE_AUTH_INFO broadcast after a successful pre-get whose response
 * names the expected operator. Every broadcast and prefs lookup goes through
 * LinkAccount.getInstance().getApplicationContext().
 */
package cc.selvozo.linkaccount.auth;

import android.content.Intent;
import android.text.TextUtils;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.callback.TokenResult;
import cc.selvozo.linkaccount.callback.TokenResultListener;
import cc.selvozo.linkaccount.common.ActionCodes;
import cc.selvozo.linkaccount.common.ErrorCodes;
import cc.selvozo.linkaccount.common.LinkAccountPrefs;
import cc.selvozo.linkaccount.common.SdkConstants;
import cc.selvozo.linkaccount.logging.Logger;
import cc.selvozo.linkaccount.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/** 方法调用结果回调处理中心 */
public class TokenDispatcher {

    /** 鉴权流程成功回调 */
    public static void notifySuccess(
            int operatorType,
            int apiType,
            TokenResultListener listener,
            String token,
            String gwAuth,
            String mobile,
            String uOpInfo) {
        // A null listener gets no result and no broadcast; it only leads to an
        // ERROR_LISTENER_NOT_INIT report through Logger.reportAbilityError.
        if (listener != null) {
            TokenResult result = new TokenResult();
            // Every success carries RESULT_CODE_SUCCESS (6666), the letter code from
            // getOperatorCode and PLATFORM_CODE, whatever the ability.
            result.setResultCode(ErrorCodes.RESULT_CODE_SUCCESS);
            result.setOperatorType(SdkConstants.getOperatorCode(operatorType));
            result.setPlatform(SdkConstants.PLATFORM_CODE);
            boolean isWhite =
                    LinkAccountPrefs.getInstance(LinkAccount.getInstance().getApplicationContext())
                            .isCacheWhite();
            // The mobile reaches the caller only when isCacheWhite() is true and a mobile was
            // passed. parseResult passes "" for every ability except a pre-get, so in practice
            // only a pre-get can fill it.
            if (isWhite && !TextUtils.isEmpty(mobile)) {
                result.setMobile(mobile);
            }
            // Only these two abilities expose a token. A pre-get result never gets setAccessToken,
            // even when the CT branch passes an access code.
            if (apiType == SdkConstants.ABILITY_LOGIN
                    || apiType == SdkConstants.ABILITY_MOBILE_AUTH) {
                result.setAccessToken(token);
                // Only the CT branch supplies a gwAuth; the other operators pass "", and null is
                // also stored as "".
                result.setGwAuth(gwAuth == null ? "" : gwAuth);
                Intent intent = new Intent();
                intent.setAction(SdkConstants.ACTION_MAIN);
                intent.putExtra(
                        SdkConstants.EXTRA_CODE, ActionCodes.CODE_TOKEN_SUCCESS);
                // Here ARG1 is a String: FLAG_TRUE "1" for login and FLAG_FALSE "0" for mobile
                // auth. The pre-get and error broadcasts put a boolean and an int under the same
                // key, so a receiver must read ARG1 by the type that matches EXTRA_CODE.
                intent.putExtra(
                        SdkConstants.EXTRA_BROAD_ARG1,
                        apiType == SdkConstants.ABILITY_LOGIN
                                ? SdkConstants.FLAG_TRUE
                                : SdkConstants.FLAG_FALSE);
                intent.putExtra(SdkConstants.EXTRA_BROAD_OBJECT, token);
                // On success the broadcasts go out before onSuccess is called.
                LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext())
                        .sendBroadcast(intent);
            } else if (apiType == SdkConstants.ABILITY_PRE_GET) {
                // ABILITY_OTHER and any other apiType send no broadcast and get a result with no
                // token.
                Intent intent = new Intent();
                intent.setAction(SdkConstants.ACTION_MAIN);
                intent.putExtra(
                        SdkConstants.EXTRA_CODE, ActionCodes.CODE_PRE_GET_RESULT);
                intent.putExtra(SdkConstants.EXTRA_BROAD_ARG1, true);
                LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext())
                        .sendBroadcast(intent);
            }
            listener.onSuccess(apiType, result, uOpInfo);
        } else {
            Logger.reportAbilityError(
                    ErrorCodes.ERROR_LISTENER_NOT_INIT,
                    apiType,
                    "",
                    null);
        }
    }

    /** 鉴权流程异常回调 */
    public static void notifyFailure(
            int errorCode, int apiType, TokenResultListener callback, String uOpInfo) {
        // As on success, a null callback only triggers the ERROR_LISTENER_NOT_INIT report.
        if (callback != null) {
            // For example, code 10006 gives errorMsg 一键登录Token失败, with uOpInfo as originMsg.
            String errorJson = ErrorCodes.buildErrorJson(errorCode, uOpInfo);
            Logger.reportError(errorCode, uOpInfo, null);
            // Unlike notifySuccess, the listener is told before any broadcast is sent.
            callback.onFailed(apiType, errorJson);
            // A failed pre-get sends two broadcasts: this CODE_PRE_GET_RESULT with ARG1 false,
            // then the CODE_ERROR_DETAIL below.
            if (apiType == SdkConstants.ABILITY_PRE_GET) {
                Intent intent = new Intent();
                intent.setAction(SdkConstants.ACTION_MAIN);
                intent.putExtra(
                        SdkConstants.EXTRA_CODE,
                        ActionCodes.CODE_PRE_GET_RESULT);
                intent.putExtra(SdkConstants.EXTRA_BROAD_ARG1, false);
                LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext())
                        .sendBroadcast(intent);
            }
            // ABILITY_OTHER fails without any broadcast.
            if (apiType == SdkConstants.ABILITY_PRE_GET
                    || apiType == SdkConstants.ABILITY_LOGIN
                    || apiType == SdkConstants.ABILITY_MOBILE_AUTH) {
                // onFailed has already run, so a throwable here only loses the detail broadcast.
                try {
                    Intent intent = new Intent();
                    intent.setAction(SdkConstants.ACTION_MAIN);
                    intent.putExtra(
                            SdkConstants.EXTRA_CODE,
                            ActionCodes.CODE_ERROR_DETAIL);
                    // Here ARG1 is the int error code.
                    intent.putExtra(SdkConstants.EXTRA_BROAD_ARG1, errorCode);
                    JSONObject logJObj = new JSONObject();
                    logJObj.putOpt("errorCode", errorCode);
                    logJObj.putOpt("abilityType", apiType);
                    // putOpt skips a null value, so a null uOpInfo leaves out the result key. The
                    // JSON failure path in parseResult passes "", which is kept.
                    logJObj.putOpt("result", uOpInfo);
                    intent.putExtra(SdkConstants.EXTRA_BROAD_OBJECT, logJObj.toString());
                    LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext())
                            .sendBroadcast(intent);
                } catch (Throwable e) {
                }
            }
        } else {
            Logger.reportError(
                    ErrorCodes.ERROR_LISTENER_NOT_INIT,
                    "",
                    null);
        }
    }

    /** 解析结果 */
    public static void parseResult(
            int operatorType, int apiType, String result, TokenResultListener listener) {
        // Any exception in this block is caught below and ends in notifyFailure, including one
        // thrown by the listener's own onSuccess. A null result fails at replaceAll and reaches
        // the listener as ERROR_UNKNOWN with the exception message.
        try {
            Logger.debug(
                    "运营商原始结果数据：operatorType="
                            + operatorType
                            + ", abilityType="
                            + apiType
                            + "，result="
                            + result);
            // Removes each ,"mobile":"…" or ,"number":"…" pair written with plain quotes, so only
            // the debug log keeps the full text. For example, {"a":1,"mobile":"x"} becomes
            // {"a":1}, and a pair with no leading comma stays. maskedResult, not result, is what
            // the listener receives as uOpInfo.
            String maskedResult = result.replaceAll(",\"(mobile|number)\":\".*?\"", "");
            Logger.info(
                    "原始结果数据：operatorType="
                            + operatorType
                            + ", abilityType="
                            + apiType
                            + "，result="
                            + maskedResult);
            // Computed once from apiType and reused by every failure below: PRE_GET gives 10005,
            // LOGIN 10006, MOBILE_AUTH 10007 and anything else 10000.
            int errorCode = ErrorCodes.mapErrorCode(apiType);
            // A non-JSON result throws here and is reported as ERROR_JSON_PARSE.
            JSONObject jsonObject = new JSONObject(result);
            String token;
            String mobile;
            String statusCode;
            Intent intent;
            String gwAuth;
            LinkAccountPrefs linkAccountPrefs;
            // Any operatorType other than 1, 2 or 3 falls to the empty default. Neither listener
            // callback is called in that case.
            switch (operatorType) {
                case SdkConstants.OPERATOR_TYPE_CMCC_CODE:
                    // A missing resultCode defaults to "1", which matches neither branch and so
                    // fails.
                    statusCode = jsonObject.optString("resultCode", "1");
                    // On 103000 the token comes from "token". Only a pre-get reads the mobile and
                    // sends the auth-info broadcast, with an empty access code, before
                    // notifySuccess.
                    if ("103000".equals(statusCode)) {
                        token = jsonObject.optString("token", "");
                        mobile = "";
                        if (apiType == SdkConstants.ABILITY_PRE_GET) {
                            mobile =
                                    jsonObject.optString(
                                            SdkConstants.EXTRA_MOBILE, "");
                            broadcastAuthInfo(operatorType, "", mobile);
                        }
                        notifySuccess(operatorType, apiType, listener, token, "", mobile, maskedResult);
                    } else if ("103119".equals(statusCode)) {
                        // On 103119, a pre-get only marks the app info for a forced update and
                        // broadcasts CODE_REFRESH_APP_CONFIG with the stored account host. Every
                        // ability still ends in notifyFailure.
                        if (apiType == SdkConstants.ABILITY_PRE_GET) {
                            linkAccountPrefs =
                                    LinkAccountPrefs.getInstance(
                                            LinkAccount.getInstance().getApplicationContext());
                            linkAccountPrefs.setForceUpdateAppInfo(true);
                            intent = new Intent();
                            intent.setAction(SdkConstants.ACTION_MAIN);
                            intent.putExtra(
                                    SdkConstants.EXTRA_CODE,
                                    ActionCodes.CODE_REFRESH_APP_CONFIG);
                            intent.putExtra(
                                    SdkConstants.EXTRA_BROAD_OBJECT,
                                    linkAccountPrefs.getAccountHost());
                            LocalBroadcastManager.getInstance(
                                            LinkAccount.getInstance().getApplicationContext())
                                    .sendBroadcast(intent);
                        }
                        notifyFailure(errorCode, apiType, listener, maskedResult);
                    } else notifyFailure(errorCode, apiType, listener, maskedResult);
                    break;
                case SdkConstants.OPERATOR_TYPE_CU_CODE:
                    statusCode = jsonObject.optString("resultCode", "1");
                    String resultMsg = jsonObject.optString("resultMsg", "");
                    // resultData is read as a string and parsed only in the success branch. An
                    // empty or non-JSON value there throws JSONException and becomes
                    // ERROR_JSON_PARSE.
                    String resultDataStr = jsonObject.optString("resultData", "");
                    token = "";
                    if ("0".equals(statusCode)) {
                        JSONObject resultData = new JSONObject(resultDataStr);
                        // A pre-get success passes an empty token. The mobile comes from
                        // resultData, but the operatorType check reads the top-level object, so
                        // the auth-info broadcast goes out only when that top-level field equals
                        // "CU".
                        if (apiType == SdkConstants.ABILITY_PRE_GET) {
                            mobile =
                                    resultData.optString(
                                            SdkConstants.EXTRA_MOBILE, "");
                            if (jsonObject
                                    .optString(SdkConstants.EXTRA_OPERATOR_TYPE, "")
                                    .equals(SdkConstants.OPERATOR_UNICOM)) {
                                broadcastAuthInfo(operatorType, token, mobile);
                            }
                            notifySuccess(operatorType, apiType, listener, token, "", mobile, maskedResult);
                        } else if (apiType == SdkConstants.ABILITY_LOGIN) {
                            // An empty or absent accessCode turns status 0 into a failure. The
                            // return stops notifySuccess from also running.
                            token = resultData.optString("accessCode", "");
                            if (token.equals("")) {
                                notifyFailure(errorCode, apiType, listener, maskedResult);
                                return;
                            }
                            notifySuccess(operatorType, apiType, listener, token, "", "", maskedResult);
                        } else if (apiType == SdkConstants.ABILITY_MOBILE_AUTH) {
                            // Same empty-accessCode rule as for login.
                            token = resultData.optString("accessCode", "");
                            if (token.equals("")) {
                                notifyFailure(errorCode, apiType, listener, maskedResult);
                                return;
                            }
                            notifySuccess(operatorType, apiType, listener, token, "", "", maskedResult);
                        } else {
                            // ABILITY_OTHER and any other apiType succeed with an empty token.
                            notifySuccess(operatorType, apiType, listener, token, "", "", maskedResult);
                        }
                    } else if ("1".equals(statusCode)
                            && SdkConstants.RESULT_MSG_APP_INVALID.equals(resultMsg)) {
                        // Same refresh as the 103119 branch above, triggered here by resultCode
                        // "1" together with a resultMsg exactly equal to RESULT_MSG_APP_INVALID.
                        if (apiType == SdkConstants.ABILITY_PRE_GET) {
                            linkAccountPrefs =
                                    LinkAccountPrefs.getInstance(
                                            LinkAccount.getInstance().getApplicationContext());
                            linkAccountPrefs.setForceUpdateAppInfo(true);
                            intent = new Intent();
                            intent.setAction(SdkConstants.ACTION_MAIN);
                            intent.putExtra(
                                    SdkConstants.EXTRA_CODE,
                                    ActionCodes.CODE_REFRESH_APP_CONFIG);
                            intent.putExtra(
                                    SdkConstants.EXTRA_BROAD_OBJECT,
                                    linkAccountPrefs.getAccountHost());
                            LocalBroadcastManager.getInstance(
                                            LinkAccount.getInstance().getApplicationContext())
                                    .sendBroadcast(intent);
                        }
                        notifyFailure(errorCode, apiType, listener, maskedResult);
                    } else notifyFailure(errorCode, apiType, listener, maskedResult);
                    break;
                case SdkConstants.OPERATOR_TYPE_CT_CODE:
                    // A missing result field defaults to "-10001", which falls to the generic
                    // failure.
                    statusCode = jsonObject.optString("result", "-10001");
                    String resultData = jsonObject.optString("data", "");
                    if ("0".equals(statusCode)) {
                        JSONObject dataJson = new JSONObject(resultData);
                        // Unlike the CU branch, accessCode and gwAuth are read for every ability,
                        // and the token is also passed for a pre-get, so the auth-info broadcast
                        // carries it.
                        token = dataJson.optString("accessCode", "");
                        gwAuth = dataJson.optString("gwAuth", "");
                        mobile = "";
                        if (apiType == SdkConstants.ABILITY_PRE_GET) {
                            mobile =
                                    dataJson.optString(
                                            SdkConstants.EXTRA_NUMBER, "");
                            // Both the number and operatorType come from the nested data object
                            // here, and the broadcast needs operatorType "CT".
                            if (dataJson
                                    .optString(SdkConstants.EXTRA_OPERATOR_TYPE, "")
                                    .equals(SdkConstants.OPERATOR_TELECOM)) {
                                broadcastAuthInfo(operatorType, token, mobile);
                            }
                        }
                        notifySuccess(operatorType, apiType, listener, token, gwAuth, mobile, maskedResult);
                    } else if ("-6".equals(statusCode)) {
                        // "-6" triggers the same pre-get app config refresh as the other
                        // operators' app-invalid branches.
                        if (apiType == SdkConstants.ABILITY_PRE_GET) {
                            linkAccountPrefs =
                                    LinkAccountPrefs.getInstance(
                                            LinkAccount.getInstance().getApplicationContext());
                            linkAccountPrefs.setForceUpdateAppInfo(true);
                            intent = new Intent();
                            intent.setAction(SdkConstants.ACTION_MAIN);
                            intent.putExtra(
                                    SdkConstants.EXTRA_CODE,
                                    ActionCodes.CODE_REFRESH_APP_CONFIG);
                            intent.putExtra(
                                    SdkConstants.EXTRA_BROAD_OBJECT,
                                    linkAccountPrefs.getAccountHost());
                            LocalBroadcastManager.getInstance(
                                            LinkAccount.getInstance().getApplicationContext())
                                    .sendBroadcast(intent);
                        }
                        notifyFailure(errorCode, apiType, listener, maskedResult);
                    } else notifyFailure(errorCode, apiType, listener, maskedResult);
                    break;
                default:
            }
        } catch (JSONException jsonException) {
            Logger.logException(jsonException);
            // A parse failure reports an empty uOpInfo, so the raw text is not passed on; other
            // exceptions pass their message instead.
            notifyFailure(ErrorCodes.ERROR_JSON_PARSE, apiType, listener, "");
        } catch (Exception ex) {
            Logger.logException(ex);
            notifyFailure(ErrorCodes.ERROR_UNKNOWN, apiType, listener, ex.getMessage());
        }
    }

    /** 广播授权相关信息 */
    private static void broadcastAuthInfo(
            int operatorType, String token, String mobileOrNum) {
        // Packs the access code, the mobile or number, and the numeric operatorType into one
        // AccessCodeEntry, sent as the object extra of a CODE_AUTH_INFO broadcast. Callers reach
        // it only on a pre-get success, and it goes out before notifySuccess sends
        // CODE_PRE_GET_RESULT.
        AccessCodeEntry accessCodeEntry = new AccessCodeEntry();
        accessCodeEntry.setAccessCode(token);
        accessCodeEntry.setMobile(mobileOrNum);
        accessCodeEntry.setOperatorType(operatorType);
        Intent intent = new Intent();
        intent.setAction(SdkConstants.ACTION_MAIN);
        intent.putExtra(SdkConstants.EXTRA_CODE, ActionCodes.CODE_AUTH_INFO);
        intent.putExtra(SdkConstants.EXTRA_BROAD_OBJECT, accessCodeEntry);
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }
}
