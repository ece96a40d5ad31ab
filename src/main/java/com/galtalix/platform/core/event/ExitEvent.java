/*
 * Holds a static list of exit listeners and passes each exit outcome to them in insertion order.
 * Every outcome method clears the list afterwards, so a listener hears one outcome and must be
 * added again for the next exit.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class ExitEvent {
	private static LinkedList<ExitListener> mExitListeners = new LinkedList<ExitListener>();
		
	public static void add(ExitListener exitListener){
		// Uses equals to skip duplicates, so a listener added twice is notified once.
		if(!mExitListeners.contains(exitListener)){
			mExitListeners.add(exitListener);
		}
    }
    
	public static void remove(ExitListener exitListener){
		mExitListeners.remove(exitListener);
    }
	
	public static void clear() {
		mExitListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface ExitListener {
		public void onSuccess();
		public void onCancle();
		public void onError(String errorMsg);
	}
	
	public static void onExitSuccess(){
		for(ExitListener mExitListener : mExitListeners){
			mExitListener.onSuccess();
		}
		clear();
	}
	
	public static void onExitCancel(){
		for(ExitListener mExitListener : mExitListeners){
			mExitListener.onCancle();
		}
		clear();
	}
		
	public static void onExitError(String errorMsg){
		for(ExitListener mExitListener : mExitListeners){
			mExitListener.onError(errorMsg);
		}
		clear();
	}
}
