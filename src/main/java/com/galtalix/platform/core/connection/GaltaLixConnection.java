/*
 * Connects the aggregation core to the GaltaLix SDK. init builds an FCConfigInfo from the three
 * SDK parameters. login wraps GaltaLix's login and register callbacks and sends each successful
 * login to the core server for verification. pay places a core order before opening the GaltaLix
 * payment screen. Results are reported through LoginEvent, RegisterEvent, PayEvent and LogoutEvent
 * rather than returned. params is shared state that init sets and login reads, so init has to run
 * first, or login sends a null appId.
 */
package com.galtalix.platform.core.connection;

import android.app.Activity;

import com.galtalix.FCCallbackListener;
import com.galtalix.FCConfigInfo;
import com.galtalix.GaltaLix;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.platform.core.FCManager;
import com.galtalix.platform.core.PlatformCode;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.event.RegisterEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.pay.PayManager;
import com.galtalix.platform.core.user.LoginInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.utils.StringUtils;

/**
 * GaltaLix平台自己的连接(PlatformCode.FC_PLATFORM_GALTALIX)：把FCManager接到GaltaLix门面上
 * 参数：p0=appId, p1=appKey, p2=wxAppId
 */
public class GaltaLixConnection extends PlatformConnection {

	/** 4iconfig.properties中配置的appId, appKey, wxAppId */
	private String[] params = new String[3];

	/**
	 * 初始化GaltaLix，屏幕方向取FCManager的设置
	 */
	@Override
	public void init(final Activity activity, final ConnInitCallback callback) {
		// Replaces the empty three-slot array; login later reuses index 0 as the sdkAppId it sends
		// for verification.
		params = getSdkParams(3);
		FCConfigInfo configInfo = new FCConfigInfo();
		configInfo.setAppId(params[0]);
		configInfo.setAppKey(params[1]);
		configInfo.setWXAppId(params[2]);
		// The orientation is taken from FCManager's static setting rather than FCConfigInfo's
		// portrait default.
		configInfo.setScreenOrientation(FCManager.screenOrientation);
		GaltaLix.instance().init(activity, configInfo, new FCCallbackListener.InitCallback() {
			@Override
			public void onSuccess() {
				callback.onSuccess();
			}

			@Override
			public void onError(String errorMsg) {
				callback.onError(errorMsg);
			}
		});
	}

	/**
	 * GaltaLix登录成功后，由核心服务器校验其用户id和token
	 */
	@Override
	public void login(final Activity activity) {
		GaltaLix.instance().login(activity, new FCCallbackListener.LoginCallback() {
			@Override
			public void onSuccess(String fcId, String token, String username) {
				// The GaltaLix username is passed in two argument positions and ext is empty. The
				// core server's verdict, not GaltaLix's, decides which LoginEvent fires.
				loginVerify(activity, params[0], fcId, token, username, username,
						PlatformCode.FC_PLATFORM_GALTALIX, "", new LoginVerifyCallback() {
					@Override
					public void onSuccess(LoginInfo loginInfo) {
						LoginEvent.onLoginSuccess(loginInfo);
					}

					@Override
					public void onCancle() {
						LoginEvent.onLoginCancle();
					}

					@Override
					public void onError(String errorMsg) {
						// 校验失败时注销GaltaLix，下次登录重新打开登录界面
						GaltaLix.instance().logout();
						LoginEvent.onLoginError(errorMsg);
					}
				});
			}

			@Override
			public void onError(String errorMsg) {
				LoginEvent.onLoginError(errorMsg);
			}

			@Override
			public void onCancle() {
				LoginEvent.onLoginCancle();
			}
		}, new FCCallbackListener.RegisterCallback() {
			@Override
			public void onSuccess(String username) {
				RegisterEvent.onRegisterSuccess(username);
			}

			@Override
			public void onError(String errorMsg) {
				RegisterEvent.onRegisterError(errorMsg);
			}

			@Override
			public void onCancle() {
				RegisterEvent.onRegisterCancle();
			}
		});
	}

	/**
	 * 自动登录：GaltaLix登录界面打开时自行快速登录，已登录时直接返回
	 */
	@Override
	public void autologin(final Activity activity) {
		login(activity);
	}

	/**
	 * 切换账号：先注销GaltaLix，再登录
	 */
	@Override
	public void switchlogin(final Activity activity) {
		// Logging out first means login cannot hand back the session that is already active.
		GaltaLix.instance().logout();
		login(activity);
	}

	/**
	 * 先向核心服务器下单，再用该订单号打开GaltaLix支付界面；支付成功后通知核心服务器
	 */
	@Override
	public void pay(final Activity activity, final PayInfo payInfo) {
		final int channelId = PlatformCode.FC_PLATFORM_GALTALIX;
		// The core order is placed first so that its order number can be given to GaltaLix and
		// later matched by rechargeOrder.
		PayManager.instance(activity).requestOrder(activity, payInfo, channelId,
				buildPushInfo(payInfo.getGameOrderNO()), new PayManager.RequestOrderCallback() {
			@Override
			public void onSuccess(String orderTime, final String orderNO, final String ext, int notifyType) {
				final FCPayInfo fcPayInfo = new FCPayInfo();
				fcPayInfo.setProductName(payInfo.getProductName());
				// PayInfo的价格单位为元，FCPayInfo为分
				fcPayInfo.setFenPrice((int) Math.round(payInfo.getPrice() * 100));
				fcPayInfo.setOrderNO(orderNO);
				// GaltaLix's payment screen is opened on the UI thread, whichever thread delivers
				// the order callback.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GaltaLix.instance().pay(activity, fcPayInfo, new FCCallbackListener.PayCallback() {
							@Override
							public void onSuccess(String fcOrderId) {
								// Falls back to the core order number when GaltaLix returns no
								// order id, so sdkOrderNO is set before rechargeOrder reads
								// payInfo.
								payInfo.setSdkOrderNO(StringUtils.isEmpty(fcOrderId) ? orderNO : fcOrderId);
								// The core server is told about the payment before the game hears
								// of the success through PayEvent.
								PayManager.instance(activity).rechargeOrder(payInfo, channelId, ext);
								PayEvent.onPaySuccess(payInfo.getGameOrderNO(), payInfo.getSdkOrderNO());
							}

							@Override
							public void onError(String errorMsg) {
								PayEvent.onPayError(payInfo.getGameOrderNO(), errorMsg);
							}

							@Override
							public void onCancle() {
								PayEvent.onPayCancle(payInfo.getGameOrderNO());
							}
						});
					}
				});
			}

			@Override
			public void onError(String errDesc) {
				PayEvent.onPayError(payInfo.getGameOrderNO(), errDesc);
			}
		});
	}

	/**
	 * 会员中心
	 */
	@Override
	public void memberCenter(final Activity activity) {
		GaltaLix.instance().openMemberCenter(activity);
	}

	/**
	 * 注销
	 */
	@Override
	public void logout(final Activity activity) {
		GaltaLix.instance().logout();
		LogoutEvent.onLogoutSuccess();
	}

	/**
	 * 角色信息交给GaltaLix(会员中心地址中使用)
	 */
	@Override
	public void onRoleInfoLoaded(final RoleInfo roleInfo) {
		GaltaLix.instance().setRoleInfo(roleInfo);
	}

	@Override
	public boolean hasMemberCenter() {
		return true;
	}

	@Override
	public boolean hasLogout() {
		return true;
	}

}
