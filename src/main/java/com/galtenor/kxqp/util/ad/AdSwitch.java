package com.galtenor.kxqp.util.ad;

/**
 * Process-wide ad switch; start-up turns it off before anything else runs.
 */
public class AdSwitch {
    public static boolean enabled;
}
