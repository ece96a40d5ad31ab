/*
 * Asks the current account connection to exit and reports the outcome through FCManager. With no
 * current connection it reports FC_EXIT_SUCCESS at once and registers no listener. Otherwise an
 * ExitTaskListener on ExitEvent relays the connection's answer.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.event.ExitEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class ExitTask implements Runnable {

    private final Activity activity;

    ExitTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Null when nothing needs exiting, for example after an auto-login cancel or error
            // cleared it.
            if(ConnectionManager.mAccountConnection == null) {
                FCManager.callback(activity,
                        ErrorCode.FC_EXIT_SUCCESS, "");
            } else {
                // Registered before exit() runs, so a result raised during the call is not missed.
                ExitEvent.add(new ExitTaskListener(this,this.activity));

                ConnectionManager.mAccountConnection.exit(activity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            JSONUtils.put(jsonObject,
                    ParamKey.FC_ERR_DESC,
                    "FCManager exit error with exception : " + exception.getMessage());

            FCManager.callback(activity,
                    ErrorCode.FC_EXIT_ERROR,
                    jsonObject.toString());
        }
    }
}
