package brasaria.android.utils.jsbridge;

/**
 * 页面调用的 SDK 处理方法，通过 BridgeWebView.registerHandler 注册
 */
public interface BridgeHandler {

    /**
     * @param data     页面传来的数据
     * @param function 处理完后用它把结果回给页面
     */
    void handler(String data, CallBackFunction function);
}
