package brasaria.android.FloatWin;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * 悬浮球：登录后显示在游戏界面上，点击打开用户中心，有未读消息时显示红点
 */
public class BrasariaFloatManager {

    private static BrasariaFloatManager mInstance;

    /** 有未读消息（红点） */
    public boolean mFeedBack = false;

    private Activity mActivity;
    private WindowManager mWindowManager;
    private LayoutParams mLayoutParams;
    private View mFloatView;
    private View mRedDot;
    private boolean isShow = false;

    /**
     * Created lazily on first use. Every caller then shares this one manager, so the view, the
     * window state and mFeedBack are global.
     */
    public static BrasariaFloatManager getInstance() {
        if (mInstance == null) {
            mInstance = new BrasariaFloatManager();
        }
        return mInstance;
    }

    /** 创建悬浮球（已创建时不重复创建） */
    public void init() {
        // A second init() changes nothing, and the activity captured the first time stays in use
        // until reset() clears mFloatView.
        if (mFloatView != null) {
            return;
        }
        mActivity = Brasaria_Entry_Model.mActivity;
        mWindowManager = mActivity.getWindowManager();
        mFloatView = LayoutInflater.from(mActivity).inflate(
                Brasaria_GetResId.GetId(mActivity, "brasaria_float_launcher", "layout"), null);
        mRedDot = mFloatView.findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_float_launcher_tv", "id"));
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Brasaria_Account.UserCenter_Menu(mActivity);
            }
        });
        mLayoutParams = new LayoutParams();
        mLayoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // FLAG_NOT_FOCUSABLE keeps key input going to the game window while the ball is shown.
        mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        Logs.i("info", "BrasariaFloatManager init");
    }

    public void show() {
        // isShow keeps the view from being added twice, which WindowManager rejects, and from
        // being removed when it is not attached.
        if (mFloatView != null && !isShow) {
            refresh();
            mWindowManager.addView(mFloatView, mLayoutParams);
            isShow = true;
        }
    }

    public void gone() {
        if (mFloatView != null && isShow) {
            mWindowManager.removeView(mFloatView);
            isShow = false;
        }
    }

    /** 按 mFeedBack 显示或隐藏红点，可在任意线程调用 */
    public void refresh() {
        if (mFloatView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mFeedBack is read when the runnable runs, not when refresh() was called, so
                    // the latest value wins.
                    mRedDot.setVisibility(mFeedBack ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /** 移除悬浮球，下次 init() 重新创建 */
    public void reset() {
        // gone() has to run before mFloatView is cleared. With the view null it would skip
        // removeView and leave the ball on screen.
        gone();
        mFloatView = null;
        mFeedBack = false;
    }
}
