// Stand-in for the WeChat Pay result broadcast receiver: the billing stand-in sends no results.
package com.mibelor.maid.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PayResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PayResultReceiver", "onReceive: " + intent);
    }
}
