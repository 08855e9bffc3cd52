package com.mibelor.maid.download;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * The name and version of the vendor's Android build (MIUI, EMUI, ColorOS, ...), for the debug info.
 */
public class OsUtil {
    private static final String[][] ROMS = {
            {"ro.miui.ui.version.name", "MIUI"},
            {"ro.build.version.emui", "EMUI"},
            {"ro.build.version.opporom", "ColorOS"},
            {"ro.vivo.os.version", "FuntouchOS"},
            {"ro.build.display.id", ""},
    };

    public static String getOsName() {
        for (String[] rom : ROMS) {
            String value = systemProperty(rom[0]);
            if (value != null && !value.isEmpty()) {
                return rom[1].isEmpty() ? value : rom[1] + " " + value;
            }
        }
        return Build.DISPLAY;
    }

    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
