package com.galtenor.kxqp.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Copies src to dst, making dst's folders; false when the copy fails. */
    public static boolean copyFile(String src, String dst) {
        try {
            org.apache.commons.io.FileUtils.copyFile(new File(src), new File(dst));
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "copyFile " + src + " -> " + dst + ": " + e);
            return false;
        }
    }
}
