package com.mibelor.maid.download;

import org.json.JSONObject;

/**
 * One stored push message: its type (a PushInfo TYPE_* name) and its status (0 = unread).
 */
public class PushMessage {
    private final String type;
    private final int status;

    public PushMessage(JSONObject json) {
        type = json.optString("type");
        status = json.optInt("status");
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
