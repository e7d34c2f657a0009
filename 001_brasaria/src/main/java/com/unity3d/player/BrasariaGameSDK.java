/*
 * Bridges static methods that Unity calls into the Brasaria SDK singleton, and sends results back
 * through Unity3DCallback. Most methods post their work to the UI thread of the activity held in
 * Utils, then call Brasaria_Entry.getInstance on it. Results arrive later through two shared
 * static listeners: loginCallbackListener, which is handed over only in BrasariaInit, and
 * payCallBack, which is passed with each payment. Utils.SetActivity must run before any method
 * here, because each one dereferences Utils.GetActivity().
 */
package com.unity3d.player;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;

public class BrasariaGameSDK {

	/**
	 * Posts SDK initialisation to the UI thread and registers loginCallbackListener, the only
	 * place the shown code gives that listener to the SDK; the outcome comes back later through
	 * Brasaria_InitSuccess or Brasaria_InitFail.
	 */
	public static void BrasariaInit(final String gameType, final String gameVer,final String gameResVer) {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_Init(gameType, gameVer, gameResVer, loginCallbackListener);
			}
		});
	};

	/**
	 * One shared static instance for every event; each handler turns an SDK event into a
	 * Unity3DCallback message with RETURN_OK or RETURN_FAIL plus a text payload.
	 */
	static Brasaria_CallBackListener loginCallbackListener = new Brasaria_CallBackListener() {
		@Override
		public void Brasaria_InitSuccess() {
			Log.e("Unity3DCallback", "Brasaria_InitSuccess");
			Unity3DCallback.InitResultCallback(Unity3DCallback.RETURN_OK, "Init Success");
		}

		@Override
		public void Brasaria_InitFail(int errorCode) {
			// The numeric error code is only logged; Unity receives just the fixed "Init Fail"
			// text.
			Log.e("Unity3DCallback", "Brasaria_InitFail +" + errorCode);
			Unity3DCallback.InitResultCallback(Unity3DCallback.RETURN_FAIL, "Init Fail");
		}

		@Override
		public void Brasaria_LoginSuccess(String sessionId, String userInfoJson) {
			try {
				Log.e("Unity3DCallback", "Brasaria_LoginSuccess " + sessionId);
				// Unity receives "userId|sessionId": for userId "42" and sessionId "abc" the data
				// is "42|abc". JSON without a "userId" key makes getString throw, and the catch
				// reports failure instead.
				JSONObject userInfo = new JSONObject(userInfoJson);
				Unity3DCallback
						.LoginResultCallback(Unity3DCallback.RETURN_OK, userInfo.getString("userId") + "|" + sessionId);
			} catch (JSONException e) {
				e.printStackTrace();
				Unity3DCallback.LoginResultCallback(Unity3DCallback.RETURN_FAIL, "Login Fail ; Json Parse Fail");
			}
		}

		@Override
		public void Brasaria_LoginFail(int errorCode) {
			Unity3DCallback.LoginResultCallback(Unity3DCallback.RETURN_FAIL, "Login Fail");
		}

		@Override
		public void Brasaria_SwitchingAccount(boolean flag, String sessionId, String userInfoJson) {
			// A false flag sends the failure code without parsing userInfoJson; a true flag builds
			// the same "userId|sessionId" payload as login.
			if(flag){
				try {
					JSONObject userInfo = new JSONObject(userInfoJson);
					Unity3DCallback
					.SwitchAccountCallback(Unity3DCallback.RETURN_OK, userInfo.getString("userId") + "|" + sessionId);
				} catch (JSONException e) {
					e.printStackTrace();
					Unity3DCallback.SwitchAccountCallback(Unity3DCallback.RETURN_FAIL, "Switch Fail ; Json Parse Fail");
				}
			}
			else{
				Unity3DCallback.SwitchAccountCallback(Unity3DCallback.RETURN_FAIL, "Switch Fail ; Switch Fail");
			}
		}

		@Override
		public void Brasaria_LogoutSuccess() {
			Unity3DCallback.LogoutCallback(Unity3DCallback.RETURN_OK, "Logout Success");
		}

		@Override
		public void Brasaria_LogoutFail(int errorCode) {
			Unity3DCallback.LogoutCallback(Unity3DCallback.RETURN_FAIL, "Logout Fail");
		}

		@Override
		public void Brasaria_ExitGame() {

		}

		@Override
		public void Brasaria_PayInventorySuccess(String jsonStr, String pbid) {
			
		}

	};

	/**
	 * The URL is handed to the SDK unchanged, on the UI thread.
	 */
	public static void BrasariaOpenWeb(final String url) {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_OpenSpecificWebView(url);
			}
		});
	};
 
    /**
     * Sends a "purchase" analytics event whose fields are all constants fixed in this method; the
     * caller supplies nothing, and unlike most methods here it runs on the calling thread.
     */
    public static void SendGameLog1(){
    	HashMap<String, Object> paramsMap = new HashMap<String, Object>();
    	paramsMap.put("content_name", "钻石");
    	paramsMap.put("content_id", "1");
    	paramsMap.put("content_num", 1);
    	paramsMap.put("content_type", "1");
    	paramsMap.put("price", 100);
    	paramsMap.put("currency", "CNY");
    	paramsMap.put("payType", "第三方支付");
       	Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_SendAnalyticsInfoLog("purchase", paramsMap);
    }
    
    /**
     * appKey is appended to the end of the URI without any encoding.
     */
    public static void OneKeyAddQQ(String appKey) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"+appKey));
		try {
			// startActivity runs on the calling thread; if no installed app can handle the URI it
			// throws, and the catch shows a short toast on the UI thread instead of passing the
			// error on.
			Utils.GetActivity().startActivity(intent);
		} catch (Exception e) {
			Utils.GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Utils.GetActivity(), "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

    /**
     * Clipboard access and the toast are both posted to the UI thread together, so the toast
     * appears only after setText has run.
     */
    public static void CopyText(final String text) {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager cm;
				cm = (ClipboardManager) Utils.GetActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(text);
				Toast.makeText(Utils.GetActivity(), "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Login, logout and account switch each post one SDK call to the UI thread; the matching
	 * listener methods later forward the outcome as BrasariaLogin, BrasariaLogout or
	 * BrasariaSwitchAccount messages.
	 */
	public static void BrasariaLogin() {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_Login();
			}
		});
	};

	public static void BrasariaLogout() {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_Logout();
			}
		});
	};

	public static void BrasariaSwitchAccount() {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_SwitchAccount();
			}
		});
	};

	/**
	 * All seven arguments are forwarded unchanged on the UI thread; this method checks none of
	 * them.
	 */
	public static void BrasariaSetGameInfo(final int type, final String gameservername,final String gameserverid, final String rolename, final String roleid,final String rolelv,final String roleviplv) {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_SetGameInfo(type, gameservername,gameserverid, rolename, roleid,rolelv,roleviplv);
			}
		});
	}

	public static void BrasariaGoCenter() {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_GoCenter();
			}
		});
	}

	/**
	 * Each argument is copied into a final local so the posted Runnable can capture it; the
	 * payment result returns later through payCallBack, not as a return value.
	 */
	public static void BrasariaCongzi(String propId, String chargeCash, String currencyType, String propName,
			String propCount, String propDes, String Gameurl, String ExtendParams, String rolelv,String roleviplv) {
		final String propId_pay = propId;
		final String chargeCash_pay = chargeCash;
		final String currencyType_pay = currencyType;
		final String propName_pay = propName;
		final String propCount_pay = propCount;
		final String propDes_pay = propDes;
		final String CallbackInfo = Gameurl;
		final String rolelvs = rolelv;
		final String rolevips= roleviplv;
	
		
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				// ExtendParams is captured directly without a copy, which Java allows because the
				// parameter is never reassigned.
				Brasaria_Entry.getInstance(Utils.GetActivity()).Brasaria_Pay(propId_pay, chargeCash_pay,
												currencyType_pay, propName_pay, propCount_pay, propDes_pay,
												CallbackInfo, ExtendParams,payCallBack, rolelvs,rolevips);
			}
		});
	}

	/**
	 * PaymentSuccess and OrderSuccess both send RETURN_OK with the same ssid and pbid payload, so
	 * Unity cannot tell them apart; none of the three methods forwards payCode.
	 */
	static Brasaria_PaymentCallBack payCallBack = new Brasaria_PaymentCallBack() {
		@Override
		public void Brasaria_PaymentSuccess(int payCode, String ssid, String pbid) {
			Unity3DCallback.PayCallback(Unity3DCallback.RETURN_OK, ssid, pbid);
		}
		
        @Override
        public void Brasaria_OrderSuccess(int payCode, String ssid, String pbid) {
             Unity3DCallback.PayCallback(Unity3DCallback.RETURN_OK, ssid, pbid);
        }
		@Override
		public void Brasaria_PaymentFail(int payCode, String ssid, String pbid) {
			Unity3DCallback.PayCallback(Unity3DCallback.RETURN_FAIL, ssid, pbid);
		}
	};

	public static String GetSDKAppId() {
		return "";
	}

	/**
	 * Unlike the other SDK calls this runs synchronously on the calling thread, since it has to
	 * return a value.
	 */
	public static String GetServiceId() {
		return Brasaria_Entry.getInstance(Utils.GetActivity()).getServiceId();
	}

	public static String GetGameCode() {
		return "";
	}
	
	/**
	 * Posted to the UI thread like the other SDK calls, with no arguments and no result.
	 */
	public static void BrasariaEnterServiceQuestion() {
		Utils.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Entry.getInstance(Utils.GetActivity()).EnterServiceQuestion();
			}
		});
	}
	
 
}
