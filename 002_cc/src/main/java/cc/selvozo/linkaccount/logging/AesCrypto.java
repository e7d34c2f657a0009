/*
 * Encrypts and decrypts strings with AES using a key the caller supplies. encrypt turns UTF-8 text
 * into cipher bytes and renders them as text through BinaryTextCodec, and decrypt reverses that
 * path. Both methods catch any failure, log it through Logger and return an empty string instead
 * of throwing.
 */
package cc.selvozo.linkaccount.logging;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * AES方式加密
     *
     * @param content  需要加密的内容
     * @param password 加密密码
     * @return 加密结果，失败时为空字符串
     */
    public static String encrypt(String content, String password) {
        String dataStr = "";
        try {
            byte[] dataBytes = content.getBytes("UTF-8");
            byte[] passwordBytes = password.getBytes();
            // The password bytes are used directly as the key, so their length must be a valid AES
            // key size (16, 24 or 32 bytes), or init throws and the result is empty.
            SecretKeySpec secretKeySpec = new SecretKeySpec(passwordBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] result = cipher.doFinal(dataBytes);
            dataStr = BinaryTextCodec.encode(result);
        } catch (Exception e) {
            Logger.error(e);
        }
        return dataStr;
    }

    /**
     * AES方式解密
     *
     * @param content  待解密内容
     * @param password 解密密钥
     * @return 解密结果，失败时为空字符串
     */
    public static String decrypt(String content, String password) {
        String dataStr = "";
        try {
            // The input must be text produced by encrypt with the same password; a decode or
            // padding failure goes to the catch and gives an empty string.
            byte[] dataByte = BinaryTextCodec.decode(content);
            byte[] passwordByte = password.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(passwordByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] result = cipher.doFinal(dataByte);
            dataStr = new String(result, "UTF-8");
        } catch (Exception e) {
            Logger.error(e);
        }
        return dataStr;
    }
}
