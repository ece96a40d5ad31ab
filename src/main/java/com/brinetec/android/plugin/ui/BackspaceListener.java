/*
 * Handles taps on the keypad's delete key by removing the last character shown on the shared
 * password button. Text of one character or less is cleared to null instead.
 */
package com.brinetec.android.plugin.ui;

import android.view.View;

/**
 * 数字键盘删除按钮监听
 */
final class BackspaceListener implements View.OnClickListener {
	
	final PasswordKeyboard keyboard;
	
	BackspaceListener(PasswordKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		final String text = keyboard.passwordButton.getText().toString();
		if(text != null && text.length() > 1) {
			keyboard.passwordButton.setText(text.substring(0, text.length() - 1));
		}else {
			keyboard.passwordButton.setText(null);
		}
	}
}
