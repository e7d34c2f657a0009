package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/**
 * 同步 HTTP 请求 (在子线程调用)
 */
public class Brasaria_Go_Http {
	/**
	 * 15 s for connecting and 15 s for each read, not for the whole request.
	 */
	private static final int TIME_OUT = 15000;

	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * @param url     请求地址
	 * @param body    请求体, 原样发送 (调用方已加密/拼好)
	 * @param b1      本工程的调用方都传 false, 不使用
	 * @param isPost  true: POST body; false: GET
	 * @param headers 请求头, 可为 null
	 * @param n       本工程的调用方都传 0, 不使用
	 * @return 返回包 (UTF-8), 失败或非 200 时为 null
	 */
	public String Get_HttpString(String url, String body, boolean b1, boolean isPost,
			HashMap<String, String> headers, int n) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// With GET, body is never sent.
			conn.setRequestMethod(isPost ? "POST" : "GET");
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// The body is sent as UTF-8 bytes. No Content-Type is set unless headers holds one.
			if (isPost && body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 200 returns a body. Any other code, including other 2xx codes, gives null.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int l;
				while ((l = in.read(b)) > -1) {
					bos.write(b, 0, l);
				}
				in.close();
				result = new String(bos.toByteArray(), "UTF-8");
			} else {
				Logs.e("info", "Get_HttpString, url = " + url + ", code = " + code);
			}
		} catch (Exception e) {
			Logs.e("info", "Get_HttpString is error, url = " + url + ", e = " + e);
			result = null;
		} finally {
			// Runs on every path, including exceptions.
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}
}
