/*
 * Passes keyed notification messages to the one registered notify listener, which stays registered
 * across notifications.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class NotifyEvent {
	private static LinkedList<NotifyListener> mNotifyListeners = new LinkedList<NotifyListener>();
	
	public static void add(NotifyListener notifyListener){
		// Each add replaces the previous listener, keeping at most one.
		if(mNotifyListeners.size()>0){
			mNotifyListeners.clear();
		}
		mNotifyListeners.add(notifyListener);
    }
    
	public static void remove(NotifyListener notifyListener){
		mNotifyListeners.remove(notifyListener);
    }
	
	public static void clear() {
		mNotifyListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface NotifyListener {
		public void onNotify(int key,String message);
	}
	
	public static void onNotify(int key,String message){
		for(NotifyListener mNotifyListener : mNotifyListeners){
			// 单个监听器抛出的异常不影响其他监听器
			try {
				mNotifyListener.onNotify(key, message);
			} catch (Exception e) {
				// The failure is only printed to standard error, so an Exception from the listener
				// never propagates out of onNotify.
				e.printStackTrace();
			}
		}
	}
}
