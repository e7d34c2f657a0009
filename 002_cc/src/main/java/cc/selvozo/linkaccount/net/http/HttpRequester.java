package cc.selvozo.linkaccount.net.http;

import android.content.Context;

import cc.selvozo.linkaccount.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 同步 HTTP 请求（在后台线程调用），失败时返回 null
 */
public class HttpRequester {

    /**
     * The context is not kept.
     */
    public HttpRequester(Context context) {
    }

    // POST，body 以 JSON 发送；tag 用于日志
    public ApiResponse post(String url, JSONObject body, String tag, int timeout) {
        // Returns null on any exception, such as a bad URL or a timeout. HTTP error codes still
        // return a response.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout in milliseconds applies to connecting and to each read.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Opening the output stream sends the headers, so every property must be set above
            // this line.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            return read(conn);
        } catch (Exception e) {
            Logger.info(tag + " 请求失败：" + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs after read has copied the whole body, so the returned response stays
                // usable.
                conn.disconnect();
            }
        }
    }

    // GET，query 的各项拼在 url 后
    public ApiResponse get(JSONObject query, String url, String path, int timeout, boolean debug) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            Iterator<String> keys = query.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The first key adds '?' and later ones '&'; a url that already has '?' gets '&'
                // from the start. Example: {"a":"x y"} on /p gives /p?a=x+y.
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(query.optString(key), "UTF-8"));
            }
            if (debug) {
                Logger.debug("GET " + path);
            }
            conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            return read(conn);
        } catch (Exception e) {
            Logger.info(path + " 请求失败：" + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private ApiResponse read(HttpURLConnection conn) throws java.io.IOException {
        int code = conn.getResponseCode();
        // Codes 400 and above are read from the error stream, which may be null; the body is then
        // empty.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        // The body is decoded as UTF-8 whatever charset the server declares.
        return new ApiResponse(code, conn.getResponseMessage(), bytes.toString("UTF-8"));
    }
}
