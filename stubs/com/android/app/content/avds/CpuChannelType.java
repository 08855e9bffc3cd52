package com.android.app.content.avds;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the ad SDK's content channel list. A channel type is a bit number of the mask.
 */
public class CpuChannelType {

    /** The first channel of the mask after lastType, wrapping round; null for an empty mask. */
    public static Channel getChannel(int mask, int lastType, Context context) {
        for (int i = 1; i <= 32; i++) {
            int type = Math.floorMod(lastType + i, 32);
            if ((mask >>> type & 1) != 0) {
                return new Channel(type, context);
            }
        }
        return null;
    }

    public static ArrayList<Channel> getChannels(int mask, Context context) {
        ArrayList<Channel> channels = new ArrayList<>();
        for (int type = 0; type < 32; type++) {
            if ((mask >>> type & 1) != 0) {
                channels.add(new Channel(type, context));
            }
        }
        return channels;
    }
}
