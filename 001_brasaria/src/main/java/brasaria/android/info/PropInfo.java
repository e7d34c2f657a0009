package brasaria.android.info;

import org.json.JSONObject;

/**
 * 初始化返回的商品信息(props数组的一项)
 */
public class PropInfo {
	public String propId;

	public static PropInfo praseToPropInfo(JSONObject obj) {
		String id = obj.optString("propId");
		// A missing or empty propId gives null, so callers must skip null items.
		if (id.length() == 0)
			return null;
		PropInfo info = new PropInfo();
		info.propId = id;
		return info;
	}
}
