/*
 * Static entry point the game calls to run the platform layer: init, login, payment, sharing,
 * logout, exit, binding, role data, analytics, ads and forwarding of activity lifecycle calls. The
 * user-action methods check isInit first, either through preCheck or inline. They then post a task
 * or runnable to the activity's UI thread, which works on ConnectionManager's account or pay
 * connections. Results come back asynchronously. Listeners and tasks call callback, which posts
 * eventCallback.onFinish with an ErrorCode value and a JSON or empty message. init has to succeed
 * before the other actions are accepted.
 */
package com.galtalix.platform.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.galtalix.platform.core.activity.WebViewActivity;
import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.pay.PayManager;
import com.galtalix.platform.core.share.FCShareInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.JSONUtils;
import com.galtalix.platform.core.utils.StringUtils;

import org.json.JSONObject;

public class FCManager {
	public static final String TAG = "FCManager";

	/**
	 * Orientation handed to WebViewActivity. InitTask stores only portrait or landscape here, and
	 * it stays portrait until init runs.
	 */
	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Set true by InitCallbackListener.onSuccess. While it is false, preCheck, pay and
	 * memberCenter refuse work. Once it is true, init stops creating a new InitTask.
	 */
	public static boolean isInit = false;
	/**
	 * Game callback that callback() delivers to. It is read when the posted runnable runs, so an
	 * event posted just before a later init replaces it reaches the new callback.
	 */
	static FCCallback eventCallback;

	/*
		/event id definition/
			100: sdk init succecss
			101: sdk init fail
			202: user login fail
			300: user logout success
			301: user logout fail
			600: user bind success
			601: user bind fail
			602: user bind cancelled
			800: create account success
			801: user cancel create account
			802: create account fail
	 */
	public interface FCCallback {
		/**
		 * Called on the UI thread with an ErrorCode value and a message. The message is either an
		 * empty string or a JSON object string, such as {"errDesc":"call init first"} for an
		 * action attempted before init.
		 */
		public void onFinish(int id, String msg);
	}

	/**
	 * On a repeat call after a successful init, this only swaps in the new callback and reports
	 * FC_INIT_SUCCESS again. Otherwise InitTask runs on the UI thread, and the outcome arrives
	 * later through InitCallbackListener or InitTask's own error path. extJson is not read.
	 */
	public static void init(Activity activity, int orientation,
			String extJson, FCCallback callback) {
		if(isInit){
			eventCallback = callback;
			callback(activity, ErrorCode.FC_INIT_SUCCESS, "");
		}else {
			activity.runOnUiThread(new InitTask(callback,orientation, activity));
		}
	}

	/**
	 * Refused with FC_LOGIN_ERROR before init. Otherwise LoginTask carries extJson to the UI
	 * thread.
	 */
	public static void login(final Activity activity, final String extJson) {
		if(! preCheck(activity, ErrorCode.FC_LOGIN_ERROR))
			return;
		Log.i(TAG, "SDK Start Logining");

		activity.runOnUiThread(new LoginTask(extJson, activity));
	}

	/**
	 * Same init check and error code as login, but runs AutoLoginTask.
	 */
	public static void autologin(final Activity activity, final String extJson) {
		if(! preCheck(activity, ErrorCode.FC_LOGIN_ERROR))
			return;

		activity.runOnUiThread(new AutoLoginTask(extJson, activity));
	}

	/**
	 * The result reaches the game through a LoginTaskListener with the same codes as login. The
	 * selected connection replaces ConnectionManager.mAccountConnection before switchlogin runs,
	 * so later bind, memberCenter and has* queries use it. Any exception becomes FC_LOGIN_ERROR
	 * with the exception message in errDesc.
	 */
	public static void switchlogin(final Activity activity, final String extJson) {
		if(! preCheck(activity, ErrorCode.FC_LOGIN_ERROR))
			return;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// 切换账号的结果和登录一样回调给游戏
					LoginEvent.add(new LoginTaskListener(null, activity));
					PlatformConnection accountConn = getSpecifyAccountConnection(extJson);
					ConnectionManager.mAccountConnection = accountConn;

					accountConn.switchlogin(activity);
				} catch (Exception e) {
					e.printStackTrace();

					// notify
					JSONObject eventObj = new JSONObject();
					JSONUtils.put(eventObj, "errDesc", "FCManagerswitchlogin error with exception : " + e.getMessage());

					FCManager.callback(activity, ErrorCode.FC_LOGIN_ERROR, eventObj.toString());
				}
			}
		});
	}

	/**
	 * Checks isInit inline so the FC_PAY_ERROR message also carries the game order number, e.g.
	 * {"orderNO":"A1","errDesc":"call init first"}.
	 */
	public static void pay(final Activity activity, final PayInfo payInfo, final String extJson) {
		if (!isInit) {
			JSONObject eventObj = new JSONObject();
			JSONUtils.put(eventObj, "orderNO", payInfo.getGameOrderNO());
			JSONUtils.put(eventObj, "errDesc", "call init first");

			FCManager.callback(activity, ErrorCode.FC_PAY_ERROR, eventObj.toString());
			return;
		}


		activity.runOnUiThread(new PayTask(extJson, activity, payInfo));
	}

	/**
	 * Before init this only logs, and no event reaches the game. With no account connection the
	 * posted runnable does nothing.
	 */
	public static void memberCenter(final Activity activity, final String extJson) {
		if (!isInit) {
			Log.e(TAG, "call init first");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (ConnectionManager.mAccountConnection != null)
						ConnectionManager.mAccountConnection.memberCenter(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * LogoutCallbackListener, registered during init, turns LogoutEvent results into
	 * FC_LOGOUT_SUCCESS or FC_LOGOUT_ERROR.
	 */
	public static void logout(final Activity activity, final String extJson) {
		if(! preCheck(activity, ErrorCode.FC_LOGOUT_ERROR))
			return;
		Log.i(TAG, "SDK Start Logouting");
		activity.runOnUiThread(new LogoutTask(activity));
	}

	/**
	 * Refused with FC_EXIT_ERROR before init. Otherwise ExitTask runs on the UI thread.
	 */
	public static void exit(final Activity activity, final String extJson) {
		if(! preCheck(activity, ErrorCode.FC_EXIT_ERROR))
			return;

		activity.runOnUiThread(new ExitTask(activity));
	}

	/**
	 * Refused with FC_SHARE_ERROR before init. ShareTask receives the share data and extJson.
	 */
	public static void share(final Activity activity, final FCShareInfo shareInfo, final String extJson) {
		if(! preCheck(activity, ErrorCode.FC_SHARE_ERROR))
			return;

		activity.runOnUiThread(new ShareTask(extJson, activity, shareInfo));
	}

	/**
	 * Merges the incoming role into the stored one. Only strings that StringUtils.isEmpty rejects
	 * and non-negative numbers are kept back; everything else overwrites. So a caller marks a
	 * field as unchanged with an empty string or a negative number. Example: stored level 10 plus
	 * incoming roleLevel -1 and roleName "Hero" keeps level 10 and renames the role. Runs on the
	 * calling thread with no isInit check.
	 */
	public static void onRoleInfoLoaded(RoleInfo roleInfo, String extJson) {
		Log.i(TAG, "dataType"+roleInfo.getDataType());
		RoleInfo mRoleInfo = UserSession.instance().getRoleInfo();
		if (!StringUtils.isEmpty(roleInfo.getRoleId())) {
			mRoleInfo.setRoleId(roleInfo.getRoleId());
		}
		if (!StringUtils.isEmpty(roleInfo.getRoleName())) {
			mRoleInfo.setRoleName(roleInfo.getRoleName());
		}
		if (!StringUtils.isEmpty(roleInfo.getServerId())) {
			mRoleInfo.setServerId(roleInfo.getServerId());
		}
		if (!StringUtils.isEmpty(roleInfo.getServerName())) {
			mRoleInfo.setServerName(roleInfo.getServerName());
		}
		if (!StringUtils.isEmpty(roleInfo.getCapbility())) {
			mRoleInfo.setCapbility(roleInfo.getCapbility());
		}
		if (!StringUtils.isEmpty(roleInfo.getRole_type_id())) {
			mRoleInfo.setRole_type_id(roleInfo.getRole_type_id());
		}
		if (roleInfo.getMoney() >= 0) {
			mRoleInfo.setMoney(roleInfo.getMoney());
		}
		if (roleInfo.getRoleLevel() >= 0) {
			mRoleInfo.setRoleLevel(roleInfo.getRoleLevel());
		}
		if (roleInfo.getVipLevel() >= 0) {
			mRoleInfo.setVipLevel(roleInfo.getVipLevel());
		}
		if (roleInfo.getRoleCreateTime() >= 0) {
			mRoleInfo.setRoleCreateTime(roleInfo.getRoleCreateTime());
		}
		if (!StringUtils.isEmpty(roleInfo.getDataType())) {
			mRoleInfo.setDataType(roleInfo.getDataType());
		}
		Log.i(TAG, "dataType"+mRoleInfo.getDataType());
		// The merged object is stored before it is forwarded, so the session and the connections
		// see the same values.
		UserSession.instance().setRoleInfo(mRoleInfo);
		ConnectionManager.onRoleInfoLoaded(mRoleInfo);
	}

	/**
	 * Results arrive through BindCallbackListener. When no account connection exists the call
	 * returns without sending any event.
	 */
	public static void bind(final Activity activity, final String extJson) {
		if(! preCheck(activity, ErrorCode.FC_BIND_ERROR))
			return;
		if(ConnectionManager.mAccountConnection == null)
			return;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConnectionManager.mAccountConnection.bind(activity);
			}
		});
	}

	/**
	 * Returns -1 when no account connection exists. extJson is not read.
	 */
	public static int getLoginedPlatformId(String extJson) {
		if(ConnectionManager.mAccountConnection != null)
			return ConnectionManager.mAccountConnection.getId();

		return -1;
	}

	/**
	 * Ignored when no account connection exists. Exceptions from the connection are only printed.
	 */
	public static void setGLView(GLSurfaceView glSurfaceView) {
		try{
			if (ConnectionManager.mAccountConnection != null) {
				ConnectionManager.mAccountConnection.setGLView(glSurfaceView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网易独有功能：获取channel字段类型
	 */
	public static String getNetEaseChannel(String extJson) {
		return UserSession.instance().getNetEaseChannel();
	}
	public static String getNetEaseAppChannel(String extJson) {
		return UserSession.instance().getNetEaseAppChannel();
	}
	public static String getNetEasePlatform(String extJson) {
		return UserSession.instance().getNetEasePlatform();
	}

	/**
	 * 支付独有参数
	 */
	public static String getPayChannel() {
		return UserSession.instance().getPayChannel();
	}

	public static String getNetEaseUsername(String extJson) {
		return UserSession.instance().getNetEaseUsername();
	}

	public static String getNetEaseDeviceId(String extJson) {
		return UserSession.instance().getNetEaseDeviceId();
	}

	public static boolean getNetEaseMemberCenterUpdate() {
		return UserSession.instance().isNetEaseMemberCenterUpdate();
	}

	/**
	 * Each lifecycle forwarder posts to the UI thread and only prints exceptions. A failing
	 * connection hook therefore never propagates into the host activity's lifecycle method.
	 */
	public static void onStart(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onStart(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void onPause(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onPause(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void onResume(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onResume(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void onRestart(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onRestart(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void onStop(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onStop(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * persistOrder runs on the calling thread before the teardown is posted, so it finishes before
	 * ConnectionManager.onDestroy starts.
	 */
	public static void onDestroy(final Activity activity) {
		PayManager.instance(activity).persistOrder();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onDestroy(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Unlike the other forwarders, this runs directly on the calling thread and needs no activity.
	 */
	public static void onNewIntent(Intent intent) {
		try{
			ConnectionManager.onNewIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onActivityResult(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * When called from the UI thread, runOnUiThread runs the runnable at once. Connections
	 * therefore write into outState before this method returns.
	 */
	public static void onSaveInstanceState(final Activity activity, final Bundle outState) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onSaveInstanceState(activity, outState);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ConnectionManager.onConfigurationChanged(activity, newConfig);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Analytics calls forward straight to ConnectionManager on the calling thread, with no init
	 * check. extJson is not used.
	 */
	public static void logEvent(Activity activity, String eventName, String eventValue, String extJson) {
		ConnectionManager.logEvent(activity, eventName, eventValue);
	}

	public static void trackEnterZone(Activity activity, String roleId, int zoneId, boolean enter) {
		ConnectionManager.trackEnterZone(activity, roleId, zoneId, enter);
	}
	public static void trackTutorialStart(Activity activity) {
		ConnectionManager.trackTutorialStart(activity);
	}
	public static void trackTutorialComplete(Activity activity) {
		ConnectionManager.trackTutorialComplete(activity);
	}
	public static void trackCreateCharacter(Activity activity) {
		ConnectionManager.trackCreateCharacter(activity);
	}
	public static void trackDownloadStart(Activity activity) {
		ConnectionManager.trackDownloadStart(activity);
	}
	public static void trackDownloadComplete(Activity activity) {
		ConnectionManager.trackDownloadComplete(activity);
	}

	/**
	 * Does nothing without an account connection. Otherwise the ad is shown on the UI thread.
	 */
	public static void showAd(final Activity activity, final String pandaAdSpot){
		if(ConnectionManager.mAccountConnection != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						ConnectionManager.mAccountConnection.showAd(activity, pandaAdSpot);
				}
			});
		}
	}
	
	/**
	 * Returns an empty name without an account connection. getAdRewardAmount likewise returns 0.
	 */
	public static String getAdRewardName(Activity activity, String pandaAdSpot){
		if(ConnectionManager.mAccountConnection != null){
			return ConnectionManager.mAccountConnection.getAdRewardName(activity, pandaAdSpot);
		}
		return "";
	}
	
	public static int getAdRewardAmount(Activity activity, String pandaAdSpot){
		if(ConnectionManager.mAccountConnection != null){
			return ConnectionManager.mAccountConnection.getAdRewardAmount(activity, pandaAdSpot);
		}
		return 0;
	}

	/**
	 * Runs on the calling thread, unlike showAd.
	 */
	public static void showFAQs(Activity activity){
		if(ConnectionManager.mAccountConnection != null){
			ConnectionManager.mAccountConnection.showFAQs(activity);
		}
	}

	/**
	 * For the portal platform matched here the answer comes from session flags rather than the
	 * connection. Otherwise the account connection decides, or the result is false when there is
	 * none. hasMemberCenter and hasLogout follow the same rule.
	 */
	public static boolean hasExitView() {
		if (UserSession.instance().getPortalPlatformId() == PlatformCode.FC_PLATFORM_NETEASE) {
			return UserSession.instance().isNetEaseHasExitView();
		}
		else if(ConnectionManager.mAccountConnection != null)
			return ConnectionManager.mAccountConnection.hasExitView();

		return false;
	}

	public static boolean hasMemberCenter() {
		if (UserSession.instance().getPortalPlatformId() == PlatformCode.FC_PLATFORM_NETEASE) {
			return UserSession.instance().isNetEaseHasMemberCenter();
		}
		else if(ConnectionManager.mAccountConnection != null)
			return ConnectionManager.mAccountConnection.hasMemberCenter();

		return false;
	}

	public static boolean hasLogout() {
		if (UserSession.instance().getPortalPlatformId() == PlatformCode.FC_PLATFORM_NETEASE) {
			return UserSession.instance().isNetEaseHasLogout();
		}
		else if(ConnectionManager.mAccountConnection != null)
			return ConnectionManager.mAccountConnection.hasLogout();

		return false;
	}
	

	/**
	 * Falls back to true when choosing or asking the pay connection throws, for example when the
	 * pay connection list is empty.
	 */
	public static boolean needShowProductList(String extJson) {
		try{
			PlatformConnection payConn = getSpecifyPayConnection(extJson);
			return payConn.needShowProductList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Returns false when there is no account connection or when asking it throws.
	 */
	public static boolean needBind(String extJson) {
		try{
			if(ConnectionManager.mAccountConnection != null)
				return ConnectionManager.mAccountConnection.needBind();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * <p>统一设置联运sdk服务器是否是沙箱模式</p>
	 */
	public static void setServerSandbox(boolean isServerSandBox){
		UserSession.instance().setServerSandbox(isServerSandBox);
	}

	/**
	 * Selects by the "connection" id in extJson only when extJson is non-empty and more than one
	 * pay connection exists. Otherwise, or when no id matches, it uses the first entry. Example:
	 * ids [1, 3] with {"connection":3} give id 3, while a list of just [1] ignores extJson. The
	 * list must be non-empty, or get(0) throws.
	 */
	static PlatformConnection getSpecifyPayConnection(String extJson) {
		PlatformConnection payConn = null;
		if(StringUtils.isEmpty(extJson)==false && ConnectionManager.mPayConnectionList.size()>1){
			JSONObject obj = JSONUtils.build(extJson);
			int connType = JSONUtils.getInt(obj, "connection");
			for(PlatformConnection pc : ConnectionManager.mPayConnectionList){
				if(pc.getId() == connType){
					payConn = pc;
					break;
				}
			}
		}

		if (payConn == null)
			payConn = ConnectionManager.mPayConnectionList.get(0);

		return payConn;
	}

	/**
	 * A null bundle leaves any previously stored state in place.
	 */
	public static void setOnCreateInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			UserSession.instance().setOnCreateInstanceState(savedInstanceState);
	}

	/**
	 * Same selection rule as getSpecifyPayConnection, applied to the account connection list.
	 */
	static PlatformConnection getSpecifyAccountConnection(String extJson) {
		PlatformConnection accountConn = null;

		if(StringUtils.isEmpty(extJson)==false && ConnectionManager.mAccountConnectionList.size()>1){
			JSONObject obj = JSONUtils.build(extJson);
			int connType = JSONUtils.getInt(obj, "connection");
			for(PlatformConnection pc : ConnectionManager.mAccountConnectionList){
				if(pc.getId() == connType){
					accountConn = pc;
					break;
				}
			}
		}

		if (accountConn == null)
			accountConn = ConnectionManager.mAccountConnectionList.get(0);

		return accountConn;
	}
	

	/**
	 * Before init, sends eventId with {"errDesc":"call init first"} and returns false so the
	 * caller aborts. The event is delivered asynchronously through callback.
	 */
	private static boolean preCheck(Activity activity, int eventId) {
		if (!isInit) {
			JSONObject eventObj = new JSONObject();
			JSONUtils.put(eventObj, "errDesc", "call init first");

			Log.e(TAG, "call init first!");

			FCManager.callback(activity, eventId, eventObj.toString());
			return false;
		}

		return true;
	}

	/**
	 * Posts delivery to the UI thread. If no eventCallback is registered by the time the runnable
	 * runs, the event is dropped.
	 */
	static public void callback(Activity activity, final int code, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (eventCallback != null) {
					eventCallback.onFinish(code, msg);
				}
			}
		});
	}

	/**
	 * This method is used to open a WebView <br>
	 *
	 * @param activity current activity
	 * @param URL The resource will open <br>
	 * @param horizontalScrollBar <br> true : WebView horizontalScrollBar is visibility <br>
	 * 							  <br> false : WebView horizontalScrollBar is not visibility <br>
	 * @param verticalScrollBar <br> true : WebView verticalScrollBar is visibility <br>
	 *      					<br> false : WebView verticalScrollBar is not visibility <br>
	 * */
	public static void WebView(Activity activity, String URL, boolean horizontalScrollBar,
							   boolean verticalScrollBar) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", URL);
		// Passes the orientation chosen at init, or portrait if init has not run.
		intent.putExtra("orientation", screenOrientation);
		intent.putExtra("horizontalScrollBarEnabled", horizontalScrollBar);
		intent.putExtra("verticalScrollBarEnabled", verticalScrollBar);
		activity.startActivity(intent);
	}


	/**
	 * This method is used to open a resource with an ACTION_VIEW intent <br>
	 *
	 * @param activity current activity
	 * @param URL The resource will open <br>
	 * */
	public static void LocalView(Activity activity, String URL){
		Uri uri = Uri.parse(URL);
		// startActivity throws ActivityNotFoundException when no installed app handles the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
