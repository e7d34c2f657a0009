package brasaria.android.info;

import org.json.JSONObject;

/**
 * 当前支付订单信息
 */
public class ChargeInfo {
	/**
	 * Brasaria_Entry_Pay replaces the whole object at each payment start. PropId is set then, and
	 * OrderId only once ordering succeeds.
	 */
	private String OrderId;
	private String PropId;
	private JSONObject ChannelData;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getPropId() {
		return PropId;
	}

	public void setPropId(String propId) {
		PropId = propId;
	}

	public JSONObject getChannelData() {
		return ChannelData;
	}

	public void setChannelData(JSONObject channelData) {
		ChannelData = channelData;
	}
}
