package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.util.FileUtils;
import com.mibelor.maid.ApkUtils;

import java.io.File;

/**
 * Takes a newer build of a cloned app, found installed in the virtual space, as the app's own
 * install copy, so that a repair installs that build.
 */
public class UpdateDownloader {

    /** backup: the old install copy is kept as the backup copy first. Returns whether the copy was taken. */
    public static boolean download(Context context, String pkg, boolean backup) {
        String installed = ApkUtils.getInstalledApkPath(context, pkg);
        String target = AppDownloadHelper.getInstallApkPath(context, pkg);
        if (installed == null || installed.equals(target) || !new File(installed).exists()) {
            return false;
        }
        if (backup && new File(target).exists()) {
            FileUtils.copyFile(target, AppDownloadHelper.getBackupApkPath(context, pkg));
        }
        return FileUtils.copyFile(installed, target);
    }
}
