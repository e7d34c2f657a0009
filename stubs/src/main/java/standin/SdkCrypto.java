/* Part of the servers' stand-in (the SDK's backend): the server's side of the SDK's one encryption scheme.
 * DES/ECB, data zero-padded to 8 bytes, key = first 8 UTF-8 bytes, cipher text as upper-case hex.
 * Suffixed message = DES(json, k) + DES(k, PUBLIC_KEY) (the last 16 characters carry k): the SDK sends its account,
 * init and push requests so and reads such replies; billing sends jsonStr=DES(json, k)&dk=DES(k, PUBLIC_KEY) and
 * reads DES(json, k). */
package standin;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkCrypto {
	public static final String PUBLIC_KEY = "YOUR_KEY";

	public static String encrypt(String data, String key) throws Exception {
		byte[] src = data.getBytes("UTF-8");
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher(Cipher.ENCRYPT_MODE, key).doFinal(Arrays.copyOf(src, (src.length + 7) / 8 * 8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	public static String decrypt(String hex, String key) throws Exception {
		byte[] src = new byte[hex.length() / 2];
		for (int i = 0; i < src.length; i++) {
			src[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		byte[] res = cipher(Cipher.DECRYPT_MODE, key).doFinal(src);
		int len = res.length;
		while (len > 0 && res[len - 1] == 0) {
			len--;
		}
		return new String(res, 0, len, "UTF-8");
	}

	/** The session key carried by a 16-character dk (or a suffixed message's last 16 characters). */
	public static String keyOf(String dk) throws Exception {
		return decrypt(dk, PUBLIC_KEY);
	}

	/** Key of a suffixed request, to answer it with. */
	public static String requestKey(String body) throws Exception {
		return keyOf(body.substring(body.length() - 16));
	}

	/** JSON of a suffixed request. */
	public static String decryptRequest(String body) throws Exception {
		return decrypt(body.substring(0, body.length() - 16), requestKey(body));
	}

	/** A suffixed reply. */
	public static String encryptReply(String json, String key) throws Exception {
		return encrypt(json, key) + encrypt(key, PUBLIC_KEY);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
		return cipher;
	}
}
