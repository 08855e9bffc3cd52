package com.mibelor.maid.download;

import android.content.Context;

public class AbiChecker {

    /** The app runs as 64-bit: it has no native libraries or has 64-bit ones (path empty: the installed APK). */
    public static boolean isArm64App(Context context, String pkg, String path) {
        int abi = AppAbiUtil.getAppAbi(context, pkg, path);
        return abi == 0 || (abi & AppAbiUtil.ABI_64) != 0;
    }
}
