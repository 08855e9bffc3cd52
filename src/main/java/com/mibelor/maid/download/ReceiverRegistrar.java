package com.mibelor.maid.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibelor.maid.GameInfo;
import com.mibelor.maid.main.CloseReceiver;

import java.util.List;

/**
 * Registers, on a screen, the receiver that ends it when home or recent apps is pressed; the
 * owner unregisters receiver. Also holds the add screen's shared list of recommended apps.
 */
public class ReceiverRegistrar {
    public static List<GameInfo> recommNum;
    public final BroadcastReceiver receiver;

    public ReceiverRegistrar(final Context context) {
        CloseReceiver closeReceiver = new CloseReceiver();
        closeReceiver.setRunnable(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        receiver = closeReceiver;
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
