package com.mibelor.maid;

/**
 * One app of a virtual user id's list, in the order the home screen shows it.
 */
public class PluginAppInfo {
    public final String packageName;
    public final String gameId;

    public PluginAppInfo(String packageName, String gameId) {
        this.packageName = packageName;
        this.gameId = gameId;
    }
}
