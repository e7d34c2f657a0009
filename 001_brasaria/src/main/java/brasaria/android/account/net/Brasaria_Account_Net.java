/*
 * Base class for user-center requests. A subclass sets Url and message, builds a JSON request and
 * calls startGetdata. startGetdata encrypts and sends the request on a worker thread, then passes
 * the decrypted reply through a handler to the overridden Response. The base Response checks the
 * reply envelope and any login limit, and reports failures to the Account_Net_callback; the
 * subclasses shown go on only when it returns true. Fields such as message, QuickUserName and
 * RandomDeviceId carry state from the request call to the later reply. After setNetStop(true),
 * replies that arrive are ignored and no callback fires for them.
 */
package brasaria.android.account.net;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net {
	protected Context mContext;
	protected Account_Net_callback mCallback;
	protected String Url;
	protected String message;
	/**
	 * User-center address read at construction; IsUrl checks this field, not Url, before any
	 * request is sent.
	 */
	protected String DefineUrl;
	protected String QuickUserName;
	protected String QuickUserPwb;
	protected String RandomDeviceId;
	/**
	 * Built on the UI thread through runOnUiThread, so it stays null until that runnable has run;
	 * startGetdata drops its result while it is null.
	 */
	private Brasaria_Handler mBrasaria_Handler_account_net;
	protected boolean Net_stop = false;

	public interface Account_Net_callback {
		void Success(String userName, JSONObject jsonobject);

		void Fail(int error, String msg);
	}

	public void setNetStop(boolean Net_stop) {
		this.Net_stop = Net_stop;
	}

	public Brasaria_Account_Net(Context c, Account_Net_callback callback) {
		mCallback = callback;
		mContext = c;
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			DefineUrl = Brasaria_Entry_Model.getInstance().netInitData
					.getUser_url();
		}
		
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBrasaria_Handler_account_net = new Brasaria_Handler();
			}
		});
	}

	/**
	 * When DefineUrl is empty, this reloads DefineUrl from netInitData so a later call can pass,
	 * but the current call still reports Fail(-2) and returns false.
	 */
	protected boolean IsUrl() {
		if (DefineUrl == null || DefineUrl.isEmpty()) {
			if (Brasaria_Entry_Model.getInstance().netInitData != null) {
				DefineUrl = Brasaria_Entry_Model.getInstance().netInitData
						.getUser_url();
			}
			if (mCallback != null) {
				mCallback
						.Fail(-2, mContext
								.getString(Brasaria_GetResId.GetId(
										mContext,
										"brasaria_net_usercenterurl_error",
										"string")));
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @param data
	 *            网络请求的结果
	 * */
	protected boolean Response(String data) {
		// Null or empty replies become Fail(-3), including the null that GetData returns after an
		// exception.
		if (data == null || data.length() <= 0) {
			if (mCallback != null) {
				mCallback.Fail(-3, Brasaria_GetResId.GetString(mContext,
						"brasaria_http_error_nodata"));
			}
			return false;
		} else {
			try {
				JSONObject res = new JSONObject(data);
				message = res.getString("errorDesc");
				String status = res.getString("status");
				String errorCode = res.getString("errorCode");
				// Only status "1" counts as success. For example, status "0", errorDesc "busy" and
				// errorCode "101" give Fail(0, "busy[101]"). A non-numeric status throws from
				// parseInt and ends in Fail(-6).
				if ("1".equals(status)) {
					JSONObject jsondata = res.getJSONObject("data");
					// A success reply can still carry a limit; when LimitLogin shows its dialog,
					// the reply is treated as failed so subclasses stop.
					if (jsondata.has("limit")) {
						JSONObject Limitdata = jsondata
								.getJSONObject("limit");
						String islimit = Limitdata.getString("isLimit");
						String LimitDes = Limitdata.getString("limitDesc");
						if (LimitLogin(islimit, LimitDes)) {
							return false;
						}
					}
				} else {
					if (mCallback != null) {
						mCallback.Fail(Integer.parseInt(status),
								message + "[" + errorCode + "]");
					}
					return false;
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.Fail(-6, Brasaria_GetResId.GetString(mContext,
							"brasaria_http_error_nodata"));
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.Fail(-6, Brasaria_GetResId.GetString(mContext,
							"brasaria_http_error_nodata"));
				}
				return false;
			}
		}
	}

	protected Brasaria_Tip mBrasaria_Tip;

	/**
	 * When isLimit is "1", this shows a confirm-only tip with LimitDes and returns true. Fail(10)
	 * is sent only when the user confirms, which also clears Brasaria_Statics.IsExecute. Any other
	 * value, or an exception, returns false.
	 */
	private boolean LimitLogin(String islimit, final String LimitDes) {
		try {
			if (islimit.equals("1")) {

				mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity,
						true, Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_dialog_confirm"), null, LimitDes,
						new Brasaria_Tip.OnTipClickListener() {

							@Override
							public void onClickConfirm() {
								mBrasaria_Tip.cancel();
								Brasaria_Statics.IsExecute = false;
								if (mCallback != null) {
									mCallback.Fail(10, LimitDes);
								}
							}

							@Override
							public void onClickCancel() {

							}
						});
				mBrasaria_Tip.show();
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 加密请求并发送，解密返回数据
	private String GetData(String req) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			// The body is DES-encrypted through JNI with Brasaria_Statics.SecretKey. The reply is
			// decrypted only when it is non-empty, so res stays null on an empty reply or on any
			// exception.
			String body = brasaria_android_SdkJni.EncryptToDESFromKey(req, Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(Url, body, false, true,
					Brasaria_Statics.getHeader(), 0);
			if (!Brasaria_Statics.IsNull(res_tem)) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res = " + res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Runs GetData off the calling thread, then hands the result to the handler, whose callback
	 * calls the subclass's Response unless Net_stop is set.
	 */
	protected void startGetdata(final String data) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = GetData(data);
				if (mBrasaria_Handler_account_net != null) {
					Message msg = new Message();
					msg.obj = result;
					mBrasaria_Handler_account_net
							.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

								@Override
								public void handlerCallBack(String res) {
									if (!Net_stop) {
										Response(res);
									}
								}
							});
					mBrasaria_Handler_account_net.sendMessage(msg);
				}
			}

		}).start();
	}
}
