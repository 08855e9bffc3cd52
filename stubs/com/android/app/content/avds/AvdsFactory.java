package com.android.app.content.avds;

/**
 * Stand-in for the ad SDK's per-platform ad factory. Each ad it makes is the plain local ad.
 */
public class AvdsFactory {
    private int ad_source;
    private int ad_flag_upload;
    private String ad_bid;

    AvdsFactory(int source) {
        ad_source = source;
    }

    /** Kinds: 1 native, 2 interstitial, 3 and 6 native list, 4 splash, 5 content channel. */
    public Object getAD(int kind) {
        switch (kind) {
            case 1:
                return new NativeAvd(this);
            case 2:
                return new InterstitialAvd(this);
            case 3:
            case 6:
                return new NativeListAvd(this);
            case 4:
                return new SplashAvd(this);
            case 5:
                return new CpuAvd(this);
            default:
                return null;
        }
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    /** The local ads hold nothing to resume or free. */
    public void resumAd() {
    }

    public void destory() {
    }
}
