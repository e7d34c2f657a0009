package brasaria.android.utils.jsbridge;

/**
 * 把处理结果回给页面
 */
public interface CallBackFunction {

    /**
     * May be called from any thread; BridgeWebView moves the result to the main thread.
     */
    void onCallBack(String data);
}
