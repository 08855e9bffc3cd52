package com.mibelor.maid.download;

import com.mibelor.maid.PluginAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the added apps of a list into the order entries CommonParams saves.
 */
public class AppInfoConverter {
    public static List<PluginAppInfo> convert(List<GameAppInfo> apps) {
        List<PluginAppInfo> list = new ArrayList<>();
        for (GameAppInfo app : apps) {
            list.add(new PluginAppInfo(app.getAppPackageName(), app.getGameId()));
        }
        return list;
    }
}
