/*
 * Callback interfaces that SDK callers implement to receive the outcome of init, login, register
 * and pay. Login, register and pay can also report a user cancel.
 */
package com.galtalix;

/**
 * sdk回调函数接口定义
 * 
 */
public class FCCallbackListener {

	public static interface InitCallback {
		
		public void onSuccess();
		
		public void onError(String errorMsg);
	}
	
	public static interface LoginCallback {

		/**
		 * A successful login delivers three strings in this order: fcId, token, username.
		 */
		public void onSuccess(String fcId, String token, String username);
		
		public void onError(String errorMsg);
		
		public void onCancle();
	}
	
	public static interface RegisterCallback {

		public void onSuccess(String username);
		
		public void onError(String errorMsg);
		
		public void onCancle();
	}
	
	public static interface PayCallback {
		
		public void onSuccess(String fcOrderId);
		
		public void onError(String errorMsg);
		
		public void onCancle();
	}
	
	public static interface RegistCallback {
		
		public void onSuccess();
		
		public void onError();
	}
}
