package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mibelor.maid.download.PackageListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own apps installed on the phone (outside the virtual space).
 */
public class NativeAppListUtil {
    public static List<String> getNativeList(Context context) {
        List<String> list = new ArrayList<>();
        for (ApplicationInfo info : PackageListUtil.getInstalledApps(context)) {
            if (!PackageListUtil.isFilteredApp(info)) {
                list.add(info.packageName);
            }
        }
        return list;
    }
}
