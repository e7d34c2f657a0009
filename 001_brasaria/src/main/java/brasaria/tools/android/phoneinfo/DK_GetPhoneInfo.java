package brasaria.tools.android.phoneinfo;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

import brasaria.android.PushServer.Brasaria_PushServer_DK_GetPhoneInfo;
import brasaria.android.c.Brasaria_CrashInfo;

/**
 * 设备信息: 即推送进程用的 Brasaria_PushServer_DK_GetPhoneInfo, 另加 getNewMac, getScreenSize, getAndroidId
 */
public class DK_GetPhoneInfo extends Brasaria_PushServer_DK_GetPhoneInfo {
	private Context mContext;
	private static DK_GetPhoneInfo mDK_GetPhoneInfo = null;

	public DK_GetPhoneInfo(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The first caller's context is kept for every later call.
	 */
	public static DK_GetPhoneInfo getInstance(Context context) {
		if (mDK_GetPhoneInfo == null) {
			mDK_GetPhoneInfo = new DK_GetPhoneInfo(context);
		}
		return mDK_GetPhoneInfo;
	}

	/**
	 * @brief 从网卡wlan0读取MAC(Android 6.0以后WifiInfo只给02:00:00:00:00:00)
	 */
	public String getNewMac() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] addr = nif.getHardwareAddress();
				// Only wlan0 is read. With no such interface, or on any error, the result is "".
				if (!"wlan0".equalsIgnoreCase(nif.getName()) || addr == null)
					continue;
				StringBuilder mac = new StringBuilder();
				for (byte b : addr) {
					// Uppercase, colon-separated: the bytes 0x0A, 0x1B give "0A:1B".
					mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
				}
				return mac.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * @brief 屏幕分辨率 宽*高
	 */
	public String getScreenSize() {
		// Pixels in the current orientation, width first: for example "1080*1920".
		return mContext.getResources().getDisplayMetrics().widthPixels + "*"
				+ mContext.getResources().getDisplayMetrics().heightPixels;
	}

	public String getAndroidId() {
		return Brasaria_CrashInfo.getInstance(mContext).getAndroidId();
	}
}
