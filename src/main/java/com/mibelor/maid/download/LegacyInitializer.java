package com.mibelor.maid.download;

/**
 * Set-up for systems below API 21, which ClientProcessDelegate calls only there. The app's
 * minimum is API 21, so nothing is left to set up.
 */
public class LegacyInitializer {

    public static void init() {
    }
}
