/*
 * Activity that WeChat opens after a payment. onCreate passes the intent to a WeChat API built
 * with wxAppId, and that API calls back onReq or onResp. onResp sends the payment outcome to the
 * page stored statically in WXPay, with the order number taken from WXPay.wxpayInfo.
 */
package com.galtalix.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.galtalix.FCCommonData;
import com.galtalix.pay.wxpay.WXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后回调这里，把结果交回支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不是微信发来的结果，直接关闭
		if (!WXAPIFactory.createWXAPI(this, FCCommonData.wxAppId).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	/** 微信发来的请求与支付无关，直接关闭 */
	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	/** 支付结果：0 成功，-2 取消，其他失败 */
	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are forwarded, and only while a payment page is registered. Any
		// other response just closes the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WXPay.payactivity != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				WXPay.payactivity.onPaySuccess(WXPay.wxpayInfo.getOrderNO());
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				WXPay.payactivity.onPayCancle();
			} else {
				WXPay.payactivity.onPayError(resp.errStr);
			}
		}
		finish();
	}
}
