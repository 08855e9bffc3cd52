package com.mibelor.maid.download;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Reads the info a channel build carries in its APK: the zip comment, a Base64 text that the
 * caller decodes.
 */
public class ApkInfoReader {

    /** The APK's zip comment, or null when there is none or the file can't be read. */
    public static String readEncoded(Context context, File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
