/*
 * Forwards ShareEvent results to FCManager. Success sends FC_SHARE_SUCCESS with an empty payload,
 * and error sends FC_SHARE_ERROR with the connection's message under "errDesc". No cancel callback
 * exists here, and no shared connection state is changed.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.event.ShareEvent;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class ShareTaskListener implements ShareEvent.ShareListener {

    final ShareTask task;

    private final Activity activity;

    ShareTaskListener(ShareTask task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        FCManager.callback(activity,
                ErrorCode.FC_SHARE_SUCCESS, "");
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                ErrorCode.FC_SHARE_ERROR, jsonObject.toString());
    }
}
