/*
 * Passes a payment to the JDPayAuthor SDK using four fields from the charge data, then reads the
 * SDK's answer from the forwarded activity result.
 */
package brasaria.android.pay.gw.chargtype;

import android.content.Intent;

import com.jdpaysdk.author.JDPayAuthor;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GW_Pay_JDpay {
	
	public static Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog;
	
	public void Pay(JSONObject data,Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog_) {
		mBrasaria_GW_ShowDialog=mBrasaria_GW_ShowDialog_;
		Brasaria_Statics.IsPayWxPay = true;
		String Appid = null;
		String Sign = null;
		String MerChant = null;
		String PreOrderId = null;
		Logs.i("info", "jd pay data =" + data.toString());
		// The reads stop at the first missing key, leaving that value and the later ones null;
		// author is still called.
		try {
			Appid = data.getString("appId");
			Sign = data.getString("signData");
			MerChant = data.getString("merchant");
			PreOrderId = data.getString("jd_orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JDPayAuthor jdPayAuthor = new JDPayAuthor();
		jdPayAuthor.author(Brasaria_Entry_Model.mActivity, PreOrderId,
				MerChant, Appid, Sign);
	}
	
	public void closeDialog() {
		mBrasaria_GW_ShowDialog.closeDialog();
	}
	
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data){
		// The dialog closes on any forwarded result; only resultCode 1024 with non-null data
		// reports an outcome, and other results report nothing here.
		mBrasaria_GW_ShowDialog.closeDialog();
		if (data != null) {
			if (1024 == resultCode) {
				String result = data.getStringExtra("jdpay_Result");
				Logs.i("info", "jd result data =" + result);
				try {
					JSONObject res_jd = new JSONObject(result);
					String payCode = res_jd.getString("payStatus");
					// Only a payStatus of exactly JDP_PAY_SUCCESS counts as success; any other
					// status, or a result that fails to parse, reports 102.
					if (payCode != null
							&& payCode.equals("JDP_PAY_SUCCESS")) {
						Brasaria_Statics.PaymentSuccess();
					} else {
						Brasaria_Statics.PaymentFail(102);
					}
				} catch (Exception e) {
					Logs.i("info", "jd pay error e=" + e);
					Brasaria_Statics.PaymentFail(102);
				}				
			}
		}
		
	}
	
}
