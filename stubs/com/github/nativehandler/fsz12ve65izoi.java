package com.github.nativehandler;

import android.content.Context;

/**
 * Stand-in for the native crash handler library (com.github.nativehandler): records the context
 * it is installed with; no native handler is set up.
 */
public class fsz12ve65izoi {
    private static final fsz12ve65izoi INSTANCE = new fsz12ve65izoi();
    public Context context;

    public static fsz12ve65izoi a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }
}
