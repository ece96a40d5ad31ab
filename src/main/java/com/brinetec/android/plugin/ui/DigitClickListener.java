/*
 * Appends the tapped button's text to the password field while it is below the maximum length,
 * first clearing any error background left by the confirm listener.
 */
package com.brinetec.android.plugin.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.brinetec.android.plugin.PluginUtils;

/**
 * 按数字按钮监听
 */
final class DigitClickListener implements View.OnClickListener {

	final PasswordKeyboard keyboard;
	
	DigitClickListener(PasswordKeyboard keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public final void onClick(View v) {
		if(keyboard.errorShown) {
			int id = PluginUtils.getResId(keyboard.activity, "drawable", "brinetec_keyboard_pw_bg0");
			keyboard.editLayout.setBackgroundResource(id);
			// Resetting the flag means the background is reloaded once per error, not on every
			// key.
			keyboard.errorShown = false;
		}
		Button b = (Button) v;
		v.setPressed(true);
		// 获得密码框中内容
		CharSequence pass = keyboard.passwordButton.getText();
		// 如果超出最大输入长度，则不再接受数字的输入
		if(TextUtils.isEmpty(pass) || pass.length() < keyboard.maxLength) {
			// 拿到按钮中显示的数字
			CharSequence digitInBtn = b.getText();
			pass = new StringBuilder(keyboard.passwordButton.getText()).append(digitInBtn).toString();
			keyboard.passwordButton.setText(pass);
		}
	}
	
}
