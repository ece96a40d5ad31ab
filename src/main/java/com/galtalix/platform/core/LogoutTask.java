/*
 * Logs the user out through the current ConnectionManager.mAccountConnection. A LogoutTaskListener
 * is registered on LogoutEvent first, so the connection's result is relayed to the game. Unlike
 * LoginTask, it takes no extJson and picks no connection; it uses whichever one a login set.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class LogoutTask implements Runnable {

    private final Activity activity;

    LogoutTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            LogoutEvent.add(new LogoutTaskListener(this,this.activity));

            ConnectionManager.mAccountConnection.logout(activity);
        } catch (Exception exception) {
            exception.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            JSONUtils.put(jsonObject,
                    ParamKey.FC_ERR_DESC,
                    "FCManager logout error with exception : " + exception.getMessage());

            FCManager.callback(activity,
                    ErrorCode.FC_LOGOUT_ERROR,
                    jsonObject.toString());
        }
    }
}
