package brasaria.android.pay.gw;

import android.content.Intent;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.gw.chargtype.Brasaria_GWPQ;
import brasaria.android.pay.gw.chargtype.Brasaria_GWPW;
import brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_JDpay;
import brasaria.tools.android.logs.Logs;

/**
 * 官网支付: 显示支付方式, 拉起所选支付, 转发 onActivityResult
 */
public class Brasaria_GW_Pay {
	private final static String Log_Tag = "Brasaria_GW_Pay ==>";
	/** 下单结果 options 中各支付方式的渠道数据的 key */
	public final static String PAYTYPE_WECHATH5 = "wechath5";
	public final static String PAYTYPE_QQWALLET = "qqwallet";
	public final static String PAYTYPE_JDPAY = "jdpay";

	private static Brasaria_GW_Pay mBrasaria_GW_Pay;

	// 当前支付, 每次支付一个新实例
	private Brasaria_GWPW mBrasaria_GWPW;
	private Brasaria_GWPQ mBrasaria_GWPQ;
	private Brasaria_GW_Pay_JDpay mBrasaria_GW_Pay_JDpay;

	private Brasaria_GW_Pay() {
	}

	public static Brasaria_GW_Pay getInstance() {
		if (mBrasaria_GW_Pay == null) {
			mBrasaria_GW_Pay = new Brasaria_GW_Pay();
		}
		return mBrasaria_GW_Pay;
	}

	/** options: 下单(0002)返回的 options */
	public void Pay(JSONObject options) {
		// Each call shows a new dialog, with buttons only for the types present in options.
		new Brasaria_GW_ShowDialog(Brasaria_Entry_Model.mActivity, options).show();
	}

	/** 用户选择了支付方式 */
	public void StartPay(String payType, JSONObject data, Brasaria_GW_ShowDialog dialog) {
		Logs.i("info", Log_Tag + "StartPay payType = " + payType);
		// All three are cleared first, so only the newly chosen payment receives onActivityResult.
		// An unknown payType leaves no payment active.
		mBrasaria_GWPW = null;
		mBrasaria_GWPQ = null;
		mBrasaria_GW_Pay_JDpay = null;
		if (PAYTYPE_WECHATH5.equals(payType)) {
			mBrasaria_GWPW = new Brasaria_GWPW();
			mBrasaria_GWPW.Pay(data, dialog);
		} else if (PAYTYPE_QQWALLET.equals(payType)) {
			mBrasaria_GWPQ = new Brasaria_GWPQ();
			mBrasaria_GWPQ.Pay(data, dialog);
		} else if (PAYTYPE_JDPAY.equals(payType)) {
			mBrasaria_GW_Pay_JDpay = new Brasaria_GW_Pay_JDpay();
			mBrasaria_GW_Pay_JDpay.Pay(data, dialog);
		}
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		Logs.i("info", Log_Tag + "onActivityResultBrasariaPay requestCode = " + requestCode + " resultCode = " + resultCode);
		// After StartPay at most one of the three is non-null, so a result reaches only that
		// payment.
		if (mBrasaria_GWPW != null) {
			mBrasaria_GWPW.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if (mBrasaria_GWPQ != null) {
			mBrasaria_GWPQ.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
		if (mBrasaria_GW_Pay_JDpay != null) {
			// 京东支付只处理一次结果
			Brasaria_GW_Pay_JDpay jdpay = mBrasaria_GW_Pay_JDpay;
			// The field is cleared before the call, so a second result is not passed to the same
			// JD payment again.
			mBrasaria_GW_Pay_JDpay = null;
			jdpay.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}
}
