package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * 提示框：一段信息，确认按钮，可选的取消按钮
 */
public class Brasaria_Tip extends Dialog {

    /** 有提示框显示中 */
    public static boolean isShowing = false;

    private boolean mForce;
    private OnTipClickListener mListener;

    public interface OnTipClickListener {
        void onClickConfirm();

        void onClickCancel();
    }

    /**
     * @param force       true：只能点按钮关闭；false：返回键等同于取消
     * @param confirmText 确认按钮文字，为空时用 brasaria_dialog_confirm
     * @param cancelText  取消按钮文字，为空时没有取消按钮
     */
    public Brasaria_Tip(Context context, boolean force, String confirmText, String cancelText, String message,
                        OnTipClickListener listener) {
        super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
        mForce = force;
        mListener = listener;
        setContentView(Brasaria_GetResId.GetId(context, "brasaria_tip", "layout"));
        // The system cancel is always off; onBackPressed decides from mForce whether back closes
        // the box.
        setCancelable(false);

        ((TextView) findViewById(Brasaria_GetResId.GetId(context, "brasaria_tip_msg", "id"))).setText(message);

        Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(context, "brasaria_tip_confirm_btn", "id"));
        confirm.setText(Brasaria_Statics.IsNull(confirmText)
                ? Brasaria_GetResId.GetString(context, "brasaria_dialog_confirm") : confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a tip the listener shows leaves isShowing
                // true.
                dismiss();
                mListener.onClickConfirm();
            }
        });

        Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(context, "brasaria_tip_cancel_btn", "id"));
        // A null or empty cancelText hides the button. Only confirm then closes the box, or back
        // when not forced.
        if (Brasaria_Statics.IsNull(cancelText)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mListener.onClickCancel();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        // One flag for all tips: the latest show or dismiss of any tip sets it.
        isShowing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    @Override
    public void onBackPressed() {
        // When forced, back does nothing.
        if (!mForce) {
            dismiss();
            mListener.onClickCancel();
        }
    }
}
