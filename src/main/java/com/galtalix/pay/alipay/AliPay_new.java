/*
 * Calls Alipay's payV2 on a new thread, because PayTask blocks until the user finishes paying. It
 * then switches to the UI thread and maps the result status to success, cancel or error on the pay
 * activity. A success reports payInfo's order number, and any other failure passes Alipay's memo
 * text as the error.
 */
package com.galtalix.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.galtalix.activity.FCPayActivity;
import com.galtalix.pay.FCPayInfo;

import java.util.Map;

/**
 * 支付宝支付：后台线程调起 PayTask，在主线程把结果交回支付页面
 */
public class AliPay_new {

	/** 支付成功 */
	private static final String RESULT_SUCCESS = "9000";
	/** 用户取消 */
	private static final String RESULT_CANCLE = "6001";

	private FCPayActivity payActivity;
	private FCPayInfo payInfo;

	public AliPay_new(FCPayActivity activity, FCPayInfo payInfo) {
		this.payActivity = activity;
		this.payInfo = payInfo;
	}

	/**
	 * 支付
	 * @param orderInfo	服务器签好的订单信息
	 */
	public void pay(final String orderInfo, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				// The true argument asks PayTask to show its own loading indicator while the
				// payment is processed.
				final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any status other than the two constants, including a missing one, falls
						// through to the error branch.
						String status = result.get("resultStatus");
						if (RESULT_SUCCESS.equals(status)) {
							payActivity.onPaySuccess(payInfo.getOrderNO());
						} else if (RESULT_CANCLE.equals(status)) {
							payActivity.onPayCancle();
						} else {
							payActivity.onPayError(result.get("memo"));
						}
					}
				});
			}
		}.start();
	}
}
