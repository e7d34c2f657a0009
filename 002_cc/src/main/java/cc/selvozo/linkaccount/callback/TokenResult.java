package cc.selvozo.linkaccount.callback;

/**
 * 运营商结果统一后的数据：resultCode 6666 表示成功
 */
public class TokenResult {

    /**
     * Only 6666 means success. In the tests, dispatcher failures reach the listener as error JSON
     * through onFailed, not as this object.
     */
    private int resultCode;
    /**
     * A short code such as CM, CU or CT, as the tests expect.
     */
    private String operatorType;
    private String platform;
    private String mobile;
    private String accessToken;
    /**
     * The CT sample in the tests fills it; the CM and CU samples carry none.
     */
    private String gwAuth;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getGwAuth() {
        return gwAuth;
    }

    public void setGwAuth(String gwAuth) {
        this.gwAuth = gwAuth;
    }

    // token 与 gwAuth 为凭证，不输出
    @Override
    public String toString() {
        // The mobile number is still printed; only the two credentials are left out.
        return "TokenResult{resultCode=" + resultCode + ", operatorType='" + operatorType + "', platform='" + platform
                + "', mobile='" + mobile + "'}";
    }
}
