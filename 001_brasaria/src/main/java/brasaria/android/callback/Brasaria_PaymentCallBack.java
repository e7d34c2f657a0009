package brasaria.android.callback;

/**
 * 支付结果回调, ssid = 订单号, pbid = 商品id
 */
public interface Brasaria_PaymentCallBack {
	void Brasaria_PaymentSuccess(int payCode, String ssid, String pbid);

	void Brasaria_OrderSuccess(int payCode, String ssid, String pbid);

	void Brasaria_PaymentFail(int payCode, String ssid, String pbid);
}
