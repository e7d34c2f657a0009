package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

/**
 * 在线客服：打开客服网页（brasaria.cfg 的 opServiceUrl），页面可选择图片上传
 */
public class Brasaria_OpService_Entry {

    /**
     * The game's other request codes must differ from this one, because serviceActivityResult
     * matches on it alone.
     */
    public static final int REQUEST_CODE_FILE = 1002;

    private static Brasaria_OpService_Entry mInstance;
    /**
     * Holds one pending chooser. A new chooser replaces it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public static Brasaria_OpService_Entry getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_OpService_Entry();
        }
        return mInstance;
    }

    public void EnterServiceQuestion() {
        final Activity act = Brasaria_Entry_Model.mActivity;
        String url = Brasaria_Statics.get_cfg_value("opServiceUrl");
        // With no opServiceUrl, only a toast is shown and no page opens.
        if (Brasaria_Statics.IsNull(url)) {
            Brasaria_Toast.makeText(act, Brasaria_GetResId.GetString(act, "brasaria_net_usercenterurl_error"), Toast.LENGTH_SHORT);
            return;
        }
        // 带上用户和角色，客服页据此识别玩家
        String serviceUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("sessionId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()))
                .appendQueryParameter("userId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()))
                .appendQueryParameter("serverId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()))
                .appendQueryParameter("roleId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()))
                .build().toString();
        Logs.i("info", "EnterServiceQuestion url = " + serviceUrl);
        new Brasaria_Webview_Base(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
            @Override
            public void show_webview(String u) {
                super.show_webview(u);
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                     FileChooserParams fileChooserParams) {
                        mFilePathCallback = filePathCallback;
                        // The result goes to the game activity's onActivityResult, which must pass
                        // it on to serviceActivityResult.
                        act.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE);
                        // Returning true means WebView waits for the callback. If the result is
                        // never forwarded, the page gets no answer for this chooser.
                        return true;
                    }
                });
            }
        }.show_webview(serviceUrl);
    }

    /** 游戏 onActivityResult 转来：把选中的图片交给客服页 */
    public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE && mFilePathCallback != null) {
            // parseResult gives null on cancel, and passing that null is how the page learns
            // nothing was chosen.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a later result with the same code cannot reuse a callback already
            // answered.
            mFilePathCallback = null;
        }
    }
}
