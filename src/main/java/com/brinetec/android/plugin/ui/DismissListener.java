/*
 * Closes the keyboard on a cancel click; unlike the confirm listener, it reads and encrypts
 * nothing.
 */
package com.brinetec.android.plugin.ui;

import android.view.View;

/**
 * 键盘取消按钮监听
 */
final class DismissListener implements View.OnClickListener {
	
	final PasswordKeyboard keyboard;
	
	DismissListener(PasswordKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		keyboard.dismiss();
	}
}
