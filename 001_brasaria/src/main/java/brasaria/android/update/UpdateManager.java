package brasaria.android.update;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 检查游戏更新（palm.platform.ucenter.sdkUpgrade），结果存入 Brasaria_Entry_Model.mUpdateInfo
 */
public class UpdateManager {

    private Activity mActivity;
    private UpdateCallback mCallback;

    public interface UpdateCallback {
        /** @param UpdateFlag 更新类型（3：无更新） */
        void Success(int UpdateFlag);
    }

    public UpdateManager(Activity act, UpdateCallback callback) {
        mActivity = act;
        mCallback = callback;
    }

    /**
     * Runs on a new thread. The callback fires only when the reply decrypts, has status "1" and
     * the data parses. Every other outcome is only logged, and the callback never fires.
     */
    public void checkUpdate(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String req = Brasaria_Entry_Model.getInstance().getRequestParams(Brasaria_Entry_Model.METHODS.UPDATE, null);
                    String res = new Brasaria_Go_Http(mActivity).Get_HttpString(url, req, false, true, Brasaria_Statics.getHeader(), 0);
                    if (Brasaria_Statics.IsNull(res)) {
                        Logs.e("info", "checkUpdate no response");
                        return;
                    }
                    String data = brasaria_android_SdkJni.DecryptByDESFromKey(res);
                    Logs.i("info", "checkUpdate res = " + data);
                    JSONObject json = new JSONObject(data);
                    // getString throws if status is missing; the catch below logs it.
                    if (!"1".equals(json.getString("status"))) {
                        return;
                    }
                    final Brasaria_UpdateInfo info = Brasaria_UpdateInfo.praseToUpdateInfo(json.getJSONObject("data"));
                    if (info == null) {
                        return;
                    }
                    // Stored before the callback, so the callback can read mUpdateInfo.
                    Brasaria_Entry_Model.getInstance().mUpdateInfo = info;
                    // The callback always runs on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.Success(info.getUpdateType());
                        }
                    });
                } catch (Exception e) {
                    Logs.e("info", "checkUpdate is error, e == " + e);
                }
            }
        }).start();
    }
}
