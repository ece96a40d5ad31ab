/*
 * Turns PayEvent results for one purchase into FCManager callbacks. Only success is also reported
 * to ConnectionManager.onChargeSuccess, using the PayInfo captured when the task ran plus the
 * currency PayTask read from extJson. Cancel and error only notify the game. Payloads carry the
 * order numbers under "orderNO" and "sdkOrderNO" and any message under "errDesc".
 */
package com.galtalix.platform.core;

import android.app.Activity;
import android.util.Log;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class PayTaskListener implements PayEvent.PayListener {

    final PayTask task;

    private final PayInfo payInfo;

    private final String currencyType;

    private final Activity activity;

    PayTaskListener(PayTask task, PayInfo payInfo, String currencyType, Activity activity){
        this.task = task;
        this.payInfo = payInfo;
        this.currencyType = currencyType;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String orderNO, String sdkOrderNO) {
        // Charge figures come from the stored PayInfo, not from the callback's order numbers, so
        // they match the earlier onChargeRequest call field for field.
        ConnectionManager.onChargeSuccess(payInfo.getGameOrderNO(), payInfo.getProductId(),
                payInfo.getPrice(), currencyType, payInfo.getAmount());

        // For example, orderNO "A1" and sdkOrderNO "S9" give a payload with orderNO A1 and
        // sdkOrderNO S9.
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ORDERNO, orderNO);
        JSONUtils.put(jsonObject, ParamKey.FC_SDK_ORDERNO, sdkOrderNO);

        Log.e("~~~~~~~~~~~~pay~~~~~~~~~~~", jsonObject.toString());

        StackTraceElement[] sTraceElements = (new Exception()).getStackTrace();
        for (int i = 0; i < sTraceElements.length; i++) {
            Log.e("mPayConnectionList", ""+sTraceElements[i]);
        }

        FCManager.callback(activity,
                ErrorCode.FC_PAY_SUCCESS, jsonObject.toString());
    }

    @Override
    public void onCancle(String orderNO) {
        // Cancel reports only the order number, and no charge event is recorded.
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ORDERNO, orderNO);

        FCManager.callback(activity,
                ErrorCode.FC_PAY_CANCEL, jsonObject.toString());
    }

    @Override
    public void onError(String orderNO, String errorMsg) {
        // Error adds the connection's message beside the order number; no charge event is recorded
        // either.
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ORDERNO, orderNO);
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                ErrorCode.FC_PAY_ERROR, jsonObject.toString());
    }
}
