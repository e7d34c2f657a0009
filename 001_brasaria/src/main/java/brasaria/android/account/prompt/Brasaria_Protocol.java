/*
 * Shows the protocol prompt as a fixed-size popup centered over an activity. Its tip text holds
 * two links that open Brasaria_Protocol_s on "brasaria_user.txt" and "brasaria_protocol.txt". The
 * confirm and cancel listeners come from the constructor and are attached only inside
 * showProtocol, which needs the activity window to be attached already. dismiss closes the popup
 * and drops the reference to it.
 */
package brasaria.android.account.prompt;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Protocol {

    private View.OnClickListener mConfirm;
    private View.OnClickListener mCancel;
    private Context mContext;
    private Button confirm;
    private Button cancel;
    private PopupWindow popupWindow;
    private View popupWindow_view;

    public Brasaria_Protocol(Context context, View.OnClickListener confirm, View.OnClickListener cancel) {
        this.mContext = context;
        this.mConfirm = confirm;
        this.mCancel = cancel;
    }

    public void showProtocol(final Activity act) {
    	popupWindow_view = 
    		act.getLayoutInflater().inflate(Brasaria_GetResId.GetId(mContext, "brasaria_protocol", "layout"),null, false);
    	popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        // Size is 350 by 270 dp, converted to pixels. The popup takes no focus and ignores outside
        // touches, so it stays until a button listener acts.
        popupWindow = new PopupWindow(popupWindow_view,
        		                      Brasaria_Statics.dip2px(act, 350),
        		                      Brasaria_Statics.dip2px(act, 270), 
        		                      false);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back events that reach the content view are consumed rather than passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        final SpannableString span = new SpannableString(Brasaria_GetResId.GetString(act,"brasaria_protocol_tip"));
        ClickableSpan click_u = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new Brasaria_Protocol_s(act).showProtocol(act, "brasaria_user.txt");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the color is set and super is not called, so the link is drawn in the link
                // color without the default underline.
                ds.setColor(ds.linkColor);
            }
        };
        ClickableSpan click_p = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new Brasaria_Protocol_s(act).showProtocol(act, "brasaria_protocol.txt");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
            }
        };
        // The spans use fixed character offsets into the brasaria_protocol_tip string, with
        // exclusive ends, so they must change whenever that text changes. A string shorter than
        // 126 characters makes setSpan throw.
        span.setSpan(click_u, 113, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(click_p, 120, 126, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView t = (TextView) popupWindow_view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_msg", "id"));
        // append places the span after any text the layout already gives this view.
        // LinkMovementMethod is what lets the spans receive taps.
        t.append(span);
        t.setMovementMethod(LinkMovementMethod.getInstance());
        t.setLongClickable(false);
        confirm = (Button) popupWindow_view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
        confirm.setOnClickListener(mConfirm);
        cancel = (Button) popupWindow_view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
        cancel.setOnClickListener(mCancel);
        popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // The reference is cleared only when the popup was showing, so repeated calls do nothing.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
