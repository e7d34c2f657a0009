package brasaria.android.sdkjni;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * libbrasaria_sdk_a 的JNI接口(库由 Brasaria_Entry 加载)
 * 加密格式: DES(json, key) + DES(key, 公钥), 末尾16个字符为用公钥加密的key
 */
public class brasaria_android_SdkJni {

	/** 签名检查: 能读到APK签名返回true */
	public static native boolean RunSign(Context context);

	/** 公钥, 用于加解密通讯密钥 */
	public static native String getPublicKey();

	/** 签名证书的MD5 */
	public static native String GetKeystore(Context context);

	/** 用公钥DES加密的签名证书MD5 */
	public static native String GetKeystoredes(Context context);

	/** assets中游戏C#代码(bin/Data/Managed/Assembly-CSharp.dll)的MD5, 没有时为"" */
	public static native String getu(AssetManager assetManager);

	/** 加密请求: DES(data, key) + DES(key, 公钥) */
	public static native String EncryptToDESFromKey(String data, String key);

	/** 解密返回: 末尾16个字符用公钥解出key, 再用key解密其余部分 */
	public static native String DecryptByDESFromKey(String data);
}
