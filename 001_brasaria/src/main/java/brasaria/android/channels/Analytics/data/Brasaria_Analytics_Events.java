package brasaria.android.channels.Analytics.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 一个事件的映射：{"eventKey": 渠道侧事件名 (缺省同 SDK 事件名), "eventParas": {参数名: 参数配置, ...}}，
 * 参数名是调用方 logValue 里的键 (类型 "0"/"1" 的固定参数只需不重名)。
 */
public class Brasaria_Analytics_Events {
	private String mEventKey;
	private String mBrasariaEventKey;
	private HashMap<String, Brasaria_Analytics_EventParas> mEventParas = new HashMap<String, Brasaria_Analytics_EventParas>();

	public Brasaria_Analytics_Events(String brasariaEventKey, JSONObject event) {
		mBrasariaEventKey = brasariaEventKey;
		// eventKey defaults to the SDK event name, so an event with the same name on the channel
		// side needs no eventKey.
		mEventKey = event.optString("eventKey", brasariaEventKey);
		JSONObject paras = event.optJSONObject("eventParas");
		// Without eventParas, getEventParasList() is empty and getEventParas() returns null for
		// every key.
		if (paras == null)
			return;
		Iterator<String> keys = paras.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			mEventParas.put(key, new Brasaria_Analytics_EventParas(key, paras.optJSONObject(key)));
		}
	}

	public String getEventKey() {
		return mEventKey;
	}

	public String getBrasariaEventKey() {
		return mBrasariaEventKey;
	}

	public Collection<Brasaria_Analytics_EventParas> getEventParasList() {
		// A live view of the map in HashMap order, not in config order.
		return mEventParas.values();
	}

	/** 按调用方 logValue 的键取参数配置，没有时为 null */
	public Brasaria_Analytics_EventParas getEventParas(String key) {
		return mEventParas.get(key);
	}
}
