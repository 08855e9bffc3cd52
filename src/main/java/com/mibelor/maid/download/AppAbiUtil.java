package com.mibelor.maid.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads which native-library ABIs an APK carries, from its lib/ folders.
 */
public class AppAbiUtil {
    public static final int ABI_32 = 1;
    public static final int ABI_64 = 2;
    /** Set with the bits above when a lib folder is an ARM one. */
    public static final int ABI_ARM = 4;

    /** The ABI bits of the APK at path, or of pkg's installed APK when path is empty; 0: no libs. */
    public static int getAppAbi(Context context, String pkg, String path) {
        if (TextUtils.isEmpty(path)) {
            path = AppInstallUtil.getInstalledApkPath(context, pkg);
        }
        int abi = 0;
        if (TextUtils.isEmpty(path)) {
            return abi;
        }
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                int end = name.indexOf('/', 4);
                if (!name.startsWith("lib/") || end < 0) {
                    continue;
                }
                String dir = name.substring(4, end);
                abi |= dir.endsWith("64") || dir.equals("arm64-v8a") ? ABI_64 : ABI_32;
                if (dir.startsWith("arm")) {
                    abi |= ABI_ARM;
                }
            }
        } catch (IOException e) {
            // not a readable APK: no libraries found
        }
        return abi;
    }

    public static String getAbiName(int abi) {
        switch (abi & (ABI_32 | ABI_64)) {
            case ABI_32:
                return "32";
            case ABI_64:
                return "64";
            case ABI_32 | ABI_64:
                return "32+64";
            default:
                return "none";
        }
    }
}
