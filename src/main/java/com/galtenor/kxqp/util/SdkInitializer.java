package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.permission.PermissionCallback;

/**
 * The installed-apps permission some ROMs add, and the one pending callback that every runtime
 * permission request of the app waits on. The Activity's onRequestPermissionsResult calls it
 * and clears it.
 */
public class SdkInitializer {
    public static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";
    public static final int REQUEST_CODE_STORAGE = 2;
    public static final int REQUEST_CODE_INSTALLED_APPS = 5;
    public static PermissionCallback pendingCallback;

    /** Held when granted, or when the ROM does not define the permission at all. */
    public static boolean hasGetInstalledAppsPermission(Context context) {
        try {
            context.getPackageManager().getPermissionInfo(GET_INSTALLED_APPS, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Grants at once when held; otherwise asks (the context must be an Activity). */
    public static void requestGetInstalledAppsPermission(Context context, PermissionCallback callback) {
        if (hasGetInstalledAppsPermission(context)) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions((Activity) context, new String[]{GET_INSTALLED_APPS}, REQUEST_CODE_INSTALLED_APPS);
    }

    /** The installed-app list may be read. */
    public static boolean isInitialized(Context context) {
        return hasGetInstalledAppsPermission(context);
    }
}
