package com.mibelor.maid.common;

import android.content.Context;

import com.galtenor.kxqp.util.FileUtils;

import java.io.File;

/**
 * The folders of the app's own copies of app packages.
 */
public class PathUtils {
    /** Where the package of an app is kept inside the app's data, ending in "/". */
    public static String getPkgDir(Context context, String pkg) {
        return context.getApplicationInfo().dataDir + "/packages/" + pkg + "/";
    }

    /** A virtual user id's copy of an app's package, ending in "/". */
    public static String getSandboxDir(Context context, String pkg, int uid) {
        return context.getApplicationInfo().dataDir + "/packages/sandbox/" + uid + "/" + pkg + "/";
    }

    /** Removes the downloaded package of an app once it is installed. */
    public static void cleanDownloadDir(Context context, String pkg) {
        FileUtils.deleteFile(new File(context.getApplicationInfo().dataDir + "/packages/downloadDir/" + pkg));
    }

    /** The name an inner package moves to: the same folder, the package's file marked as moved. */
    public static String getRenamedPath(String path) {
        return path.endsWith(".apk") ? path.substring(0, path.length() - 4) + "_base.apk" : path;
    }
}
