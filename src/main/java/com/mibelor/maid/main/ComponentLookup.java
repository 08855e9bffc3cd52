package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the vendor's own app-permission screen for a device key of the form
 * "manufacturer_model" (lower case, no spaces), by its manufacturer part.
 */
public class ComponentLookup {
    private static final String[][] SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"},
            {"meizu", "com.meizu.safe", "com.meizu.safe.security.AppSecActivity"},
    };

    /** The screen for this device, or null when the vendor has none listed. */
    public static ComponentInfo find(String deviceKey) {
        if (deviceKey == null) {
            return null;
        }
        for (String[] screen : SCREENS) {
            if (deviceKey.startsWith(screen[0] + "_")) {
                return new ComponentInfo(screen[1], screen[2]);
            }
        }
        return null;
    }

    /** true when that activity is installed on the device. */
    public static boolean isAvailable(Context context, String pkg, String cls) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(pkg, cls), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
