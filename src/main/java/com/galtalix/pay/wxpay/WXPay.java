/*
 * Builds a payment request from a server order and hands it to the installed WeChat app through
 * the OpenSDK. The constructor stores the activity and pay info in static fields and registers the
 * app id. pay() then does its work on a new thread. It checks the app's supported API level,
 * parses orderInfo as JSON, and sends a PayReq when return_code is SUCCESS. Failures are reported
 * by toast and by onPayError on the UI thread.
 */
package com.galtalix.pay.wxpay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.galtalix.FCCommonData;
import com.galtalix.activity.FCPayActivity;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.utils.AndroidUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPay {
    /**
     * 打印标签
     */
    public static final String TAG = "WeiXinPay";

    /**
     * 我的上下文对象
     */
    public static FCPayActivity payactivity;

    /**
     * 微信支付配置信息
     */
    public static FCPayInfo wxpayInfo;

    /**
     * IWXAPI 是第三方app和微信通信的OpenApi接口
     */
    private IWXAPI api;

    /**
     * 第一次初始化，注册支付信息
     *
     * @param activity context的对象
     */
    public WXPay(FCPayActivity activity, FCPayInfo payparams) {
        // These fields are static, so each new WXPay replaces the activity and pay info seen by
        // every instance; the error callbacks in pay read payactivity from here.
        payactivity = activity;
        wxpayInfo = payparams;
        api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(FCCommonData.wxAppId);
    }

    /**
     * 微信支付方法
     *
     * @param orderInfo order info
     */
    public void pay(final String orderInfo, final Activity activity) {
        // The work runs on a separate thread, so pay returns at once and reports problems only
        // through toasts and onPayError.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, orderInfo);
                    //检查已安装的微信版本是否支持支付
                    boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;

                    if (!isPaySupported) {
                        AndroidUtils.showToast(activity, String.valueOf(isPaySupported), Toast.LENGTH_SHORT);
                    } else {
                        // If orderInfo is not a valid JSON object, this throws, and the catch
                        // below reports the message through onPayError.
                        JSONObject json = new JSONObject(orderInfo);
                        Log.i(TAG, json.toString());
                        if (null != json && "SUCCESS".equals(json.optString("return_code"))) {
                            PayReq req = new PayReq();
                            // Each getString throws when its key is absent, so an order missing
                            // any of these fields reaches the catch block and no request is sent.
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");

                            AndroidUtils.showToast(activity, "正常调起支付", Toast.LENGTH_SHORT);
                            api.sendReq(req);
                        } else {
                            Log.d("PAY_GET", "返回错误" + json.getString("return_msg"));
                            AndroidUtils.showToast(activity, "返回错误" + json.getString("return_msg"), Toast.LENGTH_SHORT);
                            // The call is posted with runOnUiThread because this code runs on the
                            // worker thread.
                            activity.runOnUiThread(() -> payactivity.onPayError(json.optString("return_msg")));
                        }
                    }
                } catch (Exception e) {
                    Log.e("PAY_GET", "异常：" + e.getMessage());
                    AndroidUtils.showToast(activity, "异常：" + e.getMessage(), Toast.LENGTH_SHORT);
                    activity.runOnUiThread(() -> payactivity.onPayError(e.getMessage()));
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
