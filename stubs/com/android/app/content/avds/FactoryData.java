package com.android.app.content.avds;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the ad SDK's default platform order: the local platform only.
 */
public class FactoryData {
    public static ArrayList<Integer> getOrderAdsFactory(boolean backup, Context context, int kind) {
        ArrayList<Integer> order = new ArrayList<>();
        order.add(InitFactory.LOCAL);
        return order;
    }
}
