/*
 * Reports interactive login outcomes to the game through FCManager callbacks. Success sends the
 * user ID, token and username read from UserSession, then calls LoginEvent.clear. Cancel and error
 * keep the current account connection when it is the only one registered and drop it otherwise.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.user.LoginInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.JSONUtils;

import org.json.JSONObject;

class LoginTaskListener implements LoginEvent.LoginListener {

    final LoginTask task;

    private final Activity activity;

    LoginTaskListener(LoginTask task, Activity activity){
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {

        // Read from the session rather than loginInfo, so these reflect what the connection stored
        // there before calling back.
        String userId = UserSession.instance().getUserId();
        String token = UserSession.instance().getToken();
        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_USER_ID, userId);
        JSONUtils.put(jsonObject, ParamKey.FC_TOKEN, token);
        JSONUtils.put(jsonObject, ParamKey.FC_NETEASE_USERNAME,
                UserSession.instance().getNetEaseUsername());
        FCManager.callback(activity,
                ErrorCode.FC_LOGIN_SUCCESS, jsonObject.toString());

        // Runs only after the callback, so the game receives the result first.
        LoginEvent.clear();
    }

    @Override
    public void onCancle() {
        // With one registered account connection it stays current. For example, size 1 keeps it,
        // while size 2 sets it to null, and then ExitTask reports success at once instead of
        // calling exit.
        if(ConnectionManager.mAccountConnectionList.size() > 1) {
            ConnectionManager.mAccountConnection = null;
        }
        FCManager.callback(activity,
                ErrorCode.FC_LOGIN_CANCEL, "");
    }

    @Override
    public void onError(String errorMsg) {
        // Same rule as onCancle: the connection is dropped only when more than one account
        // connection is registered.
        if(ConnectionManager.mAccountConnectionList.size() > 1) {
            ConnectionManager.mAccountConnection = null;
        }

        JSONObject jsonObject = new JSONObject();
        JSONUtils.put(jsonObject, ParamKey.FC_ERR_DESC, errorMsg);

        FCManager.callback(activity,
                ErrorCode.FC_LOGIN_ERROR, jsonObject.toString());
    }
}
