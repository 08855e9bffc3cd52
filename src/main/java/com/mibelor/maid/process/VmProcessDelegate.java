/*
 * Runs application startup for the VM process. attachBaseContext loads the VM and then hands the
 * base context to AppInfoProvider; onCreate, configuration changes and termination are forwarded
 * to the provider or to the application it returns. The forwarding for configuration changes and
 * termination catches Exceptions and Errors alike and prints them, so a failure there does not
 * reach the caller.
 */
package com.mibelor.maid.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.download.AppInfoProvider;

/**
 * Application 流程生命周期 委托
 * VM进程流程
 */
public class VmProcessDelegate extends ProcessLifecycle {

    private final Application application;

    public VmProcessDelegate(Application application) {
        this.application = application;
    }

    @Override
    public void attachBaseContext(Context base) {
        Log.d("VmProcess", "attachBaseContext: " + AnalyticsConfig.getProcessName());
        VmLoader.getInstance(application).loadVm(base);//加载VM
        AppInfoProvider.getInstance().attachBaseContext(application, base);
    }

    @Override
    public void onCreate(Context context) {
        Log.d("VmProcess", "onCreate: " + AnalyticsConfig.getProcessName());
        AppInfoProvider.getInstance().onCreate(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("VmProcess", "onConfigurationChanged: " + AnalyticsConfig.getProcessName());
        try {
            // If getVmApplication returns null, the call fails with a NullPointerException, which
            // is caught and printed instead of crashing the process.
            AppInfoProvider.getInstance().getVmApplication().onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("VmProcess", "onTerminate: " + AnalyticsConfig.getProcessName());
        try {
            AppInfoProvider.getInstance().getVmApplication().onTerminate();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
