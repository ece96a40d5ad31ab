/*
 * Base role record with an id, a name and a server id, all null until set. FCUserSession holds
 * one, and RoleInfo extends it with game stats.
 */
package com.galtalix.user;

/**
 * 游戏角色信息
 */
public class FCRoleInfo {

	private String roleId;
	private String roleName;
	/** 区服ID */
	private String serverId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
