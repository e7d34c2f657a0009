/*
 * Builds and sends one encrypted push-poll request and hands the decoded JSON reply to a
 * caller-supplied callback. PushStart first fills the shared static phone-info map and the
 * config-file identifiers if they are absent. It then builds the JSON request body, and GetData
 * sends it on a new thread with a header map from getHeader. The reply comes back through
 * Brasaria_Handler to Response, which calls Push_Success or Push_Fail. The static
 * Brasaria_Statics.mMapPhoneInfo is shared state: getNetSourceInfo and getHeader read it and
 * dereference it, so it must be filled first.
 */
package brasaria.android.PushServer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Push_Net {
	private String Url ;
	private String reqdata ;
	
	/**
	 * mFlag records which request is running; only PushStart sets it, always to
	 * Push_Net_Flag_Push, and Response passes it back to the callback.
	 */
	private Context mContext ;
	private int mFlag ;
	private Push_Net_callback mCallback ;
	
	private static final int Push_Net_Flag_Push = 1 ;
	
	
	/**
	 * These four identifiers, and opId, start null and are filled by parseLocalData from the
	 * bundled config file the first time PushStart finds serviceId or channelId empty.
	 */
	private String serviceId ;
	private String channelId ;
	private String deviceGroupId ;
	private String localeId ;
	
	private String opId;
	private Brasaria_Handler mBrasaria_Handler;
	
	public Brasaria_Push_Net(Context context,Push_Net_callback callback){
		mCallback = callback ;
		
		mContext = context ;
		// The URL is read here and read again in GetData if it is still empty, so a failed first
		// read does not stop later requests.
		Url = Brasaria_PushServer_Statics.parseLocalData(mContext, "initPushUrl");
		try {
			// If the handler cannot be built it stays null, and PushStart's worker thread then
			// only logs and never reaches the callback.
			mBrasaria_Handler = new Brasaria_Handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void PushStart(){
		mFlag = Push_Net_Flag_Push ;
		
		JSONObject req = new JSONObject();
		try {
			
			// getNetSourceInfo and getHeader call get on this map, so it must exist before the
			// request is built.
			if(Brasaria_Statics.mMapPhoneInfo == null){
				initMapPhoneInfo();
			}
			
			if(Brasaria_Statics.IsNull(serviceId) || Brasaria_Statics.IsNull(channelId)){
				parseLocalData();//解析本地service and channel
			}
			
			// String.valueOf and StringBuilder both turn a null into the text "null"; with
			// serviceId "10", channelId "20", deviceGroupId "3" and localeId "1" the code is
			// "102031".
			String pcode = new StringBuilder(String.valueOf(serviceId)).append(channelId).append(deviceGroupId).append(localeId).toString();
			req.put("service", "palm.platform.push.androidPollData");
			req.put("pCode", pcode);
			Log.i("info", "  Brasaria_Statics.mMapPhoneInfo111 = "+ Brasaria_Statics.mMapPhoneInfo);
			req.put("netSourceInfo",getNetSourceInfo());
			req.put("isRoot",Brasaria_PushServer_Statics.isRoot()?"1":"0");
			Log.i("info", "PushStart  req.toString() = " + req.toString());
			
			// reqdata is a field, so if an exception is thrown above it keeps the value from an
			// earlier call, or null on the first call, in which case no thread starts.
			reqdata = req.toString() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!Brasaria_Statics.IsNull(reqdata)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs off the calling thread; GetData returns null on any
					// failure, and Response turns that null into Push_Fail.
					String result = GetData(reqdata) ;
					
					if(mBrasaria_Handler != null){
						Message msg = new Message();
						msg.obj = result ;
						// The callback is set before sendMessage, so Response is registered by the
						// time the message carrying the result is sent.
						mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {
							@Override
							public void handlerCallBack(String data) {
								Response(data) ;
							}
						});
						mBrasaria_Handler.sendMessage(msg) ;
					}else{
						Log.i("msg", "mBrasaria_Handler is null...");
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * A null reply or text that is not valid JSON both end in Push_Fail; only a parsed JSONObject
	 * reaches Push_Success.
	 */
	private void Response(String data){
		if(data == null){
			mCallback.Push_Fail();
		}else{
			JSONObject res ;
			try {
				res = new JSONObject(data);
				mCallback.Push_Success(mFlag, res);
			} catch (JSONException e) {
				e.printStackTrace();
				mCallback.Push_Fail();
			}
		}
	}
	
	/**
	 * The request is DES-encrypted with the refreshed Brasaria_Statics.SecretKey, and
	 * Brasaria_Statics.SecretDK is appended to it. The reply's last 16 characters are an encrypted
	 * key that opens the rest of the reply.
	 */
	private String GetData(String req){
		String res = null;
		String res_tem = null;
		try {

			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);

			if(Brasaria_PushServer_Statics.IsNull(Url)){
				Url = Brasaria_PushServer_Statics.parseLocalData(mContext, "initPushUrl");
			}
			
			// This key is assigned to the shared static before UpdateSecretKey and is used again
			// below to decrypt the reply's trailing key.
			Brasaria_Statics.Brasaria_kkey = "YOUR_KEY";
			/*更新DES密钥*/
			Brasaria_Statics.UpdateSecretKey();
			
			/*请求用DES加密*/
			String encryptedReq = DK_CreateSecret.EncryptByDESFromStringKey(req, Brasaria_Statics.SecretKey);
			
			Log.i("info", "GetData  push pid = " + android.os.Process.myPid());
			res_tem = go_http.Get_HttpString(Url, encryptedReq + Brasaria_Statics.SecretDK
					,false,true,getHeader(),0);	
			
			String reskey_tem;
			String reskey = null;
			// A reply shorter than 16 characters makes substring throw; the catch below then
			// leaves res null.
			if(res_tem != null){
				//返回包解密
				reskey_tem = res_tem.substring(res_tem.length() - 16,
						res_tem.length());
				reskey = DK_CreateSecret.DecryptByDESFromStringKey(reskey_tem,
						Brasaria_Statics.Brasaria_kkey);
				
				// Everything except the trailing 16 characters is the body, decrypted with the key
				// recovered from that tail.
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem.substring(0, res_tem.length()-16),
						reskey);
				Log.i("info", " GetData push res  = " + res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "GetData DecryptByDESFromStringKeypush  e = " + e + " pid = " + android.os.Process.myPid());
		}
		return res;
	}
	
	/**
	 * 网络来源参数
	 */
	public String getNetSourceInfo(){
		
		Log.i("info", "  Brasaria_Statics.mMapPhoneInfo = "+ Brasaria_Statics.mMapPhoneInfo);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String GameVersion = sharedPreferences.getString("game_version", "-");
		String GameResVersion = sharedPreferences.getString("gameres_version", "-");
		// The result has 14 pipe-separated fields:
		// mac|-|-|model|os|screensize|udid|brand|imsi|0|sdk|game|gameres|imei. An empty map entry
		// becomes "-", and missing preferences already default to "-".
		String SourceInfo = new StringBuilder(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"))).append("|")
				.append("-").append("|").append("-").append("|")
				.append(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_model"))).append("|")
				.append(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_os"))).append("|")
				.append(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_screensize"))).append("|")
				.append(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid"))).append("|")
				.append(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_brand"))).append("|")
				.append(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_imsi"))).append("|").append("0")
				.append("|").append(StringTransformation(Brasaria_Statics.SDKVER)).append("|").append(StringTransformation(GameVersion)).append("|")
				.append(StringTransformation(GameResVersion)).append("|").append(StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei"))).toString();
		
		return SourceInfo ;
	}
	
	/**
	 * Unlike getHeaderValue, which uses "0", this placeholder is "-" because it feeds the
	 * netSourceInfo string.
	 */
	private String StringTransformation(String str){
		return Brasaria_Statics.IsNull(str)?"-":str;
	}
	
	
	/**
	 * Each call overwrites the listed entries with fresh values, but it creates the map only if
	 * none exists yet.
	 */
	public void initMapPhoneInfo() {
		if (Brasaria_Statics.mMapPhoneInfo == null) {
			Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String mac = sharedPreferences.getString("Brasaria_Mac", "");

		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_androidversion",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getAndroidVersion());// 系统版本                              --sdk
		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_devicetype",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getDeviceType());// 手机类型(net work type)

		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_os",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getFirmwareOS());// 固件版本                                --sdk
		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_imei",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getPhoneIMEI());// 国际身份证                              --sdk
		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_imsi",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getPhoneIMSI());// 国际身份证
		Brasaria_Statics.mMapPhoneInfo.put("p_info_serial",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getSERIAL());// SERIAL                                    --sdk
		// A MAC saved under "Brasaria_Mac" takes precedence over the one read from the device.
		if (mac != null && !mac.equals("")) {
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", mac);
		} else {
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac",
					Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneMAC());
		}
		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_brand",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getPhoneBrand());// 手机品牌
		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_model",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getPhoneModel());// 手机型号                                --sdk

		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_simtype",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getSimType());// SIM类型
		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_number",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getPhoneNumber());// 获取本机手机号码
		Brasaria_Statics.mMapPhoneInfo
				.put("p_info_udid",
						Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getDeviceUdid());// 设备Udid
	}
	
	
	/**
	 * Every value passes through a placeholder rule, so each key is present even when its data is
	 * missing. The user, role and server keys become "0" when the entry model has no user or game
	 * info.
	 */
	public HashMap<String, String> getHeader() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String GameVersion = sharedPreferences.getString("game_version", "-");
		String GameResVersion = sharedPreferences.getString("gameres_version", "-");
		String init_sessionId = sharedPreferences.getString("init_sessionId", "0");
		
		//网络类型
		int networkSubType = 0;
		// getActiveNetworkInfo can return null with no connection; the catch then leaves
		// networkSubType at 0. The value stored is getType, the connection type.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    try {
	    	networkSubType = info.getType();
		} catch (Exception e) {
		}
		// oUa has the form 0|model|os|screensize|udid|simtype|base64(phone number)|brand, with
		// each empty part replaced by "0".
		HashMap<String, String> map = new HashMap<String, String>();
		
		//<div>|<model>|<firmwareOS>|<screenSize>|<UDID>|<simType>|<phoneNumber>|<brand>  
		String oUa = new StringBuilder("0").append("|") 
				.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_model"))).append("|")
				.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_os"))).append("|")
				.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_screensize"))).append("|")
				.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid"))).append("|")
				.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_simtype"))).append("|")
				.append(getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")))).append("|") 
				.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_brand"))).toString();
		map.put("oUa", oUa);
		// Preference defaults of "-" are not empty, so they pass through getHeaderValue unchanged:
		// with SDKVER "2.0" and no saved versions this is "2.0|-|-".
		String version = new StringBuilder(getHeaderValue(Brasaria_Statics.SDKVER)).append("|")
				.append(getHeaderValue(GameVersion)).append("|")
				.append(getHeaderValue(GameResVersion)).toString();
		map.put("version", version);//sdk|game|frgame						
		map.put("oService", getHeaderValue(serviceId));
		map.put("oChannel",getHeaderValue(channelId));
		map.put("opid", getHeaderValue(opId));
		//<mac>|0|0
		String device = new StringBuilder(getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")))
				.append("|0|0").toString();
		map.put("device", device);
		if(Brasaria_Entry_Model.getInstance().userInfo != null){
			map.put("oUser", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));
			map.put("oToken", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())));
			map.put("userName", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserName())));
			map.put("userEmail", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserEmail())));
			map.put("userPhone", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPhone())));
		}else{
			map.put("oUser", "0");
			map.put("oToken","0");
			map.put("userName","0");
			map.put("userPhone","0");
			map.put("userEmail", "0");
		}
		
		if(Brasaria_Entry_Model.getInstance().mGameInfo != null){
			map.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
			map.put("oServer", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		}else{
			map.put("oRole", "0");
			map.put("oServer", "0");
		}

		map.put("actionId", "0");
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		map.put("deviceGroupId", getHeaderValue(deviceGroupId));
		map.put("localeId", getHeaderValue(localeId));
		
		// deviceIM
		map.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei")));
		// deviceSerial
		map.put("deviceSerial", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_serial")));
		// The session id from the network init data wins; otherwise the saved "init_sessionId" is
		// used, which defaults to "0".
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			map.put("sessionId", getHeaderValue(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));
		}else{
			map.put("sessionId", getHeaderValue(init_sessionId));
		}

		map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_ua")));
		
		map.put("deviceUniqueID", getHeaderValue(Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(mContext)));	
		map.put("deviceIDFV", "0");	
		map.put("workNetType", Brasaria_Statics.getHeaderValue(Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getDeviceType()));
		map.put("networkSubType", String.valueOf(networkSubType));
		map.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());
		
		map.put("deviceAndroidId", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_AndroidId")));	
		map.put("apkMd5", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_ApkMD5"))));	
		map.put("signKey", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_ApkSignKey"))));	
		return map;
	}
	/**
	 * header 参数空时，值固定为“0”
	 */
	private static String getHeaderValue(String value){
		// TextUtils.isEmpty treats both null and "" as empty.
		return TextUtils.isEmpty(value)?"0":value;
	}
	
	/**
	 * The channel from Brasaria_Statics.getChannel is preferred, and the config file's channelId
	 * is used only when that is empty. An exception partway through leaves the later fields
	 * unchanged.
	 */
	public void parseLocalData(){
		Properties props = new Properties();
		try {
			InputStream in = new BufferedInputStream(mContext.getAssets().open("brasaria.cfg"));
			props.load(in);
			in.close();
			serviceId = getPropertyString(props, "serviceId");
			channelId = Brasaria_Statics.getChannel(mContext);
			if(Brasaria_Statics.IsNull(channelId)){
				channelId = getPropertyString(props, "channelId");
			}
			deviceGroupId = getPropertyString(props, "deviceGroupId");
			localeId = getPropertyString(props,"localeId");
			opId = getPropertyString(props,"opid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Properties.load reads the file as ISO-8859-1, so the bytes are re-read as UTF-8 to recover
	 * UTF-8 text. A missing key makes getBytes throw on null; the catch then returns null.
	 */
	public static String getPropertyString(Properties props, String key){
        String result = props.getProperty(key);
        try {
			result = new String(
					result.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
	
	
	
	
	/**
	 * Results are delivered through Brasaria_Handler; Push_Success receives the flag that
	 * PushStart set together with the parsed reply.
	 */
	public interface Push_Net_callback{
		void Push_Success(int flag,JSONObject result);
		void Push_Fail();
	}
	
}
