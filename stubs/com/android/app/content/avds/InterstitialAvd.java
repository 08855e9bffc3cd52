package com.android.app.content.avds;

/**
 * Stand-in for the ad SDK's interstitial ad: the local splash ad, shown in a dialog when no
 * container is given.
 */
public class InterstitialAvd extends SplashAvd {
    public InterstitialAvd(AvdsFactory factory) {
        super(factory);
    }
}
