package com.bun.miitmdid.helper;

import android.content.Context;

/**
 * Stand-in for the MSA OAID SDK's helper: answers that no OAID is available.
 */
public class OAIDHelper {
    public final String certUrl;

    public OAIDHelper(String certUrl) {
        this.certUrl = certUrl;
    }

    public void getOAID(Context context, IOAIDCallback callback) {
        callback.onSupport(false, "");
    }
}
