/*
 * Static broadcast point for account-binding results: a caller registers a BindListener, and
 * onBindSuccess, onBindError and onBindCancle forward each result to the registered listeners.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class BindEvent {
	/**
	 * Static, so registered listeners stay held until removed or cleared.
	 */
	private static LinkedList<BindListener> mBindListeners = new LinkedList<BindListener>();
	
	/**
	 * Clears any existing listener first, so at most one is registered after add; adding the same
	 * listener twice still leaves a single entry.
	 */
	public static void add(BindListener bindListener){
		if(mBindListeners.size()>0){
			mBindListeners.clear();
		}
		mBindListeners.add(bindListener);
    }
    
	public static void remove(BindListener bindListener){
		mBindListeners.remove(bindListener);
    }
	
	public static void clear() {
		mBindListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface BindListener {
		public void onBindSuccess(String username);
		public void onBindCancle();
		public void onBindError(String errorMsg);
	}
	
	/**
	 * With no listener registered the result is dropped without notice.
	 */
	public static void onBindSuccess(String username){
		for(BindListener mBindListener : mBindListeners){
			mBindListener.onBindSuccess(username);
		}
	}
	public static void onBindError(String errorMsg){
		for(BindListener mBindListener : mBindListeners){
			mBindListener.onBindError(errorMsg);
		}
	}
	public static void onBindCancle(){
		for(BindListener mBindListener : mBindListeners){
			mBindListener.onBindCancle();
		}
	}
}
