/*
 * Runs SDK initialization on the UI thread. It installs the game callback, fixes the screen
 * orientation, collects device data, registers the listeners that turn platform events into game
 * callbacks, and then has ConnectionManager build connections. An exception anywhere is reported
 * as FC_INIT_ERROR, and isInit stays false.
 */
package com.galtalix.platform.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.event.BindEvent;
import com.galtalix.platform.core.event.InitEvent;
import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.event.NotifyEvent;
import com.galtalix.platform.core.event.RegisterEvent;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class InitTask implements Runnable {
    private final FCManager.FCCallback callback;

    private final int orientation;
    private final Activity activity;

    InitTask(FCManager.FCCallback callback, int orientation, Activity activity) {
        this.callback = callback;
        this.orientation = orientation;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            InitEvent.add(new InitCallbackListener(this,activity));
            // Set first so even the catch branch below can reach the game. The orientation is then
            // clamped: portrait and landscape pass through, and anything else, such as sensor,
            // becomes portrait.
            FCManager.eventCallback = callback;

            //set screen orientation
            FCManager.screenOrientation =
                    (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    ? orientation
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            //init phone common information
            CommonData.init(activity);
            // Listeners are registered before buildConnection so events it raises find them.
            registerEventListeners();
            ConnectionManager.buildConnection(activity);
        } catch (Exception e) {
            e.printStackTrace();

            JSONObject obj = new JSONObject();
            JSONUtils.put(obj, "errDesc", "FCManager init error with exception");
            FCManager.callback(activity, ErrorCode.FC_INIT_ERROR, obj.toString());
        }
    }

    /**
     * Runs once per run() call, so each InitTask adds one listener per event type.
     */
    private void registerEventListeners() {
        LogoutEvent.add(new LogoutCallbackListener(this,activity));
        BindEvent.add(new BindCallbackListener(this,activity));
        RegisterEvent.add(new RegisterCallbackListener(this,activity));
        NotifyEvent.add(new NotifyCallbackListener(this,activity));

    }
}
