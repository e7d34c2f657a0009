package brasaria.android.utils.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * 持有 SDK 处理方法的 WebView。
 * 页面调用: window.BrasariaJSBridge.callHandler(handlerName, data, callbackId);
 * 结果回到页面: BrasariaJSBridge_onCallBack(callbackId, data)
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "info";
    public static final String JS_OBJECT_NAME = "BrasariaJSBridge";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        // The page can call only the @JavascriptInterface methods of this object, under the name
        // BrasariaJSBridge.
        addJavascriptInterface(this, JS_OBJECT_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            // A second registration under the same name replaces the first. A null handler is
            // ignored.
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * 页面的入口（JavaBridge 线程），在主线程执行处理方法，结果回给页面
     */
    @JavascriptInterface
    public void callHandler(final String handlerName, final String data, final String callbackId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callHandler(handlerName, data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String res) {
                        // Both values are quoted as JS strings, so quotes or newlines in them
                        // cannot break the script.
                        final String js = JS_OBJECT_NAME + "_onCallBack(" + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(res) + ");";
                        // Posted again because a handler may call back from any thread, and
                        // evaluateJavascript needs the main thread.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJavascript(js, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Java 的入口：在当前线程执行名为 handlerName 的处理方法，结果交给 function
     */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        BridgeHandler handler = messageHandlers.get(handlerName);
        // For an unknown name, function is never called, so the page's callback never fires.
        if (handler == null) {
            Logs.e(TAG, "BridgeWebView no handler: " + handlerName);
            return;
        }
        handler.handler(data, function);
    }
}
