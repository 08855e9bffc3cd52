/*
 * Base for per-process application lifecycle delegates: subclasses must handle attachBaseContext
 * and onCreate, while the other hooks default to doing nothing.
 */
package com.mibelor.maid.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 流程生命周期
 */
public abstract class ProcessLifecycle {
    protected final String tag = getClass().getSimpleName();

    public abstract void attachBaseContext(Context base);

    public void onApplicationInit(Application application){

    }

    public abstract void onCreate(Context context);

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onTerminate() {
    }

}
