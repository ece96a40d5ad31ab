/*
 * Forwards each notify event's code and message to FCManager.callback, together with the activity
 * captured when the listener was built.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.NotifyEvent;

class NotifyCallbackListener implements NotifyEvent.NotifyListener{
    private final Activity activity;
    final InitTask initTask;
    /**
     * Both references are fixed at construction; initTask is package-visible to same-package code.
     */
    NotifyCallbackListener(InitTask initTask,Activity activity) {
        this.initTask = initTask;
        this.activity = activity;
    }

    @Override
    public void onNotify(int code, String msg) {
        FCManager.callback(activity, code, msg);
    }
}
