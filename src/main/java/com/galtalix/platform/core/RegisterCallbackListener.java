/*
 * Maps RegisterEvent outcomes to the account-creation game events. Success carries the username,
 * an error carries its message under errDesc, and a cancel carries an empty message.
 */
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
        // The message looks like {"username":"player1"}.
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "username", username);
        FCManager.callback(activity, ErrorCode.FC_REGISTER_SUCCESS, obj.toString());
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "errDesc", errorMsg);
        FCManager.callback(activity, ErrorCode.FC_REGISTER_ERROR, obj.toString());
    }

    @Override
    public void onCancle() {
        // Uses an empty string payload, like the bind cancel event.
        FCManager.callback(activity, ErrorCode.FC_REGISTER_CANCEL,"");
    }
}
