package brasaria.android.pay.gw.chargtype;

import android.app.Activity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 微信H5支付: 带 Referer 取 mweb_url 页面, 从中取出拉起微信的 deeplink
 */
public class Brasaria_GWPWNET {
	private Activity mActivity;
	private PW_Net_callback mCallback;

	public Brasaria_GWPWNET(Activity act, PW_Net_callback callback) {
		this.mActivity = act;
		this.mCallback = callback;
	}

	public void GetWDeeplink(final String mweb_url, final String orderId, final String Referer) {
		// Success and Fail are called on this worker thread, not on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logs.i("info", "Brasaria_GWPWNET GetWDeeplink orderId = " + orderId + " mweb_url = " + mweb_url);
				HashMap<String, String> header = new HashMap<String, String>();
				// The page is fetched with the caller's Referer.
				header.put("Referer", Referer);
				String res = new Brasaria_Go_Http(mActivity).Get_HttpString(mweb_url, null, false, false, header, 0);
				if (res == null) {
					mCallback.Fail(-1, "mweb_url no response");
					return;
				}
				Matcher m = Pattern.compile("weixin://[^\"'<>\\s]+").matcher(res);
				if (!m.find()) {
					mCallback.Fail(-2, "no deeplink in mweb_url page");
					return;
				}
				try {
					JSONObject json = new JSONObject();
					// Links taken from HTML carry & as &amp;, so "a=1&amp;b=2" becomes "a=1&b=2".
					json.put("deepLink", m.group().replace("&amp;", "&"));
					mCallback.Success(json.toString());
				} catch (Exception e) {
					mCallback.Fail(-3, e.toString());
				}
			}
		}).start();
	}

	public interface PW_Net_callback {
		public void Success(String res);

		public void Fail(int code, String msg);
	}
}
