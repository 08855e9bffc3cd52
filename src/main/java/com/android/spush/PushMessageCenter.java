package com.android.spush;

import android.content.Context;

import com.galtenor.kxqp.push.handler.MessageHandler;
import com.galtenor.kxqp.push.handler.NotifyHandler;
import com.mibelor.maid.download.InfoDetailActivity;
import com.mibelor.maid.download.PushMessage;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages the app has received, kept as a JSON array in the "push_config" prefs.
 */
public class PushMessageCenter {
    static final String FILE = "push_config";
    static final String KEY_MESSAGES = "messages";
    private static final PushMessageCenter INSTANCE = new PushMessageCenter();

    public interface MessagesCallback {
        void onMessagesLoaded(List<PushMessage> messages);
    }

    public static PushMessageCenter getInstance() {
        return INSTANCE;
    }

    /** Calls back at once, on the caller's thread, with every stored message (none: empty list). */
    public void loadMessages(Context context, MessagesCallback callback) {
        List<PushMessage> messages = new ArrayList<>();
        JSONArray array = readMessages(context);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                messages.add(new PushMessage(json));
            }
        }
        if (callback != null) {
            callback.onMessagesLoaded(messages);
        }
    }

    /**
     * A message the app received: kept unread, then handed to the handler of its type, which shows
     * it (target and batch: the message page; vip: the VIP page; other types: kept only). A
     * message already kept (same pushId) is dropped.
     */
    public void receive(Context context, JSONObject json) {
        JSONArray all = readMessages(context);
        for (int i = 0; i < all.length(); i++) {
            JSONObject kept = all.optJSONObject(i);
            if (kept != null && kept.optInt("pushId") == json.optInt("pushId")) {
                return;
            }
        }
        try {
            all.put(json.put("status", 0));
        } catch (JSONException e) {
            return;
        }
        SpManager.putString3(context, FILE, KEY_MESSAGES, all.toString());
        MessageHandler chain = new NotifyHandler(context, PushInfo.TYPE_TARGET, InfoDetailActivity.class);
        chain.setNext(new NotifyHandler(context, PushInfo.TYPE_BATCH, InfoDetailActivity.class))
                .setNext(new NotifyHandler(context, PushInfo.TYPE_VIP, PayMoreCountsActivity.class));
        chain.dispatch(new PushMessage(json));
    }

    /** Marks the kept message with this push id read (status 1); an id not kept changes nothing. */
    public void markRead(Context context, int pushId) {
        JSONArray all = readMessages(context);
        for (int i = 0; i < all.length(); i++) {
            JSONObject kept = all.optJSONObject(i);
            if (kept != null && kept.optInt("pushId") == pushId) {
                try {
                    kept.put("status", 1);
                } catch (JSONException e) {
                    return;
                }
                SpManager.putString3(context, FILE, KEY_MESSAGES, all.toString());
            }
        }
    }

    static JSONArray readMessages(Context context) {
        String stored = SpManager.getString(context, FILE, KEY_MESSAGES, "");
        try {
            return stored == null || stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
