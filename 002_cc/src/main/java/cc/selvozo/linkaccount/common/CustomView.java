package cc.selvozo.linkaccount.common;

import android.view.View;

/**
 * 授权页上的自定义视图及其点击回调
 */
public class CustomView {

    /**
     * Either field may stay null; nothing here checks that both are set.
     */
    private View view;
    private View.OnClickListener clickListener;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
