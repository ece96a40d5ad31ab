/*
 * Static registry that passes init results to listeners. add keeps at most one listener and
 * replaces any earlier one, so only the newest registrant is notified. With no listener
 * registered, onInitSuccess and onInitError do nothing.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class InitEvent {
	private static LinkedList<InitListener> mInitListeners = new LinkedList<InitListener>();
	
	public static void add(InitListener initListener){
		if(mInitListeners.size()>0){
			mInitListeners.clear();
		}
		mInitListeners.add(initListener);
    }
    
	// 相关事件监听的接口
	public static interface InitListener {
		public void onSuccess();
		public void onError(String errorMsg);
	}
	
	public static void onInitSuccess(){
		for(InitListener mInitListener : mInitListeners){
			mInitListener.onSuccess();
		}
	}
	
	public static void onInitError(String errorMsg){
		for(InitListener mInitListener : mInitListeners){
			mInitListener.onError(errorMsg);
		}
	}
}
