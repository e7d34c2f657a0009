package brasaria.android.info;

import org.json.JSONObject;

/**
 * SDK升级检查(palm.platform.ucenter.sdkUpgrade)返回的data: updateType, version, description, fileSize, updateUrl
 */
public class Brasaria_UpdateInfo {
	private int UpdateType;
	private String NewVersionName;
	private String HtmlData;
	private String FileSize;
	private String UpdateUrl;

	/** data 没有 updateType 时返回 null */
	public static Brasaria_UpdateInfo praseToUpdateInfo(JSONObject data) {
		try {
			Brasaria_UpdateInfo info = new Brasaria_UpdateInfo();
			info.UpdateType = data.getInt("updateType");
			info.NewVersionName = data.optString("version");
			info.HtmlData = data.optString("description");
			info.FileSize = data.optString("fileSize");
			info.UpdateUrl = data.optString("updateUrl");
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 3: 没有更新 */
	public int getUpdateType() {
		return UpdateType;
	}

	public String getNewVersionName() {
		return NewVersionName;
	}

	public String getHtmlData() {
		return HtmlData;
	}

	public String getFileSize() {
		return FileSize;
	}

	public String getUpdateUrl() {
		return UpdateUrl;
	}
}
