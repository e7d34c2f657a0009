package brasaria.android.logo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * 闪屏：显示 logo，然后打开 meta-data brasaria_class_name 指定的游戏 Activity
 */
public class Brasaria_LogoScreen_Activity extends Activity {

    /**
     * How long the logo shows, in milliseconds, before the game starts.
     */
    private static final int LOGO_TIME = 2000;
    /**
     * Static so that closeLogoActivity can reach the splash from the game side.
     */
    private static Brasaria_LogoScreen_Activity mLogoActivity;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogoActivity = this;
        ImageView logo = new ImageView(this);
        // GetDrawable returns null when the image is missing, which leaves the view empty.
        logo.setImageDrawable(Brasaria_GetResId.GetDrawable(this, "brasaria_logo"));
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setContentView(logo);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startgame();
            }
        }, LOGO_TIME);
    }

    private void startgame() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data. That null, or an unknown class
            // name, lands in the catch, and finish still runs.
            String gameClass = info.metaData.getString("brasaria_class_name");
            Logs.i("info", "Brasaria_LogoScreen_Activity start " + gameClass);
            startActivity(new Intent(this, Class.forName(gameClass)));
        } catch (Exception e) {
            Logs.e("info", "Brasaria_LogoScreen_Activity startgame is error, e == " + e);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending startgame, so leaving the splash before LOGO_TIME does not start the
        // game.
        mHandler.removeCallbacksAndMessages(null);
        // Clears the reference only for this instance, so a newer splash is not lost when an older
        // one is destroyed.
        if (mLogoActivity == this) {
            mLogoActivity = null;
        }
    }

    /** 关闭闪屏（游戏销毁时调用） */
    public static void closeLogoActivity() {
        if (mLogoActivity != null) {
            mLogoActivity.finish();
        }
    }
}
