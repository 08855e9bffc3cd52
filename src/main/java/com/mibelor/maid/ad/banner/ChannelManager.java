package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.BackgroundExecutor;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.download.banner.ChannelInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The news channels of the stream, from the server's news data that CommonParams.fetchChannels
 * stores in "jrttStream"/"jrttNewsAndChannels":
 * {"channels":[{"id":"...","category":"...","type":0,"title":"..."}]}.
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static ChannelManager instance;
    private Context context;
    private final List<ChannelInfo> channels = new ArrayList<>();

    public interface ChannelListener {
        void onChannelsLoaded();
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public ChannelManager init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        return this;
    }

    /**
     * Reads the stored channels on a background thread, fetching them from the server first when
     * nothing is stored. The listener is called on that thread.
     */
    public void loadChannels(Context context, final ChannelListener listener) {
        init(context);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(readStored())) {
                    CommonParams params = CommonParams.getInstance();
                    params.init(ChannelManager.this.context);
                    params.fetchChannels();
                }
                parse(readStored());
                if (listener != null) {
                    listener.onChannelsLoaded();
                }
            }
        });
    }

    /**
     * A copy: callers clear the list they held before taking a new one.
     */
    public synchronized List<ChannelInfo> getChannelList() {
        return new ArrayList<>(channels);
    }

    private String readStored() {
        return context.getSharedPreferences("jrttStream", Context.MODE_PRIVATE)
                .getString("jrttNewsAndChannels", "");
    }

    private synchronized void parse(String json) {
        channels.clear();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray("channels");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                channels.add(new ChannelInfo(o.optString("id"), o.optString("category"),
                        o.optInt("type"), o.optString("title")));
            }
        } catch (Exception e) {
            Log.e(TAG, "parse: " + e);
        }
    }
}
