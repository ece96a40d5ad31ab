/*
 * Holds the settings a game passes to the SDK when it initializes. GaltaLixConnection fills the
 * app id, app key and wxAppId from its three SDK parameters, copies FCManager's orientation, and
 * leaves debug at its false default.
 */
package com.galtalix;

/**
 * 游戏初始化SDK时传入的配置信息
 */
public class FCConfigInfo {

	private String appId;
	private String appKey;
	private String wxAppId;
	private boolean debug = false;
	/** SDK界面的屏幕方向 */
	private int screenOrientation = GaltaLix.FC_SCREEN_ORIENTATION_PORTRAIT;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getWXAppId() {
		return wxAppId;
	}

	public void setWXAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}
}
