package cc.selvozo.linkaccount.net.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次 HTTP 请求的结果：状态码、状态说明与响应内容
 */
public class ApiResponse {

    private final int statusCode;
    private final String message;
    /**
     * May be null; getObject covers that.
     */
    private final String body;

    public ApiResponse(int statusCode, String message, String body) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    // 响应内容按 JSON 解析，非 JSON 时为空对象
    public JSONObject getObject() {
        try {
            // Parses again on each call. An empty, null or non-JSON body yields {}.
            return new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
