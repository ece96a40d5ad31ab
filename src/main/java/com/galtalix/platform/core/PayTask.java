/*
 * Starts a purchase on the pay connection chosen from extJson and records the charge request with
 * ConnectionManager. It reads an optional currency from extJson and hands it, with the PayInfo, to
 * a PayTaskListener registered on PayEvent. It then calls pay and onChargeRequest, in that order.
 * With no pay connections registered, it reports FC_PAY_ERROR and registers no listener.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.utils.JSONUtils;
import com.galtalix.platform.core.utils.StringUtils;

import org.json.JSONObject;

class PayTask implements Runnable {

    private final String extJson;

    private final Activity activity;

    private final PayInfo payInfo;

    PayTask(String extJson, Activity activity, PayInfo payInfo) {
        this.extJson = extJson;
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        try {
            // Checked first, so getSpecifyPayConnection is not reached when the pay list is empty.
            if(ConnectionManager.mPayConnectionList.size() > 0)
            {
                // Defaults to empty. For example, empty extJson or {"currency":""} gives "", while
                // {"currency":"USD"} gives "USD".
                String currencyType = "";
                if(!StringUtils.isEmpty(extJson)) {
                    JSONObject jsonObject = JSONUtils.build(extJson);
                    currencyType = StringUtils.isEmpty(JSONUtils.getString(jsonObject, ParamKey.FC_CURRENCY)) ? "" : JSONUtils.getString(jsonObject, ParamKey.FC_CURRENCY);
                }

                // The listener keeps this currency, so onChargeSuccess later reports the same
                // value that onChargeRequest received.
                PayEvent.add(new PayTaskListener(this, payInfo, currencyType, activity));

                PlatformConnection payInstance = FCManager.getSpecifyPayConnection(extJson);

                payInstance.pay(activity, payInfo);

                // Runs only after pay() returns without throwing. A failing pay() skips this
                // record and goes to the catch block.
                ConnectionManager.onChargeRequest(payInfo.getGameOrderNO(), payInfo.getProductId(),
                        payInfo.getPrice(), currencyType, payInfo.getAmount());
            } else {
                JSONObject jsonObject = new JSONObject();
                JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC,
                        "FCManager no pay connection been found.");

                FCManager.callback(activity,
                        ErrorCode.FC_PAY_ERROR,
                        jsonObject.toString());
            }
        } catch (Exception exception) {
            // Exceptions are reported as FC_PAY_ERROR with the message under "errDesc". The
            // listener may already be registered by then.
            exception.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            JSONUtils.put(jsonObject,
                    ParamKey.FC_ERR_DESC,
                    "FCManager pay error with exception : " + exception.getMessage());

            FCManager.callback(activity,
                    ErrorCode.FC_PAY_ERROR,
                    jsonObject.toString());
        }
    }
}
