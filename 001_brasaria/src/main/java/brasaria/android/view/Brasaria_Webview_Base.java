package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.tools.android.logs.Logs;

/**
 * SDK 网页对话框：全屏 WebView（带 JS 桥）和关闭按钮
 */
public class Brasaria_Webview_Base extends Dialog {

    /** 有 SDK 网页显示中 */
    public static boolean isShowing = false;

    protected BridgeWebView mWebView;
    private Brasaria_Webview_Base_Close_callback mCloseCallback;

    /** 网页关闭时通知 */
    public interface Brasaria_Webview_Base_Close_callback {
        void onClose();
    }

    public Brasaria_Webview_Base(Context context, int theme) {
        this(context, theme, null);
    }

    public Brasaria_Webview_Base(Context context, int theme, Brasaria_Webview_Base_Close_callback closeCallback) {
        super(context, theme);
        mCloseCallback = closeCallback;
    }

    /**
     * The layout must hold a BridgeWebView with id brasaria_ui_webview, or the cast below throws.
     */
    public void show_webview(String url) {
        Logs.i("info", "Brasaria_Webview_Base show_webview url = " + url);
        setContentView(Brasaria_GetResId.GetId(getContext(), "brasaria_ui_baseview_webview", "layout"));
        // Back is still handled by onBackPressed; this only stops cancel-by-touch from closing
        // without closeDialog.
        setCancelable(false);
        mWebView = (BridgeWebView) findViewById(Brasaria_GetResId.GetId(getContext(), "brasaria_ui_webview", "id"));
        findViewById(Brasaria_GetResId.GetId(getContext(), "brasaria_ui_webview_closebtn", "id"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBtnOnClick();
                    }
                });
        mWebView.loadUrl(url);
        show();
        // One static flag for all instances; closeDialog clears it.
        isShowing = true;
    }

    /** 返回键：网页能后退就后退，否则关闭 */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeDialog();
        }
    }

    /**
     * Subclasses override this to change what the close button does.
     */
    protected void closeBtnOnClick() {
        closeDialog();
    }

    /**
     * Every close path ends here. The onClose callback runs after dismiss.
     */
    protected void closeDialog() {
        Logs.i("info", "Brasaria_Webview_Base closeDialog");
        isShowing = false;
        // 用户中心已关闭，允许再次打开
        Brasaria_Account.isGoUserCenter_Menu = false;
        dismiss();
        if (mCloseCallback != null) {
            mCloseCallback.onClose();
        }
    }
}
