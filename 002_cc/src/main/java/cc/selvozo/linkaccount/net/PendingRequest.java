package cc.selvozo.linkaccount.net;

import cc.selvozo.linkaccount.net.http.ApiRequest;
import cc.selvozo.linkaccount.net.http.ApiResponse;

/**
 * 后台线程完成的请求及其响应，交给主线程处理
 */
public class PendingRequest {

    /**
     * Both fields start null. response stays null when HttpRequester failed, since it returns null
     * then.
     */
    private ApiRequest request;
    private ApiResponse response;

    public ApiRequest getRequest() {
        return request;
    }

    public void setRequest(ApiRequest request) {
        this.request = request;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public void setResponse(ApiResponse response) {
        this.response = response;
    }
}
