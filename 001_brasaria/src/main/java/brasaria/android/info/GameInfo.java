package brasaria.android.info;

import android.preference.PreferenceManager;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * 游戏与角色信息
 */
public class GameInfo {
	/**
	 * Static, so one value is shared by every GameInfo.
	 */
	public static String GameType;

	private String GameVersion;
	private String GameResVersion;
	private String GameServerName;
	private String GameServerId;
	private String RoleName;
	private String RoleId;
	private String RoleLv;
	private String RoleVipLv;

	public String getGameVersion() {
		return GameVersion;
	}

	/** 版本号同时存入默认SharedPreferences, 供推送进程(Brasaria_Push_Net)读取 */
	public void setGameVersion(String gameVersion) {
		GameVersion = gameVersion;
		// Needs Brasaria_Entry_Model.mActivity to be set before this is called. commit writes to
		// disk before returning.
		PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity).edit().putString("game_version", gameVersion).commit();
	}

	public String getGameResVersion() {
		return GameResVersion;
	}

	public void setGameResVersion(String gameResVersion) {
		GameResVersion = gameResVersion;
		// Saved under "gameres_version", next to "game_version", in the same default preferences.
		PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity).edit().putString("gameres_version", gameResVersion).commit();
	}

	public String getGameServerName() {
		return GameServerName;
	}

	public void setGameServerName(String gameServerName) {
		GameServerName = gameServerName;
	}

	public String getGameServerId() {
		return GameServerId;
	}

	public void setGameServerId(String gameServerId) {
		GameServerId = gameServerId;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	public String getRoleId() {
		return RoleId;
	}

	public void setRoleId(String roleId) {
		RoleId = roleId;
	}

	public String getRoleLv() {
		return RoleLv;
	}

	public void setRoleLv(String roleLv) {
		RoleLv = roleLv;
	}

	public String getRoleVipLv() {
		return RoleVipLv;
	}

	public void setRoleVipLv(String roleVipLv) {
		RoleVipLv = roleVipLv;
	}
}
