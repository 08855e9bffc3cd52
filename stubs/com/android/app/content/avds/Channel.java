package com.android.app.content.avds;

import android.content.Context;

/**
 * Stand-in for the ad SDK's content channel entry.
 */
public class Channel {
    public String channel_name = "";
    public String url;
    public int channel_type;

    public Channel(int type, Context context) {
        channel_type = type;
    }
}
