package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * 提示信息，可在任意线程调用（在主线程显示）
 */
public class Brasaria_Toast {

    public static void makeText(final Context context, final String text, final int duration) {
        // Always posted, even from the main thread, so the toast shows after the current task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /** 使用当前游戏 Activity */
    public static void makeText_ex(String text, int duration) {
        // Brasaria_Entry_Model.mActivity must be set first.
        makeText(Brasaria_Entry_Model.mActivity, text, duration);
    }
}
