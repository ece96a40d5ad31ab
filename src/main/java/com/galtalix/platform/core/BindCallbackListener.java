/*
 * Turns BindEvent results into game events through FCManager.callback. Success carries the user
 * id, an error carries its message, and a cancel sends an empty message.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.BindEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class BindCallbackListener implements BindEvent.BindListener{
    private final Activity activity;
    final InitTask initTask;
    BindCallbackListener(InitTask initTask,Activity activity) {
        this.initTask = initTask;
        this.activity = activity;
    }

    @Override
    public void onBindSuccess(String uid) {
        // The message is a JSON object string such as {"userId":"u1"}. The error path uses the
        // errDesc key instead.
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "userId", uid);
        FCManager.callback(activity, ErrorCode.FC_BIND_SUCCESS, obj.toString());

    }

    @Override
    public void onBindError(String errorMsg) {
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "errDesc", errorMsg);
        FCManager.callback(activity, ErrorCode.FC_BIND_ERROR, obj.toString());
    }

    @Override
    public void onBindCancle() {
        FCManager.callback(activity, ErrorCode.FC_BIND_CANCEL, "");
    }
}
