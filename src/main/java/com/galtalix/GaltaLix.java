/*
 * Static facade for an Android SDK in which init must succeed before login, and login before pay,
 * the member center or the float view, with the static flags isInit and isLogined gating each
 * call. Init, login and float-view work are posted to the caller's UI thread. Login and pay
 * register listeners on static event classes, then start FCLoginActivity or FCPayActivity and
 * forward the results they report to the caller's callbacks. A successful login is cached in
 * static fields and replayed on later login calls, while logout clears the session and hides the
 * float view.
 */
package com.galtalix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.galtalix.FCCallbackListener.InitCallback;
import com.galtalix.FCCallbackListener.LoginCallback;
import com.galtalix.FCCallbackListener.PayCallback;
import com.galtalix.FCCallbackListener.RegisterCallback;
import com.galtalix.activity.FCContainerActivity;
import com.galtalix.activity.FCLoginActivity;
import com.galtalix.activity.FCPayActivity;
import com.galtalix.event.FCLoginEvent;
import com.galtalix.event.FCLoginEvent.LoginEventListener;
import com.galtalix.event.FCPayEvent;
import com.galtalix.event.FCPayEvent.PayEventListener;
import com.galtalix.event.FCRegisterEvent;
import com.galtalix.event.FCRegisterEvent.RegisterEventListener;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.user.FCRoleInfo;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.PreferenceUtils;
import com.galtalix.utils.RUtils;
import com.galtalix.utils.StringUtils;
import com.galtalix.utils.crypto.MD5;
import com.galtalix.widget.FCFloatView;

import java.net.URLEncoder;

/**
 * 
 * @ClassName: GaltaLix
 * 
 * @Description: sdk门面类，对外提供接口
 * 
 */
public class GaltaLix {

	public static final String TAG = "GaltaLix";
	/**
	 * Set only inside the runnable posted by init, so a login call made before that runnable has
	 * run still sees false.
	 */
	private static boolean isInit = false;
	/**
	 * Public and writable; inside this class it becomes true only through the login listener and
	 * false only through logout.
	 */
	public static boolean isLogined = false;

	public static final int FC_SCREEN_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	public static final int FC_SCREEN_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Kept so that logout can hide the view on the UI thread of the activity it was created with.
	 */
	private static FCFloatView floatView;

	/**
	 * Eager singleton; since the state fields are static, they are shared no matter how the
	 * instance is obtained.
	 */
	private static GaltaLix instance = new GaltaLix();

	private GaltaLix() {
	}

	public static GaltaLix instance() {
		return instance;
	}

	/**
	 * Values from the last successful login, returned directly when login is called again while
	 * isLogined is true.
	 */
	private static String mfcId;
	private static String mtoken;
	private static String musername;

	/**
	 * Overwritten by every init and login call with the activity passed in.
	 */
	public static Activity mCurrActivity = null;

	/**
	 * @Title: init
	 * @Description: SDK初始化，在APP首次运行时初始化
	 * @param activity
	 *            Activity实例
	 * @param configInfo
	 *            初始化信息
	 * @param initCallback
	 *            初始化回调监听器
	 * @return void
	 */
	public void init(final Activity activity, final FCConfigInfo configInfo, final InitCallback initCallback) {
		try {
			// A repeat init reports success at once without validating the new configInfo.
			if (isInit) {
				initCallback.onSuccess();
				return;
			}
			// 校验参数
			if (StringUtils.isEmpty(configInfo.getAppId()) || StringUtils.isEmpty(configInfo.getAppKey())
					|| StringUtils.isEmpty(configInfo.getWXAppId())) {
				// isInit stays false on this path, so init can be called again with corrected
				// configuration.
				initCallback.onError("appId or appKey or wxAppId is empty.");
				return;
			}
			mCurrActivity = activity;
			// The setup runs later on the UI thread, so callers should wait for onSuccess before
			// calling login.
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					try {
						FCCommonData.init(activity, configInfo);
						PreferenceUtils.instance(activity);
						// Builds the app's resource class name from its package; for example,
						// package com.example.game gives com.example.game.R.
						RUtils.init(activity.getPackageName() + ".R");
						
						// Set before onSuccess so that a login made from inside the callback
						// passes the init check.
						isInit = true;
						
						initCallback.onSuccess();
					} catch (Exception e) {
						e.printStackTrace();
						initCallback.onError("init with exception.");
					}
				}});
		} catch (Exception e) {
			// Failures here are only logged and no callback is invoked.
			e.printStackTrace();
		}
	}

	/**
	 * @Title: login
	 * @Description: 唤醒登录界面
	 * @param activity
	 *            当前Activity实例
	 * @param loginCallback
	 *            登录回调函数
	 * @return void
	 */
	public void login(final Activity activity, final LoginCallback loginCallback, final RegisterCallback registerCallback) {
		try {
			mCurrActivity = activity;
			// 判断SDK是否已经初始化
			if (!isInit) {
				Log.w(TAG, "sdk not inited");
				loginCallback.onError("Call GaltaLix.init first.");
				return;
			}

			if (isLogined) {
				Log.w(TAG, "has logined");
				// Replays the cached credentials without opening any UI.
				loginCallback.onSuccess(mfcId, mtoken, musername);
				return;
			}
			
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					try {
						// The static listeners are replaced on every login and set before the
						// activity starts, so the login screen reports to the latest callbacks.
						FCLoginEvent.setListener(new LoginEventListener(){

							@Override
							public void onSuccess(String fcId, String token, String username) {
								// State is stored before the callback runs so that the caller can
								// call pay from inside onSuccess.
								isLogined = true;
								mfcId = fcId;
								mtoken = token;
								musername = username;
								
								loginCallback.onSuccess(fcId, token, username);
							}

							@Override
							public void onCancle() {
								loginCallback.onCancle();
							}

							@Override
							public void onError(String errorMsg) {
								loginCallback.onError(errorMsg);
							}});
						// Registration results are forwarded to a separate callback; they do not
						// change isLogined.
						FCRegisterEvent.setListener(new RegisterEventListener(){

							@Override
							public void onSuccess(String username) {
								registerCallback.onSuccess(username);
							}

							@Override
							public void onError(String errorMsg) {
								registerCallback.onError(errorMsg);
							}

							@Override
							public void onCancle() {
								registerCallback.onCancle();
							}
						});
						Intent intent = new Intent(activity, FCLoginActivity.class);
						activity.startActivity(intent);
						
					} catch (Exception e) {
						e.printStackTrace();
						loginCallback.onError("login with exception.");
					}
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: pay
	 * @Description: 唤醒支付界面
	 * @param activity
	 *            当前Activity实例
	 * @param payInfo
	 *            支付信息
	 * @param payCallback
	 *            支付回调函数
	 * @return void
	 */
	public void pay(final Activity activity, final FCPayInfo payInfo, final PayCallback payCallback) {
		try {
			// 判断是否已经登录
			if (!isLogined) {
				Log.w(TAG, "empty session");
				payCallback.onError("Call GaltaLix.login first.");
				return;
			}

			// 校验支付参数
			if (payInfo.getFenPrice() <= 0) {
				// The price is in fen and must be positive; for example, 0 is rejected before any
				// listener is replaced.
				Log.w(TAG, "wrong price");
				payCallback.onError("wrong price.");
				return;
			}

			// Unlike login, this runs on the calling thread, and each call replaces the single
			// static listener, so only the latest pay callback receives results.
			FCPayEvent.setListener(new PayEventListener(){

				@Override
				public void onSuccess(String fcOrderId) {
					payCallback.onSuccess(fcOrderId);
				}

				@Override
				public void onCancle() {
					payCallback.onCancle();
				}

				@Override
				public void onError(String errorMsg) {
					payCallback.onError(errorMsg);
				}});
			
			Intent intent = new Intent(activity, FCPayActivity.class);
			Bundle bundle = new Bundle();
			// The pay info travels to FCPayActivity as a Serializable extra under the key payInfo.
			bundle.putSerializable("payInfo", payInfo);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: openMemberCenter
	 * @Description: 打开会员中心
	 * @param activity
	 *            当前Activity实例
	 * @return void
	 */
	public void openMemberCenter(final Activity activity) {
		try {
			if (!isLogined) {
				Log.w(TAG, "empty session");
				return;
			}
			String urlPatten = FCCommonData.url + "/game/Appcenter/index?Uin=%s&AppId=%s&time=%s&rolename=%s&roleid=%s&ztag=%s&sign=%s&mode=%s&version=%s";

			String userId = FCUserSession.instance().getUserId();
			// The first ten digits of the millisecond clock, for example 1234567890123 gives
			// 1234567890, which is seconds for current timestamps.
			String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
			// The signature is the MD5 of appId, userId, time and appKey concatenated with no
			// separators.
			String sign = MD5.encode(new StringBuffer(FCCommonData.appId).append(userId).append(time)
					.append(FCCommonData.appKey).toString());

			String roleName;
			// Null role fields are replaced with empty strings; the URL encoding below requires a
			// non-null role name.
			if (FCUserSession.instance().getRoleInfo().getRoleName() == null) {
				roleName = "";
			} else {
				roleName = FCUserSession.instance().getRoleInfo().getRoleName();
			}

			String roleId;
			if (FCUserSession.instance().getRoleInfo().getRoleId() == null) {
				roleId = "";
			} else {
				roleId = FCUserSession.instance().getRoleInfo().getRoleId();
			}

			String serverId;
			if (FCUserSession.instance().getRoleInfo().getServerId() == null) {
				serverId = "";
			} else {
				serverId = FCUserSession.instance().getRoleInfo().getServerId();
			}

			// Only the role name is URL-encoded; the other values are inserted unchanged.
			String url = String.format(urlPatten, userId, FCCommonData.appId, time, URLEncoder.encode(roleName, "UTF-8"),
					roleId, serverId, sign, FCCommonData.mode, FCCommonData.VERSION);

			Intent intent = new Intent(activity, FCContainerActivity.class);
			intent.putExtra("url", url);
			// The screen orientation from the common data is passed so the container activity can
			// match it.
			intent.putExtra("orientation", FCCommonData.screenOrientation);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: logout
	 * @Description: 注销
	 * @return void
	 */
	public void logout() {
		try {
			// The session and flag are cleared immediately, while the float view is hidden later
			// on its activity's UI thread.
			FCUserSession.instance().cleanSession();
			isLogined = false;
			if (floatView != null) {
				// The float view's context is cast to Activity to reach that activity's UI thread.
				Activity activity = (Activity) floatView.getPrivateContext();
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						floatView.hide();
						// Clearing the reference makes logout hide the view only once.
						floatView = null;
					}});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: setRoleInfo
	 * @Description: 保存角色信息
	 * @param fcRoleInfo
	 *            　角色信息
	 * @return void
	 */
	public void setRoleInfo(FCRoleInfo fcRoleInfo) {
		// Stored without checks; openMemberCenter later reads role name, role id and server id
		// from it.
		FCUserSession.instance().setRoleInfo(fcRoleInfo);
	}

	/**
	 * @Title: showFloatView
	 * @Description: 显示悬浮菜单
	 * @param activity
	 *            当前Activity实例
	 * @return void
	 */
	public void showFloatView(final Activity activity) {
		// Only login state is checked, since a login implies a completed init.
		if (!isLogined) {
			Log.w(TAG, "empty session");
			return;
		}
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				try {
					// Assigned inside the runnable, so floatView stays null until the UI thread
					// runs it.
					floatView = FCFloatView.instance(activity);
					floatView.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}

	/**
	 * @Title: hideFloatView
	 * @Description: 隐藏悬浮菜单
	 * @param activity
	 *            当前Activity实例
	 * @return void
	 */
	public void hideFloatView(final Activity activity) {
		// Unlike logout, the reference is kept, so a later logout still hides this view.
		if (floatView != null) {
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					floatView.hide();
				}});
		}
	}
}
