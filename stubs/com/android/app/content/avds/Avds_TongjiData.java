package com.android.app.content.avds;

/**
 * Stand-in for the ad SDK's statistics data of an ad event: the supplying platform.
 */
public class Avds_TongjiData {
    public int supplier;
}
