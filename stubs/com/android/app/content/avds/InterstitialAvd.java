package com.android.app.content.avds;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's interstitial ad: the local splash ad, shown in a dialog over the activity.
 */
public class InterstitialAvd extends SplashAvd {
    public InterstitialAvd(AvdsFactory factory) {
        super(factory);
    }

    public void applyInterstitialAd(Activity activity, AvdSplashCallBackImp callBack) {
        applySplashAd(activity, callBack, null);
    }

    public void showAd(Activity activity) {
        showAd((ViewGroup) null);
    }

    public void destroy() {
        destory();
    }
}
