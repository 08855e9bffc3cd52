package com.mibelor.maid;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mibelor.maid.download.AppGlobal;
import com.mibelor.maid.process.ClientProcessDelegate;
import com.mibelor.maid.process.ProcessLifecycle;
import com.mibelor.maid.process.VmProcessDelegate;

/**
 * The app's Application. It sets the one app context, then hands its lifecycle to the
 * virtual-engine delegate in engine processes and to the client delegate in all others.
 */
public class MaidApplication extends Application {
    private ProcessLifecycle delegate;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppGlobal.init(this);
        delegate = AnalyticsConfig.isVmMode() ? new VmProcessDelegate(this) : new ClientProcessDelegate(this);
        delegate.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        delegate.onTerminate();
    }
}
