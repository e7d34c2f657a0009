/*
 * Builds charge and gift-exchange requests as JSON, encrypts and posts them to the billing server
 * on a worker thread, and passes the decrypted reply back through a handler to a
 * GetChargeInfo_Listener. A third path looks up item info by a unique code and hands the raw
 * decrypted string to a GetPropInfo_Listener. The flag field is shared state: each start method
 * sets it before its thread runs, ReqData_head reads it to pick the interfaceId, and Response
 * reads it to decide whether a charge reply opens a tip dialog instead of reaching the listener.
 * The constructor builds the handler on the UI thread, and later requests use it to pass results
 * back.
 */
package brasaria.android.pay;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Charge_GetChargeInfo
{
	private final static String Log_Tag = "Brasaria_Charge_GetChargeInfo ==>";
	private Context mContext;
	/**
	 * Status values given to GetChargeInfo_Res; with GetChargeInfo_Fail the errorCode is -2 when
	 * no billing URL is configured and -1 when the server gave no usable reply.
	 */
	public final static int GetChargeInfo_Success = 1000;
	public final static int GetChargeInfo_Fail = -1;

	private Brasaria_UserInfo mUserInfo;
	private GameInfo mGameInfo;

	private GetChargeInfo_Listener mListener;

	/**
	 * Holds null when the base billing URL is empty, and both start methods test this before any
	 * network call.
	 */
	private String GetBilling_Url;
	/**
	 * ExtendParams and Gameurl are stored by the caller's thread and read later by
	 * ReqData_getChargeInfo_new on the worker thread.
	 */
	private String ExtendParams;
	private String Gameurl;

	/**
	 * These values select the interfaceId that ReqData_head writes into the common block.
	 */
	private final static int net_flag_getcharge = 0;
	private final static int net_flag_getproplist = 1;
	private final static int net_flag_GiftExchange = 2;
	private int flag;

	/**
	 * Appended to the bare billing base URL, not to GetBilling_Url, which already ends in the
	 * main.do path.
	 */
	private final static String propInfobyqrcode_url = "/queryPayInfoByQRCode.do";

	private Brasaria_Handler mBrasaria_Handler;
	/**
	 * Kept as a field so the UI-thread tip runnable in Response can read it; a parse failure
	 * before desc is read leaves the previous request's text here.
	 */
	String desc = "";

	public Brasaria_Charge_GetChargeInfo(Context mContext)
	{
		this.mContext = mContext;
		GetBilling_Url = Brasaria_Entry_Model.getInstance().netInitData
				.getBilling_Url();
		// For a base value B this yields B/gameClient/main.do; an empty base gives null.
		GetBilling_Url = Brasaria_Statics.IsNull(GetBilling_Url) ? null : GetBilling_Url + "/gameClient/main.do";
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;
		mGameInfo = Brasaria_Entry_Model.getInstance().mGameInfo;
		// The handler is built on the UI thread, not the caller's thread, and is assigned only
		// once that posted runnable has run.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}

	/**
	 * 获取充值计费信息 gameurl游戏通知地址 extendParams游戏自定义参数 rolelv等级 roleviplv VIP等级
	 */
	public void start_getChargeInfo_new(final String propid,
			final String propname, final String propcount,
			final String chargeCash, final String currencyType,
			final String extendParams, final String gameurl,
			final String virtualCoinUnit, final String virtualCoin, Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener listener,
			final String rolelv, final String roleviplv,final String orderCode,final String uniqueCode,final String roleId,final String roleName,final String serverId)
	{
		ExtendParams = extendParams;
		Gameurl = gameurl;
		mListener = listener;
		// start() is called before the URL check, so it comes first even when the failure is
		// reported at once.
		if (mListener != null)
		{
			mListener.start();
		}
		// With no billing URL the failure is reported on the caller's thread with errorCode -2,
		// and no request is built.
		if (Brasaria_Statics.IsNull(GetBilling_Url))
		{
			Brasaria_Toast.makeText(
					mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_tip_payurlerror", "string")),
					Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail,
					-2, "", null);
		}
		else
		{
			// Set before the thread starts so ReqData_head, called inside
			// ReqData_getChargeInfo_new, writes the charge interfaceId.
			flag = net_flag_getcharge;
			new Thread(new Runnable() {

				@Override
				public void run() {
					String reqData = ReqData_getChargeInfo_new(propid, propname, propcount,
											   chargeCash, currencyType, virtualCoinUnit, virtualCoin, rolelv, roleviplv,orderCode,uniqueCode,roleId,roleName,serverId);
					String result = GetData(reqData);
					Message msg = new Message();
					msg.obj = result;
					// The callback is replaced on every request, so the shared handler runs only
					// the most recently set callback; msg.obj is the decrypted reply or null.
					mBrasaria_Handler
							.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

								@Override
								public void handlerCallBack(String data) {
									Response(data);
								}
							});
					mBrasaria_Handler.sendMessage(msg);
				}
			}).start();

		}
	}

	/**
	 * 计费
	 */
	private String ReqData_getChargeInfo_new(final String propid,final String propname,String propcount,String chargeCash,String currencyType,String virtualCoinUnit,String virtualCoin, String rolelv, String roleviplv,String orderCode,String uniqueCode,String roleId,String roleName,String serverId)
	{
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try
		{
			optionsObject.put("chargeCash", chargeCash);
			optionsObject.put("currencyType", currencyType);
			optionsObject.put("propId", isStringNull(propid));
			// A missing value is sent as "-1"; for example a null virtualCoin becomes "-1".
			optionsObject.put("virtualCoinUnit", isStringNullToMinusOne(virtualCoinUnit));
			optionsObject.put("virtualCoin", isStringNullToMinusOne(virtualCoin));

			// The count is prefixed only when it is not "1": count "1" with name Gold gives Gold,
			// count "5" gives 5Gold.
			optionsObject.put("propName",isStringNull("1".equals(propcount) ? propname : propcount + propname));
			optionsObject.put("propCount", isStringNull(propcount));
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));


			// A non-null argument overrides the stored game info, so an empty string is sent as it
			// is rather than replaced; only null falls back.
			if(roleId != null){
				optionsObject.put("roleId",isStringNull(roleId));
			}else{
				optionsObject.put("roleId",isStringNull(mGameInfo.getRoleId()));
			}
			if(roleName != null){
				optionsObject.put("roleName",isStringNull(roleName));
			}else{
				optionsObject.put("roleName",isStringNull(mGameInfo.getRoleName()));
			}

			optionsObject.put("gameType",isStringNull(GameInfo.GameType));

			// 服务器号 区服
			if(serverId != null){
				optionsObject.put("gameServerId",isStringNull(serverId));
			}else{
				optionsObject.put("gameServerId",isStringNull(mGameInfo.getGameServerId()));
			}
			optionsObject.put("gameClientVersion",isStringNull(mGameInfo.getGameVersion()));
			optionsObject.put("extendParams",isStringNull(ExtendParams));
			optionsObject.put("deliverUrl",isStringNull(Gameurl));

			// Missing levels become "-": rolelv "30" with an empty roleviplv gives
			// netGameExtendInfo "30|-".
			String rlv=Brasaria_Statics.IsNull(rolelv)?"-":rolelv;
			String rvlv=Brasaria_Statics.IsNull(roleviplv)?"-":roleviplv;

			optionsObject.put("netGameExtendInfo",rlv+"|"+rvlv);
			optionsObject.put("orderCode",isStringNull(orderCode));
			optionsObject.put("uniqueCode",isStringNull(uniqueCode));

			// For third-party login the flag comes from the shared auth state; otherwise only an
			// ID card status of "2" counts as verified, and with no status key the field is left
			// out.
			if(Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_OTHER){
				// 是否认证
				if (Brasaria_Statics.isRealnameAuthed_for3rd) {
					optionsObject.put("verified","true");
				} else {
					optionsObject.put("verified","false");
				}

			}else{
				if(Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().has("status")){
					String auth_status=Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("status");
					if ("2".equals(auth_status)) {
						optionsObject.put("verified","true");
					} else {
						optionsObject.put("verified","false");
					}
				}
			}

			//玩家年龄
			if (Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_OTHER) {
				optionsObject.put("userAge",Brasaria_Statics.mAge_for3rd);
			} else if(Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().has("age")){
				String age=Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("age");
				optionsObject.put("userAge",age);
			}


			// The head is built after the options, reading the flag set by the start method.
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (JSONException e)
		{
			// A JSONException is only printed, so the partly filled object is still serialized and
			// sent.
			e.printStackTrace();
		}

		Logs.i("info", Log_Tag + "ReqData_getChargeInfo()  = "
				+ jObject.toString());
		return jObject.toString();
	}

	/**
	 * 获取head对象
	 */
	private JSONObject ReqData_head()
	{
		JSONObject jObject = new JSONObject();

		try
		{
			JSONObject device = new JSONObject();
			// An unknown flag leaves interfaceId out of the head.
			switch (flag)
			{
			case net_flag_getcharge:
				jObject.put("interfaceId", "0002");
				break;
			case net_flag_getproplist:
				jObject.put("interfaceId", "0001");
				break;
			case net_flag_GiftExchange:
				jObject.put("interfaceId", "0008");
				break;
			default:
				break;
			}
			jObject.put("tokenId", isStringNull(mUserInfo.getUserToken()));
			jObject.put("sessionId", isStringNull(Brasaria_Entry_Model
					.getInstance().netInitData.getSessionId()));
			jObject.put("serviceId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.serviceId));
			jObject.put("channelId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.channelId));
			jObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.deviceGroupId));
			jObject.put("localeId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.localeId));

			device.put("mac",
					isStringNull(Brasaria_Statics.mMapPhoneInfo
							.get("p_info_mac")));
			// idfa and deviceUniqueId are always sent as empty strings.
			device.put("idfa", "");
			device.put("deviceUniqueId","");
			device.put("phoneNum",isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));
			jObject.put("device", device);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jObject;
	}

	/**
	 * 通过商品码获取商品信息
	 */
	public void start_GetPropInfo(final String uniqueCode,
			final GetPropInfo_Listener listener)
	{
		// The loading view stays up until the handler callback calls stop_Loading.
		Brasaria_Loading
				.show_Loading(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_tip_pay_prepareing"), false);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The unique code is sent as jsonStr without the DES step used by GetData, and the
				// reply is decrypted by the native SdkJni call instead.
				String url = Brasaria_Entry_Model.getInstance().netInitData
						.getBilling_Url()
						+ propInfobyqrcode_url;
				Logs.i("info", "start_GetPropInfo, url == " + url);
				String response = new Brasaria_Go_Http(mContext)
						.Get_HttpString(url, "jsonStr=" + uniqueCode, false,
								true, Brasaria_Statics.getHeader(),0);
				// Stays null when there is no response, and the listener then receives null.
				String result = null;
				if (response != null)
				{
					result = brasaria_android_SdkJni
							.DecryptByDESFromKey(response);
				}

				Message msg = new Message();
				msg.obj = result;
				mBrasaria_Handler
						.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack()
						{

							@Override
							public void handlerCallBack(String data)
							{
								Brasaria_Loading.stop_Loading();
								// The decrypted text goes to the listener unparsed.
								listener.result(data);
							}
						});
				mBrasaria_Handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 礼包兑换 GiftCode礼包码 URL游戏通知地址 extendParams游戏自定义参数
	 */
	
	public void start_GiftExchange(
			GetChargeInfo_Listener listener, final String GiftCode,
			final String url, final String extendParams)
	{
		// Follows the same start, URL check, worker thread and Response path as the charge
		// request.
		mListener = listener;
		if (mListener != null)
		{
			mListener.start();
		}
		if (Brasaria_Statics.IsNull(GetBilling_Url))
		{
			Brasaria_Toast.makeText(
					mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_tip_payurlerror", "string")),
					Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail,
					-2, "", null);
		}
		else
		{
			// With this flag, Response skips the tip dialog branch and always reaches the
			// listener.
			flag = net_flag_GiftExchange;
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					String reqData = ReqData_GiftExchange(GiftCode, url , extendParams);
					String result = GetData(reqData);
					Message msg = new Message();
					msg.obj = result;
					mBrasaria_Handler
							.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack()
							{

								@Override
								public void handlerCallBack(String data)
								{
									Response(data);
								}
							});
					mBrasaria_Handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Unlike the charge body, role and server fields come only from the stored game info, with no
	 * per-call overrides.
	 */
	private String ReqData_GiftExchange(String GiftCode, String URL ,String extendParams)
	{
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try
		{
			optionsObject.put("gamecode", GiftCode);
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));

			optionsObject.put("roleId",
					isStringNull(mGameInfo.getRoleId()));
			optionsObject.put("roleName",
					isStringNull(mGameInfo.getRoleName()));
			optionsObject.put("gameServerName",
					isStringNull(mGameInfo.getGameServerName()));
			optionsObject.put("gameServerId",
					isStringNull(mGameInfo.getGameServerId()));
			
			optionsObject.put("deliverUrl",
					isStringNull(URL));
			optionsObject.put("extendParams",
					isStringNull(extendParams));

			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		Logs.i("info", Log_Tag + "ReqData_GiftExchange()  = "
				+ jObject.toString());
		return jObject.toString();
	}

	/**
	 * Encrypts the JSON with the static DES key, appends the dk value, posts it to GetBilling_Url
	 * and decrypts the reply with the same key; it returns null when nothing comes back.
	 */
	private String GetData(String reqData)
	{
		String des_result = null;
		if (reqData != null && reqData != "")
		{
			// Encryption
			String url = GetBilling_Url;
			String response = new Brasaria_Go_Http(mContext)
					.Get_HttpString(
							url,
							"jsonStr="
									+ DK_CreateSecret.EncryptByDESFromStringKey(
											reqData, Brasaria_Statics.SecretKey)
									+ "&dk=" + Brasaria_Statics.SecretDK, false,
							true, Brasaria_Statics.getHeader(),0);

			// Decrypt
			if (response != null)
			{
				des_result = DK_CreateSecret.DecryptByDESFromStringKey(
						response, Brasaria_Statics.SecretKey);
				Logs.i("info", Log_Tag + "des result == " + des_result);
			}

		}
		return des_result;
	}

	/**
	 * 计费请求结果
	 */
	private void Response(String res)
	{
		// A null or empty reply is reported as GetChargeInfo_Fail with errorCode -1.
		if (res != null && res != "")
		{
			JSONObject options = null;
			int reset = -1;
			int status = -1;
			try
			{
				JSONObject result = new JSONObject(res);
				JSONObject common = result.getJSONObject("common");
				options = result.getJSONObject("options");
				status = common.getInt("status");
				reset = common.getInt("reset");
				desc = common.getString("desc");
				// A charge reply with status 1 and reset 26000 opens a tip showing desc instead of
				// calling the listener; confirming it reports payment failure -4.
				if (status == 1 && reset == 26000 && flag != net_flag_GiftExchange)
				{
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							new Brasaria_Tip(mContext, true,Brasaria_GetResId
									.GetString(mContext, "brasaria_tip_backgame"), "", desc,new Brasaria_Tip.OnTipClickListener()
							{
								@Override
								public void onClickConfirm()
								{
									Brasaria_Statics.PaymentFail(-4);
								}

								@Override
								public void onClickCancel()
								{
								}

							}).show();
						}
					});
					return;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// After a parse error, fields read before it are kept: with no options key, status and
			// reset stay -1, options stays null and desc keeps the earlier text.
			if (mListener != null)
			{
				mListener.GetChargeInfo_Res(status, reset,
						desc, options);
			}
		}
		else
		{
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail,
					-1, "", null);
		}
	}

	/**
	 * Turns null into an empty string; any other value is returned unchanged.
	 */
	private String isStringNull(String arg)
	{
		return arg == null ? "" : arg;
	}

	/**
	 * Returns "-1" whenever the shared IsNull check reports the value as empty.
	 */
	private String isStringNullToMinusOne(String arg)
	{
		return Brasaria_Statics.IsNull(arg) ? "-1" : arg;
	}

	

	/**
	 * Callers get start() and then at most one GetChargeInfo_Res; the reset-26000 tip path ends
	 * without a result call.
	 */
	public interface GetChargeInfo_Listener
	{
		public void start();

		public void GetChargeInfo_Res(int status, int errorCode, String desc,
				JSONObject options);
	}

	/**
	 * Receives the decrypted reply as one string, or null when the request got no response.
	 */
	public interface GetPropInfo_Listener
	{
		public void result(String result);
	}

}
