package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.ExitEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class ExitTaskListener implements ExitEvent.ExitListener {

    final FCManagerClosure8 task;

    private final Activity activity;

    ExitTaskListener(FCManagerClosure8 task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        FCManager.callback(activity,
                400, "");
    }

    @Override
    public void onCancle() {
        FCManager.callback(activity,
                401, "");
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                402, jsonObject.toString());
    }
}
