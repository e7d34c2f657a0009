package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * 全局唯一的加载框，可在任意线程调用（在主线程显示/关闭）
 */
public class Brasaria_Loading {

    private static Dialog mDialog;

    public static void show_Loading(final Context context, final String msg, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A dialog already showing is reused, so only one is on screen. A new one, built
                // with this context, is made only when none is showing.
                if (mDialog == null || !mDialog.isShowing()) {
                    mDialog = new Dialog(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
                    mDialog.setContentView(Brasaria_GetResId.GetId(context, "brasaria_loading", "layout"));
                }
                ((TextView) mDialog.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingmsg", "id"))).setText(msg);
                mDialog.setCancelable(cancelable);
                mDialog.setCanceledOnTouchOutside(false);
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });
    }

    public static void stop_Loading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs inline on the main thread and posts otherwise. So a show and then a stop called from
     * the main thread take effect in that order.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
