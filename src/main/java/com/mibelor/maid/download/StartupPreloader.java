package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;

/**
 * Reads the added-app list once at start-up, off the main thread, so the home screen finds it
 * loaded.
 */
public class StartupPreloader {

    public static void preload(Context context) {
        InitialData.getInstance(context).getDownloadedAppList(-1, 0);
    }
}
