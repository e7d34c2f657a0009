package brasaria.android.pay;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * 支付流程: 需要时先网络初始化, 检查登录, 下单(0002), 再由 Brasaria_GW_Pay 显示支付方式
 */
public class Brasaria_Entry_Pay {
	private final static String Log_Tag = "Brasaria_Entry_Pay ==>";
	private static Brasaria_Entry_Pay mBrasaria_Entry_Pay;

	private Brasaria_Entry_Pay() {
	}

	public static Brasaria_Entry_Pay getInstance() {
		if (mBrasaria_Entry_Pay == null) {
			mBrasaria_Entry_Pay = new Brasaria_Entry_Pay();
		}
		return mBrasaria_Entry_Pay;
	}

	/**
	 * propDes is only logged.
	 */
	public void Brasaria_Pay_FormSdk(final String propId, final String chargeCash,
			final String currencyType, final String propName, final String propCount,
			String propDes, final String gameUrl, final String virtualCoinUnit,
			final String virtualCoin, final String extendParams,
			Brasaria_PaymentCallBack callBack, final String rolelv,
			final String roleviplv, final String orderCode, final String uniqueCode) {
		Logs.i("info", Log_Tag + "Brasaria_Pay_FormSdk propId = " + propId + " propDes = " + propDes);
		// Replaces the callback of any earlier payment, so results from this point belong to this
		// call.
		Brasaria_Statics.mChargingResult = callBack;
		// A fresh ChargeInfo drops the order ID of any earlier payment.
		Brasaria_Entry_Model.getInstance().mChargeInfo = new ChargeInfo();
		Brasaria_Entry_Model.getInstance().mChargeInfo.setPropId(propId);

		Brasaria_Entry.Init_NetFromPay_callback mNext = new Brasaria_Entry.Init_NetFromPay_callback() {
			@Override
			public void Success() {
				// Login is checked only after init, so a logged-out user fails with
				// GetChargeInfo_Fail like an init failure does.
				if (!Brasaria_Entry_Model.getInstance().isLogin()) {
					// 未登录
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"),
							Toast.LENGTH_SHORT);
					Brasaria_Statics.PaymentFail(Brasaria_Charge_GetChargeInfo.GetChargeInfo_Fail);
					return;
				}
				new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity).start_getChargeInfo_new(
						propId, propName, propCount, chargeCash, currencyType, extendParams, gameUrl,
						virtualCoinUnit, virtualCoin, mGetChargeInfo_Listener, rolelv, roleviplv,
						orderCode, uniqueCode, null, null, null);
			}

			@Override
			public void Fail(int errorCode) {
				Brasaria_Statics.PaymentFail(errorCode);
			}
		};

		// An empty billing URL starts network init first, and on success continues through the
		// same Success path.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url())) {
			// 先网络初始化
			Init_NetFromPay(mNext);
		} else {
			// With init already done, this runs right away on the caller's thread.
			mNext.Success();
		}
	}

	private void Init_NetFromPay(final Brasaria_Entry.Init_NetFromPay_callback callback) {
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
		new Brasaria_Init_Net(new Brasaria_Init_Net.Init_Net_callback() {
			@Override
			public void InitSuccess(int flag) {
				Brasaria_Loading.stop_Loading();
				// The loading view is stopped before continuing, so the ordering step can show its
				// own.
				callback.Success();
			}

			@Override
			public void InitFail(int flag) {
				Logs.e("info", Log_Tag + "Init_NetFromPay fail flag = " + flag);
				Brasaria_Loading.stop_Loading();
				// Every init failure reports GetChargeInfo_Fail; the init flag is only logged.
				callback.Fail(Brasaria_Charge_GetChargeInfo.GetChargeInfo_Fail);
			}
		}).start(Brasaria_Init_Net.INIT_NET_INIT);
	}

	private Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener mGetChargeInfo_Listener = new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {
		@Override
		public void start() {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_prepareing"), false);
		}

		@Override
		public void GetChargeInfo_Res(int status, int code, String desc, JSONObject options) {
			// Stopped first so that the loading view closes on every path below.
			Brasaria_Loading.stop_Loading();
			Logs.i("info", Log_Tag + "GetChargeInfo_Res status = " + status + " code = " + code + " options = " + options);
			// Only status 0 together with code 21000 counts as an order created. Anything else
			// fails with the returned code.
			if (status == 0 && code == 21000) {
				try {
					// The order ID is stored before Brasaria_GW_Pay runs. A missing orderId throws
					// and fails with -4.
					Brasaria_Entry_Model.getInstance().mChargeInfo.setOrderId(options.getString("orderId"));
					Brasaria_GW_Pay.getInstance().Pay(options);
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"),
							Toast.LENGTH_SHORT);
					Brasaria_Statics.PaymentFail(-4);
				}
			} else {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_Statics.IsNull(desc) ? Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_tip_unknownerror") + "[" + code + "]" : desc,
						Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentFail(code);
			}
		}
	};
}
