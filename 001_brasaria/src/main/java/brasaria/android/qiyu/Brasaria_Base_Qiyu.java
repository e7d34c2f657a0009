package brasaria.android.qiyu;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 七鱼客服：初始化（manifest meta-data qiyu_appkey），角色登录后把玩家信息交给客服
 */
public class Brasaria_Base_Qiyu {

    private static boolean isInit = false;

    /** Application 中初始化；app 为空时由 initActivity 初始化 */
    public static void init_Qiyu(Application app) {
        // isInit becomes true only when Unicorn.init succeeds, so a skipped or failed init is
        // tried again on the next call.
        if (app == null || isInit) {
            return;
        }
        try {
            // Bundle.getString gives null for a key stored as a number, so an all-digit appkey is
            // read as empty. With no meta-data at all, the resulting exception is caught and
            // logged.
            String appKey = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("qiyu_appkey");
            Logs.i("info", "init_Qiyu appKey = " + appKey);
            if (!Brasaria_Statics.IsNull(appKey)) {
                isInit = Unicorn.init(app, appKey);
            }
        } catch (Exception e) {
            Logs.e("info", "init_Qiyu is error, e == " + e);
        }
    }

    /** Android 5.0 起系统自己加载全部 dex，无需安装 */
    public static void MultiDexInstall(Context base) {
        // Only logs; nothing is installed.
        Logs.i("info", "MultiDexInstall: dex files are loaded by the system");
    }

    public static void initActivity() {
        // Brasaria_Entry_Model.mActivity must already be set.
        init_Qiyu(Brasaria_Entry_Model.mActivity.getApplication());
    }

    public static void setUserInfoForQiYu(String userId, String appName, String gameServerId, String gameServerName,
                                          String roleId, String roleName, String roleLv, String serviceId) {
        // Until init succeeds, user info is dropped without notice.
        if (!isInit) {
            return;
        }
        JSONArray data = new JSONArray();
        try {
            // JSONObject.put with a null value removes the key, so an item with a null value has
            // no "value" field.
            data.put(item("real_name", "角色名", roleName));
            data.put(item("app", "游戏", appName));
            data.put(item("serviceId", "产品", serviceId));
            data.put(item("serverId", "区服ID", gameServerId));
            data.put(item("serverName", "区服", gameServerName));
            data.put(item("roleId", "角色ID", roleId));
            data.put(item("roleLevel", "角色等级", roleLv));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YSFUserInfo info = new YSFUserInfo();
        info.userId = userId;
        info.data = data.toString();
        Logs.i("info", "setUserInfoForQiYu " + info.data + ", result = " + Unicorn.setUserInfo(info));
    }

    private static JSONObject item(String key, String label, String value) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("key", key);
        j.put("label", label);
        j.put("value", value);
        return j;
    }
}
