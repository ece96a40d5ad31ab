/*
 * Tells the single registered share listener whether a share succeeded or failed, and keeps it
 * registered after each dispatch.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class ShareEvent {
	private static LinkedList<ShareListener> mShareListeners = new LinkedList<ShareListener>();
	
	public static void add(ShareListener shareListener){
		// Clearing first means each add replaces the previous listener rather than adding a second
		// one.
		if(mShareListeners.size()>0){
			mShareListeners.clear();
		}
		mShareListeners.add(shareListener);
    }
    
	public static void remove(ShareListener shareListener){
		mShareListeners.remove(shareListener);
    }
	
	public static void clear() {
		mShareListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface ShareListener {
		public void onSuccess();
		public void onError(String errorMsg);
	}
	
	/**
	 * With no listener added, both dispatch methods simply do nothing.
	 */
	public static void onShareSuccess(){
		for(ShareListener mShareListener : mShareListeners){
			mShareListener.onSuccess();
		}
	}
	
	public static void onShareError(String errorMsg){
		for(ShareListener mShareListener : mShareListeners){
			mShareListener.onError(errorMsg);
		}
	}
}
