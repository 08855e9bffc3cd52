package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.util.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The add screen's app-list cache: a directory (base dir + "<package>_applist") with one record per app taken
 * from the saved app list.
 */
public class AppListCacheUtil {

    /** Ends in "/". */
    public static String getBaseDir(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/";
    }

    /** Writes the record of one app of the list at src into the directory dst, as dst/<pkg>.json. */
    public static void generate(String src, String dst, String pkg, String version, Context context, int uid,
                                boolean arm64, String label, long size) {
        try {
            JSONObject record = new JSONObject().put("src", src).put("pkg", pkg).put("version", version)
                    .put("uid", uid).put("arm64", arm64).put("label", label).put("size", size);
            File dir = new File(dst);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, pkg + ".json"))) {
                out.write(record.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LogUtil.e("AppListCacheUtil", "generate: " + e);
        }
    }
}
