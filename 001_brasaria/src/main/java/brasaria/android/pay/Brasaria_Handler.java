package brasaria.android.pay;

import android.os.Handler;
import android.os.Message;

/**
 * 把子线程的网络结果 (msg.obj, String, 失败时为 null) 交给创建它的线程 (UI 线程) 上的回调
 */
public class Brasaria_Handler extends Handler {
	private Brasaria_HandlerCallBack mCallBack;

	/**
	 * Binds to the Looper of the constructing thread. It must be built on the UI thread, and
	 * throws on a thread without a Looper.
	 */
	public Brasaria_Handler() {
		super();
	}

	public void setHandlerCallback(Brasaria_HandlerCallBack callback) {
		mCallBack = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive before a callback is set are dropped. A non-String obj throws
		// ClassCastException.
		if (mCallBack != null)
			mCallBack.handlerCallBack((String) msg.obj);
	}

	public interface Brasaria_HandlerCallBack {
		void handlerCallBack(String data);
	}
}
