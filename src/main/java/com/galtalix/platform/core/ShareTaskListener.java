package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.ShareEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class ShareTaskListener implements ShareEvent.ShareListener {

    final FCManagerClosure9 task;

    private final Activity activity;

    ShareTaskListener(FCManagerClosure9 task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        FCManager.callback(activity,
                700, "");
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                701, jsonObject.toString());
    }
}
