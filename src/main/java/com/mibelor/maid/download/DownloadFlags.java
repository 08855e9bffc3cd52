package com.mibelor.maid.download;

/**
 * Process-wide flags of the multi-engine download and the VIP guide.
 */
public class DownloadFlags {
    public static boolean multiEngineDownloading;
    public static boolean enableMultiEngine;
    public static boolean fromVipGuide;
    public static boolean downloadCompleted;
}
