package cc.selvozo.linkaccount.callback;

/**
 * 结果回调：abilityType 0 预取号，1 一键登录，2 号码认证，3 其他
 */
public interface TokenResultListener {

    void onSuccess(int abilityType, TokenResult result, String originResult);

    /**
     * errorJson is a JSON object holding at least resultCode and originMsg.
     */
    void onFailed(int abilityType, String errorJson);
}
