package com.mibelor.maid.ad;

/**
 * Told when a ripple has become visible and when it has shrunk away.
 */
public interface RippleListener {
    void onRippleStart();

    void onRippleEnd();
}
