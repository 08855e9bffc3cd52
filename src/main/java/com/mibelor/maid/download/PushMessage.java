package com.mibelor.maid.download;

import org.json.JSONObject;

/**
 * One stored push message: its type (a PushInfo TYPE_* name), its push id, its status (0 = unread)
 * and its text fields (title, content, tail).
 */
public class PushMessage {
    private final JSONObject json;

    public PushMessage(JSONObject json) {
        this.json = json;
    }

    public String getType() {
        return json.optString("type");
    }

    public int getStatus() {
        return json.optInt("status");
    }

    public int getPushId() {
        return json.optInt("pushId");
    }

    /** A text field, "" when absent. */
    public String get(String key) {
        return json.optString(key);
    }
}
