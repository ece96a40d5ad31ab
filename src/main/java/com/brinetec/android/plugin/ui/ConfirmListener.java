/*
 * Handles the keyboard's confirm key: rejects input shorter than the keyboard's minimum with a red
 * tip; otherwise it closes the keyboard, encrypts a length-prefixed, salted string and reports the
 * result to the JavaScript callback.
 */
package com.brinetec.android.plugin.ui;

import android.view.View;

import com.brinetec.android.plugin.PluginUtils;
import com.brinetec.android.plugin.util.text.StringUtil;

/**
 * 键盘确定按钮监听
 */
final class ConfirmListener implements View.OnClickListener {

	final PasswordKeyboard keyboard;
	
	ConfirmListener(PasswordKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		// 获取输入的密码
		String password = keyboard.passwordButton.getText().toString().trim();
		if(password.length() < keyboard.minLength) {
			// 输入长度不足
			keyboard.showTip("密码位数不宜小于" + keyboard.minLength + "位", "brinetec_keyboard_red_bg");
			// The flag tells the digit listener to restore the normal field background on the next
			// key press.
			keyboard.errorShown = true;
		}else {
			keyboard.dismiss();
			// 返回密码
			String pwLength = null;
			if(password.length() < 10) {
				// Pads the length to two digits, so "1234" gives "04" and the plaintext becomes
				// "04" + "1234" + salt.
				pwLength = "0" + String.valueOf(password.length());
			}else {
				pwLength = String.valueOf(password.length());
			}
			// 密码明文 = 密码长度(带0) + 密码明文 + 盐值
			String plainText = new StringBuilder(pwLength).append(password).append(keyboard.salt).toString();

			String pwd = PluginUtils.encrypt(keyboard.passwordButton.getContext(), plainText);
			// Status 1 with an empty cipher reports failure; status 0 carries the encrypted text
			// and the plain length.
			if(password == null || StringUtil.isEmpty(pwd)) {
				keyboard.jsBridge.exeJsMethodFromFuncs(PasswordKeyboard.callbackId, 1, "密码加密出错", password.length(), "");
			}else {
				keyboard.jsBridge.exeJsMethodFromFuncs(PasswordKeyboard.callbackId, 0, "", password.length(), pwd);
			}
		}
	}
}
