package com.mibelor.maid.download;

import java.util.List;

/**
 * The app list behind the per-app menu: given the refreshed list of a uid, or asked to remove an
 * app.
 */
public interface AppListCallback {
    void addList(List<GameAppInfo> list);

    void uninstallApp(GameAppInfo appInfo);
}
