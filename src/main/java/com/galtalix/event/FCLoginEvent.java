/*
 * Relays login outcomes through static methods to one registered listener, so callers need no
 * instance. Each event method reads the shared slot and, if it is set, forwards the event on the
 * caller's thread.
 */
package com.galtalix.event;

public class FCLoginEvent {

	public static final String TAG="FCLoginEvent";
	private static LoginEventListener mLoginEventListener;

	public static void setListener(LoginEventListener loginEventListener) {
		// Replaces any earlier listener; passing null stops delivery.
		mLoginEventListener = loginEventListener;
	}

	/***
	 * 
	 * 调用时机：登陆成功后
	 * 
	 * @param fcId
	 *            方寸id
	 * @param token
	 *            登录令牌
	 * @param username
	 *            用户名
	 */
	public static void onLoginSuccess(String fcId, String token, String username) {
		// Without a listener the event is dropped, not queued, so register before login starts.
		if (mLoginEventListener != null) {
			mLoginEventListener.onSuccess(fcId, token, username);
		}
	}

	public static void onLoginCancle() {
		if (mLoginEventListener != null) {
			mLoginEventListener.onCancle();
		}
	}

	/***
	 * 
	 * 调用时机：登录失败
	 * 
	 * @param errorMsg
	 *            错误信息
	 */
	public static void onLoginError(String errorMsg) {
		if (mLoginEventListener != null) {
			mLoginEventListener.onError(errorMsg);
		}
	}

	public interface LoginEventListener {
		public void onSuccess(String fcId, String token, String username);

		public void onCancle();

		public void onError(String errorMsg);
	}

}
