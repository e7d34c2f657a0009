/*
 * Runs a payment by opening a deeplink in an external app under request code 21000, then
 * confirming the order with the billing server. Pay uses the deeplink from the channel data when
 * present. Otherwise it passes mweb_url and Referer to a Brasaria_GWPWNET helper, whose callback
 * stores the returned deepLink and posts message 0 to launch it. After the matching activity
 * result, a background thread waits and calls QuerySSID, whose encrypted query answer reaches
 * mHandler as success (1), failure 102 (2) or a retry prompt (3). The isActivityResult flag gates
 * whether a returning activity result triggers the query.
 */
package brasaria.android.pay.gw.chargtype;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_GWPW {
	/**
	 * Replaced on each Pay, bound to mPW_Net_callback, so the fetched deeplink lands in this
	 * instance's fields.
	 */
	private Brasaria_GWPWNET mBrasaria_GWPWNET;
	public static Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog;
	/**
	 * Set from the channel data or from the network callback; if neither sets it, it keeps its
	 * earlier value.
	 */
	private String deeplink;
	/**
	 * Pay sets it to true, and each failure path sets it to false, so a late activity result after
	 * a reported failure starts no query.
	 */
	private Boolean isActivityResult = true;// 是否在等待微信 onactivityresult的回调

	public void Pay(JSONObject data,
			Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog_) {
		Logs.i("info", " Brasaria_GWPW data =  " + data);
		mBrasaria_GW_ShowDialog = mBrasaria_GW_ShowDialog_;
		isActivityResult = true;

		Brasaria_Entry_Model.getInstance().mChargeInfo.setChannelData(data);
		mBrasaria_GWPWNET = new Brasaria_GWPWNET(Brasaria_Entry_Model.mActivity,
				mPW_Net_callback);
		try {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData()
					.has("deeplink")) {
				deeplink = Brasaria_Entry_Model
						.getInstance()
						.mChargeInfo
						.getChannelData()
						.getString("deeplink");
			}
			// A deeplink given directly in the channel data is opened at once, without the network
			// step.
			if (!Brasaria_Statics.IsNull(deeplink)) {
				// 直接走deeplink
				Logs.i("info", " Brasaria_GWPW data payWechat ");
				launchDeeplink();
			} else
			{ // 通知支付网络层先取getdeeplink再拉起微信
				// getString throws when mweb_url or Referer is absent, which ends in the catch
				// below with code -4.
				String mweb_url = Brasaria_Entry_Model.getInstance()
						.mChargeInfo.getChannelData().getString("mweb_url");
				String Referer =Brasaria_Entry_Model.getInstance()
						.mChargeInfo.getChannelData().getString("Referer");
				// Both values must pass IsNull before the fetch; otherwise message 2 reports
				// failure 102 on the handler's thread.
				if(!Brasaria_Statics.IsNull(mweb_url)&&!Brasaria_Statics.IsNull(Referer)){
					Brasaria_Loading
					.show_Loading(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId
									.GetString("brasaria_tip_pay_prepareing"),
							false);
					// The constructor got mPW_Net_callback, which turns the outcome of this fetch
					// into handler messages.
					mBrasaria_GWPWNET
					.GetWDeeplink(
							mweb_url,
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getOrderId(),Referer);				}else{
									isActivityResult = false;
									mHandler.sendEmptyMessage(2);
								}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "Analysis_ChargrInfo, e == " + e);
			// 通知充值解析错误
			Brasaria_Toast
					.makeText(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId
									.GetString(
											Brasaria_Entry_Model.mActivity,
											"brasaria_tip_prasecharginfoerror"),
							Toast.LENGTH_SHORT);
			isActivityResult = false;
			// This path reports -4 through mChargingResult, with an empty message and the prop id,
			// rather than through PaymentFail.
			Brasaria_Statics.mChargingResult
					.Brasaria_PaymentFail(
							-4,
							"",
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getPropId());// 请求道具格式错误
		}
		// The dialog closes here even while the deeplink fetch may still be pending.
		closeDialog();
	}

	// 拉起微信
	private void launchDeeplink() {
		// An empty deeplink gives code 100; a deeplink that no app can open gives -4 in the catch.
		if (!Brasaria_Statics.IsNull(deeplink)) {
			try {
				// 拉起
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
				// This literal must match the 21000 checked in onActivityResultBrasariaPay.
				Brasaria_Entry_Model.mActivity.startActivityForResult(i,
						21000);
			} catch (Exception e) {// 未安装微信
				e.printStackTrace();
				// 通知充值失败
				Brasaria_Toast.makeText_ex(
						Brasaria_GetResId
								.GetString("brasaria_pay_webchath5_wechatdisable"),
						Toast.LENGTH_SHORT);
				isActivityResult = false;
				Brasaria_Statics.PaymentFail(-4);
			}
		} else {
			// 通知充值失败
			Brasaria_Toast
					.makeText_ex(
							Brasaria_GetResId
									.GetString("brasaria_pay_webchath5_paydatanull"),
							Toast.LENGTH_SHORT);
			isActivityResult = false;
			Brasaria_Statics.PaymentFail(100);
		}
	}

	// 网络回调
	public Brasaria_GWPWNET.PW_Net_callback mPW_Net_callback = new Brasaria_GWPWNET.PW_Net_callback() {

		// The reply key is spelled deepLink, unlike the deeplink key in the channel data. When it
		// is absent, the field keeps its old value, so a null one ends in code 100 via
		// launchDeeplink.
		public void Success(String res) {
			try {
				JSONObject JsonDeepLink = new JSONObject(res);
				if (JsonDeepLink.has("deepLink"))
					deeplink = JsonDeepLink.getString("deepLink");
				// Posting message 0 moves the launch onto the handler's thread, whatever thread
				// the callback arrives on.
				mHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The code and message are dropped; every fetch failure reports 102.
		public void Fail(int code, String msg) {
			isActivityResult = false;
			mHandler.sendEmptyMessage(2);

		}
	};

	// activity result 回调后，进行进行选择用户是否支付成功后从微信返回
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {
		// Only request code 21000 while the flag is set starts a query; resultCode and data are
		// not read.
		if (requestCode == 21000 && isActivityResult) {

			isActivityResult = true;
			Brasaria_Loading.stop_Loading();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Views are touched only through runOnUiThread. The query starts about 3.5
					// seconds after the result: 500 ms before the spinner, then 3 seconds more.
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){

						@Override
                        public void run() {
		                    Brasaria_Loading
							.show_Loading(
									Brasaria_Entry_Model.mActivity,
									Brasaria_GetResId
											.GetString("brasaria_pay_webchath5_querying"),
									false);
                        }
					});

					try {
						Thread.sleep(3*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Logs.i("info", "Brasaria_GWPW  ActivityResult  QuerySSID ");
					QuerySSID(Brasaria_Entry_Model.getInstance().mChargeInfo
							.getOrderId());
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Logs.i("info", " Brasaria_GWPW handleMessage msg.what = " + msg.what);
			switch (msg.what) {
			case 0:
				launchDeeplink();
				break;

			case 1:
				Brasaria_Statics.PaymentSuccess();// 支付成功后,查询订单成功后，返回成功
				break;

			case 2:
				// 通知查询失败
				Brasaria_Statics.PaymentFail(102);// 查询订单失败,返回失败
				break;
			case 3:
				// The spinner is stopped before the prompt because the query thread left it
				// showing.
				Brasaria_Loading.stop_Loading();
				// 让用户再次查询
				new Brasaria_Tip(Brasaria_Entry_Model.mActivity,false,
						Brasaria_GetResId
								.GetString("brasaria_pay_webchath5_query_retry"),
						null,
						Brasaria_GetResId.GetString("brasaria_pay_webchath5_query"),
						new Brasaria_Tip.OnTipClickListener() {
							
							@Override
							public void onClickConfirm() {
								// 订单查询
								Brasaria_Loading
										.show_Loading(
												Brasaria_Entry_Model.mActivity,
												Brasaria_GetResId
														.GetString("brasaria_pay_webchath5_querying"),
												false);
								// The retry query runs off the UI thread after 3 seconds and may
								// bring this prompt back through another message 3.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(3*1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										QuerySSID(Brasaria_Entry_Model
												.getInstance().mChargeInfo
												.getOrderId());
									}
								}).start();
							}
							
							@Override
							public void onClickCancel() {
								Brasaria_Statics.PaymentFail(102);// 查询用户操作取消
							}
						}).show();
				break;

			default:
				break;
			}

		};
	};

	// 查询ssid
	private void QuerySSID(String ssid) {
		// Builds {"common":{interfaceId "0003", pCode, netSource "1"}, "options":{orderId}},
		// encrypts and sends it, then decrypts the reply.
		JSONObject jsonStr = new JSONObject();
		JSONObject commonObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			// 拼接common域的参数
			commonObject.put("interfaceId", "0003"); // 固定值：0001,充值,0003,查询
			commonObject.put(
					"pCode",
					Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId
							+ Brasaria_Entry_Model.getInstance().localInitData.channelId
							+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
							+ Brasaria_Entry_Model.getInstance().localInitData.localeId)); // 请求的大区pCode
			commonObject.put("netSource", "1"); // Android = 1 , IOS = 2
			// 拼接options域的参数--查询参数
			optionsObject.put("orderId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().mChargeInfo
							.getOrderId())); // 查询的渠道订单
			// 封装整个json串
			jsonStr.put("common", commonObject);
			jsonStr.put("options", optionsObject);

			Logs.i("msg", "query jsonstr == " + jsonStr.toString());
			// 拼接请求url地址
			String payurl = Brasaria_Entry_Model.getInstance().netInitData
					.getBilling_Url();
			// Without a billing URL from the network init data, the configured initBillingUrl is
			// used before the path is appended.
			if (payurl == null)
				payurl = Brasaria_Statics.get_cfg_value("initBillingUrl");
			payurl += "/webOffical/main.do";

			String params = "jsonStr=" + DK_CreateSecret
					.EncryptByDESFromStringKey(jsonStr.toString(),
							Brasaria_Statics.SecretKey)
					+ "&dk=" + Brasaria_Statics.SecretDK;

			// Blocking request on the calling thread; every caller here is a background thread.
			String res = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity)
					.Get_HttpString(payurl, params, false, true,
							Brasaria_Statics.getHeader(),
							0);

			if (res != null) {// 返回数据进行解密
				String result = DK_CreateSecret.DecryptByDESFromStringKey(res,
						Brasaria_Statics.SecretKey);
				Logs.i("msg", "result == " + result);
				JSONObject resultObject = new JSONObject(result);
				JSONObject CommonObject = resultObject.getJSONObject("common");
				int status = CommonObject.getInt("status"); // 接口返回状态
				int reset = CommonObject.getInt("reset"); // 服务需要指令
				JSONObject data_options = resultObject.getJSONObject("options");
				int payCode = data_options.getInt("payCode");
				// 接口状态开关解析
				if (status != 0 || reset != 21000 || payCode != 1) {
					// 通知查询失败
					mHandler.sendEmptyMessage(2);
				} else {
					// 通知查询成功
					mHandler.sendEmptyMessage(1);
				}

			} else {
				// 通知用去可重试查询
				mHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			// A null response, a decrypt error or a missing reply key all lead to the retry
			// prompt.
			e.printStackTrace();
			// 通知用去可重试查询
			mHandler.sendEmptyMessage(3);
		}
	}

	public void closeDialog() {
		mBrasaria_GW_ShowDialog.closeDialog();
	}
}
