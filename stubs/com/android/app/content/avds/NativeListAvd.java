package com.android.app.content.avds;

/**
 * Stand-in for the ad SDK's native list ad: the same local native ad.
 */
public class NativeListAvd extends NativeAvd {
    public NativeListAvd(AvdsFactory factory) {
        super(factory);
    }
}
