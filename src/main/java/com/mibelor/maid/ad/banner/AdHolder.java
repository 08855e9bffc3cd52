package com.mibelor.maid.ad.banner;

/**
 * Something that holds ad instances of the host screen; AdManager destroys it with its own ads.
 */
public interface AdHolder {
    void destroy();
}
