package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class LogoutTaskListener implements LogoutEvent.LogoutListener {

    final FCManagerClosure7 task;

    private final Activity activity;

    LogoutTaskListener(FCManagerClosure7 task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        FCManager.callback(activity,
                300, "");
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                301, jsonObject.toString());
    }
}
