/*
 * Keeps a static list of payment listeners and reports each order's outcome to all of them in
 * insertion order. Every outcome method clears the list after notifying, so listeners must be
 * added again for each payment.
 */
package com.galtalix.platform.core.event;

import java.util.LinkedList;

public class PayEvent {
	private static LinkedList<PayListener> mPayListeners = new LinkedList<PayListener>();
		
	public static void add(PayListener payListener){
		// Duplicates are skipped by equals.
		if(!mPayListeners.contains(payListener)){
			mPayListeners.add(payListener);
		}
    }
    
	public static void remove(PayListener payListener){
		mPayListeners.remove(payListener);
    }
	
	public static void clear() {
		mPayListeners.clear();
	}
    
	// 相关事件监听的接口
	public static interface PayListener {
		public void onSuccess(String gameOrderNO,String fcOrderNo);
		public void onCancle(String gameOrderNO);
		public void onError(String gameOrderNO,String errorMsg);
	}
	
	public static void onPaySuccess(String gameOrderNO,String fcOrderNO){
		for(PayListener mPayListener : mPayListeners){
			mPayListener.onSuccess(gameOrderNO, fcOrderNO);
		}
		// Clearing here ends this payment's registration, so a later onPaySuccess with no new add
		// notifies nobody.
		clear();
	}
	
	public static void onPayCancle(String gameOrderNO){
		for(PayListener mPayListener : mPayListeners){
			mPayListener.onCancle(gameOrderNO);
		}
		clear();
	}
		
	public static void onPayError(String gameOrderNO,String errorMsg){
		for(PayListener mPayListener : mPayListeners){
			mPayListener.onError(gameOrderNO, errorMsg);
		}
		clear();
	}
}
