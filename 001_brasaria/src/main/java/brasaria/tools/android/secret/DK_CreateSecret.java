package brasaria.tools.android.secret;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密(DES/ECB, 补0到8字节的整数倍, 密文为大写16进制串)
 * 密钥取字符串UTF-8的前8个字节, 8个字符的明文加密后正好16个字符
 */
public class DK_CreateSecret {

	public static String EncryptByDESFromStringKey(String data, String key) {
		try {
			byte[] src = data.getBytes("UTF-8");
			// Zero padding: 5 bytes become 8, 8 stay 8, and 9 become 16. Empty input gives "". Any
			// failure returns null.
			byte[] res = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(Arrays.copyOf(src, (src.length + 7) / 8 * 8));
			StringBuilder hex = new StringBuilder();
			for (byte b : res) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String DecryptByDESFromStringKey(String data, String key) {
		try {
			// Two hex characters per byte. A length that is not a whole number of 8-byte blocks
			// makes doFinal throw, so the result is null.
			byte[] src = new byte[data.length() / 2];
			for (int i = 0; i < src.length; i++) {
				src[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
			}
			byte[] res = getCipher(Cipher.DECRYPT_MODE, key).doFinal(src);
			int len = res.length;
			// Strips the zero padding, so plaintext that itself ends in zero bytes loses them.
			while (len > 0 && res[len - 1] == 0) {
				len--;
			}
			return new String(res, 0, len, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		// A key shorter than 8 bytes is padded with zeros; a longer one is cut to 8.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
		return cipher;
	}
}
