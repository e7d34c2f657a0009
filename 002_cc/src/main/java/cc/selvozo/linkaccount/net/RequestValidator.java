package cc.selvozo.linkaccount.net;

import cc.selvozo.linkaccount.logging.SdkConstants.ApiPath;
import cc.selvozo.linkaccount.net.http.ApiRequest;

/**
 * 请求分类
 */
public class RequestValidator {

    // 日志类请求（日志、事件、设备信息）的参数需编码为 content，且仅在 WORK 时发送
    public static boolean needsEncoding(ApiRequest request) {
        // Log, event and device-info requests all use the LOG_REPORT path, so this one check
        // covers all three.
        return ApiPath.LOG_REPORT.getValue().equals(request.getPath());
    }

    // 应用配置（运营商 appId/key）请求，本地配置完整时可不发送
    public static boolean isAppInfoRequest(ApiRequest request) {
        return ApiPath.CONFIG_INFO.getValue().equals(request.getPath());
    }
}
