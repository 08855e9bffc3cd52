package com.bun.miitmdid.helper;

/**
 * Stand-in for the MSA OAID SDK's result callback.
 */
public interface IOAIDCallback {
    void onSupport(boolean isSupport, String oaid);
}
