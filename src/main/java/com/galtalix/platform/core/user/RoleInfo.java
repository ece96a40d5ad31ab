/*
 * Adds server name, combat power, role type, currency, levels, creation time and a submission type
 * on top of FCRoleInfo's id, name and server id. Because it is an FCRoleInfo, an instance can be
 * stored wherever the base type is expected, such as FCUserSession.setRoleInfo.
 */
package com.galtalix.platform.core.user;

import com.galtalix.user.FCRoleInfo;

/**
 * 游戏角色信息（roleId、roleName、serverId在FCRoleInfo中），数值字段小于0表示未设置
 */
public class RoleInfo extends FCRoleInfo {

	private String serverName;

	/** 战斗力 */
	private String capbility;

	private String role_type_id;

	/**
	 * Declared long rather than int, so an in-game currency above 2,147,483,647 still fits.
	 */
	private long money = -1;

	private int roleLevel = -1;

	private int vipLevel = -1;

	private long roleCreateTime = -1;

	/** 提交类型 */
	private String dataType;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getCapbility() {
		return capbility;
	}

	public void setCapbility(String capbility) {
		this.capbility = capbility;
	}

	public String getRole_type_id() {
		return role_type_id;
	}

	public void setRole_type_id(String role_type_id) {
		this.role_type_id = role_type_id;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public long getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

}
