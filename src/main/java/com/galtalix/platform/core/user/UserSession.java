/*
 * Keeps one process-wide set of login, SDK account, channel, platform and role values, reached
 * through instance() and reset by clear(). Most members are plain getters and setters over private
 * fields. setUserId also forwards the id to ConnectionManager, and several string setters turn
 * null into an empty string. Each field holds the initial value declared below until its setter
 * runs, and clear() returns all of them to those values at once.
 */
package com.galtalix.platform.core.user;

import android.os.Bundle;

import com.galtalix.platform.core.connection.ConnectionManager;

public class UserSession {

	/**
	 * Created when the class loads; instance() returns whatever object this field holds at the
	 * moment of the call.
	 */
	private static UserSession instance = new UserSession();

	private String userId;

	private String token;

	private String sdkUserId;

	private String sdkAccessToken;

	private String sdkUsername;

	/**
	 * Starts at -1 rather than 0 until setPortalPlatformId runs.
	 */
	private int portalPlatformId = -1;

	/**
	 * These five channel and platform strings start empty, and their setters store null as an
	 * empty string, so their getters do not return null.
	 */
	private String NetEaseChannel = "";

	private String NetEaseAppChannel = "";

	private String NetEasePayChannel = "";

	private String PayChannel = "";

	private String NetEasePlatform = "";

	/**
	 * Username and device id also start empty, but their setters keep null as passed.
	 */
	private String NetEaseUsername = "";

	private String NetEaseDeviceId = "";

	private boolean NetEaseHasExitView;

	private boolean NetEaseHasMemberCenter;
	
	private boolean NetEaseHasLogout;
	
	private boolean NetEaseMemberCenterUpdate = false;

	private int NetEaseAid;

	private boolean serverSandbox;

	/**
	 * Starts as an empty Bundle; the setter replaces the reference outright, so it can later hold
	 * null.
	 */
	private Bundle onCreateInstanceState = new Bundle();

	private int AofeiChannelId;

	private String AofeiPlatform_Tag = "";

	/**
	 * getRoleInfo returns this object itself rather than a copy, so changes made through it are
	 * seen by every later caller of the same session.
	 */
	private RoleInfo roleInfo = new RoleInfo();
	
	private String Ext;

	public static UserSession instance() {
		return instance;
	}

	/**
	 * Replaces the singleton with a fresh object, so every field goes back to its initial value;
	 * code still holding a reference from an earlier instance() call keeps reading the old values.
	 */
	public static void clear() {
		if (instance != null) {
			instance = null;
		}
		instance = new UserSession();
	}

	private UserSession() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		// The id goes to ConnectionManager before it is stored here; if that call throws, this
		// field keeps its previous value.
		ConnectionManager.setUserId(userId);
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSdkUserId() {
		return sdkUserId;
	}

	public void setSdkUserId(String sdkUserId) {
		this.sdkUserId = sdkUserId;
	}

	public String getSdkAccessToken() {
		return sdkAccessToken;
	}

	public void setSdkAccessToken(String sdkAccessToken) {
		this.sdkAccessToken = sdkAccessToken;
	}

	public String getSdkUsername() {
		return sdkUsername;
	}

	public void setSdkUsername(String sdkUsername) {
		this.sdkUsername = sdkUsername;
	}

	public int getPortalPlatformId() {
		return portalPlatformId;
	}

	public void setPortalPlatformId(int portalPlatformId) {
		this.portalPlatformId = portalPlatformId;
	}

	public String getNetEaseChannel() {
		return NetEaseChannel;
	}

	public void setNetEaseChannel(String netEaseChannel) {
		// A null argument is stored as an empty string, so a later get returns an empty string
		// rather than null.
		NetEaseChannel = netEaseChannel == null ? "" : netEaseChannel;
	}

	public String getNetEaseAppChannel() {
		return NetEaseAppChannel;
	}

	public void setNetEaseAppChannel(String netEaseAppChannel) {
		NetEaseAppChannel = netEaseAppChannel == null ? "" : netEaseAppChannel;
	}

	public String getNetEasePayChannel() {
		return NetEasePayChannel;
	}
	public String getPayChannel() {
		return PayChannel;
	}
	public void setPayChannel(String payChannel) {
		PayChannel = payChannel == null ? "" : payChannel;
	}
	public void setNetEasePayChannel(String netEasePayChannel) {
		NetEasePayChannel = netEasePayChannel == null ? "" : netEasePayChannel;
	}

	public String getNetEasePlatform() {
		return NetEasePlatform;
	}

	public void setNetEasePlatform(String netEasePlatform) {
		NetEasePlatform = netEasePlatform == null ? "" : netEasePlatform;
	}

	public String getNetEaseUsername() {
		return NetEaseUsername;
	}

	public void setNetEaseUsername(String netEaseUsername) {
		// Unlike the channel setters above, null is kept as passed here and in the device id
		// setter.
		NetEaseUsername = netEaseUsername;
	}

	public String getNetEaseDeviceId() {
		return NetEaseDeviceId;
	}

	public void setNetEaseDeviceId(String netEaseDeviceId) {
		NetEaseDeviceId = netEaseDeviceId;
	}

	public int getNetEaseAid() {
		return NetEaseAid;
	}

	public void setNetEaseAid(int netEaseAid) {
		NetEaseAid = netEaseAid;
	}

	public boolean isNetEaseHasExitView() {
		return NetEaseHasExitView;
	}

	public void setNetEaseHasExitView(boolean netEaseHasExitView) {
		NetEaseHasExitView = netEaseHasExitView;
	}

	public boolean isNetEaseHasMemberCenter() {
		return NetEaseHasMemberCenter;
	}

	public void setNetEaseHasMemberCenter(boolean netEaseHasMemberCenter) {
		NetEaseHasMemberCenter = netEaseHasMemberCenter;
	}


	public boolean isNetEaseHasLogout() {
		return NetEaseHasLogout;
	}

	public void setNetEaseHasLogout(boolean netEaseHasLogout) {
		NetEaseHasLogout = netEaseHasLogout;
	}
	

	public boolean isServerSandbox() {
		return serverSandbox;
	}

	public void setServerSandbox(boolean serverSandbox) {
		this.serverSandbox = serverSandbox;
	}

	public Bundle getOnCreateInstanceState() {
		return onCreateInstanceState;
	}

	public void setOnCreateInstanceState(Bundle onCreateInstanceState) {
		this.onCreateInstanceState = onCreateInstanceState;
	}

	public RoleInfo getRoleInfo() {
		return roleInfo;
	}

	public void setRoleInfo(RoleInfo roleInfo) {
		this.roleInfo = roleInfo;
	}	
	
	public boolean isNetEaseMemberCenterUpdate() {
		return NetEaseMemberCenterUpdate;
	}

	public void setNetEaseMemberCenterUpdate(boolean netEaseMemberCenterUpdate) {
		NetEaseMemberCenterUpdate = netEaseMemberCenterUpdate;
	}

	public void getNetEaseMemberCenterUpdate() {
		NetEaseMemberCenterUpdate = true;
	}

	public void setAofeiChannelId(int aofeiChannelId) {
		AofeiChannelId = aofeiChannelId;
	}

	public int getAofeiChannelId() {
		return AofeiChannelId;
	}

	/**
	 * The tag starts as an empty string, but this setter keeps null as passed; the channel id
	 * above starts at 0.
	 */
	public void setAofeiPlatform_Tag(String aofeiPlatform_Tag) {
		AofeiPlatform_Tag = aofeiPlatform_Tag;
	}

	public String getAofeiPlatform_Tag() {
		return AofeiPlatform_Tag;
	}

	/**
	 * Ext starts null, and this setter stores whatever is passed, null included.
	 */
	public void setExt(String ext) {
		Ext = ext;
	}

	public String getExt() {
		return Ext;
	}

}
