/*
 * Shows a short welcome banner naming the logged-in user at the top of the screen, added straight
 * to the WindowManager, and removes it after a delay. One shared instance from getInstance holds
 * the banner view, window manager and close timer. Both public Show methods end in the private
 * Show. That method closes any current banner, schedules a Close, then inflates and attaches the
 * new view. Close detaches the view and clears the references, so later calls do nothing until the
 * next Show.
 */
package brasaria.android.account.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_AutoLogin_FloatFrame {
	/** 单例模式引用对象 */
	private static Brasaria_Account_AutoLogin_FloatFrame mInstance;

	/** 获取单例模式引用对象 */
	public static Brasaria_Account_AutoLogin_FloatFrame getInstance() {
		// Created on first call and reused afterwards, so every caller shares one banner and one
		// timer.
		if (mInstance == null) {
			mInstance = new Brasaria_Account_AutoLogin_FloatFrame();
		}
		return mInstance;
	}
	private AnimationSet mAnimationSet;
	private WindowManager mWindowManager;
	private LayoutParams mLayoutParams;
	private View WelcomeView;
	private Handler mCloseHandler;

	// 浮窗 位置 自适应
	private static final int FloatFrame_TOP = 25;

	/**
	 * Returns the banner's y offset in pixels. Landscape always gives 25. Portrait with a notch
	 * gives the notch height, or 90 when the reported height is 0 or less. Portrait without a
	 * notch gives 25. For example, a portrait screen with an 80 px notch gives y = 80.
	 */
	private int FloatFrameMarginTop() {
		int marginTop = FloatFrame_TOP;
		if (!Brasaria_Statics.IsLANDSCAPE()) {
			if (Brasaria_HasNotchInScreen.hasNotchInScreen_CurrentState(Brasaria_Entry_Model.mActivity)) {
				int notchHeight = Brasaria_HasNotchInScreen.getNotchPixelSize_height(Brasaria_Entry_Model.mActivity);
				if (notchHeight <= 0) {
					marginTop = 90;
				} else {
					marginTop = notchHeight;
				}
			} else {
				marginTop = FloatFrame_TOP;
			}
		}
		return marginTop;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 显示Toast
	public void Show(Activity context, String UserName) {
		// Uses a fixed display time of 2 seconds.
		Show(context, 2, UserName);
	}
	// 显示Toast UserName

	public void Show() {
		String showName = "";
		// User type 0 shows the phone number for "phone" or "phoneVerifyCode" logins and the user
		// name otherwise. Type 2 shows "nickName" from the stored JSON, staying "" if it is absent
		// or parsing fails. Any other type shows the tourist string resource.
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 0) {
			// 区分用户是手机号登陆还是用户名登陆
			if (Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")
					| Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phoneVerifyCode")) {
				showName = Brasaria_Entry_Model.getInstance().userInfo.getUserPhone();
				Logs.i("info", "Brasaria_Account_AutoLogin_FloatFrame Show showName = " + showName);
			} else {
				showName = Brasaria_Entry_Model.getInstance().userInfo.getUserName();
			}
		} else if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 2) {
			JSONObject returnjson = Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson();
			if (returnjson != null) {
				try {
					showName = returnjson.getString("nickName");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}
		} else {
			showName = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_loading_tip_tourist");
		}
		Show(Brasaria_Entry_Model.mActivity, 2, showName);
	}

	private void Show(Activity context, final int times, String userName) {
		// Closing first keeps at most one banner attached; without it the addView below would
		// stack a second view and lose the reference to the first.
		Close();
		if (times > 0) {
			// Auto-close after times seconds, so 2 gives 2000 ms. An earlier banner's timer is
			// cancelled first, so it can't close this banner early.
			if (mCloseHandler != null)
				mCloseHandler.removeCallbacksAndMessages(null);
			mCloseHandler = new Handler();
			mCloseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Close();
				}

			}, times * 1000);
		}
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mAnimationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation_enter = new AlphaAnimation(0, 1);
		alphaAnimation_enter.setDuration(1500);
		alphaAnimation_enter.setStartOffset(0);
		mAnimationSet.addAnimation(alphaAnimation_enter);
		
		mAnimationSet.setFillBefore(false);
		mAnimationSet.setFillAfter(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		WelcomeView = inflater.inflate(
				Brasaria_GetResId.GetId(context, "brasaria_account_ui_loginwelcome_bg", "layout"), null);
		TextView mTextView = (TextView) WelcomeView.findViewById(Brasaria_GetResId.GetId(context,
				"brasaria_ui_loginwelcom_username", "id"));
		mTextView.setText(userName);
		mLayoutParams = new LayoutParams();
		// FLAG_NOT_FOCUSABLE keeps key input with the activity's window. Full width with
		// CENTER|TOP gravity makes y the distance from the top edge.
		mLayoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		mLayoutParams.height = LayoutParams.WRAP_CONTENT;
		mLayoutParams.width = LayoutParams.MATCH_PARENT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.alpha = 0.9f;
		mLayoutParams.gravity = Gravity.CENTER|Gravity.TOP;
		// 浮窗 位置 自适应
		mLayoutParams.y = FloatFrameMarginTop();
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowManager.addView(WelcomeView, mLayoutParams);
	}

	/**
	 * Does nothing when no banner is attached. Clearing both fields makes a repeated call, such as
	 * the timer firing after a manual close, a no-op.
	 */
	public void Close() {
		if (mWindowManager != null && WelcomeView != null) {
			mWindowManager.removeView(WelcomeView);
			WelcomeView = null;
			mWindowManager = null;
		}
	}
}
