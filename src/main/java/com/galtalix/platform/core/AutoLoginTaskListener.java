/*
 * Turns auto-login results from LoginEvent into FCManager callbacks for the Activity given by
 * AutoLoginTask. Success sends the session's user ID, token and username as JSON. Cancel and error
 * also drop the shared account connection.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.user.LoginInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class AutoLoginTaskListener implements LoginEvent.LoginListener {

    final AutoLoginTask task;

    private final Activity activity;

    AutoLoginTaskListener(AutoLoginTask task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {

        // Read from the UserSession singleton rather than loginInfo, so these reflect what the
        // connection stored in the session before calling back.
        String userId = UserSession.instance().getUserId();
        String token = UserSession.instance().getToken();
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_USER_ID, userId);
        JSONUtils.put(jsonObject, ParamKey.FC_TOKEN, token);
        JSONUtils.put(jsonObject, ParamKey.FC_NETEASE_USERNAME,
                UserSession.instance().getNetEaseUsername());
        FCManager.callback(activity,
                ErrorCode.FC_LOGIN_SUCCESS, jsonObject.toString());
    }

    @Override
    public void onCancle() {
        // Cleared unconditionally, unlike LoginTaskListener, which keeps it when only one account
        // connection exists. A following ExitTask then reports exit success at once.
        ConnectionManager.mAccountConnection = null;

        FCManager.callback(activity,
                ErrorCode.FC_LOGIN_CANCEL, "");
    }

    @Override
    public void onError(String errorMsg) {
        ConnectionManager.mAccountConnection = null;

        JSONObject jsonObject = new JSONObject();
        // errorMsg is passed through unchanged under "errDesc".
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                ErrorCode.FC_LOGIN_ERROR, jsonObject.toString());
    }
}
