package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 网络初始化(palm.platform.ucenter.init): 依次请求 brasaria.cfg 的各个 initUrl, 直到有一个返回成功
 * 结果先报给游戏(Brasaria_InitSuccess / Brasaria_InitFail), 再回调 Init_Net_callback
 */
public class Brasaria_Init_Net {
	public static final int INIT_NET_INIT = 0;
	public static final int INIT_NET_LOGIN = 1;
	public static final int INIT_NET_LOGIN_USERINFO = 2;

	/** 失败码: 没有initUrl / 没有返回 / 返回无法解析或不成功 */
	private static final int INIT_FAIL_NOURL = -2;
	private static final int INIT_FAIL_NODATA = -3;
	private static final int INIT_FAIL_DATAERROR = -6;

	private Init_Net_callback mCallback;
	private int mFlag;
	/**
	 * Set on the calling thread and cleared on the UI thread once the result is delivered.
	 */
	private boolean isStart = false;

	public Brasaria_Init_Net(Init_Net_callback callback) {
		mCallback = callback;
	}

	public void start(int flag) {
		mFlag = flag;
		isStart = true;
		// The requests run off the UI thread, and the result is posted back through mActivity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int code = GetData();
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isStart = false;
						// mFlag is read only here, so a setflag call during the request changes
						// the flag passed back.
						Logs.i("info", "Brasaria_Init_Net end, code = " + code + ", flag = " + mFlag);
						if (code == 0) {
							// The game listener is told first, then the caller's callback.
							if (Brasaria_Statics.mCallBackListener != null)
								Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
							mCallback.InitSuccess(mFlag);
						} else {
							if (Brasaria_Statics.mCallBackListener != null)
								Brasaria_Statics.mCallBackListener.Brasaria_InitFail(code);
							mCallback.InitFail(mFlag);
						}
					}
				});
			}
		}).start();
	}

	/** 请求各个initUrl, 成功返回0 */
	private int GetData() {
		String[] urls = Brasaria_Entry_Model.getInstance().localInitData.initUrl;
		// A null list fails with -2 without any request. An empty array fails with -3.
		if (urls == null)
			return INIT_FAIL_NOURL;
		int code = INIT_FAIL_NODATA;
		// The same request body is sent to every URL.
		String req = Brasaria_Entry_Model.getInstance().getRequestParams(Brasaria_Entry_Model.METHODS.INIT, null);
		for (String url : urls) {
			String res_tem = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(url, req, false, true,
					Brasaria_Statics.getHeader(), 0);
			// An empty response leaves the code as it was, so all-empty responses give -3. Once
			// any response fails to decode or parse, the result is -6.
			if (Brasaria_Statics.IsNull(res_tem))
				continue;
			String res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			// A null decrypt result or a failed parse moves on to the next URL.
			if (res != null && Brasaria_Entry_Model.getInstance().parseNetInitData(res)) {
				try {
					// A props parse error is only printed. Init still returns 0.
					Brasaria_Entry_Model.getInstance().praseProps(new JSONObject(res).getJSONObject("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
			code = INIT_FAIL_DATAERROR;
		}
		return code;
	}

	/** 是否正在初始化 */
	public boolean isStarting() {
		return isStart;
	}

	/** 更换初始化结束时回调的flag */
	public void setflag(int flag) {
		mFlag = flag;
	}

	public interface Init_Net_callback {
		void InitSuccess(int flag);

		void InitFail(int flag);
	}
}
