/*
 * Wraps one Context and forwards each call straight to it with the same arguments and return
 * value, so callers can read the package name, resources, system services and shared preferences,
 * or start services and activities and send broadcasts, through this single object.
 */
package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class ContextHolder {

    /**
     * Assigned only in the constructor; if it is null, every forwarding method throws
     * NullPointerException.
     */
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public ComponentName startService(Intent intent) {
        return context.startService(intent);
    }

    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public Object getSystemService(String service) {
        return context.getSystemService(service);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
