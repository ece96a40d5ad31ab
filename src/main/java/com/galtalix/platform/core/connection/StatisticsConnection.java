/*
 * Base analytics adapter with hooks for events, tracking, role data, payment request and success,
 * and Activity lifecycle. init reports success at once; every other method except the id accessors
 * and getSdkParams is an empty default for subclasses to override.
 */
package com.galtalix.platform.core.connection;

import android.app.Activity;
import android.content.Intent;

import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.utils.CommonData;

public class StatisticsConnection {
	/**
	 * Starts at 0, unlike PlatformConnection's -1, so getSdkParams before setId reads keys like
	 * "0.p0".
	 */
	protected int id;

	public static interface ConnInitListener {
		public void onSuccess();

		public void onError(String msg);
	}

	/**
	 * Succeeds synchronously, so no analytics setup happens without an override.
	 */
	public void init(Activity activity, ConnInitListener callback) {
		callback.onSuccess();
	}

	/**
	 * Empty by default, so events logged without an override are dropped.
	 */
	public void logEvent(Activity activity, String eventId, String eventName) {
	}

	// =======不要再新方法中调用super.*======================
	// 角色数据提交

	public void trackEnterZone(Activity activity, String roleId, int zoneId,
			boolean isCreate) {}

	public void trackTutorialStart(Activity activity) {}
	public void trackTutorialComplete(Activity activity) {}
	public void trackCreateCharacter(Activity activity) {}

	public void trackDownloadStart(Activity activity) {}
	public void trackDownloadComplete(Activity activity) {}

	public void setUserId(String userId) {}

	public void onRoleInfoLoaded(RoleInfo roleInfo) {}

	// 付费点击数据提交
	public void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
		// orderId: 游戏订单ID
		// iapId: 如果是IAP，是在商店配置的产品ID
		// currencyAmount: 付费金额
		// currencyType: 货币类型 USD EUR CNY
		// virtualCurrencyAmount: 虚拟币数量
	}

	// 付费成功数提交
	public void onChargeSuccess(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
		// orderId: 游戏订单ID
		// iapId: 如果是IAP，是在商店配置的产品ID
		// currencyAmount: 付费金额
		// currencyType: 货币类型 USD EUR CNY
		// virtualCurrencyAmount: 虚拟币数量
	}

	/**
	 * The lifecycle hooks here are fully empty, unlike PlatformConnection's, which log.
	 */
	public void onStart(Activity activity) {}

	public void onPause(Activity activity) {}

	public void onResume(Activity activity) {}

	public void onStop(Activity activity) {}

	public void onRestart(Activity activity) {}

	public void onDestroy(Activity activity) {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Same key scheme as PlatformConnection: values "<id>.p0" to "<id>.p<count-1>", with null for
	 * absent keys.
	 */
	protected final String[] getSdkParams(int count) {
		String[] p = new String[count];
		for (int i = 0, size = p.length; i < size; i++) {
			p[i] = CommonData.configProps.getProperty("" + id + ".p" + i);
		}
		return p;
	}
}
