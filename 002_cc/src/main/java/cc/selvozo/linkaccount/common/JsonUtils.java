/*
 * Prepares JSON payloads. copyEscaped makes a shallow copy of an object with its string values
 * pre-escaped, addSourceField sets source to Android, and buildSourcedJson chains the two and
 * returns the text.
 */
package cc.selvozo.linkaccount.common;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** 通用 JSON 工具：负责转义处理和结果载荷组装 */
public class JsonUtils {

    /** 复制并转义后补充 source 字段 */
    public static String buildSourcedJson(JSONObject baseJson) {
        JSONObject result = copyEscaped(baseJson);
        return addSourceField(result);
    }

    /** 添加 source 字段 */
    public static String addSourceField(JSONObject json) {
        // A non-null argument is changed in place; null becomes a new object that holds only
        // source.
        JSONObject result = json == null ? new JSONObject() : json;
        try {
            result.put("source", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /** 复制并转义 JSON */
    public static JSONObject copyEscaped(JSONObject source) {
        JSONObject resultJson = new JSONObject();
        if (source != null) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Only values whose class is exactly String are escaped. Newline, carriage
                    // return and double quote become backslash pairs, and backslashes are left
                    // alone. toString escapes again, so a"b is stored as a\"b and prints as
                    // "a\\\"b".
                    if (source.has(key) && source.get(key).getClass().equals(String.class)) {
                        String value = source.getString(key);
                        value = value.replace("\n", "\\n");
                        value = value.replace("\r", "\\r");
                        value = value.replace("\"", "\\\"");
                        resultJson.put(key, value);
                        continue;
                    }
                    if (source.has(key)) {
                        // All other values, nested objects and arrays included, are the same
                        // instances as in the source.
                        resultJson.put(key, source.get(key));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return resultJson;
    }
}
