package com.mibelor.maid.download;

import android.content.Context;
import android.widget.Toast;

import com.galtenor.kxqp.util.BackgroundExecutor;

/** Toasts. Callers toast from worker threads too, so each toast is posted to the main thread. */
public class ToastUtil {

    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showLong(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void toast(Context context, final CharSequence text, final int duration) {
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }
}
