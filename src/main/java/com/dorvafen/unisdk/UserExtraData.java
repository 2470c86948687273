/*
 * Holds the role data the game sets, and toJSON, the only way to read it back, writes it out. Each
 * of the eight fields goes under a key spelled like its field name; the two int fields default to
 * 0 and the strings to null.
 */
package com.dorvafen.unisdk;

import org.json.JSONObject;

/**
 * Role data the game submits (submitExtraData).
 */
public class UserExtraData {
	private int dataType;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private int serverID;
	private String serverName;
	private String roleCreateTime;
	private String roleLevelUpTime;

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public void setRoleLevelUpTime(String roleLevelUpTime) {
		this.roleLevelUpTime = roleLevelUpTime;
	}

	/**
	 * Returns "" if building the JSON fails.
	 */
	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("dataType", dataType);
			// org.json removes a key whose value is null, so an unset string field is left out of
			// the output rather than written as null; for example, with no roleName set, the JSON
			// has no "roleName" key.
			json.put("roleID", roleID);
			json.put("roleName", roleName);
			json.put("roleLevel", roleLevel);
			// serverID is written as a JSON number, while roleLevel, also a level-like value, goes
			// out as a string because it is stored as one.
			json.put("serverID", serverID);
			json.put("serverName", serverName);
			json.put("roleCreateTime", roleCreateTime);
			json.put("roleLevelUpTime", roleLevelUpTime);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
