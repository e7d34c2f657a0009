package brasaria.android.channels.Analytics.data;

import org.json.JSONObject;

/**
 * 一个参数的配置：{"parasKey": 渠道侧参数名 (缺省同配置里的参数名), "parasType": "0"/"1" 固定值 | "2" 取调用方的值,
 * "parasValue": 固定值, "parasValueType": "Integer"/"String"/"Double"/"Float"/"Long"/"Boolean" (缺省 "String")}
 */
public class Brasaria_Analytics_EventParas {
	private String mParasKey;
	private String mParasType;
	private String mParasValue;
	private String mParasValueType;

	public Brasaria_Analytics_EventParas(String key, JSONObject paras) {
		// Defaults apply only to missing keys. parasKey falls back to the parameter's own name and
		// parasValueType to "String", while parasType and parasValue become empty strings.
		mParasKey = paras.optString("parasKey", key);
		mParasType = paras.optString("parasType");
		mParasValue = paras.optString("parasValue");
		mParasValueType = paras.optString("parasValueType", "String");
	}

	public String getParasKey() {
		return mParasKey;
	}

	public String getParasType() {
		return mParasType;
	}

	public String getParasValue() {
		return mParasValue;
	}

	public String getParasValueType() {
		return mParasValueType;
	}
}
