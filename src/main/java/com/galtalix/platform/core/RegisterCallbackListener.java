package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.RegisterEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class RegisterCallbackListener implements RegisterEvent.RegisterListener{
    private final Activity activity;
    final InitTask initTask;
    RegisterCallbackListener(InitTask initTask,Activity activity) {
        this.initTask = initTask;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String username) {
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "username", username);
        FCManager.callback(activity, 800, obj.toString());
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "errDesc", errorMsg);
        FCManager.callback(activity, 802, obj.toString());
    }

    @Override
    public void onCancle() {
        FCManager.callback(activity, 801,"");
    }
}
