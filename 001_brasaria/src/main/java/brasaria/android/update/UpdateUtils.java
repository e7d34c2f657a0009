package brasaria.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import brasaria.tools.android.logs.Logs;

/**
 * 下载新版本安装包，下载完成后交给系统安装
 */
public class UpdateUtils {

    private static UpdateUtils mInstance;

    public static UpdateUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateUtils();
        }
        return mInstance;
    }

    /** 下载到应用的外部文件目录（没有时用内部目录），文件名 fileName */
    public void downloadAPK(final Context context, final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getExternalFilesDir returns null when external storage is not available.
                File dir = context.getExternalFilesDir(null);
                if (dir == null) {
                    dir = context.getFilesDir();
                }
                File file = new File(dir, fileName);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    Logs.i("info", "downloadAPK done, file = " + file.getAbsolutePath() + ", size = " + file.length());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Needed because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logs.e("info", "downloadAPK is error, e == " + e);
                }
            }
        }).start();
    }
}
