package brasaria.android.channels.Analytics.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 一个统计渠道的配置，即 brasaria_statlog.json 里的一个顶层对象：
 * 键是 SDK 的事件名 (如 "purchase"、"level10")，值是该事件在渠道侧的配置 (见 Brasaria_Analytics_Events)。
 */
public class Brasaria_Analytics_Channels {
	private HashMap<String, Brasaria_Analytics_Events> mEvents = new HashMap<String, Brasaria_Analytics_Events>();

	/** channel 可为 null (该键不是对象)，此时没有任何事件 */
	public Brasaria_Analytics_Channels(JSONObject channel) {
		// A null channel leaves mEvents empty, and every getEvents() lookup returns null.
		if (channel == null)
			return;
		Iterator<String> keys = channel.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// JSONObject keys are unique, so each SDK event name maps to exactly one config.
			mEvents.put(key, new Brasaria_Analytics_Events(key, channel.optJSONObject(key)));
		}
	}

	/** 按 SDK 事件名取事件配置，没有配置时为 null */
	public Brasaria_Analytics_Events getEvents(String logKey) {
		return mEvents.get(logKey);
	}
}
