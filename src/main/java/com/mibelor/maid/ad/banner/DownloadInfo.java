package com.mibelor.maid.ad.banner;

/**
 * Download address and size (bytes, as text) of the APK the multi-pay flow installs.
 */
public class DownloadInfo {
    private final String downloadUrl;
    private final String size;

    public DownloadInfo(String downloadUrl, String size) {
        this.downloadUrl = downloadUrl;
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + downloadUrl + ", size=" + size + "}";
    }
}
