/*
 * Runs an automatic login on the account connection chosen from extJson and routes its outcome
 * back to the game. It registers an AutoLoginTaskListener with LoginEvent, makes the chosen
 * connection the shared ConnectionManager.mAccountConnection, then calls autologin. The listener
 * later turns the result into an FCManager callback.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class AutoLoginTask implements Runnable {

    private final String extJson;

    private final Activity activity;

    AutoLoginTask(String extJson, Activity activity) {
        this.extJson = extJson;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Registered before autologin starts, so a result raised during that call already has
            // a listener to reach.
            LoginEvent.add(new AutoLoginTaskListener(this,this.activity));

            PlatformConnection accountConnection = FCManager.getSpecifyAccountConnection(extJson);
            // Stored before the call, so the exit, logout and share tasks act on this connection
            // afterwards.
            ConnectionManager.mAccountConnection = accountConnection;

            accountConnection.autologin(activity);
        } catch (Exception exception) {
            exception.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            JSONUtils.put(jsonObject,
                    ParamKey.FC_ERR_DESC,
                    "FCManager login error with exception : " + exception.getMessage());

            FCManager.callback(activity,
                    ErrorCode.FC_LOGIN_ERROR,
                    jsonObject.toString());
        }
    }
}
