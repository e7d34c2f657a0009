package cc.selvozo.linkaccount.logging;

import android.util.Base64;

import cc.selvozo.linkaccount.logging.SdkConstants.RequestParam;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二进制与文本互转（Base64），以及请求参数的编码
 */
public class BinaryTextCodec {

    /**
     * NO_WRAP keeps the output on one line, so it can sit in a JSON string without line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        // Must use the same flags as encode; malformed input throws IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }

    // 请求参数编码为 {"content": Base64(参数 JSON 文本)}
    public static JSONObject encode(JSONObject params) throws JSONException {
        JSONObject encoded = new JSONObject();
        // Example: {"a":1} becomes {"content":"eyJhIjoxfQ=="}.
        encoded.put(RequestParam.CONTENT.getValue(), encode(params.toString().getBytes(StandardCharsets.UTF_8)));
        return encoded;
    }
}
