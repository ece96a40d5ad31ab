/*
 * Relays logout results from LogoutEvent to FCManager. Success sends FC_LOGOUT_SUCCESS with an
 * empty payload, and error sends FC_LOGOUT_ERROR with the message under "errDesc". There is no
 * cancel path, and the shared account connection is left as it is.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class LogoutTaskListener implements LogoutEvent.LogoutListener {

    final LogoutTask task;

    private final Activity activity;

    LogoutTaskListener(LogoutTask task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        FCManager.callback(activity,
                ErrorCode.FC_LOGOUT_SUCCESS, "");
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                ErrorCode.FC_LOGOUT_ERROR, jsonObject.toString());
    }
}
