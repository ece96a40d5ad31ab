/*
 * Turns InitEvent results into the game's init events through FCManager.callback.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.InitEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class InitCallbackListener implements InitEvent.InitListener{
    private final Activity activity;
    final InitTask initTask;
    InitCallbackListener(InitTask initTask,Activity activity) {
        this.initTask = initTask;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {

        // Set before the success event is posted, so calls the game makes on receiving it pass
        // preCheck.
        FCManager.isInit = true;
        FCManager.callback(activity, ErrorCode.FC_INIT_SUCCESS, "");
    }

    @Override
    public void onError(String errorMsg) {
        // isInit stays false here, so a later init call runs InitTask again.
        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "errDesc", errorMsg);
        FCManager.callback(activity, ErrorCode.FC_INIT_ERROR, obj.toString());
    }
}
