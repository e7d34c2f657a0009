/*
 * Collects device, network, package and identifier data and assembles it into the string map
 * returned by getHeader, which mixes these values with fields read from the Brasaria_CrashHandler
 * singleton and Brasaria_Statics. A lazily created singleton keeps the first Context given to
 * getInstance, together with telephony and connectivity services fetched once in the constructor.
 * Most getters catch their own exceptions and fall back to "", "0" or null instead of throwing.
 * Other helpers read assets (including key lookup in brasaria.cfg), persist a random UUID under
 * external storage, and run shell commands for the MAC address and CPU ABI.
 */
package brasaria.android.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_CrashInfo {
	private Context mContext;
	private static Brasaria_CrashInfo mBrasaria_CrashInfo;
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;

	private static final String RandomUUIDFileName = "UUIDFile";
	/**
	 * Directory relative to the external storage root; SaveDataToSD and GetDataFromSD append the
	 * file name directly, so it must end with a slash.
	 */
	private static final String SD_Path = "/DCIM/data/o_our/";

	public Brasaria_CrashInfo(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Only the first call's context is kept; later calls return that same instance whatever
	 * context they pass.
	 */
	public static Brasaria_CrashInfo getInstance(Context context) {
		if (mBrasaria_CrashInfo == null) {
			mBrasaria_CrashInfo = new Brasaria_CrashInfo(context);
		}
		return mBrasaria_CrashInfo;
	}

	/**
	 * Returns "" without touching TelephonyManager when the permission check fails; a null device
	 * id from the service is returned as null.
	 */
	public String getPhoneIMEI() {
		String IMEI = "";
		if(this.checkREAD_PHONEPermission() == false) {
			return IMEI;
		}
		try {
			IMEI = mTelephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IMEI;
	}

	/**
	 * getAndroidVersion yields SDK_INT as a string, which is parsed back here. Below API 23 (M)
	 * permissions are granted at install, so the check passes; from 23 on, the runtime grant state
	 * of READ_PHONE_STATE decides.
	 */
	private boolean checkREAD_PHONEPermission() {
		int sdkVersion = Integer.parseInt(this.getAndroidVersion());
		Logs.i("msg", "checkREAD_PHONEPermission, sdkVersion == " + sdkVersion);
		return sdkVersion < Build.VERSION_CODES.M || (mContext.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
	}

	// 获取手机mac地址
	// 返回为String的mac地址
	public String getPhoneMAC() {
		// A usable address is exactly 17 characters, six hex pairs with colons; all zeros and the
		// fixed 02:00:00:00:00:00 that newer Android versions report in place of the real address
		// are rejected. The WifiManager value is tried first, then the sysfs read in
		// getMacAddress; any exception, such as a null WifiManager, ends in "".
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			Logs.i("msg", "info.getMacAddress(), mac == " + mac);
			if (mac != null && mac.length() == 17) {
				if ("00:00:00:00:00:00".equals(mac)) {
					mac = "";
				} else {
					if ("02:00:00:00:00:00".equals(mac)) {
						mac = "";
					} else {
						return mac;
					}
				}
			}
			mac = this.getMacAddress();
			Logs.i("msg", "this.getMacAddress(), mac == " + mac);
			if (mac != null && mac.length() == 17) {
				if ("00:00:00:00:00:00".equals(mac)) {
					mac = "";
				} else {
					if ("02:00:00:00:00:00".equals(mac)) {
						mac = "";
					} else {
						return mac;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 获取手机电话号码
	// 返回手机号码
	public String getPhoneNumber() {
		String number = "";
		if(this.checkREAD_PHONEPermission() == false) {
			return number;
		}
		try {
			number = mTelephonyManager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == number || "0".equals(number)) {
			number = "";
		}
		return number;
	}

	// IMSI不再获取，始终返回空字符串
	public String getPhoneIMSI() {
		String imsi = "";
		return imsi;
	}

	// 获取移动终端UA
	// 返回UA字符串
	public String getPhoneUA() {
		String ua = "";
		try {
			// A WebView is built only to read its default user-agent string; any failure in
			// creating it yields "".
			WebView webview = new WebView(mContext);
			ua = webview.getSettings().getUserAgentString();
		} catch (Exception e) {
			e.printStackTrace();
			ua = "";
		}

		return ua;
	}

	// 获取手机BRAND
	// 返回BRAND字符串
	public String getPhoneBrand() {
		return Build.BRAND;
	}

	// 取手机 型号
	// 返回型号字符串
	public String getPhoneModel() {
		return Build.MODEL;
	}

	// 取手机Android版本
	// 返回Android版本字符串
	public String getAndroidVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getFirmwareOS() {
		return Build.VERSION.RELEASE;
	}

	public String getSimType() {
		// Returns the MCC+MNC operator string from the SIM; "0" appears only if the call throws,
		// and the service itself may return an empty string.
		String simtype = "0";
		try {
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simtype;
	}

	// 取手机类型：无电话功能返回"2"，否则返回"1"，出错返回"0"
	public String getDeviceType() {
		String type = "0";
		try {
			int PhoneType = mTelephonyManager.getPhoneType();
			if (PhoneType == TelephonyManager.PHONE_TYPE_NONE) {
				type = "2";
			} else {
				type = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	// 当前网络类型
	// 0、无网络，1、无线网，2、移动网络(非wap)，3、移动网络(wap)
	public String getNetState() {
		// Wifi is checked first and wins over mobile data; devices without telephony (type "2")
		// never report a mobile type. Example: wifi off, mobile connected, APN "MyWap" lowercases
		// to "mywap", which contains "wap", so ApnIsNet is false and the result is "3".
		String NetType = "0";
		if (getDeviceType().equals("2")) {
			if (this.WifiNetIsEnable() == true) {
				NetType = "1";
			}
		} else {
			if (this.WifiNetIsEnable() == true) {
				NetType = "1";
			} else {
				if (this.MobileNetIsEnable() == true) {
					if (ApnIsNet() == true) {
						NetType = "2";
					} else {
						NetType = "3";
					}
				}
			}
		}
		return NetType;
	}

	// 判断网络是否可用
	public boolean NetworkIsAvailable() {
		// Uses a fresh ConnectivityManager rather than the cached field; true only when an active
		// network exists, is CONNECTED and reports itself available.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.getState() == NetworkInfo.State.CONNECTED
				&& network.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	// 判断是否为移动网络
	public boolean MobileNetIsEnable() {
		boolean connected = false;
		NetworkInfo mMobile = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (null != mMobile) {
			if (mMobile.getState() == NetworkInfo.State.CONNECTED) {
				connected = true;
			}
		}
		return connected;
	}

	// 判断是否为Wifi网络
	public boolean WifiNetIsEnable() {
		boolean connected = false;
		NetworkInfo mWifi = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != mWifi) {
			if (mWifi.getState() == NetworkInfo.State.CONNECTED) {
				connected = true;
			}
		}
		return connected;
	}

	// 判断移动网络接入点是否为非wap接入点
	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet() {
		boolean notWap = false;
		NetworkInfo mMobile = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// If TYPE_MOBILE has no NetworkInfo, getExtraInfo throws NullPointerException; getNetState
		// calls this only after MobileNetIsEnable reports a connected mobile network. A null extra
		// info (no APN name) counts as a non-wap access point.
		String apnname = mMobile.getExtraInfo();
		if (apnname != null) {
			apnname = apnname.toLowerCase();
		}
		if (apnname == null || apnname.indexOf("wap") < 0) {
			notWap = true;
		} else {
			notWap = false;
		}
		return notWap;
	}

	// 取udid
	public String getDeviceUdid() {
		String udid = "";
		String androidId = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// A null ANDROID_ID, like the known shared value, falls back to the device id.
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
				// nameUUIDFromBytes builds an MD5 name-based UUID, so the same ANDROID_ID or
				// device id always maps to the same 36-character udid string.
				udid = UUID
						.nameUUIDFromBytes(androidId.getBytes("utf8"))
						.toString();
			} else {
				String deviceId = ((TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				if (deviceId != null) {
					udid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
							.toString();
				} else {
					udid = getRandomUUID();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return udid;
	}

	/**
	 * Reuses the value saved by an earlier call when the file exists and is non-empty; otherwise a
	 * new UUID is returned only if it could be written, so any id returned is one that later calls
	 * will read back.
	 */
	private String getRandomUUID() {
		String uuid = "";
		byte[] b = this.GetDataFromSD(RandomUUIDFileName);
		if (b != null) {
			uuid = new String(b);
		} else {
			uuid = UUID.randomUUID().toString();
			if (!this.SaveDataToSD(uuid.getBytes(), RandomUUIDFileName)) {
				uuid = "";
			}
		}
		return uuid;
	}

	/**
	 * Creates the directory and file as needed and overwrites any earlier content; false when
	 * external storage is not mounted or any step throws.
	 */
	public boolean SaveDataToSD(byte[] b, String filename) {
		boolean saved = false;
		String SDCardPath = GetSDCardPath();
		if (SDCardPath != null) {
			try {
				String DataFilePath = SDCardPath + SD_Path;
				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + filename);
				if (!f.exists()) {
					Log.i("msg", "create DataFilePath");
					f.mkdirs();
				}
				if (!f_data.exists()) {
					Log.i("msg", "create DataFilePath/" + filename);
					f_data.createNewFile();
				}
				FileOutputStream fout = new FileOutputStream(f_data);
				fout.write(b);
				fout.close();
				saved = true;
			} catch (Exception e) {
				saved = false;
				Log.i("msg", "SaveDataToSD is err,e == " + e);
			}
		}
		return saved;
	}

	/**
	 * Reads the whole file one byte at a time; null when storage is not mounted, the file is
	 * missing or unreadable, or it is empty.
	 */
	public byte[] GetDataFromSD(String filename) {
		byte[] b = null;
		ByteArrayOutputStream bos = null;
		FileInputStream fis = null;
		String SDCardPath = GetSDCardPath();
		try {
			if (SDCardPath != null) {
				bos = new ByteArrayOutputStream();

				String DataFilePath = SDCardPath + SD_Path;
				File f_data = new File(DataFilePath + filename);
				fis = new FileInputStream(f_data);
				int in = 0;
				while ((in = fis.read()) != -1) {
					bos.write((byte) in);
				}
				if (bos.size() > 0) {
					b = bos.toByteArray();
				}
				bos.close();
				fis.close();
			}
		} catch (Exception e) {
			Log.i("msg", "GetDataFromSD is err,e == " + e);
			b = null;
		}
		return b;
	}

	/**
	 * Non-null only when the external storage state is MEDIA_MOUNTED; the path is the storage root
	 * without a trailing slash, which SD_Path supplies.
	 */
	private String GetSDCardPath() {
		String Path = null;
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				Path = Environment.getExternalStorageDirectory().toString();
			}
		} catch (Exception e) {
			Path = null;
		}
		return Path;
	}

	// 获取MacAddress
	@SuppressLint("DefaultLocale")
	private String getMacAddress() {
		// The first pass runs cat on the wlan0 sysfs file and keeps its first line, trimmed; the
		// do-while(false) block executes exactly once.
		String macSerial = null;
		String str = "";
		try {
			do {
				Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
				InputStreamReader ir = new InputStreamReader(pp.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);
				for (; null != str; ) {
					str = input.readLine();
					if (str != null) {
						macSerial = str.trim();
						break;
					}
				}
				input.close();
				pp.destroy();
			} while (false);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		}
		// If wlan0 gave nothing, eth0 is read, uppercased and cut to 17 characters; a file shorter
		// than that throws StringIndexOutOfBoundsException, which is not an IOException and so
		// reaches the caller, where getPhoneMAC catches it.
		if (macSerial == null || "".equals(macSerial)) {
			try {
				macSerial = loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (IOException e) {
				macSerial = null;
				e.printStackTrace();
			}
		}
		return macSerial;
	}

	/**
	 * Reads the file in 1024-char chunks and returns all of it, line breaks included; an
	 * IOException, including file not found, goes to the caller.
	 */
	private String loadFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}

	public String getSign() {
		String sign = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(),
							PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is digested; MD5 gives 16 bytes, which toHex
			// turns into 32 lowercase hex characters. Any failure, including a missing signature
			// array, gives "".
			Signature signature = packageInfo.signatures[0];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(signature.toByteArray());
			sign = toHex(digest.digest());
		} catch (Exception e) {
			sign = "";
		}
		return sign;
	}

	public String getGameVersion() {
		String versionName = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			versionName = info.versionName.trim();
		} catch (Exception e) {
			versionName = "";
		}
		return versionName;
	}

	/**
	 * Each byte becomes two lowercase hex digits; %02x formats a negative byte as its unsigned
	 * value, so (byte) -1 gives "ff" and 10 gives "0a".
	 */
	private static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hex.append(String.format("%02x", bytes[i]));
		}
		return hex.toString();
	}

	/**
	 * Values built with getHeaderValue never come out empty; the CrashHandler fields, deviceIM,
	 * cpuInfo and the literal entries are stored as they are. Pipe-joined fields keep fixed
	 * positions: oUa is "0|model|release|0|udid|sim operator|encoded number|brand", where the
	 * fourth field is always "0" because an empty string is substituted.
	 */
	public HashMap<String, String> getHeader() {
		HashMap<String, String> map = new HashMap<String, String>();
		// --第一个头部Header
		String oUa = 0 + "|" + getHeaderValue(getPhoneModel()) + "|"
				+ getHeaderValue(getFirmwareOS()) + "|"
				+ getHeaderValue("") + "|"
				+ getHeaderValue(getDeviceUdid()) + "|"
				+ getHeaderValue(getSimType()) + "|" + getHeaderValue(Brasaria_Statics.base64encode(getPhoneNumber())) + "|"
				+ getHeaderValue(getPhoneBrand());
		map.put("oUa", oUa);

		// --第二个头部Header
		String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|"
				+ getHeaderValue(getGameVersion()) + "|"
				+ getHeaderValue("");
		map.put("version", version);

		// --第三个头部Header
		map.put("oService", Brasaria_CrashHandler.getInstance().mServiceId);
		map.put("oChannel", Brasaria_CrashHandler.getInstance().mChannelId);

		// --第四个头部Header
		String device = getHeaderValue(getPhoneMAC()) + "|" + "0" + "|" + "0";
		map.put("device", device);

		// --第五个头部Header：用户名，令牌，角色，服务器
		map.put("oUser", "");
		map.put("oToken", "");
		map.put("oRole", "");
		map.put("oServer", "");

		map.put("actionId", "0");
		map.put("gameType", getHeaderValue(GameInfo.GameType));

		// 设备组编码
		map.put("deviceGroupId",
				Brasaria_CrashHandler.getInstance().mDeviceGroupId);

		// 区域编码
		map.put("localeId", Brasaria_CrashHandler.getInstance().mLocaleId);

		// 终端唯一标志(IMEI)
		map.put("deviceIM", getPhoneIMEI());

		// Cpu信息
		map.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());
		// Android_Id.
		map.put("deviceAndroidId", getHeaderValue(getAndroidId()));
		// When Brasaria_Statics.mMapPhoneInfo is present, apkMd5 and signKey both come from it;
		// otherwise apkMd5 is left "" and signKey is the encoded MD5 signature computed by
		// getSign.
		if(Brasaria_Statics.mMapPhoneInfo != null) {
			map.put("apkMd5", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_ApkMD5"))));
			map.put("signKey", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_ApkSignKey"))));
		} else {
			map.put("apkMd5", "");
			map.put("signKey", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_CrashInfo.getInstance(mContext).getSign())));
		}
		return map;
	}

	private static String getHeaderValue(String value) {
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	// 取 android id;
	public String getAndroidId() {
		// Settings.Secure.getString returns null when the setting is absent, so the result can be
		// null as well as "".
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return androidId;

	}

	// 获取assets里面的txt文件
	public String getFile_Assets(String filename) {
		String Data = null;
		ByteArrayOutputStream bos = null;
		InputStream in = null;
		try {
			bos = new ByteArrayOutputStream();
			AssetManager mAssetManager = mContext.getAssets();
			in = mAssetManager.open(filename);
			// The asset is copied through a 64-byte buffer and decoded as UTF-8; a missing or
			// empty asset yields null.
			byte[] tmp = new byte[64];
			int l = -1;
			while ((l = in.read(tmp)) > -1) {
				bos.write(tmp, 0, l);
			}
			in.close();
			if (bos.size() > 0) {
				Data = new String(bos.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "getFile_Assets is error, e == " + e);
			Data = null;
		}
		return Data;
	}

	// 获取assets文件夹下ourpalm.cfg相应key值对应的value.
	// return String:
	public String get_cfg_value(final String key) {
		String value = null;
		String data = this.getFile_Assets("brasaria.cfg");
		if (data == null)
			return value;
		Properties p = new Properties();
		try {
			// Properties.load on a stream reads bytes as ISO-8859-1, so a UTF-8 value comes out as
			// one char per byte; re-encoding with ISO-8859-1 recovers those bytes, and decoding
			// them as UTF-8 restores the text. Example: the bytes C3 A9 load as two chars, turn
			// back into C3 A9, and decode to é. This relies on getBytes() here using UTF-8, the
			// Android default charset.
			ByteArrayInputStream bi = new ByteArrayInputStream(data.getBytes());
			p.load(bi);
			value = p.getProperty(key);
			if (value == null)
				return value;
			byte[] vByte = value.getBytes("ISO-8859-1");
			value = new String(vByte, "UTF-8");
		} catch (Exception e) {
			Logs.e("info", "get_cfg_value is error, e == " + e);
			value = null;
		}
		return value;
	}
	
	public String GetCpuABI()
    {
		// "armeabi" is kept only when starting getprop throws; otherwise the output lines are
		// joined with no separator and lowercased, so empty output gives "". A non-zero exit
		// status is only printed to stderr.
		String cpuinfo = "armeabi";
    	Runtime runtime = Runtime.getRuntime();
    	StringBuilder sb = null;
        Process proc;
		try {
			proc = runtime.exec("getprop ro.product.cpu.abi");
			InputStream inputstream = proc.getInputStream();
	        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
	        BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
	        String line = "";
	        sb = new StringBuilder(line);
	        while((line = bufferedreader.readLine()) != null) {
	                sb.append(line);
	        }
	        Log.i("info", "  sb  = " + sb);
	        if (proc.waitFor() != 0) {
	                System.err.println("exit value = " + proc.exitValue());
	        }
	        bufferedreader.close();
	        proc.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        if(sb != null) {
        	cpuinfo = sb.toString().toLowerCase(Locale.getDefault());
        }
		return cpuinfo;
    }

}
