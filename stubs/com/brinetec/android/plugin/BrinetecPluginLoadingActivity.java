/*
 * 替身（stand-in）：易联支付插件的入口 BrinetecPluginLoadingActivity（真插件拿不到）。
 * 读 "upPay.Req"（JSON，含 Broadcast），显示我们的 WaitDialog“加载”片刻，再换成 PasswordKeyboard 输银行卡密码；
 * 键盘经 JsBridge 交回加密的密码，解密核对后向请求的 Broadcast 广播 "upPay.Rsp"（JSON：Status、RespCode、RespDesc）并关闭。
 * 它总是答未支付（Status "01"）；只有测试自己调用 setNextStatus("02") 才让下一次核对通过的密码答已支付。
 */
package com.brinetec.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

import com.brinetec.android.plugin.bridge.JsBridge;
import com.brinetec.android.plugin.ui.PasswordKeyboard;
import com.brinetec.android.plugin.ui.WaitDialog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 易联支付插件入口 */
public class BrinetecPluginLoadingActivity extends Activity implements JsBridge {

	/** 未支付 */
	private static final String STATUS_UNPAID = "01";
	/** “加载”时长 */
	private static final long LOADING_MILLIS = 500;

	/** 下一次的支付状态，只由测试设置，用过即清 */
	private static String nextStatus;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String broadcast;
	private String salt;
	private WaitDialog waitDialog;
	private PasswordKeyboard keyboard;
	private boolean answered;

	/** 仅供测试：设置下一次的支付状态（"02" 已支付） */
	public static synchronized void setNextStatus(String status) {
		nextStatus = status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			broadcast = new JSONObject(getIntent().getStringExtra("upPay.Req")).getString("Broadcast");
		} catch (Exception e) {
			// 请求不对，无处回答
			answered = true;
			finish();
			return;
		}
		salt = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		waitDialog = new WaitDialog(this, PluginUtils.getResId(this, "style", "CustomProgressDialog"));
		waitDialog.setMessage("正在加载支付插件...");
		waitDialog.setCancelable(false);
		waitDialog.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, LOADING_MILLIS);
	}

	/** 加载完成，换成安全键盘；键盘被取消即未支付 */
	private void showKeyboard() {
		waitDialog.dismiss();
		keyboard = PasswordKeyboard.show(this, getWindow().getDecorView(), "upPay.pwd", this, 6, 6, salt);
		keyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 确定时键盘先关闭再回调，所以稍后再看是否已回答
				handler.post(new Runnable() {
					@Override
					public void run() {
						answer(false, "用户取消");
					}
				});
			}
		});
	}

	@Override
	public void exeJsMethodFromFuncs(String callbackId, int code, String msg, int length, String pwd) {
		// 明文 = 两位长度 + 密码 + 盐值
		String plain = code == 0 ? PluginUtils.decrypt(pwd) : null;
		boolean ok = plain != null && plain.length() == 2 + length + salt.length()
				&& plain.startsWith(String.format("%02d", length)) && plain.endsWith(salt);
		answer(ok, ok ? "密码已核对" : code != 0 ? msg : "密码核对失败");
	}

	/** 向请求的 Broadcast 广播结果并关闭，只回答一次 */
	private void answer(boolean pwdOk, String desc) {
		if (answered) {
			return;
		}
		answered = true;
		String status = STATUS_UNPAID;
		synchronized (BrinetecPluginLoadingActivity.class) {
			if (pwdOk && nextStatus != null) {
				status = nextStatus;
			}
			nextStatus = null;
		}
		Map<String, String> rsp = new HashMap<String, String>();
		rsp.put("Status", status);
		rsp.put("RespCode", pwdOk ? "0000" : "9999");
		rsp.put("RespDesc", desc);
		Intent intent = new Intent(broadcast);
		intent.setPackage(getPackageName());
		intent.putExtra("upPay.Rsp", new JSONObject(rsp).toString());
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		if (keyboard != null && keyboard.isShowing()) {
			keyboard.dismiss();
		}
		answer(false, "用户取消");
		super.onDestroy();
	}
}
