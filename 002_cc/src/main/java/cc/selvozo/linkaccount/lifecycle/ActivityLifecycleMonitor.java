/*
 * Turns Application activity callbacks into app-level foreground and background signals. These are
 * sent as local broadcasts on one fixed action, with an ActionCodes value in the code extra. Only
 * the started and stopped callbacks do any work.
 */
package cc.selvozo.linkaccount.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.common.ActionCodes;
import cc.selvozo.linkaccount.v4.content.LocalBroadcastManager;

/**
 * 统计已启动的 Activity 数量，首个 Activity 启动或最后一个 Activity 停止时发送本地广播
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onStart and onStop. Switching from A to B starts B before A stops,
     * so the count goes 1, 2, 1 and nothing is sent.
     */
    private int startedActivityCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the increment, so the foreground signal fires on the move from 0 to 1.
        if (this.startedActivityCount < 1) {
            Intent intent = new Intent();
            intent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
            intent.putExtra("code", ActionCodes.CODE_APP_TO_FOREGROUND);
            LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(intent);
        }
        this.startedActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented first, so the background signal fires on the move from 1 to 0. If stops
        // outnumber starts the count goes negative, and each later stop signals again.
        this.startedActivityCount--;
        if (this.startedActivityCount < 1) {
            Intent intent = new Intent();
            intent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
            intent.putExtra("code", ActionCodes.CODE_APP_TO_BACKGROUND);
            LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
