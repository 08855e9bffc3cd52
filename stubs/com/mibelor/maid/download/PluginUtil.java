package com.mibelor.maid.download;

// Stands in for the virtual engine (the host program that installs APKs into the app's virtual
// space and runs them there): its per-app plugin query. No app has a plugin in the stand-in.

public class PluginUtil {

    public static String getPluginName(String pkg, int uid) {
        return null;
    }

    public static boolean isPluginEnabled(String pkg, int uid, String plugin) {
        return false;
    }
}
