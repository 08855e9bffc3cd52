package com.mibelor.maid.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears the Home and Recents keys (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" or
 * "recentapps").
 */
public class HomeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            Log.d("HomeReceiver", "system dialogs closed: " + intent.getStringExtra("reason"));
        }
    }
}
