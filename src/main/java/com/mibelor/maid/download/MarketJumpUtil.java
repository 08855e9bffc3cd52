package com.mibelor.maid.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens an app's page in an app market: market 1 is Google Play, any other value lets the user
 * pick the market.
 */
public class MarketJumpUtil {

    public static void openMarket(Context context, String pkg, int market) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (market == 1) {
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("MarketJumpUtil", "no market for " + pkg + ": " + e);
        }
    }
}
