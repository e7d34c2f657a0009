package cc.selvozo.linkaccount.net.http;

import android.content.Context;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.common.SdkConstants;
import cc.selvozo.linkaccount.logging.DeviceUtils;
import cc.selvozo.linkaccount.logging.Logger;

import org.json.JSONObject;

/**
 * 一个发往 SDK 服务端的请求；各类请求由 RequestFactory 创建，需要处理响应的覆盖 onResponse
 */
public class ApiRequest {

    private final Context context;
    private final String path;
    private final boolean post;
    /**
     * Not final: setParams may replace it, and null means assembly failed.
     */
    private JSONObject params;

    public ApiRequest(Context context, String path, boolean post, JSONObject params) {
        this.context = context;
        this.path = path;
        this.post = post;
        this.params = params;
    }

    // 参数未能组装时不再发送
    public boolean isCompleted() {
        return params == null;
    }

    // 无网络时暂缓发送，放入缓存队列
    public boolean shouldDefer(Context context) {
        if (DeviceUtils.isNetworkAvailable(context)) {
            return false;
        }
        Logger.info("网络不可用，暂缓请求：" + path);
        // The request is queued here, and the caller must not send it now.
        RequestCacheStore.getInstance(context).add(this);
        return true;
    }

    public boolean isPost() {
        return post;
    }

    public String getUrl() {
        // HOST_PRIMARY is used unless the host app's meta-data overrides it; see
        // RequestFactory.resolveUrl.
        return RequestFactory.resolveUrl(context, "https://" + SdkConstants.HOST_PRIMARY + path);
    }

    public String getPath() {
        return path;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public JSONObject getPostBody() {
        // Body, query and params are one object, so a change to one shows in all.
        return params;
    }

    public JSONObject getQueryParams() {
        return params;
    }

    public void onResponse(ApiResponse response, LinkAccount linkAccount) {
        // The default only logs the body, and only in debug mode; subclasses store data or
        // broadcast.
        Logger.debug(path + " 响应：" + response.getObject());
    }
}
