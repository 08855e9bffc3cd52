package com.android.app.content.avds;

import android.content.Context;

/**
 * Stand-in for the ad SDK's content-channel (CPU) ad: loads a blank local page as its url.
 */
public class CpuAvd {
    public String url;
    private final int ad_source;
    private int channel;
    private int channelType;

    public CpuAvd(AvdsFactory factory) {
        ad_source = factory.getAd_source();
    }

    public void applyCpuAd(Context context, final AvdCallBackImp callBack) {
        LocalAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                url = "about:blank";
                callBack.onAdLoaded(null, LocalAd.data(ad_source));
            }
        });
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannelType() {
        return channelType;
    }
}
