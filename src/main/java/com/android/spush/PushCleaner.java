package com.android.spush;

import android.content.Context;

import com.mibelor.maid.download.SpManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drops the stored push messages that were read (status not 0) when the push service ends.
 */
public class PushCleaner {

    public static void cleanup(Context context) {
        if (context == null) {
            return;
        }
        JSONArray all = PushMessageCenter.readMessages(context);
        JSONArray unread = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject json = all.optJSONObject(i);
            if (json != null && json.optInt("status") == 0) {
                unread.put(json);
            }
        }
        SpManager.putString3(context, PushMessageCenter.FILE, PushMessageCenter.KEY_MESSAGES, unread.toString());
    }
}
