package com.mibelor.maid.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an APK into the app's private install copy.
 */
public class ApkCopyHelper {

    /** Copies src to dst; an existing dst is kept unless overwrite. */
    public static boolean copyApk(Context context, String src, String dst, boolean overwrite) {
        try (InputStream in = new FileInputStream(src)) {
            return write(in, new File(dst), overwrite);
        } catch (IOException e) {
            Log.e("ApkCopyHelper", "copyApk " + src + ": " + e);
            return false;
        }
    }

    /** Copies the APK shipped with the app for pkg to its install copy. */
    public static boolean copyApkFlag(Context context, String pkg, boolean overwrite) {
        try (InputStream in = context.getAssets().open(AppDownloadHelper.BUNDLED_APK_DIR + pkg + ".apk")) {
            return write(in, new File(AppDownloadHelper.getInstallApkPath(context, pkg)), overwrite);
        } catch (IOException e) {
            Log.e("ApkCopyHelper", "copyApkFlag " + pkg + ": " + e);
            return false;
        }
    }

    private static boolean write(InputStream in, File dst, boolean overwrite) throws IOException {
        if (dst.exists() && !overwrite) {
            return true;
        }
        dst.getParentFile().mkdirs();
        File tmp = new File(dst.getPath() + ".copy");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return (!dst.exists() || dst.delete()) && tmp.renameTo(dst);
    }
}
