/*
 * The saved label is restored in onFinish. The countdown itself starts only when the caller calls
 * start() on the timer.
 */
package com.galtalix.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 发送验证码按钮倒计时：创建后按钮即不可点，计时中显示剩余秒数，结束后恢复原文字并可点
 */
public class CountDownTimerUtils extends CountDownTimer {

	private Button button;
	private CharSequence text;

	public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Rounds up to whole seconds, so 59001 ms left shows 60 and 59000 ms shows 59.
		button.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
