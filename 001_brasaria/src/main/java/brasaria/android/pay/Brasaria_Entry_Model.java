/*
 * Holds the SDK's shared state in a lazily created singleton: the static activity that every call
 * uses, the game, user, charge and init data, and a props map. parseLocalData reads brasaria.cfg
 * from the assets into LocalInitData. initMapPhoneInfo fills the static device-info map.
 * getRequestParams combines both into the encrypted bodies for the init and upgrade requests.
 * parseNetInitData and praseProps then store what the server sends back. mActivity has to be set
 * before any of these run, and getNetSourceInfo reads the map that initMapPhoneInfo builds.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.PropInfo;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_Entry_Model {
	/**
	 * Static and assigned from outside. Every method here that reaches assets, resources or device
	 * info dereferences it.
	 */
	public static Activity mActivity;
	
	public ChargeInfo mChargeInfo;
	/**
	 * mGameInfo and userInfo are not created in this class. getNetSourceInfo, getRequestParams and
	 * isLogin dereference them, so they need to be assigned before those calls.
	 */
	public GameInfo mGameInfo;
	public Brasaria_UserInfo userInfo;
	public Brasaria_Init_Net mBrasaria_Init_Net;
	public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;
	public Brasaria_UpdateInfo mUpdateInfo;
	
	public LocalInitData localInitData = new LocalInitData();
	
	private static Brasaria_Entry_Model mBrasaria_Entry_Model;
	
	/**
	 * Maps propId to PropInfo. Each praseProps call rebuilds it, and getPropInfo reads it.
	 */
	private HashMap<String, PropInfo> propsMap = new HashMap<String, PropInfo>();
	
	public NetInitData netInitData = new NetInitData();
	
	/**
	 * Request kinds that getRequestParams accepts; any other value makes it return null.
	 */
	public interface METHODS {
		int INIT = 0;
		int UPDATE = 1;
	}
	
	private Brasaria_Entry_Model() {
		
	}
	
	/**
	 * Double-checked locking. The unsynchronized first check skips the lock once the instance
	 * exists. The second check, made inside the lock, stops two threads that both saw null from
	 * creating two instances.
	 */
	public static Brasaria_Entry_Model getInstance() {
		if (mBrasaria_Entry_Model == null) {
			synchronized (Brasaria_Entry_Model.class) {
				if (mBrasaria_Entry_Model == null) {
					mBrasaria_Entry_Model = new Brasaria_Entry_Model();
				}
			}
		}
		return mBrasaria_Entry_Model;
	}
	
	/**
	 * Properties.load decodes the stream as ISO-8859-1. Turning the value back into ISO-8859-1
	 * bytes and decoding those as UTF-8 therefore recovers text written in UTF-8, such as Chinese.
	 * A missing key gives null, so getBytes throws; the exception is caught and null is returned.
	 */
	public static String getPropertyString(Properties props, String key) {
		String value = props.getProperty(key);
		try {
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Failure to open or parse the file is caught, logged and shown as a toast. Fields set before
	 * the failure keep their new values.
	 */
	public void parseLocalData() {
		Properties props = new Properties();
		InputStream in;
		try {
			in = new BufferedInputStream(mActivity.getAssets().open("brasaria.cfg"));
			props.load(in);
			in.close();
			String initurl = getPropertyString(props, "initUrl");
			if(!Brasaria_Statics.IsNull(initurl))
				localInitData.initUrl = initurl.split("\\|");
			localInitData.serviceId = getPropertyString(props, "serviceId");
			// The channel from Brasaria_Statics.getChannel takes precedence. The cfg value is used
			// only when that one is empty.
			localInitData.channelId = Brasaria_Statics.getChannel(mActivity);
			if(Brasaria_Statics.IsNull(localInitData.channelId))
				localInitData.channelId = getPropertyString(props, "channelId");
			localInitData.deviceGroupId = getPropertyString(props, "deviceGroupId");
			localInitData.localeId = getPropertyString(props, "localeId");
			localInitData.statisticsUrl = getPropertyString(props, "initStatisticsUrl");
			localInitData.gscUrl = getPropertyString(props, "initGscUrl");
			localInitData.opid = getPropertyString(props, "opid");
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "parseLocalData, e == " + e);
			Brasaria_Toast.makeText(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_tip_cfgerror"), Toast.LENGTH_LONG);
		}
	}
	
	public boolean parseNetInitData(String response) {
		Logs.i("info", "start parseNetInitData response = " + response);
		return netInitData.praseToBaseInfo(response);
	}
	
	/*
	 * 网络交互中透传的设备与版本信息
	 * */
	public String getNetSourceInfo() {
		// Builds the pipe-separated device and version string in the order of the template below.
		// Every position has a value, since empty ones become "-", so the string always has 14
		// fields. On any exception SourceInfo is never assigned and "" is returned.
		String SourceInfo = "";
		try {
			//"MAC|-|-|MODEL|OS|SCREENSIZE|UDID|BRAND|IMSI|0|SDKVer|GameVer|GameRes_Ver|IMEI"
			SourceInfo = StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"))
					+ "|" + "-"
					+ "|" + "-"
					+ "|" + StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_model"))
					+ "|" + StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_os"))
					+ "|" + StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_screensize"))
					+ "|" + StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid"))
					+ "|" + StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_brand"))
					+ "|" + StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_imsi"))
					+ "|" + "0"
					+ "|" + StringTransformation(Brasaria_Statics.SDKVER)
					+ "|" + StringTransformation(mGameInfo.getGameVersion())
					+ "|" + StringTransformation(mGameInfo.getGameResVersion())
					+ "|" + StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei"));
		} catch (Exception e) {
			Logs.i("info", "getNetSourceInfo is error, e == " + e.getMessage());
		}
		return SourceInfo;
	}
	
	/**
	 * Puts "-" in place of any value Brasaria_Statics.IsNull treats as empty, so that empty
	 * positions in the pipe-separated string stay visible.
	 */
	private String StringTransformation(String str) {
		if (Brasaria_Statics.IsNull(str))
			return "-";
		return str;
	}
	
	/**
	 * Builds the request body for METHODS.INIT or METHODS.UPDATE as JSON text, encrypted by the
	 * native EncryptToDESFromKey with Brasaria_Statics.SecretKey. Any other method returns null.
	 * If a JSONException occurs partway, the fields already put are still encrypted and returned.
	 */
	public String getRequestParams(int method, Bundle data) {
		String result = null;
		switch (method) {
		case METHODS.INIT:
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("service", "palm.platform.ucenter.init");
				// pCode joins four config values with no separator. For example, serviceId "10",
				// channelId "2", deviceGroupId "3" and localeId "4" give "10234". A null value
				// appears as the text "null".
				String pcode = localInitData.serviceId + localInitData.channelId + localInitData.deviceGroupId
						+ localInitData.localeId;
				jObject.put("pCode", pcode);
				jObject.put("netSourceInfo", getNetSourceInfo());
				jObject.put("netSource", "1");
				jObject.put("userType", "");
				jObject.put("signKey", brasaria_android_SdkJni.GetKeystoredes(mActivity));
				jObject.put("apkMd5", Brasaria_Statics.base64encode(Brasaria_Statics.GetApkMD5(mActivity)));
				jObject.put("extra_csharp", Brasaria_Statics.base64encode(brasaria_android_SdkJni.getu(mActivity.getAssets()))); 
				
				Logs.i("info", "netinit req params:" + jObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = brasaria_android_SdkJni.EncryptToDESFromKey(jObject.toString(), Brasaria_Statics.SecretKey);
			break;
		case METHODS.UPDATE:
			// jObject is reassigned rather than declared again because a variable declared in one
			// switch case stays in scope for the cases after it.
			jObject = new JSONObject();
			try {
				jObject.put("service", "palm.platform.ucenter.sdkUpgrade");
				jObject.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				jObject.put("gameVersion", mGameInfo.getGameVersion());
				Logs.i("info", "check update params:" + jObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = brasaria_android_SdkJni.EncryptToDESFromKey(jObject.toString(), Brasaria_Statics.SecretKey);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * The map is cleared first, so a response without a readable props array leaves it empty.
	 * Entries for which praseToPropInfo returns null are skipped, and a repeated propId keeps the
	 * later entry. An exception ends the loop but keeps the entries added before it.
	 */
	public void praseProps(JSONObject response) {
		propsMap.clear();
		try {
			JSONArray propsArray = response.getJSONArray("props");
			int size = propsArray.length();
			if (size > 0) {
				ArrayList<PropInfo> result = new ArrayList<PropInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = propsArray.getJSONObject(i);
					PropInfo info = PropInfo.praseToPropInfo(obj);
					if (info != null) {
						result.add(info);
						propsMap.put(info.propId, info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for an unknown propId, and also before any props have been parsed.
	 */
	public PropInfo getPropInfo(String propId) {
		Logs.i("info", "propsMap, Size == " + propsMap.size() + ", propId = " + propId);
		return propsMap.get(propId);
	}
	
	/**
	 * True when userInfo holds a user ID that is neither null nor "". userInfo itself has to be
	 * assigned first, or this call throws.
	 */
	public boolean isLogin() {
		return userInfo.getUserID() != null && !"".equals(userInfo.getUserID());
	}
	
	/**
	 * Values that parseLocalData reads from brasaria.cfg. channelId may instead come from
	 * Brasaria_Statics.getChannel.
	 */
	public class LocalInitData {
		public String[] initUrl;
		public String serviceId;
		public String channelId;
		public String deviceGroupId;
		public String localeId;
		public String statisticsUrl;
		public String gscUrl;
		public String opid;		
		
		@Override
		public String toString() {
			return "serviceId = " + serviceId + ";channelId = "
					+ channelId + ";deviceGroupId = " + deviceGroupId
					+ ";localeId = " + localeId + ";initUrl len = "
					+ (initUrl == null ? 0 : initUrl.length);
		}
	}
	
	/**
	 * Replaces the static device-info map with a new one on each call, then fills it with
	 * identifiers, device details and the results of environment checks, all as strings under
	 * fixed p_info_ keys.
	 */
	public void initMapPhoneInfo() {
		
		Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		
		// The optional identifier library is reached only through reflection, so its class and its
		// callback interface are looked up by name at runtime. Proxy supplies a callback object
		// that implements that interface.
		if (Brasaria_Statics.ishasMiit_Mdid_SDK) {
			try {
				Class<?> mClass = Class.forName("brasaria.tools.android.phoneinfo.Brasaria_Miit_Mdid");
				Class<?> mCallback = Class.forName("brasaria.tools.android.phoneinfo.Brasaria_Miit_Mdid$MdidCallback");
				// The handler reads the first argument's text as JSON holding oaid, vaid and aaid.
				// All three are read before any is stored, so when one key is missing the
				// JSONException is caught and none of them is stored.
				Object mObj = Proxy.newProxyInstance(mCallback.getClassLoader(),
						new Class<?>[] { mCallback },
						new InvocationHandler() {

							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								if(args[0] != null){
									String result = args[0].toString();
									if (result != null) {
										try {
											JSONObject j = new JSONObject(result);
											String oaid = j.getString("oaid");
											String vaid = j.getString("vaid");
											String aaid = j.getString("aaid");
											Brasaria_Statics.mMapPhoneInfo.put("p_info_OAID", oaid);
											Brasaria_Statics.mMapPhoneInfo.put("p_info_VAID", vaid);
											Brasaria_Statics.mMapPhoneInfo.put("p_info_AAID", aaid);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								return null;
							}
						});
				
				// Calls getDeviceCode(Context, callback) on an instance built with the no-argument
				// constructor. Any reflection failure is caught and logged, and the rest of the
				// map is still filled.
				Method method = mClass.getDeclaredMethod("getDeviceCode", new Class[]{Context.class, mCallback});
				method.invoke(mClass.newInstance(), new Object[]{mActivity, mObj});
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("msg", "getoaid is error, e == " + e);
			}
		}
		
		// Each entry calls DK_GetPhoneInfo.getInstance(mActivity) again and stores the result
		// under its own key.
		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion", DK_GetPhoneInfo.getInstance(mActivity).getAndroidVersion());    	
		Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype", DK_GetPhoneInfo.getInstance(mActivity).getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os", DK_GetPhoneInfo.getInstance(mActivity).getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imei", DK_GetPhoneInfo.getInstance(mActivity).getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi", DK_GetPhoneInfo.getInstance(mActivity).getPhoneIMSI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", DK_GetPhoneInfo.getInstance(mActivity).getPhoneMAC());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_newmac", DK_GetPhoneInfo.getInstance(mActivity).getNewMac());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand", DK_GetPhoneInfo.getInstance(mActivity).getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model", DK_GetPhoneInfo.getInstance(mActivity).getPhoneModel());    	
		Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype", DK_GetPhoneInfo.getInstance(mActivity).getSimType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ua", DK_GetPhoneInfo.getInstance(mActivity).getPhoneUA());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_number", DK_GetPhoneInfo.getInstance(mActivity).getPhoneNumber());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid", DK_GetPhoneInfo.getInstance(mActivity).getDeviceUdid());	
		Brasaria_Statics.mMapPhoneInfo.put("p_info_screensize", DK_GetPhoneInfo.getInstance(mActivity).getScreenSize());	
		Brasaria_Statics.mMapPhoneInfo.put("p_info_serial", DK_GetPhoneInfo.getInstance(mActivity).getSERIAL());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_AndroidId", DK_GetPhoneInfo.getInstance(mActivity).getAndroidId());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ApkSignKey", brasaria_android_SdkJni.GetKeystore(mActivity));
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ApkMD5", Brasaria_Statics.GetApkMD5_Thread(mActivity));
		// Boolean checks are stored as text: for example, p_info_ISEmulator is "1" when
		// CheckISEmulator returns true and "0" otherwise, and the root check works the same way.
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ISEmulator", Brasaria_Statics.CheckISEmulator(mActivity) ? "1" : "0");
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ROOT", Brasaria_Statics.isRoot() ? "1" : "0");	
		Brasaria_Statics.mMapPhoneInfo.put("p_info_DistinctId", Brasaria_Statics.thinkinganalytics_getDistinctId());
	}
}
