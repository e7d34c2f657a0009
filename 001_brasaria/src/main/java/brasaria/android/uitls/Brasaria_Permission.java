package brasaria.android.uitls;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import brasaria.tools.android.logs.Logs;

/**
 * 运行时权限：申请尚未获得的权限
 */
public class Brasaria_Permission {

    public static final int REQUEST_CODE_PERMISSION = 1001;

    /**
     * Below Android 6.0, permissions are granted at install. Otherwise only the missing ones are
     * requested, and the answer reaches the activity with REQUEST_CODE_PERMISSION.
     */
    public static void checkPermission(Activity act, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ArrayList<String> request = new ArrayList<String>();
        for (String permission : permissions) {
            if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                request.add(permission);
            }
        }
        Logs.i("info", "Brasaria_Permission request = " + request);
        if (request.size() > 0) {
            act.requestPermissions(request.toArray(new String[request.size()]), REQUEST_CODE_PERMISSION);
        }
    }
}
