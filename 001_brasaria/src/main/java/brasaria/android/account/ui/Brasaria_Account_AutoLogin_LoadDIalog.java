package brasaria.android.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * 自动登录等待框：“xxx 正在登录”，带切换账号按钮
 */
public class Brasaria_Account_AutoLogin_LoadDIalog {
	private Context mContext;
	private onClickSwittchBtn_callback mCallback;
	private Dialog mDialog;

	public interface onClickSwittchBtn_callback {
		void onClick();
	}

	public Brasaria_Account_AutoLogin_LoadDIalog(Context context, onClickSwittchBtn_callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void show(String name) {
		// Closes any dialog left by an earlier show(), so each instance has at most one waiting
		// dialog.
		stop_Loading();
		mDialog = new Dialog(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_dialog_style_notitle", "style"));
		mDialog.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_ui_autoloading", "layout"));
		// Back cannot dismiss the dialog. It closes through stop_Loading() or the next show().
		mDialog.setCancelable(false);
		TextView username = (TextView) mDialog.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_account_autoloading_username", "id"));
		// The tip string is a format pattern, and name fills its placeholder.
		username.setText(String.format(Brasaria_GetResId.GetString(mContext, "brasaria_account_name_tip"), name));
		mDialog.findViewById(Brasaria_GetResId.GetId(mContext, "account_ui_autoloading_swittch", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallback.onClick();
					}
				});
		mDialog.show();
	}

	public void stop_Loading() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
