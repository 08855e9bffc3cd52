package com.mibelor.maid.download.helper;

import android.content.Context;
import android.os.Build;

import com.mibelor.maid.download.AppGlobal;

/**
 * Which device ids the app may still ask for.
 */
public class DeviceIdConfig {
    private static final DeviceIdConfig INSTANCE = new DeviceIdConfig();

    public static DeviceIdConfig getInstance() {
        return INSTANCE;
    }

    /** The phone-state permission only yields an IMEI below API 29, and only if not yet held. */
    public boolean needPhoneStatePermission(Context context) {
        return Build.VERSION.SDK_INT < 29 && !AppGlobal.hasPhoneStatePermission(context);
    }
}
