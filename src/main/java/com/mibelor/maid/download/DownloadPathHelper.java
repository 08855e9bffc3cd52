package com.mibelor.maid.download;

import android.content.Context;

/**
 * Where packages imported from the phone's storage are kept (ending in "/").
 */
public class DownloadPathHelper {
    public static String getImportDir(Context context, String lib) {
        return context.getApplicationInfo().dataDir + "/packages/import/" + lib + "/";
    }

    /** Imported packages that belong to a companion ("ffh") package. */
    public static String getFfhImportDir(Context context, String lib, String ffhPkg) {
        return context.getApplicationInfo().dataDir + "/packages/import/" + ffhPkg + "/" + lib + "/";
    }
}
