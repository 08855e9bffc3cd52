package com.mibelor.maid.download.banner;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.ApkUtils;

/**
 * One app of the saved app list.
 */
public class AppListItem {
    private final String packageName;
    private final String version;
    private final String label;
    private final long size;

    public AppListItem(String packageName, String version, String label, long size) {
        this.packageName = packageName;
        this.version = version;
        this.label = label;
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    /** The saved name, else the installed app's name. */
    public String getLabel(Context context) {
        return TextUtils.isEmpty(label) ? ApkUtils.getAppName(context, packageName) : label;
    }

    public long getSize() {
        return size;
    }
}
