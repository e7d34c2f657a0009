package brasaria.android.PushServer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import brasaria.tools.android.logs.Logs;

@SuppressLint({"DefaultLocale"})
public class Brasaria_PushServer_DK_GetPhoneInfo {
	
	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;  
	
	public Brasaria_PushServer_DK_GetPhoneInfo(Context context) {
		
		mContext = context;
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);   
	}
	
	private static Brasaria_PushServer_DK_GetPhoneInfo mDK_GetPhoneInfo = null;
	
	public static Brasaria_PushServer_DK_GetPhoneInfo getInstance(Context context) {
		
		if (mDK_GetPhoneInfo == null) {
			
			mDK_GetPhoneInfo = new Brasaria_PushServer_DK_GetPhoneInfo(context);
		}
		
		return mDK_GetPhoneInfo;
	}
	
	
	
	/**
	 * @brief 获取手机IMEI
	 */
	public String getPhoneIMEI() {
		
		String imei = "";
		
		if (!checkREAD_PHONEPermission()) {
			return imei;
		}
		return imei;
	}
	
	@SuppressLint("NewApi")
	public String getSERIAL(){
		String serial = "";
		
		try {
			serial = Build.SERIAL;
		} catch (Exception e) {
			Logs.e("msg", "getSERIAL is error, e == " + e);
		}
		return serial;
	}
	
	/**
	 * @brief 检查是否有读取手机状态权限
	 */
	private boolean checkREAD_PHONEPermission() {
		
		// 23以下无需运行时权限
		int sdkVersion = Integer.parseInt(getAndroidVersion());

		Logs.i("msg", "checkREAD_PHONEPermission, sdkVersion == " + sdkVersion);
		
		return ( (sdkVersion < Build.VERSION_CODES.M) || mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * @brief 获取手机MAC地址
	 */
	public String getPhoneMAC() {
		
		String mac = "";

		try
		{
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			
			mac = info.getMacAddress(); 
			Logs.i("msg", "info.getMacAddress(), mac == " + mac);
			
			if(mac != null && mac.length() == 17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac))
				return mac;
			else
				mac = "";
			
			
			mac = getMacAddress();
			Logs.i("msg", "this.getMacAddress(), mac == " + mac);
			
			if(mac != null && mac.length() == 17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac))
				return mac;
			else
				mac = "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * @brief 获取手机号码
	 */
	public String getPhoneNumber() {
		
		if (!checkREAD_PHONEPermission()) {
			return "";
		}
		
		String phoneNum = null;
		
		try
		{
			phoneNum = mTelephonyManager.getLine1Number();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (phoneNum == null || "0".equals(phoneNum))
			phoneNum = "";
		return phoneNum;
	}
	
	/**
	 * @brief 获取手机卡IMSI
	 */
	public String getPhoneIMSI() {
		
		String imsi = "";
		
		return imsi;
	}
	
	/**
	 * @brief 获取user-agent
	 */
	public String getPhoneUA() {

		String ua = "";

		try
		{
			WebView webview = new WebView(mContext);//仅为获得UA，只初始化对象，不用显示
			WebSettings settings = webview.getSettings();
			ua = settings.getUserAgentString();
			webview.destroy();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return ua;
	}
	
	/**
	 * @brief 获取手机品牌  BRAND
	 */
	public String getPhoneBrand() {
		
		return Build.BRAND;
	}
	
	/**
	 * @brief 获取手机型号Model
	 */
	public String getPhoneModel() {
		
		return Build.MODEL;
	}
	
	/**
	 * @brief 获取android平台版本号
	 */
	public String getAndroidVersion() {
		
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	
	/**
	 * @brief 获取手机操作系统版本号
	 */
	public String getFirmwareOS() {
		
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * @brief 获取SIM卡类型
	 */
	public String getSimType() {
		
		String simtype = "0";
		try
		{
			simtype = mTelephonyManager.getSimOperator();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return simtype;
	}
	
	/**
	 * @brief 获取设备类型 1：表示移动设备 2：表示PC端访问
	 */
	public String getDeviceType() {
		
		String type = "0";
		
		try {
			
			int PhoneType = mTelephonyManager.getPhoneType();

			if (PhoneType == TelephonyManager.PHONE_TYPE_NONE) {
				
				type = "2";
			}else{
				
				type = "1";
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return type;
	}
	
	/**
	 * @brief 获取网络状态  1:表示WiFi网络 2:表示CMNET网络 3：表示CMWAP网络
	 */
	public String getNetState() {
		
		String state = "0";
		
		if(getDeviceType().equals("2")) {
			
			if (this.WifiNetIsEnable()) {
				
				state = "1";
			}
		}else{
			
			if (this.WifiNetIsEnable()) {

				state = "1";
			}else if (this.MobileNetIsEnable()) {
				
				if (this.ApnIsNet()) {
					
					state = "2";
				}else {
					
					state = "3";
				}
			}
		}
		
		return state;
	}
	
	/**
	 * @brief 判断网络状态
	 * @return  true 可用  false 不可用
	 */
	public boolean NetworkIsAvailable() {  
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo network = cm.getActiveNetworkInfo();  
        return network != null && network.getState() == NetworkInfo.State.CONNECTED  
                && network.isAvailable();  
    }  
	
	/**
	 * 移动网络
	 * @return boolean
	 */
	public boolean MobileNetIsEnable()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
	     if(info.getState() == NetworkInfo.State.CONNECTED)
	     {
	    	 return true;
	     }
	     return false;
	}
	
	/**
	 * wifi是否可用
	 * @return boolean
	 */
	public boolean WifiNetIsEnable()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		if(info.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 判断APN接入点是否是cmnet
	 * @return true 是   false 不是(wap)
	 */
	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String apnname = info.getExtraInfo();
		if(apnname!=null){
			apnname = apnname.toLowerCase();
		}
		
		if(apnname!=null && apnname.indexOf("wap")>=0){
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * @brief 获取设备UDID
	 */
	public String getDeviceUdid() {
		
		String udid = "";
		
		// 获取ANDROID_ID
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			
			// 这里作判断是因为有的机型android_id都是这个值
			if (androidId != null && "9774d56d682e549c".equals(androidId) == false) {
				
				// 转成字节后生成基于MD5的UUID字符串
				udid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString(); 
			}
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}  
		return udid;
	}
	
	private String getMacAddress(){
		String macSerial = null;
		String str = "";
		try
		{
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
	
			for (; null != str;)
			{
				str = input.readLine();
				if (str != null)
				{
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Logs.i("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		}

		if (macSerial == null || "".equals(macSerial)) {
			try {
				return loadFileAsString("/sys/class/net/eth0/address").toUpperCase()
						.substring(0, 17);
			} catch (IOException e) {
				e.printStackTrace();
				macSerial = null;
			}
		}
		return macSerial;
	}
	
	private String loadFileAsString(String filePath) throws java.io.IOException{
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}

}
