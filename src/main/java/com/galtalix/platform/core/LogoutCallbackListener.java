/*
 * Turns LogoutEvent results into game events through FCManager.callback on the UI thread. Success
 * becomes FC_LOGOUT_SUCCESS, and an error becomes FC_LOGOUT_ERROR with a JSON message.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class LogoutCallbackListener implements LogoutEvent.LogoutListener{
    private final Activity activity;
    final InitTask initTask;
    LogoutCallbackListener(InitTask initTask,Activity activity) {
        this.initTask = initTask;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // There is no payload, so the game receives an empty string.
        FCManager.callback(activity, ErrorCode.FC_LOGOUT_SUCCESS,"");
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "errDesc", errorMsg);
        FCManager.callback(activity, ErrorCode.FC_LOGOUT_ERROR, obj.toString());
    }
}
