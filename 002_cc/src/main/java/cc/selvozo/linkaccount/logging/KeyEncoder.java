package cc.selvozo.linkaccount.logging;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 配置项 key 的存储名：key 的 MD5 十六进制串
 */
public class KeyEncoder {

    public static String encode(String key) {
        try {
            // The same key always maps to the same name; a null key throws here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so an MD5 name is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return key;
        }
    }
}
