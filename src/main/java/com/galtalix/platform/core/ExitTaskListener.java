/*
 * Maps ExitEvent outcomes for one exit request to FCManager callbacks. Success and cancel send an
 * empty payload, and error sends a JSON object whose "errDesc" holds the connection's message.
 * Unlike the login listeners, it leaves ConnectionManager.mAccountConnection unchanged in every
 * case.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.ExitEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class ExitTaskListener implements ExitEvent.ExitListener {

    final ExitTask task;

    private final Activity activity;

    ExitTaskListener(ExitTask task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        FCManager.callback(activity,
                ErrorCode.FC_EXIT_SUCCESS, "");
    }

    @Override
    public void onCancle() {
        FCManager.callback(activity,
                ErrorCode.FC_EXIT_CANCEL, "");
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                ErrorCode.FC_EXIT_ERROR, jsonObject.toString());
    }
}
