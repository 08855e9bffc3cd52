/*
 * Decides, for one package running under one uid, whether to copy its APK into a private
 * per-package path and reinstall it in the background from there, and then starts that install.
 * checkNeedReInstall runs a chain of early-return checks. It then picks a branch from the stored
 * AOT speed-profile value and from where the current sourceDir lives, keeps the private copy
 * fresh, and hands the copy to AppStarter. Two synchronized lists of pkg|uid keys carry state
 * across calls: one holds installs in progress and one holds pairs already reinstalled. The small
 * helper methods read and edit those two lists.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppStarter;
import com.mibelor.maid.common.PathUtils;
import com.galtenor.kxqp.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

public class AppInstallManager {
    private static final String TAG = "AppInstallManager";
    /**
     * Only packages in this list may go on past the marker 2 and marker -1 checks when their
     * sourceDir lies outside the host's own directory.
     */
    private static final List<String> specialPackages = Arrays.asList("com.tencent.mm");
    /**
     * Keys of the form pkg|uid whose background reinstall succeeded or was marked done;
     * checkNeedReInstall stops for keys found here before it copies or installs anything.
     */
    private static List<String> reInstallBackList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys of the form pkg|uid whose background install has started but not yet reported success;
     * a key left here makes every later call for that pair return at the very first check.
     */
    private static List<String> reInstallingList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Synchronized on the class so two calls cannot copy or rename the same private APK at once.
     * The checks run from cheapest to costliest, and every check up to the version comparison
     * returns before any file is touched; package x under uid 3, for example, gives the key x|3,
     * which is looked up in both lists.
     */
    public static synchronized void checkNeedReInstall(Context context, String pkgName, int uid, boolean isUpdate) {

        String packageNameUid = pkgName + "|" + uid;
        boolean contains = reInstallingList.contains(packageNameUid);
        Log.d(TAG, "checkNeedReInstallWithInner: " + context + ", " + pkgName + ", " + uid + ", " + isUpdate + ", ing = " + contains + ", " + Build.VERSION.SDK_INT);
        if (contains) return;
        if (isUpdate) return;
        if (!AbiHelper.checkIsAbi64()) return;
        if (PackageChecker.shouldSkip(context, pkgName)) return;
        // Goes no further until DateUtil.isAfterDays, given the stored install time and 2, returns
        // true.
        boolean afterSomeDays = DateUtil.isAfterDays(PackageTimeHelper.getInstallTime(context), 2);
        Log.d(TAG, "checkNeedReInstallWithInner: afterSomeDays = " + afterSomeDays);
        if (!afterSomeDays) return;
        // The ApplicationInfo the package has under this uid; its sourceDir must name an existing
        // file, since it is the main source for the copies made below.
        ApplicationInfo multiUserApplicationInfo = AppInfoProvider.getInstance().getApplicationInfo(uid, pkgName, 0);
        if (multiUserApplicationInfo == null) return;
        Log.d(TAG, "checkNeedReInstallWithInner: sourceDir = " + multiUserApplicationInfo.sourceDir);
        if (TextUtils.isEmpty(multiUserApplicationInfo.sourceDir)) return;
        boolean exists = new File(multiUserApplicationInfo.sourceDir).exists();
        Log.d(TAG, "checkNeedReInstallWithInner: " + exists + ", " + multiUserApplicationInfo.sourceDir);
        if (!exists) return;
        boolean isMultiApk = ApkUtils.isMultiApk(context, pkgName);
        Log.d(TAG, "checkNeedReInstallWithInner: multiApkWithPkg = " + isMultiApk);
        if (isMultiApk) return;
        String apkPath = ApkUtils.getApkPath(context, pkgName);
        boolean isInstalled = ApkUtils.isInstalled(context, pkgName);
        String pkgDir = PathUtils.getPkgDir(context, pkgName);
        // Private copy path; if pkgDir ends with a separator, pkgDir /d/x/ and package x give
        // /d/x/x.apk.
        String innerApkPath = pkgDir + pkgName + ".apk";
        // Stored speed-profile marker for this package, -1 when unset; the branches below treat -1
        // and 2 specially and let any other value fall through to the copy-and-install steps.
        int aotCompileSpeedProfile = SpManager.getInt(context, "app_info", "aot_speed_profile_pkg_" + pkgName, -1);
        Log.d(TAG, "checkNeedReInstallWithInner: aotCompileSpeedProfile = " + aotCompileSpeedProfile + ", SDK_INT = " + Build.VERSION.SDK_INT);

        // multiApk流程走不到这里

        // apk installed inside this app's own directory
        if (multiUserApplicationInfo.sourceDir.contains(context.getPackageName())) {
            // sourceDir already lies under the host's package directory: an unset marker ends
            // here, and marker 2 only records the pair as reinstalled, unless the path is under
            // packages/downloadDir.
            if (aotCompileSpeedProfile == -1) return;
            if (aotCompileSpeedProfile == 2) {
                if (!multiUserApplicationInfo.sourceDir.contains("packages/downloadDir")) {
                    addReInstall(packageNameUid);
                }
                return;
            }
        } else {
            // sourceDir is outside the host's directory. Marker 2 is handled only for the special
            // packages on Android 9 or later, and it then compares the version in sourceDir with
            // the version of the private copy.
            if (aotCompileSpeedProfile == 2) {
                if (!specialPackages.contains(pkgName)) {
                    Log.d(TAG, "checkNeedReInstallWithInner: other pkg AOT_SPEED_DEFAULT");
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    Log.d(TAG, "checkNeedReInstallWithInner: local install and sdk int < 9.0 AOT_SPEED_DEFAULT, " + pkgName);
                    return;
                }

                int newestApkVersion = ApkUtils.getApkVersion(context, multiUserApplicationInfo.sourceDir);
                int oldInnerApkVersion = ApkUtils.getApkVersion(context, innerApkPath);
                Log.d(TAG, "checkNeedReInstallWithInner: " + newestApkVersion + ", " + oldInnerApkVersion);
                // A newer sourceDir, say version 120 against a copy at 110, replaces the private
                // copy; an equal or older one only marks the pair done.
                if (newestApkVersion > oldInnerApkVersion) {
                    // Force-stops this package under each other uid from 0 through getMaxUid
                    // inclusive whose sourceDir is the private copy, before the copy's directory
                    // is moved; for uid 2 and a max of 4 it checks 0, 1, 3 and 4.
                    for (int i = 0; i <= AppStarter.getMaxUid(context); i++) {
                        if (i != uid) {
                            ApplicationInfo applicationInfo = AppInfoProvider.getInstance().getApplicationInfo(i, pkgName, 0);
                            boolean equals = applicationInfo != null && applicationInfo.sourceDir.equals(innerApkPath);
                            if (equals) {
                                AppInfoProvider.getInstance().forceStopApp(i, pkgName);
                                Log.d(TAG, "checkNeedReInstallWithInner: forceStop " + i + ", " + pkgName);
                            }
                        }
                    }
                    File innerApkFile = new File(innerApkPath);
                    String renamedPath = PathUtils.getRenamedPath(innerApkPath);
                    Log.d(TAG, "checkNeedReInstallWithInner: " + innerApkPath + ", " + renamedPath);
                    // When getRenamedPath returns the same path there is nowhere new to move to,
                    // so the old copy is left as it is.
                    if (TextUtils.equals(innerApkPath, renamedPath)) {
                        return;
                    }
                    File newInnerApkFile = new File(renamedPath);
                    // Clears any directory already at the target and makes sure the target's
                    // parent chain exists, then moves the whole old directory there with renameTo;
                    // the flow stops if the move fails.
                    if (newInnerApkFile.exists()) {
                        Log.d(TAG, "checkNeedReInstallWithInner: delete " + newInnerApkFile.getParentFile().getAbsolutePath());
                        FileUtils.deleteFile(newInnerApkFile.getParentFile());
                    }
                    if (!newInnerApkFile.getParentFile().exists()) {
                        Log.d(TAG, "checkNeedReInstallWithInner: mkdirs = " + newInnerApkFile.getParentFile());
                        newInnerApkFile.getParentFile().mkdirs();
                    }
                    boolean renameTo = innerApkFile.getParentFile().renameTo(newInnerApkFile.getParentFile());
                    Log.d(TAG, "checkNeedReInstallWithInner: renameTo = " + renameTo);
                    if (!renameTo) return;
                    // Writes the newer APK at the renamed path and resets the marker to -1 so this
                    // branch is not taken again on the next call; the install steps below then use
                    // the new copy.
                    boolean checkNeedCopyApk = FileUtils.copyFile(multiUserApplicationInfo.sourceDir, renamedPath);
                    Log.d(TAG, "checkNeedReInstallWithInner: copyFile = " + checkNeedCopyApk + ", " + newInnerApkFile.exists() + ", " + renamedPath);
                    SpManager.putInt3(context, "app_info", "aot_speed_profile_pkg_" + pkgName, -1);
                    innerApkPath = renamedPath;

                    Log.d(TAG, "checkNeedReInstallWithInner: innerApkPath " + innerApkPath + ", exists = " + newInnerApkFile.exists());
                } else {
                    addReInstall(packageNameUid);
                    return;
                }

            } else if (aotCompileSpeedProfile == -1) {
                if (!specialPackages.contains(pkgName)) {
                    Log.d(TAG, "checkNeedReInstallWithInner: other pkg");
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    Log.d(TAG, "checkNeedReInstallWithInner: local install and sdk int < 9.0 , " + pkgName);
                    return;
                }
            }
        }

        // Pairs already reinstalled stop here, after the marker 2 refresh above has had its chance
        // to run.
        if (hasReInstallInBack(pkgName, uid)) {
            Log.d(TAG, "checkNeedReInstallWithInner: hasReInstallInBack");
            return;
        }

        File innerApkFile = new File(innerApkPath);
        Log.d(TAG, "checkNeedReInstallWithInner: appInstalled = " + isInstalled + ", " + innerApkFile.exists());
        // An existing copy is opened as a zip to check that it is readable. A copy that fails to
        // open is deleted, and so is one older than the installed app when ArchChecker.isArmMatch
        // is true, so that a fresh copy is made below.
        if (innerApkFile.exists()) {
            try {
                new ZipFile(innerApkPath).close();
                if (isInstalled) {
                    boolean armMatches = ArchChecker.isArmMatch(context, pkgName);
                    int lastVersion = ApkUtils.getApkVersion(context, innerApkPath);
                    int newestVersion = ApkUtils.getInstalledVersion(context, pkgName);
                    Log.d(TAG, "checkNeedReInstallWithInner: " + newestVersion + ", " + lastVersion);
                    if (armMatches && newestVersion > lastVersion) {
                        FileUtils.deleteFile(innerApkFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.deleteFile(innerApkFile);
            }
        }
        // With no copy on disk, the source is the installed APK when the app is installed and
        // ArchChecker.isArmMatch is true; otherwise it is the sourceDir of the uid's
        // ApplicationInfo. If no file exists after copying, no install is started.
        if (!innerApkFile.exists()) {
            if (isInstalled) {
                boolean isProcessAbiLikePkg = ArchChecker.isArmMatch(context, pkgName);
                if (isProcessAbiLikePkg) {
                    boolean checkNeedCopyApk = FileUtils.copyFile(apkPath, innerApkPath);
                    Log.d(TAG, "checkNeedReInstallWithInner: copyFile = " + checkNeedCopyApk + ", " + innerApkFile.exists());
                } else {
                    boolean checkNeedCopyApk = FileUtils.copyFile(multiUserApplicationInfo.sourceDir, innerApkFile.getAbsolutePath());
                    Log.d(TAG, "not armMatch checkNeedReInstallWithInner: checkNeedCopyApk = " + checkNeedCopyApk + ", " + innerApkFile.exists());
                }
            } else {
                boolean checkNeedCopyApk = FileUtils.copyFile(multiUserApplicationInfo.sourceDir, innerApkFile.getAbsolutePath());
                Log.d(TAG, "checkNeedReInstallWithInner: checkNeedCopyApk = " + checkNeedCopyApk + ", " + innerApkFile.exists());
            }
        }

        boolean apkFileExist = innerApkFile.exists();
        if (apkFileExist) {
            Log.d(TAG, "checkNeedReInstallWithInner: start make install = " + packageNameUid + ", " + innerApkFile.getAbsolutePath());
            // The key is marked in progress before the build call and moves to the reinstalled
            // list only when build returns true; the copy's absolute path is what AppStarter
            // installs.
            addReInstallIng(packageNameUid);
            boolean ret = new AppStarter.AppStartBuilder()
                    .setUid(uid)
                    .setStandby(true)
                    .setVmFlagEnabled(true)
                    .setApkPath(innerApkFile.getAbsolutePath())
                    .setInstallInBackground(true)
                    .setUseDefaultSpeed(true)
                    .build(context);
            Log.d(TAG, "checkNeedReInstallWithInner: end make install ret = " + ret + ", " + packageNameUid);
            if (ret) {
                addReInstall(packageNameUid);
                removeReInstallIng(packageNameUid);
            }
        }
    }

    /**
     * List.remove(Object) drops only the first match; addReInstallIng keeps each key unique, so
     * one removal clears it.
     */
    private static void removeReInstallIng(String packageNameUid) {
        boolean contains = reInstallingList.contains(packageNameUid);
        Log.d(TAG, "removeReInstallIng: " + packageNameUid + ", contains = " + contains);
        if (contains) {
            reInstallingList.remove(packageNameUid);
        }
    }

    /**
     * Adds only when absent, so each key appears at most once.
     */
    private static void addReInstallIng(String packageNameUid) {
        boolean contains = reInstallingList.contains(packageNameUid);
        Log.d(TAG, "addReInstallIng: " + packageNameUid + ", contains = " + contains);
        if (!contains) {
            reInstallingList.add(packageNameUid);
        }
    }

    /**
     * Exact match on pkg|uid, so an entry for another uid of the same package does not count.
     */
    public static boolean hasReInstallInBack(String pkgName, int uid) {
        boolean contains = reInstallBackList.contains(pkgName + "|" + uid);
        Log.d(TAG, "checkHasReInstallInBack: " + pkgName + ", " + uid + ", contains = " + contains);
        return contains;
    }

    /**
     * Matches on the package part of the key, so an entry for any uid counts.
     */
    public static boolean isReInstalling(String pkgName) {
        boolean contains = false;
        List<String> list = reInstallingList;
        // Iterating a synchronized list needs its lock held, which also keeps other threads' adds
        // and removes out during the scan. The prefix includes the |, so package a does not match
        // the key ab|3.
        synchronized (list) {
            for (String pkgNameUid : list) {
                if (pkgNameUid.startsWith(pkgName + "|")) {
                    contains = true;
                }
            }
        }
        return contains;
    }

    /**
     * Despite the parameter name, entries must be in pkg|uid form, as checkNeedReInstall passes
     * them, for hasReInstallInBack and removeFromList to find them.
     */
    public static void addReInstall(String pkgName) {
        boolean contains = reInstallBackList.contains(pkgName);
        Log.d(TAG, "addReInstall: " + pkgName + ", " + contains);
        if (!contains) {
            reInstallBackList.add(pkgName);
        }
    }

    /**
     * Once its key is gone, checkNeedReInstall no longer stops this pair at the reinstalled check.
     */
    public static void removeFromList(String pkgName, int uid) {
        boolean contains = reInstallBackList.contains(pkgName + "|" + uid);
        Log.d(TAG, "removeFromList: " + pkgName + ", " + uid + ", contains = " + contains);
        if (contains) {
            reInstallBackList.remove(pkgName + "|" + uid);
        }
    }

}
