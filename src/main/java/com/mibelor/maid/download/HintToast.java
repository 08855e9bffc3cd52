package com.mibelor.maid.download;

import android.content.Context;
import android.widget.Toast;

import com.galtenor.kxqp.util.BackgroundExecutor;

/** A hint toast whose length is given in milliseconds (the toast length nearest to it). */
public class HintToast {
    public static final int DURATION_SHORT = 2000;
    public static final int DEFAULT_DURATION = 3500;

    public static void show(Context context, final int resId, int millis) {
        final Context appContext = context.getApplicationContext();
        final int duration = millis > DURATION_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        BackgroundExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, resId, duration).show();
            }
        });
    }
}
