package brasaria.android.view;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * 打开指定网页
 */
public class Brasaria_WebView_Entry {

    private static Brasaria_WebView_Entry mInstance;

    public static Brasaria_WebView_Entry getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_WebView_Entry();
        }
        return mInstance;
    }

    /**
     * Makes a new fullscreen translucent dialog on every call, with no close callback. mActivity
     * must be set first.
     */
    public void OpenSpecificWebView(String url) {
        new Brasaria_Webview_Base(Brasaria_Entry_Model.mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                .show_webview(url);
    }
}
