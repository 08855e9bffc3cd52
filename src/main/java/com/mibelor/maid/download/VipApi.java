package com.mibelor.maid.download;

/**
 * Callbacks of the VIP server requests.
 */
public class VipApi {

    public interface FreeTrialCallback {
        /** The user has no free trial time left. */
        void onNoFreeTime();

        void onResult(boolean clear, boolean success);
    }
}
