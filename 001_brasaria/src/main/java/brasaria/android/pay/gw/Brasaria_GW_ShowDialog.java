package brasaria.android.pay.gw;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * 支付方式选择框: 只显示本订单可用的支付方式
 */
public class Brasaria_GW_ShowDialog extends Dialog {
	private final static String[] PAYTYPES = { Brasaria_GW_Pay.PAYTYPE_WECHATH5,
			Brasaria_GW_Pay.PAYTYPE_QQWALLET, Brasaria_GW_Pay.PAYTYPE_JDPAY };

	public Brasaria_GW_ShowDialog(Activity act, final JSONObject options) {
		super(act);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back cannot close the dialog. The close button is the only way out here, and it reports
		// failure -4.
		setCancelable(false);
		setContentView(Brasaria_GetResId.GetId(act, "brasaria_gw_showdialog", "layout"));

		for (final String payType : PAYTYPES) {
			View button = findViewById(Brasaria_GetResId.GetId(act, "brasaria_gw_" + payType, "id"));
			// A type is shown only if options has a JSON object under its key. The layout needs a
			// view with id brasaria_gw_<type> for each type.
			if (options.optJSONObject(payType) == null) {
				button.setVisibility(View.GONE);
			} else {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is passed on and not dismissed here, so the chosen payment
						// decides when to close it.
						Brasaria_GW_Pay.getInstance().StartPay(payType, options.optJSONObject(payType),
								Brasaria_GW_ShowDialog.this);
					}
				});
			}
		}

		findViewById(Brasaria_GetResId.GetId(act, "brasaria_gw_close", "id")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeDialog();
						Brasaria_Statics.PaymentFail(-4);// 用户取消
					}
				});
	}

	public void closeDialog() {
		dismiss();
	}
}
