/*
 * Reports registration outcomes to whichever listener was last passed to setListener, held in a
 * shared static slot. Success carries only the username; cancel and error calls reach the listener
 * only when one is set.
 */
package com.galtalix.event;

public class FCRegisterEvent {

	public static final String TAG="FCRegisterEvent";
	private static RegisterEventListener mRegisterEventListener;

	public static void setListener(RegisterEventListener registerEventListener) {
		mRegisterEventListener = registerEventListener;
	}

	public static void onRegisterSuccess(String username) {
		// This null check drops the event silently when nothing is registered.
		if (mRegisterEventListener != null) {
			mRegisterEventListener.onSuccess(username);
		}
	}

	public static void onRegisterCancle() {
		if (mRegisterEventListener != null) {
			mRegisterEventListener.onCancle();
		}
	}

	public static void onRegisterError(String errorMsg) {
		if (mRegisterEventListener != null) {
			mRegisterEventListener.onError(errorMsg);
		}
	}

	public interface RegisterEventListener {
		public void onSuccess(String username);

		public void onCancle();

		public void onError(String errorMsg);
	}

}
