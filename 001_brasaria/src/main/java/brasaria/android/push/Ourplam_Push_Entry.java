package brasaria.android.push;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import brasaria.android.PushServer.Brasaria_AlarmServer_PushMsg;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.tools.android.logs.Logs;

/**
 * @Description: 推送入口。初始化时启动拉取推送的服务和守护服务 (brasaria.android.PushServer)；
 * 本包不带第三方推送渠道，推送 token 和渠道推广信息没有渠道可取。
 */
public class Ourplam_Push_Entry {
	private static final String TAG = "Ourplam_Push_Entry -- ";
	private static Ourplam_Push_Entry mOurplam_Push_Entry = null;
	private Activity mActivity;

	public static Ourplam_Push_Entry getInstance(Activity act) {
		if (mOurplam_Push_Entry == null) {
			mOurplam_Push_Entry = new Ourplam_Push_Entry();
		}
		// Each call replaces the stored activity, so Brasaria_Init uses the one passed most
		// recently.
		mOurplam_Push_Entry.mActivity = act;
		return mOurplam_Push_Entry;
	}

	private Ourplam_Push_Entry() {
	}

	public void Brasaria_Init() {
		Logs.i("info", TAG + "Brasaria_Init, start push server");
		// The pull service is started before the guard service.
		Brasaria_AlarmServer_PushMsg.StartPullServer(mActivity);
		Brasaria_AlarmServer_PushMsg.StartGuardServer(mActivity);
	}

	public void Brasaria_GetPushToken(Brasaria_PushCallBack callback) {
		// The callback is never called, so a caller waiting for a token gets no answer.
		Logs.i("info", TAG + "Brasaria_GetPushToken, no push channel");
	}

	public void Channel_Spreads(HashMap<String, Object> value) {
		// value is only logged.
		Logs.i("info", TAG + "Channel_Spreads, no push channel, value = " + value);
	}

	// 生命周期：没有推送渠道可转交
	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onActivityResultBrasaria(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}
}
