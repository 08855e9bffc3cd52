// Stand-in for the ad-union pay SDK shown before an upgrade payment: no ad is available, so it
// reports the ad part finished and the normal payment follows.
package com.mibelor.maid.download;

import android.content.Context;

public class PayAdManager {

    private static final PayAdManager INSTANCE = new PayAdManager();

    public static PayAdManager getInstance() {
        return INSTANCE;
    }

    public void showPayAd(Context context, int position, AdCallback adCallback, PayManager.PayCallback payCallback) {
        if (adCallback != null) {
            adCallback.onAdFinished();
        }
    }

    public abstract static class AdCallback {
        protected abstract void onAdFailed();

        protected abstract void onAdFinished();
    }
}
