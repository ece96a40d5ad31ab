/*
 * Static hub through which connections report login outcomes; GaltaLixConnection calls the onLogin
 * methods from its GaltaLix and verify callbacks. add replaces any existing listener, so at most
 * one listener receives each result. With none registered, the calls have no effect.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

import com.galtalix.platform.core.user.LoginInfo;

public class LoginEvent {
	private static LinkedList<LoginListener> mLoginListeners = new LinkedList<LoginListener>();
	
	public static void add(LoginListener loginListener){
		if(mLoginListeners.size()>0){
			mLoginListeners.clear();
		}
		mLoginListeners.add(loginListener);
    }
	
	/**
	 * Empties the registry, so later login results go nowhere until add is called again.
	 */
	public static void clear() {
		mLoginListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface LoginListener {
		public void onSuccess(LoginInfo loginInfo);
		public void onCancle();
		public void onError(String errorMsg);
	}
	
	public static void onLoginSuccess(LoginInfo loginInfo){
		for(LoginListener mLoginListener : mLoginListeners){
			mLoginListener.onSuccess(loginInfo);
		}
	}
	
	public static void onLoginCancle(){
		for(LoginListener mLoginListener : mLoginListeners){
			mLoginListener.onCancle();
		}
	}
	
	public static void onLoginError(String errorMsg){
		for(LoginListener mLoginListener : mLoginListeners){
			mLoginListener.onError(errorMsg);
		}
	}
}
