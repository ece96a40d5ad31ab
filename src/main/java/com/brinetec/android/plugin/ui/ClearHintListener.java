/*
 * On any click, sets the keyboard password field's hint to an empty string so the prompt text
 * disappears.
 */
package com.brinetec.android.plugin.ui;

import android.view.View;

/** 点了密码按键，清除提示 */
final class ClearHintListener implements View.OnClickListener {
	
	final PasswordKeyboard keyboard;
	
	ClearHintListener(PasswordKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		keyboard.passwordButton.setHint("");
	}
}
