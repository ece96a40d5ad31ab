/*
 * Relays logout success or failure to the one registered logout listener. Dispatch does not clear
 * it, so it keeps receiving later outcomes until it is removed or cleared.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class LogoutEvent {
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();
	
	public static void add(LogoutListener logoutListener){
		// Adding replaces any earlier listener, so the list never holds more than one entry; for
		// example, add(a) then add(b) leaves only b.
		if(mLogoutListeners.size()>0){
			mLogoutListeners.clear();
		}
		mLogoutListeners.add(logoutListener);
    }
    
	public static void remove(LogoutListener logoutListener){
		mLogoutListeners.remove(logoutListener);
    }
	
	public static void clear() {
		mLogoutListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface LogoutListener {
		public void onSuccess();
		public void onError(String errorMsg);
	}
	
	public static void onLogoutSuccess(){
		for(LogoutListener mLogoutListener : mLogoutListeners){
			mLogoutListener.onSuccess();
		}
	}
	
	public static void onLogoutError(String errorMsg) {
		for (LogoutListener mLogoutListener : mLogoutListeners) {
			mLogoutListener.onError(errorMsg);
		}
	}
}
