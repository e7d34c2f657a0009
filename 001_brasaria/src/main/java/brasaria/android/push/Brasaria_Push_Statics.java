package brasaria.android.push;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.PushServer.Brasaria_PushServer_Statics;
import brasaria.android.PushServer.Brasaria_Push_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;

/**
 * @Description: 推送统计日志 (70001 收到消息，70002 点击消息)。推送可能在单独的进程里运行，
 * 所以地址和请求头都从传入的 context 取 (brasaria.cfg 的 initStatisticsUrl，Brasaria_Push_Net 的请求头)。
 */
public class Brasaria_Push_Statics {

	public static void SendPushLog(final Context context, int logId, String pushCode, String pushId,
			String pushType, String pushStatus, String pushMsg, String extend) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pushCode", pushCode);
		map.put("pushId", pushId);
		map.put("pushType", pushType);
		map.put("pushStatus", pushStatus);
		map.put("pushMsg", pushMsg);
		map.put("extend", extend);
		final JSONObject log = Brasaria_Statistics_Entry.getLog(String.valueOf(logId), "push", map);
		// The URL and header are read on the calling thread, before the worker thread starts.
		final String url = Brasaria_PushServer_Statics.parseLocalData(context, "initStatisticsUrl");
		Brasaria_Push_Net net = new Brasaria_Push_Net(context, null);
		// A separate push process has its own statics, so phone info starts out null there and is
		// gathered here.
		if (Brasaria_Statics.mMapPhoneInfo == null)
			net.initMapPhoneInfo();
		net.parseLocalData();
		final HashMap<String, String> header = net.getHeader();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A log that fails to send is saved with the same header instead of being dropped.
				if (!Brasaria_Statistics_Entry.Send(context, url, log.toString(), header))
					new Brasaria_Statistics_SendDebugLogs(context).SaveLog(log, header);
			}
		}).start();
	}
}
