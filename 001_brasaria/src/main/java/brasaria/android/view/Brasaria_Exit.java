package brasaria.android.view;

import android.app.Activity;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * 退出游戏确认框，确认后通知游戏 Brasaria_ExitGame
 */
public class Brasaria_Exit extends Brasaria_Tip {

    /**
     * force is false, so the back key acts like cancel and only closes the box.
     * Brasaria_Statics.mCallBackListener must be set before confirm is pressed.
     */
    public Brasaria_Exit(Activity act) {
        super(act, false,
                Brasaria_GetResId.GetString(act, "brasaria_dialog_Exit_confirm"),
                Brasaria_GetResId.GetString(act, "brasaria_dialog_Exit_cancel"),
                Brasaria_GetResId.GetString(act, "brasaria_exit_msg"),
                new OnTipClickListener() {
                    @Override
                    public void onClickConfirm() {
                        Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
    }
}
