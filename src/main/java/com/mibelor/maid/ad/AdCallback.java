package com.mibelor.maid.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.ad.banner.AdManager;
import com.mibelor.maid.ad.banner.BannerItem;
import com.mibelor.maid.ad.banner.CpuNativeAd;

/**
 * The host's callbacks for the ads AdManager requests. A loaded banner goes into the banner
 * pager; list and CPU ads go to the host through the hooks below.
 */
public class AdCallback {
    protected final Context context;

    public AdCallback(Context context) {
        this.context = context;
    }

    /**
     * A loaded native list ad with its view, for the host to place.
     */
    protected void onListAdLoaded(NativeListAvd ad, ViewGroup view) {
    }

    public class BannerCallback extends AvdCallBackImp {
        private final BannerItem item;

        public BannerCallback(BannerItem item) {
            this.item = item;
        }

        @Override
        public void onAdLoaded(ViewGroup view, Avds_TongjiData data) {
            item.view = view;
            if (item.nativeAd != null) {
                item.titles.put(0, item.nativeAd.getAd_title());
                item.titles.put(1, item.nativeAd.getAd_body());
            }
            AdManager manager = AdManager.getInstance();
            if (manager.bannerPager != null) {
                manager.bannerPager.display(item);
                manager.onBannerShow(context, item);
            }
        }
    }

    public class NativeListCallback extends AvdCallBackImp {
        private final NativeListAvd ad;

        public NativeListCallback(NativeListAvd ad) {
            this.ad = ad;
        }

        @Override
        public void onAdLoaded(ViewGroup view, Avds_TongjiData data) {
            onListAdLoaded(ad, view);
        }
    }

    /**
     * The same for the list ad configured under the "icon" entry.
     */
    public class NativeList2Callback extends NativeListCallback {
        public NativeList2Callback(NativeListAvd ad) {
            super(ad);
        }
    }

    /**
     * Receives the CPU content channel wrapped as a native ad.
     */
    public static class CpuCallback extends AvdCallBackImp {
        public CpuNativeAd cpuAd;
    }
}
