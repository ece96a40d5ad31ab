/*
 * Shares content through an account connection and reports failures through FCManager. A numeric
 * "connection" field in extJson selects the account connection with that id; otherwise the current
 * ConnectionManager.mAccountConnection is used. A ShareTaskListener is registered on ShareEvent
 * first, so the connection's result reaches the game.
 */
package com.galtalix.platform.core;

import android.app.Activity;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.event.ShareEvent;
import com.galtalix.platform.core.share.FCShareInfo;
import com.galtalix.platform.core.utils.JSONUtils;
import com.galtalix.platform.core.utils.StringUtils;

import org.json.JSONObject;

class ShareTask implements Runnable {

    private final String extJson;

    private final Activity activity;

    private final FCShareInfo shareInfo;

    ShareTask(String extJson, Activity activity, FCShareInfo shareInfo) {
        this.extJson = extJson;
        this.activity = activity;
        this.shareInfo = shareInfo;
    }

    @Override
    public void run() {
        try {
            ShareEvent.add(new ShareTaskListener(this,this.activity));

            PlatformConnection shareConnection = null;
            // With empty extJson no lookup is attempted, and the fallback below decides.
            if(!StringUtils.isEmpty(extJson)) {
                JSONObject jsonObject = JSONUtils.build(extJson);
                // For example, {"connection":3} with account connections of ids 1 and 3 selects id
                // 3. Only account connections are searched, and the scan stops at the first match,
                // so duplicate ids resolve to the earlier entry.
                int connection = JSONUtils.getInt(jsonObject, "connection");
                for(PlatformConnection conn : ConnectionManager.mAccountConnectionList ) {
                    if(conn.getId() == connection) {
                        shareConnection = conn;
                        break;
                    }
                }
            }

            // Fall back to the current account connection
            if(shareConnection == null && ConnectionManager.mAccountConnection != null) {
                shareConnection = ConnectionManager.mAccountConnection;
            }

            shareConnection.share(activity, shareInfo);
        } catch (Exception exception) {
            // Exceptions from parsing, lookup or share become FC_SHARE_ERROR with the message
            // under "errDesc".
            exception.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            JSONUtils.put(jsonObject,
                    ParamKey.FC_ERR_DESC,
                    "FCManager share error with exception : " + exception.getMessage());

            FCManager.callback(activity,
                    ErrorCode.FC_SHARE_ERROR,
                    jsonObject.toString());
        }
    }
}
