package cc.selvozo.linkaccount.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;

/**
 * support-v4 ContextCompat 中用到的部分
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor exists from API 23; older levels use the Resources call.
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    // id 为 0（未找到资源）时返回 null
    public static Drawable getDrawable(Context context, int id) {
        if (id == 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Context.getDrawable exists from API 21; older levels use the Resources call.
            return context.getDrawable(id);
        }
        return context.getResources().getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        // Gives PERMISSION_GRANTED or PERMISSION_DENIED for this process and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
