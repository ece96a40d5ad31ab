/*
 * 替身（stand-in）：支付宝 SDK 的 com.alipay.sdk.app.PayTask，这里没有仓库提供它。
 * 只有 AliPay_new 调用的成员，照调用方写成。本机没有支付宝，它总是答“用户中途取消”(6001)，
 * 从不答已支付；只有测试自己调用 setNextResult 才能让下一次 payV2 答别的结果码（如 "9000"）。
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** 支付宝支付任务 */
public class PayTask {

	/** 下一次支付的结果码，只由测试设置，用过即清 */
	private static String nextResult;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** 仅供测试：设置下一次 payV2 的结果码（"9000" 成功，"6001" 取消，"4000" 失败） */
	public static synchronized void setNextResult(String resultStatus) {
		nextResult = resultStatus;
	}

	/** 发起支付，须在后台线程调用；返回 resultStatus、result、memo */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		if (Looper.myLooper() == activity.getMainLooper()) {
			throw new IllegalStateException("payV2 不能在主线程调用");
		}
		String status;
		synchronized (PayTask.class) {
			status = nextResult == null ? "6001" : nextResult;
			nextResult = null;
		}
		if (orderInfo == null || orderInfo.trim().length() == 0) {
			status = "4000";
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		// The result string is always empty in this stub. The Alipay SDK fills it with the payment
		// result on success, so code that parses it gets nothing here.
		result.put("result", "");
		result.put("memo", "9000".equals(status) ? "处理成功" : "6001".equals(status) ? "用户中途取消" : "订单支付失败");
		return result;
	}
}
