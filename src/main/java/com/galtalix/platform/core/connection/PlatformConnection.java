/*
 * Base platform adapter that the game calls for init, login, pay, logout, exit, sharing, ads,
 * tracking and Activity lifecycle. Most public methods are defaults: they succeed at once, report
 * "not support" through the static LoginEvent or PayEvent classes, log, or do nothing, so a
 * subclass overrides only what its SDK offers. The one real flow is loginVerify, which verifies
 * credentials with the server on an FCThread behind a progress dialog, stores the response in the
 * UserSession singleton and answers through LoginVerifyCallback. getSdkParams builds its config
 * keys from id, so setId must run before it.
 */
package com.galtalix.platform.core.connection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galtalix.platform.core.event.ExitEvent;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.share.FCShareInfo;
import com.galtalix.platform.core.user.LoginInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.AndroidUtils;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.utils.FCThread;
import com.galtalix.platform.core.utils.JSONUtils;
import com.galtalix.platform.core.utils.StringUtils;
import com.galtalix.platform.core.web.WebApiImpl;

import org.json.JSONObject;

public class PlatformConnection {
	public static final String TAG = "PlatformConnection";

	/**
	 * Stays -1 until setId assigns one; getSdkParams called before that reads keys such as
	 * "-1.p0".
	 */
	protected int id = -1;

	public static interface RegisterCallback {
		void onSuccess(String username);

		void onCancle();

		void onError(String errorMsg);
	}

	public static interface LoginVerifyCallback {
		void onSuccess(LoginInfo loginInfo);

		void onCancle();

		void onError(String errorMsg);
	}

	public static interface ConnInitCallback {
		void onSuccess();

		void onError(String errorMsg);
	}

	// 定义SDK的初始化接口
	public void init(final Activity activity, ConnInitCallback callback) {
		// Reports success synchronously on the caller's thread, so init completes with no SDK
		// setup.
		callback.onSuccess();
	}

	// 定义SDK的登录接口
	public void login(final Activity activity) {
		// Fails through the LoginEvent broadcast, not a callback; autologin and switchlogin below
		// are empty, so no event fires for them at all.
		LoginEvent.onLoginError("PlatformConnection not support");
	}

	// 定义SDK的自动登陆接口
	public void autologin(final Activity activity) {
	}

	// 定义SDK的切换账号接口
	public void switchlogin(final Activity activity) {
	}

	// 定义SDK的支付接口
	public void pay(final Activity activity, PayInfo payInfo) {
		// The error carries the game order number so a pay listener can match it to its order;
		// payInfo must not be null.
		PayEvent.onPayError(payInfo.getGameOrderNO(),"PlatformConnection not support");
	}

	// 定义SDK游戏中心接口
	public void memberCenter(final Activity activity) {
		Log.e(TAG, "PlatformConnection not support");
	}

	// 定义SDK的登出接口
	public void logout(final Activity activity) {
		// Logout succeeds immediately, even though hasLogout reports false.
		LogoutEvent.onLogoutSuccess();
	}

	// 定义SDK的提交角色信息接口
	public void onRoleInfoLoaded(final RoleInfo roleInfo) {
	}

	// 绑定接口
	public void bind(final Activity activity) {
		Log.e(TAG, "PlatformConnection not support");
	}

	// 退出确认界面
	public void exit(final Activity activity) {
		// Exit succeeds at once, consistent with hasExitView returning false.
		ExitEvent.onExitSuccess();
		return;
	}

	// 有无游戏中心
	public boolean hasMemberCenter() {
		return false;
	}

	// 有无注销按钮
	public boolean hasLogout() {
		return false;
	}

	// 是否有退出界面
	public boolean hasExitView() {
		return false;
	}

	// 是否需要显示商品列表
	public boolean needShowProductList() {
		// The only capability flag here that defaults to true.
		return true;
	}

	// 是否需要绑定
	public boolean needBind() {
		return false;
	}

	// 定义SDK的分享接口
	public void share(final Activity activity, FCShareInfo shareInfo) {
		Log.e(TAG, "PlatformConnection not support");
	}

	/**
	 * Public and also reachable through getWeight and setWeight; defaults to 0.
	 */
	public int weight = 0;

	/**
	 * This hook and the other lifecycle hooks down to onConfigurationChanged only log the Activity
	 * at debug level, giving overrides a place to forward each matching Activity callback.
	 */
	public void onStart(Activity activity) {
		Log.d(TAG, activity + " onStart");
	}

	public void onPause(Activity activity) {
		Log.d(TAG, activity + " onPause");
	}

	public void onResume(Activity activity) {
		Log.d(TAG, activity + " onResume");
	}

	public void onRestart(Activity activity) {
		Log.d(TAG, activity + " onRestart");
	}

	public void onStop(Activity activity) {
		Log.d(TAG, activity + " onStop");
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, intent + " onNewIntent");
	}

	public void onDestroy(Activity activity) {
		Log.d(TAG, activity + " onDestroy");
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.d(TAG, activity + " onActivityResult");
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
		Log.d(TAG, activity + " onSaveInstanceState");
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		Log.d(TAG, activity + " onConfigurationChanged");
	}

	/**
	 * The tracking hooks from here to trackEvent are empty, so tracked events are dropped unless
	 * overridden.
	 */
	public void trackEnterZone(Activity activity, String roleId, int zoneId,
			boolean isCreate) {
	}

	public void trackTutorialStart(Activity activity) {
	}

	public void trackTutorialComplete(Activity activity) {
	}

	public void trackCreateCharacter(Activity activity) {
	}

	public void trackDownloadStart(Activity activity) {
	}

	public void trackDownloadComplete(Activity activity) {
	}
	
	public void trackEvent(Activity activity, String eventId, String eventDesc) {
	}

	public void showAd(Activity activity, String placement) {
		Log.d(TAG, activity + " showAd");
	}

	/**
	 * With no ad support there is no reward: the name is an empty string and getAdRewardAmount
	 * returns 0.
	 */
	public String getAdRewardName(Activity activity, String placement) {
		Log.d(TAG, activity + " getAdRewardName");
		return "";
	}

	public int getAdRewardAmount(Activity activity, String placement) {
		Log.d(TAG, activity + " getAdRewardAmount");
		return 0;
	}
	
	public void showFAQs(Activity activity) {
		Log.d(TAG, activity + " showFAQs");
	}
	
	public void setGLView(GLSurfaceView glView) {
	}

	/**
	 * Verifies SDK credentials with the server on a background thread. An empty sdkUserId,
	 * sdkAccessToken or sdkUsername is replaced by the same-named field of the server response
	 * before being stored. The callback gets onCancle if the thread was destroyed during the
	 * request, onSuccess with ext and the isNew flag, or onError with the exception message.
	 */
	protected void loginVerify(final Activity activity, final String sdkAppId,
			final String sdkUserId, final String sdkAccessToken,
			final String sdkUsername, final String sdkNickname, final int platformId, final String ext,
			final LoginVerifyCallback callback) {
		FCThread loginVerifyThread = new FCThread() {
			String message = "";

			@Override
			public void run() {
				try {
					Log.e("PlatformConnection:loginverify","");
					// The response is returned synchronously, which is why the call sits inside
					// run() rather than on the caller's thread.
					JSONObject resultObj = WebApiImpl.instance().loginVerify(
							sdkAppId, sdkUserId, sdkAccessToken, ext, platformId);
					// If the thread was destroyed while waiting, the response is discarded,
					// UserSession is left untouched and the progress dialog is not closed in this
					// branch.
					if (isDestory()) {
						callback.onCancle();
					} else {
						message = JSONUtils.getString(resultObj, "message");

						String userId = JSONUtils.getString(resultObj,
								"username");
						String token = JSONUtils.getString(resultObj, "token");
						int channel = JSONUtils.getInt(resultObj, "channel");
						String _ext = JSONUtils.getString(resultObj, "ext");
						int isNew = JSONUtils.getInt(resultObj, "isNew");

						UserSession.instance().setUserId(userId);
						UserSession.instance().setToken(token);
						UserSession.instance().setSdkUserId(
								StringUtils.isEmpty(sdkUserId) ? JSONUtils
										.getString(resultObj, "sdkUserId")
										: sdkUserId);
						UserSession.instance().setSdkAccessToken(
								StringUtils.isEmpty(sdkAccessToken) ? JSONUtils
										.getString(resultObj, "sdkAccessToken")
										: sdkAccessToken);
						UserSession.instance().setSdkUsername(
								StringUtils.isEmpty(sdkUsername) ? JSONUtils
										.getString(resultObj, "sdkUsername")
										: sdkUsername);
						UserSession.instance().setPortalPlatformId(platformId);
						UserSession.instance().setExt(_ext);
						// Only a positive channel overwrites the stored value; a channel of 0 or
						// below keeps whatever was set before.
						if (channel > 0) {
							UserSession.instance().setNetEaseAid(channel);
						}
						AndroidUtils.instance().closeProgress(activity);
						LoginInfo loginInfo = new LoginInfo();
						loginInfo.setExt(_ext);
						// Only the value 1 marks the login as new; 0 or any other number gives
						// false.
						loginInfo.setNew(isNew==1);
						callback.onSuccess(loginInfo);
					}
				} catch (Throwable t) {
					t.printStackTrace();
					AndroidUtils.instance().showToast(activity, t.getMessage(),
							Toast.LENGTH_SHORT);
					AndroidUtils.instance().closeProgress(activity);
					callback.onError(t.getMessage());
				}
			}
		};

		// The dialog is shown before start() so it is already up when the thread's closeProgress
		// runs; a fast response would otherwise close it before it opened.
		AndroidUtils.instance().showProgress(activity, "", "", false, false,
				loginVerifyThread);
		loginVerifyThread.start();
	}

	/**
	 * Builds a JSON string holding the order number and the current role's server id, for example
	 * {"gameOrderNO":"A1","serverId":...}. UserSession must already hold a RoleInfo, since
	 * getRoleInfo() is dereferenced directly.
	 */
	protected String buildPushInfo(String gameOrderNO) {
		JSONObject json = new JSONObject();
		JSONUtils.put(json, "gameOrderNO", gameOrderNO);
		JSONUtils.put(json, "serverId", UserSession.instance().getRoleInfo()
				.getServerId());
		return json.toString();
	}

	/**
	 * Reads count values keyed "<id>.p0" to "<id>.p<count-1>" from the shared config properties;
	 * with id 3 and count 2 the keys are "3.p0" and "3.p1". Absent keys leave null entries, and a
	 * count of 0 gives an empty array.
	 */
	protected final String[] getSdkParams(int count) {
		String[] p = new String[count];
		for (int i = 0, size = p.length; i < size; i++) {
			p[i] = CommonData.configProps.getProperty("" + id + ".p" + i);
		}
		return p;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

}
