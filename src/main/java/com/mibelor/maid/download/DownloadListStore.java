package com.mibelor.maid.download;

import android.content.Context;

import java.util.ArrayList;

/**
 * The in-memory app lists of the download flow. The app keeps none between reads: null tells
 * InitialData to read the app_list config itself.
 */
public class DownloadListStore {
    private static DownloadListStore instance;

    public static synchronized DownloadListStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadListStore();
        }
        return instance;
    }

    public ArrayList<GameAppInfo> getAppList(int type, int uid, String pkg, boolean arm64) {
        return null;
    }
}
