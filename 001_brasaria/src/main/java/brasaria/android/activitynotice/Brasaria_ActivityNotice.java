package brasaria.android.activitynotice;

import android.app.Activity;

import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * 活动公告：是否有公告（初始化下发的公告开关），打开公告页
 */
public class Brasaria_ActivityNotice {

    private static Brasaria_ActivityNotice mInstance;

    public interface ActivityNoticeListener {
        /** @param isNotice 有公告 */
        void Brasaria_NoticeResult(boolean isNotice);
    }

    public static Brasaria_ActivityNotice getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_ActivityNotice();
        }
        return mInstance;
    }

    public void Brasaria_isNotice(Activity act, ActivityNoticeListener listener) {
        // Any switch value other than 1 means no notice.
        boolean isNotice = Brasaria_Entry_Model.getInstance().netInitData.getNoticeSwitch() == 1;
        Logs.i("info", "Brasaria_ActivityNotice isNotice = " + isNotice);
        // The listener is called synchronously on the caller's thread. act is not used.
        listener.Brasaria_NoticeResult(isNotice);
    }

    /** 打开公告页（不接登录流程） */
    public void Brasaria_OpenNoticeWebView(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ISPromptPostFlow is static and shared with other callers, so it is set on every
                // open rather than relying on the last value.
                Brasaria_Prompt_Webview.ISPromptPostFlow = 0;
                new Brasaria_Prompt_Webview(act).show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_PromptUrl());
            }
        });
    }
}
