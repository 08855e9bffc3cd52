package com.mibelor.maid.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Watches the network state for the app process (registered once, on the app context).
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static NetworkReceiver registered;

    public static synchronized void registerReceiver(Context context) {
        if (registered != null || context == null) {
            return;
        }
        registered = new NetworkReceiver();
        context.registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        Log.d("NetworkReceiver", "network " + (info != null && info.isConnected() ? info.getTypeName() : "none"));
    }
}
