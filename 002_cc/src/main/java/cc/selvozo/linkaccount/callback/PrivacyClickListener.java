package cc.selvozo.linkaccount.callback;

import android.view.View;

/**
 * 协议文字点击回调，url 为对应协议地址
 */
public interface PrivacyClickListener {

    /**
     * widget is the view whose agreement text was clicked.
     */
    void onClick(View widget, String url);
}
