package com.mibelor.maid.ad.banner;

import android.util.SparseArray;
import android.view.View;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvd;

/**
 * One page of the home banner carousel: its ad, its view and its titles.
 */
public class BannerItem {
    /**
     * Banner position (page) of this item.
     */
    public int position;
    public SparseArray<String> titles = new SparseArray<>();
    /**
     * Content slots: 0 title, 1 button text, 2 body, 3 logo.
     */
    public SparseArray<Object> contents = new SparseArray<>();
    public String pref;
    public int adSource;
    public int alternateSource;
    public int realSource;
    public int order;
    public int id;
    public View view;
    public boolean enabled = true;
    public boolean handled;
    public boolean isNow;
    public boolean asyncReport;
    public String adId;
    public AvdsFactory adsFactory;
    public NativeAvd nativeAd;
    public Object mAdGdtView;
    private int adFlagUpload;
    private String adBid;

    public BannerItem(int position) {
        this.position = position;
    }

    public void cloneBaseData(BannerAdInfo info) {
        adSource = info.getAd_source();
        adFlagUpload = info.getAd_flag_upload();
        adBid = info.getAd_bid();
    }

    public void cloneBaseData(AvdsFactory factory) {
        adSource = factory.getAd_source();
        adFlagUpload = factory.getAd_flag_upload();
        adBid = factory.getAd_bid();
    }

    public int getAd_source() {
        return adSource;
    }

    public void setAd_source(int adSource) {
        this.adSource = adSource;
    }

    public int getAd_flag_upload() {
        return adFlagUpload;
    }

    public String getAd_bid() {
        return adBid;
    }

    public String getName() {
        return titles.get(0);
    }
}
