package com.mibelor.maid.download;

import android.content.Context;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceHelper;

/**
 * Applies an engine package that DownloadTask has unpacked, the way the other DownloadTask does:
 * a VM zip goes to ServiceHelper.onVmUpdated, a "*_jar" is recorded and applied, a main zip
 * refreshes the app records.
 */
public class PluginLoader {
    private static final PluginLoader INSTANCE = new PluginLoader();

    public static PluginLoader getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return AppGlobal.getAppContext();
    }

    public void onVmUpdated(String pluginName) {
        ServiceHelper.onVmUpdated(context(), pluginName);
    }

    public void onJarUpdated(String pluginName, String jarName) {
        ApkUtils.recordUpdate(context(), pluginName, jarName);
        ApkUtils.applyUpdate(context(), jarName, pluginName);
    }

    public void onMainUpdated(String pluginName) {
        CommonParams.getInstance().refresh(pluginName);
    }
}
