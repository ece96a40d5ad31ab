/*
 * Forwards payment outcomes to one static listener slot, as the login relay does: setListener
 * fills the slot and each event method calls the listener synchronously if one is present.
 */
package com.galtalix.event;

public class FCPayEvent {

	public static final String TAG="FCPayEvent";
	private static PayEventListener mPayEventListener;

	public static void setListener(PayEventListener payEventListener) {
		// Replaces any earlier listener.
		mPayEventListener = payEventListener;
	}

	/***
	 * 
	 * 调用时机：充值成功后
	 * 
	 * @param fcOrderId
	 *            方寸的充值订单号
	 */

	public static void onPaySuccess(String fcOrderId) {
		// Events fired before setListener, or after it is given null, are lost.
		if (mPayEventListener != null) {
			mPayEventListener.onSuccess(fcOrderId);
		}
	}

	public static void onPayCancle() {
		if (mPayEventListener != null) {
			mPayEventListener.onCancle();
		}
	}

	public static void onPayError(String errorMsg) {
		if (mPayEventListener != null) {
			mPayEventListener.onError(errorMsg);
		}
	}

	public interface PayEventListener {
		public void onSuccess(String fcOrderId);

		public void onCancle();

		public void onError(String errorMsg);
	}
}
