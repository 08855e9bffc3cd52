package com.mibelor.maid.download;

/**
 * Told when a channel page has finished refreshing.
 */
public interface RefreshCallback {
    void onRefreshFinished();
}
