/*
 * Parses a JSON role description into a GameUserData record. The required keys overwrite the
 * placeholder defaults, while key and assountToken are read only when present.
 */
package SDK.API;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUserData {
	public static enum SubmitDataType {
		NONE, WHEN_CREATE_ROLE, WHEN_PLAYER_UPGRAGE, WHEN_PLAYER_LOGIN, WHEN_PLAYER_LOGOUT, WHEN_PLAYER_RENAME
	}

	public String uidString = ""; // 用户主键
	public String roleId = "1000"; // 角色id
	public String roleName = "1000"; // 角色名字
	public String roleLevel = "1000"; // 角色等级
	public int serverid = 1; // 服务器号
	public String serverName = "测试"; // 服务器名称
	public int roleCTime = -1; // 角色创建时间
	public int roleLevelMTime = -1; // 角色升级时间
	public int key = 0;
	public String assountToken;

	/**
	 * If a required key is missing or has the wrong type, the JSONException is caught and printed.
	 * The object is still returned, holding the fields parsed before the failure and defaults for
	 * the rest, so callers never receive null.
	 */
	public static GameUserData GetUserInfo(String roleInfo) {
		GameUserData userData = new GameUserData();
		try {
			JSONObject jso = new JSONObject(roleInfo);
			userData.roleId = jso.getString("roleId");
			userData.roleName = jso.getString("roleName");
			userData.roleLevel = jso.getString("roleLevel");
			userData.serverid = jso.getInt("serverid");
			userData.serverName = jso.getString("serverName");
			userData.roleCTime = jso.getInt("roleCTime");
			userData.roleLevelMTime = jso.getInt("roleLevelMTime");
			userData.uidString = jso.getString("uidString");
			if (jso.has("key")) {
				userData.key = jso.getInt("key");
			}
			if (jso.has("assountToken")) {
				userData.assountToken = jso.getString("assountToken");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return userData;
	}
}
