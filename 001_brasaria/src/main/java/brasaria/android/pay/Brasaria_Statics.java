package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.PushServer.Brasaria_Push_Net;
import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.account.ui.Brasaria_Account_AutoLogin_FloatFrame;
import brasaria.android.c.Brasaria_CrashInfo;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.info.ChargeInfo;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import dalvik.system.DexClassLoader;

/**
 * SDK 全局状态、回调与公用方法 (全部静态)
 */
public class Brasaria_Statics {
	public static final String SDKVER = "1.0.0";

	/////////////////////////////// 状态 ///////////////////////////////
	public static boolean UseDebug = false;
	public static boolean IsExecute = false;/** 登录进行中 */
	public static int GameRoleLoginType = 0;
	public static boolean LoginUseBrasaria = false;
	public static boolean IsPayWxPay = false;/** 第三方支付应用支付中 */
	public static boolean isRealnameAuthed_for3rd = false;
	public static String mAge_for3rd = "";
	public static String CloudAppLoginToken;
	public static String RandomDeviceId;
	public static boolean ishasMiit_Mdid_SDK = false;
	public static HashMap<String, String> mMapPhoneInfo;
	public static HashMap<String, String> mHashMap_Login = new HashMap<String, String>();

	/** 大汉一键登录插件 (assets/dahansdk) */
	public static boolean isUseDaHan = false;
	public static String Dahan_AppKey;
	public static ClassLoader mDexClassLoader;
	public static Class<?> dahansdk;

	/////////////////////////////// 密钥 ///////////////////////////////
	public static String Brasaria_kkey;/** 公钥 */
	public static String SecretKey;/** 本次会话的 DES 密钥 */
	public static String SecretDK;/** 用公钥加密后的 SecretKey, 随请求发送 */

	/////////////////////////////// 回调 ///////////////////////////////
	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_PaymentCallBack mChargingResult;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;
	public static Brasaria_AuthorityCallBack mChangePwdResult;
	public static Brasaria_AuthorityCallBack mBingAccountResult;
	public static Brasaria_LoginAuth mLoginAuth;

	private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static Brasaria_Push_Net mHeaderNet;
	private static String mApkMD5;
	private static ThinkingAnalyticsSDK mThinkingAnalyticsSDK;

	/**
	 * 生成新的 DES 会话密钥 SecretKey (8 位), 并用公钥 Brasaria_kkey 加密为 SecretDK
	 */
	public static void UpdateSecretKey() {
		// Each call replaces both SecretKey and SecretDK, so a request must send the key and the
		// SecretDK made in the same call. With 62 symbols in 8 positions there are 62^8 ≈
		// 2.18×10^14 possible keys.
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		SecretKey = key.toString();
		// SecretDK reflects Brasaria_kkey as it is at this moment. If Brasaria_kkey changes later,
		// SecretDK does not follow until this method runs again.
		SecretDK = DK_CreateSecret.EncryptByDESFromStringKey(SecretKey, Brasaria_kkey);
	}

	/////////////////////////////// 结果回调 ///////////////////////////////
	public static void LoginSuccess(String sessionId, String userInfoJson) {
		// IsExecute is cleared before the game callback, so the game can start another login from
		// inside the callback.
		IsExecute = false;
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null)
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
		// mCallBackListener must be set before any login result arrives, because it is called here
		// without a null check.
		mCallBackListener.Brasaria_LoginSuccess(sessionId, userInfoJson);
	}

	public static void LoginFail(int code, String msg) {
		Logs.i("info", "LoginFail, code = " + code + ", msg = " + msg);
		IsExecute = false;
		mCallBackListener.Brasaria_LoginFail(code);
	}

	public static void SwitchingLoginSuccess(String sessionId, String userInfoJson) {
		IsExecute = false;
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null)
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
		mCallBackListener.Brasaria_SwitchingAccount(true, sessionId, userInfoJson);
	}

	public static void SwitchingLoginFail() {
		IsExecute = false;
		mCallBackListener.Brasaria_SwitchingAccount(false, null, null);
	}

	public static void LogoutSuccess() {
		// The heartbeat stops before the game is told about the logout.
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null)
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
		mCallBackListener.Brasaria_LogoutSuccess();
	}

	/** 支付成功: ssid = 订单号, pbid = 道具 id */
	public static void PaymentSuccess() {
		// As in PaymentFail, the loading view is stopped and IsPayWxPay is cleared before the game
		// callback runs.
		Brasaria_Loading.stop_Loading();
		IsPayWxPay = false;
		// mChargeInfo must still hold the order being paid. Its order id and item id are passed on
		// as they are.
		ChargeInfo info = Brasaria_Entry_Model.getInstance().mChargeInfo;
		mChargingResult.Brasaria_PaymentSuccess(0, info.getOrderId(), info.getPropId());
	}

	public static void PaymentFail(int code) {
		Brasaria_Loading.stop_Loading();
		IsPayWxPay = false;
		ChargeInfo info = Brasaria_Entry_Model.getInstance().mChargeInfo;
		// Without a ChargeInfo the game still gets the failure, with an empty order id and a null
		// item id.
		if (info == null)
			mChargingResult.Brasaria_PaymentFail(code, "", null);
		else
			mChargingResult.Brasaria_PaymentFail(code, getNotNull(info.getOrderId()), info.getPropId());
	}

	/** 退出游戏 (防沉迷/限制): 通知游戏后结束进程 */
	public static void exitGame() {
		// The game is told first. Whatever it does must finish before the method returns, because
		// the process is killed right after.
		mCallBackListener.Brasaria_ExitGame();
		Brasaria_Entry_Model.mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 渠道默认可用功能 */
	public static String GetEnableInterface(boolean login, boolean pay, boolean share) {
		// All six keys are always written, and login alone controls four of them. For example,
		// (true, false, false) gives Login, Logout, SwitchAccount and UserCenter "Enabled", and
		// Pay and Share "Disabled".
		JSONObject j = new JSONObject();
		try {
			j.put("Login", login ? "Enabled" : "Disabled");
			j.put("Logout", login ? "Enabled" : "Disabled");
			j.put("SwitchAccount", login ? "Enabled" : "Disabled");
			j.put("UserCenter", login ? "Enabled" : "Disabled");
			j.put("Pay", pay ? "Enabled" : "Disabled");
			j.put("Share", share ? "Enabled" : "Disabled");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	/////////////////////////////// 字符串 ///////////////////////////////
	/** null, "" 和 "null" 都算空 */
	public static boolean IsNull(String str) {
		// The literal text "null", which String.valueOf gives for a null object, is treated as
		// empty too.
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static String getNotNull(String str) {
		return str == null ? "" : str;
	}

	/** header 参数空时，值固定为“0” */
	public static String getHeaderValue(String value) {
		// Unlike IsNull, this lets the text "null" through unchanged. Only null and "" become "0".
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	public static String base64encode(String str) {
		if (str == null)
			return "";
		try {
			// NO_WRAP keeps the output on one line, with no line breaks, so it can go into headers
			// and URLs.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** 与网页 (JsBridge) 往来的数据: UTF-8 的 Base64 */
	public static String WebViewDataEnCode(String data) {
		return base64encode(data);
	}

	public static String WebViewDataDeCode(String data) {
		// Empty input, and input that fails to decode, comes back unchanged, so callers cannot
		// tell decoded text from raw text.
		if (IsNull(data))
			return data;
		try {
			return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			Logs.e("info", "WebViewDataDeCode is error, e == " + e);
			return data;
		}
	}

	/////////////////////////////// 网络请求头 ///////////////////////////////
	/** SDK 请求的公共头 (与推送请求相同, 由 Brasaria_Push_Net.getHeader 生成) */
	public static HashMap<String, String> getHeader() {
		// One Brasaria_Push_Net is reused for every call. parseLocalData runs each time, so the
		// header follows the current local data.
		if (mHeaderNet == null)
			mHeaderNet = new Brasaria_Push_Net(Brasaria_Entry_Model.mActivity, null);
		mHeaderNet.parseLocalData();
		// Phone info is gathered only while mMapPhoneInfo is still null.
		if (mMapPhoneInfo == null)
			mHeaderNet.initMapPhoneInfo();
		return mHeaderNet.getHeader();
	}

	public static String GetHeaderCpuInfo() {
		return Brasaria_CrashInfo.getInstance(Brasaria_Entry_Model.mActivity).GetCpuABI();
	}

	/////////////////////////////// 配置与文件 ///////////////////////////////
	/** assets/brasaria.cfg 中 key 的值 */
	public static String get_cfg_value(String key) {
		return Brasaria_CrashInfo.getInstance(Brasaria_Entry_Model.mActivity).get_cfg_value(key);
	}

	/** assets/brasaria_info.json 中 {section:{key:value}} 的值, 没有时为 null */
	public static String get_info_value(String section, String key) {
		try {
			// A missing file, section or key, or malformed JSON, all return null instead of
			// throwing.
			return new JSONObject(getFile_Assets("brasaria_info.json")).getJSONObject(section).getString(key);
		} catch (Exception e) {
			Logs.e("info", "get_info_value is error, e == " + e);
			return null;
		}
	}

	public static String getFile_Assets(String filename) {
		return Brasaria_CrashInfo.getInstance(Brasaria_Entry_Model.mActivity).getFile_Assets(filename);
	}

	public static boolean FileIsExist_Assets(String filename) {
		try {
			// Opening and closing the asset is the existence check. Any failure, not only a
			// missing file, counts as absent.
			Brasaria_Entry_Model.mActivity.getAssets().open(filename).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 渠道号: manifest meta-data "brasaria_channelId", 没有时为 null (用 brasaria.cfg 的 channelId) */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A channel id written as digits in the manifest is stored as a number, which is why
			// toString is used. With no meta-data at all, metaData is null and the catch returns
			// null.
			Object channel = appInfo.metaData.get("brasaria_channelId");
			return channel == null ? null : channel.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersion(Context context) {
		return Brasaria_CrashInfo.getInstance(context).getGameVersion();
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 云游戏登录 token: 外部存储 path 文件 (json) 的 loginToken, 没有时为 null */
	public static String GetDataFromSDForCloudGame(String path) {
		try {
			// path is appended to the storage root as it stands, so it needs its own leading "/".
			byte[] b = readFile(new File(Environment.getExternalStorageDirectory() + path));
			return b == null ? null : new JSONObject(new String(b, "UTF-8")).getString("loginToken");
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean SaveDataToSD(byte[] data, String filename) {
		return Brasaria_CrashInfo.getInstance(Brasaria_Entry_Model.mActivity).SaveDataToSD(data, filename);
	}

	public static byte[] GetDataFromSD(String filename) {
		return Brasaria_CrashInfo.getInstance(Brasaria_Entry_Model.mActivity).GetDataFromSD(filename);
	}

	public static boolean SaveDataToPhone(Context context, byte[] data, String filename) {
		try {
			writeFile(new File(context.getFilesDir(), filename), data);
			return true;
		} catch (Exception e) {
			Logs.i("msg", "SaveDataToPhone is err,e == " + e);
			return false;
		}
	}

	public static byte[] GetDataFromPhone(Context context, String filename) {
		return readFile(new File(context.getFilesDir(), filename));
	}

	private static void writeFile(File f, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	/** 文件内容, 不存在或为空时为 null */
	private static byte[] readFile(File f) {
		try {
			InputStream in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int l;
			while ((l = in.read(b)) > -1) {
				bos.write(b, 0, l);
			}
			in.close();
			return bos.size() > 0 ? bos.toByteArray() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把 assets 中的插件 (dahansdk) 复制到应用私有目录, 返回加载它的 DexClassLoader; 成功时 isUseDaHan = true
	 */
	public static DexClassLoader Loadc(Context context, String name) {
		DexClassLoader loader = null;
		try {
			File f = new File(context.getDir("dex", Context.MODE_PRIVATE), name + ".jar");
			// The old copy is deleted first, because a copy left read-only by an earlier run
			// cannot be opened for writing.
			f.delete();
			InputStream in = context.getAssets().open(name);
			FileOutputStream out = new FileOutputStream(f);
			byte[] b = new byte[4096];
			int l;
			while ((l = in.read(b)) > -1) {
				out.write(b, 0, l);
			}
			out.close();
			in.close();
			f.setReadOnly();// Android 14 起动态加载的 dex 必须只读
			// The parent is the app's class loader, so plugin classes can see SDK and game
			// classes. The optimized-dex directory has no effect from API 26 on.
			loader = new DexClassLoader(f.getAbsolutePath(),
					context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath(), null,
					context.getClassLoader());
			// On any failure isUseDaHan keeps its old value and null is returned.
			isUseDaHan = true;
		} catch (Exception e) {
			Logs.e("info", "Loadc is error, e == " + e);
		}
		return loader;
	}

	/////////////////////////////// 设备 ///////////////////////////////
	/** 安装包的 MD5 (小写十六进制), 失败时为 "" */
	public static String GetApkMD5(Context context) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(context.getApplicationInfo().sourceDir);
			byte[] b = new byte[8192];
			int l;
			// The APK is read in 8 KB chunks, so memory use does not grow with the APK size.
			while ((l = in.read(b)) > -1) {
				digest.update(b, 0, l);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte d : digest.digest()) {
				// "%02x" pads each byte, for example 0x0a gives "0a", so the result is always 32
				// characters.
				hex.append(String.format("%02x", d));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 同 GetApkMD5, 只计算一次, 可多线程调用 */
	public static synchronized String GetApkMD5_Thread(Context context) {
		// A "" from a failed hash is cached too, because only null causes a retry.
		if (mApkMD5 == null)
			mApkMD5 = GetApkMD5(context);
		return mApkMD5;
	}

	public static boolean CheckISEmulator(Context context) {
		// A single match is enough. The brand and device test counts only when both start with
		// "generic".
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	public static boolean isRoot() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
				"/su/bin/su" };
		for (String p : paths) {
			// Only these fixed paths are checked.
			if (new File(p).exists())
				return true;
		}
		return false;
	}

	public static boolean IsLANDSCAPE() {
		return Brasaria_Entry_Model.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int dip2px(Context context, float dpValue) {
		return Brasaria_Account_AutoLogin_FloatFrame.dip2px(context, dpValue);
	}

	/** 隐藏虚拟按键, 全屏沉浸 */
	public static void hideBottomUIMenuForActivity(Window window) {
		// These flags replace any visibility flags set earlier. With IMMERSIVE_STICKY, bars shown
		// by a swipe hide again on their own.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/** Android 9 起关闭 "Detected problems with API compatibility" 提示框 */
	public static void closeAndroidPDialog() {
		try {
			// The method and field used here are internal to ActivityThread. Any failure is logged
			// and the dialog stays as it is.
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method current = cls.getDeclaredMethod("currentActivityThread");
			current.setAccessible(true);
			Object activityThread = current.invoke(null);
			Field shown = cls.getDeclaredField("mHiddenApiWarningShown");
			shown.setAccessible(true);
			shown.setBoolean(activityThread, true);
		} catch (Exception e) {
			Logs.e("info", "closeAndroidPDialog is error, e == " + e);
		}
	}

	/////////////////////////////// 数数统计 (ThinkingData) ///////////////////////////////
	/** brasaria.cfg 有 thinkingdataAppId 与 thinkingdataUrl 时初始化 */
	public static void thinkinganalytics_init(Activity act) {
		String appId = get_cfg_value("thinkingdataAppId");
		String url = get_cfg_value("thinkingdataUrl");
		// Both values must be present. Otherwise mThinkingAnalyticsSDK stays null and
		// thinkinganalytics_getDistinctId returns "".
		if (!IsNull(appId) && !IsNull(url))
			mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(act, appId, url);
	}

	public static String thinkinganalytics_getDistinctId() {
		return mThinkingAnalyticsSDK == null ? "" : mThinkingAnalyticsSDK.getDistinctId();
	}
}
