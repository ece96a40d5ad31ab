/*
 * Reports registration success, cancellation or failure to the single registered listener, passing
 * the username on success. Dispatch leaves the listener in place, so it keeps receiving outcomes
 * until it is removed or cleared.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class RegisterEvent {
	private static LinkedList<RegisterListener> mRegisterListeners = new LinkedList<RegisterListener>();
	
	public static void add(RegisterListener registerListener){
		// Adding replaces any earlier listener, so only the latest add is notified.
		if(mRegisterListeners.size()>0){
			mRegisterListeners.clear();
		}
		mRegisterListeners.add(registerListener);
    }
    
	public static void remove(RegisterListener registerListener){
		mRegisterListeners.remove(registerListener);
    }
	
	public static void clear() {
		mRegisterListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface RegisterListener {
		public void onSuccess(String username);
		public void onCancle();
		public void onError(String errorMsg);
	}
	
	public static void onRegisterSuccess(String username){
		for(RegisterListener mRegisterListener : mRegisterListeners){
			mRegisterListener.onSuccess(username);
		}
	}
	/**
	 * An error also leaves the listener registered, so a retry needs no new add.
	 */
	public static void onRegisterError(String errorMsg){
		for(RegisterListener mRegisterListener : mRegisterListeners){
			mRegisterListener.onError(errorMsg);
		}
	}
	public static void onRegisterCancle(){
		for(RegisterListener mRegisterListener : mRegisterListeners){
			mRegisterListener.onCancle();
		}
	}
}
