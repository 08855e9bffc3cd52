/*
 * Decides whether an app hosted inside the container needs an install, a reinstall, a download or
 * only a launch, and then carries that out for the caller. checkReinstall works out an integer
 * status code on a background thread and delivers it on the main thread through StatusCallback.
 * checkHandleSelf first runs the write-settings, storage and phone-state prompts, then passes that
 * status to handleReInstallFlag. handleReInstallFlag downloads an APK, starts an existing copy, or
 * installs a local APK through handleApp. All state is static: the last request is saved for
 * replay, downloadingApps and the installing flag suppress repeat work, and one shared progress
 * dialog is advanced by a main-looper Handler.
 */
package com.mibelor.maid.download;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.download.AppInstallUtil;
import com.mibelor.maid.AppStarter;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.common.BlackListConfig;
import com.mibelor.maid.common.PathUtils;
import com.mibelor.maid.download.helper.DeviceIdConfig;
import com.mibelor.maid.ad.banner.InstallCallbackManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.galtenor.kxqp.util.permission.PermissionCallback;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks whether an app inside the container has to be (re)installed and drives the install flow.
 */
public class AppInstallHandler {

    /**
     * The single progress dialog shared by every caller. It is reset to null when dismissed, when
     * progress reaches 100, or when it is replaced for a different kind of screen, so a later call
     * builds a fresh one.
     */
    private static Dialog installDialog;
    /**
     * Progress bar inside installDialog's layout. It is reassigned whenever a new dialog is
     * inflated and written both by the tick handler and by explicit progress values.
     */
    private static DownProgress progressView;
    /**
     * Simulated percentage advanced by one on each handler tick. It is reset to 0 when a dialog is
     * first shown, and also when a tick finds no visible dialog.
     */
    private static int progressCounter = 0;
    /**
     * Package whose install the visible dialog represents. A progress-100 call for any other
     * package, or while this is null, only dismisses the current dialog and returns null.
     */
    private static String dialogPkgName;
    /**
     * Together with the next four fields, holds the arguments of the most recent checkHandleSelf
     * call so handleSelfAfterPermission can replay it. Each call overwrites them, so only the
     * latest request can be replayed.
     */
    private static ResultCallback savedCallback;
    private static DoneCallback savedDoneCallback;
    private static String savedPkgName;
    private static int savedUid;
    private static int savedFlags;
    /**
     * Context the current dialog was built with. A new caller's context is compared with it to
     * decide whether the dialog must be torn down because the caller is a different kind of
     * screen.
     */
    private static Context dialogContext;
    /**
     * True while a background install started by handleReInstallFlag is running. A second run that
     * sees true returns at once without installing or notifying its callbacks; the flag is cleared
     * at the end of that same runnable.
     */
    private static boolean installing = false;
    /**
     * Maps a package to the context that started its download. A repeat request is ignored only
     * when the same context object asks for the same package. The entry is removed when the
     * download succeeds or fails, and the map is synchronized because background runnables also
     * read and write it.
     */
    private static Map<String, Context> downloadingApps = Collections.synchronizedMap(new HashMap<>());
    /**
     * Bound to the main looper so tick handling may touch dialog views. Message 100 is a
     * one-second tick that increments progressCounter and reschedules itself while the dialog is
     * visible. The 100th tick still reschedules; the 101st pushes the counter to 101, which is
     * clamped to 100, and the chain stops.
     */
    private static Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.log("InnerHandleUtil","handleMessage: msg.what = " + msg.what);
            // Only message 100 is handled; other message codes are passed to the superclass and
            // otherwise ignored.
            if (msg.what == 100) {
                progressCounter++;
                LogUtil.log("InnerHandleUtil","handleMessage: sProcess = " + progressCounter+", "+installDialog);
                if (installDialog != null && installDialog.isShowing() && progressView != null) {
                    // Clamping ends the chain. Otherwise any pending tick is removed before
                    // posting the next, so at most one tick is ever queued even if
                    // showDialogForInstallApp also posted one.
                    if (progressCounter > 100) {
                        progressCounter = 100;
                        removeMessages(100);
                    } else {
                        removeMessages(100);
                        sendEmptyMessageDelayed(100, 1000);
                    }
                    progressView.setProgress(100, progressCounter);
                } else {
                    progressCounter = 0;
                }
            }
        }
    };

    /**
     * Returns immediately and does every file and package lookup on BackgroundExecutor. Results
     * always arrive on the main thread, and only through the callback. A null context is logged
     * and no status is ever delivered, so callers must tolerate receiving nothing.
     */
    public static void checkReinstall(Context context, String pkgName, int uid, StatusCallback callback) {
        if (context == null) {
            Log.e("InnerHandleUtil","checkNeedReInstall: context is null");
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkReinstallWork(context, pkgName, uid, callback);
            }
        });
    }

    /**
     * Picks a status from three stages. The first is for 64-bit ABI devices. The second is for
     * devices where the installed copy is ARM32-only. The last is a general path split by whether
     * the record says the APK lives in this app's data area. Some exits deliver no status at all:
     * a null callback on the 64-bit path, a mismatched container APK, or a missing GameAppInfo
     * record.
     */
    private static void checkReinstallWork(final Context context, final String pkgName, final int uid, final StatusCallback callback) {
        // The container's own package record for pkgName under uid. Null, or a sourceDir that no
        // longer exists on disk, means the container has no usable copy; the later branches test
        // for this.
        ApplicationInfo applicationInfo = AppInfoProvider.getInstance().getApplicationInfo(uid,pkgName,0);
        boolean isAbi64 = AbiHelper.checkIsAbi64();
        Log.d("InnerHandleUtil","checkNeedReInstallWork: applicationInfo = " + applicationInfo + ", " + callback+", isAbi64 = "+isAbi64+", " +
                (applicationInfo != null ? applicationInfo.sourceDir + ", exisit = " +new File(applicationInfo.sourceDir).exists(): null));
        // On a 64-bit device the method always returns at the end of this block, so the ARM32 and
        // general stages run only on other devices. With a null callback this block does no work
        // at all.
        if (isAbi64) {
            if (callback != null) {
                // No usable container copy. Status is 8 when the app is installed on the device.
                // Otherwise it is 5 if an APK already sits in the sandbox directory, else 7.
                // Example: with a sandbox directory "/s/" and package "a.b", the file checked is
                // "/s/a.b.apk".
                if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                    BackgroundExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            boolean installed = AppInstallUtil.isInstalled(context, pkgName);
                            if (installed) {
                                callback.onStatus(8);
                            } else {
                                String targetPathPrefix = PathUtils.getSandboxDir(context, pkgName, uid);
                                String sandApk = targetPathPrefix + pkgName + ".apk";
                                File sandFile = new File(sandApk);
                                if (sandFile.exists()) {
                                    callback.onStatus(5);
                                } else {
                                    callback.onStatus(7);
                                }
                            }
                        }
                    });
                    return;
                }

                // The recorded sourceDir does not contain this app's package name, so it points
                // outside the container's storage. Status is 5 when AppInstallManager reports a
                // background reinstall for this package and uid, and 7 otherwise.
                if (!applicationInfo.sourceDir.contains(context.getPackageName())) {
                    BackgroundExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            boolean hasReinstall = (AppInstallManager.hasReInstallInBack(pkgName,uid));
                            if (hasReinstall) {
                                callback.onStatus(5);
                            } else {
                                callback.onStatus(7);
                            }
                        }
                    });
                    return;
                }
                String installedApkPath = AppInstallUtil.getInstalledApkPath(context, pkgName);
                boolean installed = AppInstallUtil.isInstalled(context, pkgName);
                Log.d("InnerHandleUtil","checkNeedReInstallWork: installedApkPath = " + installedApkPath+", "+installed);
                boolean needReInstall = false;

                // A container APK that passes checkApkMatch defaults to a reinstall: status 5 if a
                // background reinstall exists, else 6. It becomes 8 only when the device also has
                // the app installed with 64-bit libraries and a strictly higher version code.
                // Example: device 120 over container 110 gives 8, while equal versions still
                // reinstall.
                if (AppDownloadHelper.checkApkMatch(context, pkgName, applicationInfo.sourceDir)) {
                    needReInstall = true;

                    // An installed copy that is newer than the sandbox APK needs no reinstall
                    if (installed && AppDownloadHelper.hasAbi64Lib(context, pkgName)) {
                        int localVersion = AppInstallUtil.getApkVersionCode(context, installedApkPath);
                        int bestVersion = AppInstallUtil.getApkVersionCode(context, applicationInfo.sourceDir);
                        Log.d("InnerHandleUtil","checkNeedReInstallWork: "+localVersion+", "+bestVersion+", pkgName = "+pkgName+", uid = "+uid);
                        boolean checkReInstallIngInBack = AppInstallManager.isReInstalling(pkgName);
                        Log.d("InnerHandleUtil","checkNeedReInstallWork: checkReInstallIngInBack = " + checkReInstallIngInBack);
                        if (localVersion > bestVersion) {
                            needReInstall = false;
                        }
                    }

                    // Copied into a final local so the main-thread runnable can read the decision
                    // made on this background thread.
                    final boolean finalNeedReinstall = needReInstall;
                    BackgroundExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (finalNeedReinstall) {
                                boolean hasReinstall = AppInstallManager.hasReInstallInBack(pkgName,uid);
                                if (hasReinstall) {
                                    callback.onStatus(5);
                                } else {
                                    callback.onStatus(6);
                                }
                            } else {
                                callback.onStatus(8);
                            }
                        }
                    });
                } else {
                    // A container APK that fails checkApkMatch is deleted from disk and no status
                    // is posted. The caller's callback is therefore never invoked for this
                    // request.
                    FileUtil.deleteFile(new File(applicationInfo.sourceDir));
                    Log.e("InnerHandleUtil","checkNeedReInstallWork: "+applicationInfo.sourceDir+", not match");
                }
            }
            return;
        }

        // The ARM32 test inspects the device-installed APK path, not the container's copy.
        boolean onlyArm32 = AppDownloadHelper.isOnlyArm32(context, pkgName, AppInstallUtil.getInstalledApkPath(context,pkgName));
        LogUtil.log("InnerHandleUtil","checkNeedReInstall: checkIsOnlyArm32 = "+onlyArm32+", "+pkgName +", "+(applicationInfo!=null?applicationInfo.sourceDir:null ));

        // ARM32-only installed copy. With no usable container copy, status is 8, except for one
        // hard-coded package while AdModeSwitch is enabled. That package gets 8 when installed on
        // the device and 4 (download) when not. A copy stored outside this app's directory gives
        // 7. A copy inside it falls through to the general stage below.
        if (onlyArm32) {
            if (callback != null) {
                if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                    BackgroundExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (AdModeSwitch.isEnabled() && TextUtils.equals(pkgName,"com.tencent.mm")) {
                                boolean installed = AppInstallUtil.isInstalled(context, pkgName);
                                if (installed) {
                                    callback.onStatus(8);
                                } else {
                                    callback.onStatus(4);
                                }
                            } else {
                                callback.onStatus(8);
                            }
                        }
                    });
                    return;
                }

                if (!applicationInfo.sourceDir.contains(context.getPackageName())) {
                    BackgroundExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(7);
                        }
                    });
                    return;
                }
            }
        }

        // Every remaining branch needs the app's record. Without one, the check ends silently with
        // no status.
        GameAppInfo galtenorAppInfo = findAppInfo(context, pkgName, uid);
        if (galtenorAppInfo == null) {
            Log.e("InnerHandleUtil","checkNeedReInstallWork: appInfo is null ");
            return;
        }
        // isDataApkInstall decides whether the record expects the APK in this app's data
        // directory. An SD-card APK may also serve as a source for upgrading or restoring that
        // file.
        boolean isInner = AbiHelper.isDataApkInstall(context, galtenorAppInfo);
        if (isInner) {
            LogUtil.log("InnerHandleUtil","checkNeedReInstall: handle inner app");
            String dataApkPath = AppDownloadHelper.getDataApkPath(context, pkgName);
            File dataApkFile = new File(dataApkPath);
            String sdApkPath = AppDownloadHelper.getSdApkPath(context, pkgName);
            File sdApkFile = new File(sdApkPath);

            // The container record does not yet point at the data APK, so the work moves to
            // another background task. Without a data APK, status is 1 when storage is ready and
            // an SD APK exists, otherwise 3 or 4 from isDataApkNeedInstall. With a data APK, a
            // newer SD APK is copied over and 2 is reported; failing that, 5.
            if (applicationInfo == null || !dataApkPath.equals(applicationInfo.sourceDir)) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log("InnerHandleUtil","run: dataApkFile.exists() = " + dataApkFile.exists()+", "+dataApkFile.getAbsolutePath());
                        if (!dataApkFile.exists()) {
                            boolean hasStoragePermission = AppGlobal.isStorageReady(context);
                            if (hasStoragePermission && sdApkFile.exists()) {
                                if (callback != null) {
                                    BackgroundExecutor.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onStatus(1);
                                        }
                                    });
                                }
                            } else {
                                // The install flag recorded for the package feeds this decision.
                                // Status 3 leads handleApp to copy by flag, while 4 makes
                                // handleReInstallFlag download the APK.
                                boolean needInstall = AppDownloadHelper.isDataApkNeedInstall(context, pkgName,
                                        AppInstallUtil.getInstance().getInstallFlag(pkgName));
                                if (callback != null) {
                                    BackgroundExecutor.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onStatus(needInstall?3:4);
                                        }
                                    });
                                }
                            }
                        } else {
                            // copyNewerSdApk posts status 2 itself when it copies. A true return
                            // therefore skips status 5, so the callback hears exactly one status.
                            boolean copySuccess = copyNewerSdApk(sdApkFile, context, dataApkFile, pkgName, dataApkPath, sdApkPath, callback);
                            if (copySuccess) {
                                return;
                            }

                            if (callback != null) {
                                BackgroundExecutor.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onStatus(5);
                                    }
                                });
                            }
                        }
                    }
                });
                return;
            }

            // The container already uses the data APK. This runs on the current background thread
            // rather than a new task, applies the same SD-upgrade check, and otherwise reports 6.
            if (callback != null) {
                LogUtil.log("InnerHandleUtil","checkNeedReInstall: sdApkFile " + sdApkFile.exists());
                boolean copySuccess = copyNewerSdApk(sdApkFile, context, dataApkFile, pkgName, dataApkPath, sdApkPath, callback);
                if (copySuccess) {
                    return;
                }
                BackgroundExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(6);
                    }
                });
            }
            return;
        }

        // Record not stored in the data area. Status is 8 when the container has no usable copy, 6
        // when the APK path contains this app's package name, and 7 when it does not.
        LogUtil.log("InnerHandleUtil","checkNeedReInstall: handle outer app");
        BackgroundExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                        callback.onStatus(8);
                        return;
                    }

                    // A substring test on the path: any sourceDir containing this app's package
                    // name counts as stored by the container.
                    boolean customApp = applicationInfo.sourceDir.contains(context.getPackageName());
                    callback.onStatus(customApp ?6:7);
                }
            }
        });
    }

    /**
     * Copies the SD card APK over the data APK when it has a higher version code and reports status 2.
     * Returns true only when the callback was notified.
     */
    private static boolean copyNewerSdApk(File sdApkFile, Context context, File dataApkFile, String pkgName,
                                          String dataApkPath, String sdApkPath, StatusCallback callback) {
        LogUtil.log("InnerHandleUtil","run: sdApkFile.exists() = " + sdApkFile.exists());
        if (sdApkFile.exists()) {
            int apkVersionInSdCard = AppInstallUtil.getApkVersionCode(context, sdApkFile.getAbsolutePath());
            int apkVersionInData = AppInstallUtil.getApkVersionCode(context, dataApkFile.getAbsolutePath());
            LogUtil.log("InnerHandleUtil","run: apkVersionInSdCard = " + apkVersionInSdCard+", "+apkVersionInData);
            // Strictly greater only. For example, SD 205 over data 200 copies, but 200 against 200
            // leaves files untouched and returns false.
            if (apkVersionInSdCard > apkVersionInData) {
                String copyTargetPath = AppDownloadHelper.getCopyTargetPath(context, pkgName);
                LogUtil.log("InnerHandleUtil","run: copy new version apk from sdcard = " + copyTargetPath +", "+dataApkPath);
                ApkCopyHelper.copyApk(context,sdApkPath,copyTargetPath,true);
                // When the copy target differs from the data path, the old data APK is deleted so
                // only the copied file remains.
                if (!TextUtils.equals(copyTargetPath,dataApkPath)) {
                    FileUtil.deleteFile(dataApkFile);
                }
                // With a null callback the copy still happens but false is returned. The callers
                // also check for null, so then no status is delivered at all.
                if (callback != null) {
                    BackgroundExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(2);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entry with flags -1 and permission prompts enabled, unless the context is a
     * ShortcutActivity.
     */
    public static void handleSelf(Context context, String pkgName, int uid, ResultCallback callback,DoneCallback doneCallback) {
        handleSelfWithFlags(context,pkgName,uid,callback, -1,doneCallback);
    }

    /**
     * Replays the saved request with a new context, prompts included. If no request was ever
     * saved, pkgName, both callbacks and uid are the field defaults, null and 0.
     */
    public static void handleSelfAfterPermission(Context context){
        LogUtil.log("InnerHandleUtil","checkHandleSelfAfterRequestPermission: "+savedPkgName+", "+savedUid);
        handleSelfWithFlags(context,savedPkgName,savedUid,savedCallback,savedFlags,savedDoneCallback);
    }

    /**
     * Always passes checkPermission true; checkHandleSelf turns it off for ShortcutActivity
     * contexts.
     */
    public static void handleSelfWithFlags(Context context, String pkgName, int uid, ResultCallback callback,int flags,DoneCallback doneCallback) {
        checkHandleSelf(context, pkgName, uid, callback, flags, true, doneCallback);
    }

    /**
     * Runs the write-settings dialog, then the storage prompt, then the phone-state prompt, then
     * status handling. Each prompt that appears returns early and later re-enters this method with
     * checkPermission false. That re-entry skips every prompt and the OBB dialog and goes straight
     * to handleResultWithCallback.
     */
    public static void checkHandleSelf(final Context context, final String pkgName, final int uid, ResultCallback callback
            ,final int flags,final boolean checkPermission,final DoneCallback doneCallback) {
        LogUtil.log("InnerHandleUtil","checkHandleSelf: "+pkgName+", "+uid+", "+Thread.currentThread().getName()+", checkPermission = "+checkPermission);
        // Kept for handleSelfAfterPermission, which replays the last request after a grant.
        savedPkgName = pkgName;
        savedUid = uid;
        savedCallback = callback;
        savedFlags = flags;
        savedDoneCallback = doneCallback;
        // A launch from the shortcut screen marks the launch as in progress and disables all
        // permission prompts and the OBB dialog.
        if (context instanceof ShortcutActivity) {
            ShortcutActivity.setLaunchApp(true);
        }
        final boolean finalCheckPermission = context instanceof ShortcutActivity?false: checkPermission;
        Runnable doNext = new Runnable() {
            @Override
            public void run() {
                // Prompts apply only to apps that SystemAppChecker does not treat as system apps.
                // The phone-state prompt is considered only when the device-id config requires it
                // and no OAID could be read.
                if (finalCheckPermission && !SystemAppChecker.isSystemApp(context)) {
                    boolean handleStorage = handleStoragePermission(context, pkgName, uid, callback, flags, doneCallback);
                    if (handleStorage) {
                        return;
                    }
                    String oaid = DualaidApkInfoUser.getOAID(context);
                    Log.d("InnerHandleUtil", "checkHandleSelf oaid= " + oaid);
                    if (DeviceIdConfig.getInstance().needPhoneStatePermission(context)) {
                        if (TextUtils.isEmpty(oaid)) {
                            boolean handlePhoneStatePermission =
                                    handlePhoneStatePermission(context, pkgName, uid, callback, flags, doneCallback);
                            if (handlePhoneStatePermission) {
                                return;
                            }
                        }
                    }

                }
                PermissionUtil.setInstallPermissionShown(false);
                // With checks on, status handling waits for the OBB dialog's completion callback.
                // If no GameAppInfo record exists, nothing further happens and no callback fires.
                if (finalCheckPermission) {
                    GameAppInfo appInfo = findAppInfo(context, pkgName, uid);
                    if (appInfo != null) {
                        ObbUtil obbUtil = ObbUtil.getInstance();
                        obbUtil.showObbDialog(context, appInfo,()->{
                            onStartCallback(context,pkgName,uid,callback,doneCallback,flags);
                        });
                    }
                } else {
                    handleResultWithCallback(context, pkgName, uid, callback, doneCallback,flags);
                }
            }

            private void onStartCallback(Context context, String pkgName, int uid, ResultCallback callback,
                                         DoneCallback doneCallback,int flags){
                Log.d("InnerHandleUtil", "checkNeedPopDialogAtStart: callback");
                handleResultWithCallback(context, pkgName, uid, callback, doneCallback,flags);
            }
        };

        // When the write-settings dialog is shown, only its cancel button runs doNext. The
        // settings button just opens system settings, so the flow resumes only if the user cancels
        // or starts a new request.
        if(finalCheckPermission && handleSettingsCanWrite(context,pkgName,doNext)) {
            return;
        }
        doNext.run();
        
    }

    /**
     * Connects the asynchronous status check to handleReInstallFlag. The shortcut check runs first
     * on the main thread and can consume the status, so handleReInstallFlag is never reached.
     */
    private static void handleResultWithCallback(final Context context, final String pkgName, final int uid, final ResultCallback callback,
                                                 final DoneCallback doneCallback,final int flags ){
        checkReinstall(context, pkgName, uid, new StatusCallback() {
            @Override
            public void onStatus(int flag) {
                LogUtil.log("InnerHandleUtil","checkHandleSelf handleResult: "+ flag);
                if(checkFromShortCut(flag,context,callback,pkgName,uid)){
                    return;
                }

                handleReInstallFlag(flag,context,pkgName,uid,callback,doneCallback,flags);

            }
        });
    }

    /**
     * Returns true only after showing its dialog. That requires API 23 or later, a true PhoneInfo
     * manufacturer check, a package in BlackListConfig.defaultAppList, an installed account
     * package, and the write-settings permission not yet granted. Every other case returns false
     * so the caller proceeds immediately.
     */
    private static boolean handleSettingsCanWrite(Context context,String pkgName,Runnable onCancel) {
        if (Build.VERSION.SDK_INT >= 23 && PhoneInfo.isHuaweiPhone()) {
            if (BlackListConfig.defaultAppList.contains(pkgName)) {
                boolean appInstalled = AppInstallUtil.isInstalled(context, "com.huawei.hwid");
                Log.d("InnerHandleUtil", "handleSettingsCanWrite: appInstalled " + appInstalled);
                if (appInstalled) {
                    boolean canWrite = Settings.System.canWrite(context);
                    Log.d("InnerHandleUtil", "handleSettingsCanWrite: canWrite = " + canWrite);
                    if (!canWrite) {
                        Dialog dialog = new CustomNoticeDialogUtil.Builder().setTitleCentered(true)
                                .setContent((CharSequence) context.getResources().getString(R.string.go_agree_change_settings))
                                .setLeftText(context.getResources().getString(R.string.dialog_cancel))
                                .setRightText(context.getResources().getString(R.string.permission_go_01))
                                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        onCancel.run();
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // Opens the system screen where the user can grant
                                        // write-settings access to this app, addressed by a
                                        // "package:" URI.
                                        Intent intentS = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                Uri.parse("package:" + context.getPackageName()));
                                        context.startActivity(intentS);
                                    }
                                }).show(context);
                        Log.d("InnerHandleUtil", "handleSettingsCanWrite: dialog = " + dialog);
                        // show(context) may return a dialog that is not yet showing. It is then
                        // made immune to outside taps and shown here.
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        return true;
                    }
                }
            } else {
                Log.d("InnerHandleUtil", "handleSettingsCanWrite: not default app " + pkgName);
            }
        }
        return false;
    }

    /**
     * Dispatches on the status. 4 downloads an APK first, 6 and 7 launch without installing, and
     * every other value installs through handleApp on a background thread. Results reach the
     * ResultCallback only through the instanceof checks, so a plain ResultCallback receives none.
     */
    private static void handleReInstallFlag(final int flag, final Context context, final String pkgName, final int uid, final ResultCallback callback,
                                            final DoneCallback doneCallback,final int flags){
        if (flag == 4) {
            // A one-element array lets the background runnable replace the bean and the completion
            // runnables read the replacement.
            final ApkUpdateInfo[] armBean = {AppDownloadHelper.getArmBean(context, pkgName)};
            LogUtil.log("InnerHandleUtil","handleReInstallFlag handleResult: armBean = " + armBean[0]);
            // No cached download info. Without a network, a toast is shown and the request ends.
            // With one, the service is started and the lookup retried on a background thread; a
            // second null ends the request silently.
            if (armBean[0] == null) {
                boolean hasNetwork = NetworkUtil.isNetworkAvailable(context);
                if (!hasNetwork) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.no_network_hint));
                    return;
                }

                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ServiceHelper.ensureServiceStarted(context);
                        armBean[0] = AppDownloadHelper.getArmBean(context, pkgName);
                        Log.d("InnerHandleUtil","armBean[0] = "+armBean[0]);
                        if (armBean[0] == null) {
                            return;
                        }
                        armBean[0].setPkgName(pkgName);
                        armBean[0].setUid(uid);
                        BackgroundExecutor.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                forDownload(armBean[0], context, uid, new Runnable() {
                                    @Override
                                    public void run() {
                                        String apkFilePath = AppDownloadHelper.getInstallApkPath(context, pkgName);
                                        boolean apkInstallSuccess = InstallResultChecker.checkInstallSuccess(context, pkgName, apkFilePath);
                                        LogUtil.log("InnerHandleUtil","handleReInstallFlag: forDownload "+callback+", " +
                                                "apkInstallSuccess = "+apkInstallSuccess);

                                        // On download completion a HandleCallback receives 1001
                                        // with the package, and a ProgressCallback receives 1001
                                        // through onResult.
                                        if (callback instanceof HandleCallback) {
                                            ((HandleCallback)callback).onResultWithPkg(1001,pkgName);
                                        }else if (callback instanceof ProgressCallback) {
                                            callback.onResult(1001);
                                        }

                                    }
                                }, pkgName,doneCallback);
                            }
                        });
                    }
                });
                return;
            }
            armBean[0].setPkgName(pkgName);
            armBean[0].setUid(uid);
            forDownload(armBean[0], context, uid, new Runnable() {
                @Override
                public void run() {
                    String apkFilePath = AppDownloadHelper.getInstallApkPath(context, pkgName);
                    boolean apkInstallSuccess = InstallResultChecker.checkInstallSuccess(context, pkgName, apkFilePath);
                    LogUtil.log("InnerHandleUtil","handleReInstallFlag: forDownload "+callback+", apkInstallSuccess = "+apkInstallSuccess);
                    if (callback instanceof HandleCallback) {
                        ((HandleCallback)callback).onResultWithPkg(1001,pkgName);
                    } else if (callback instanceof ProgressCallback) {
                        callback.onResult(1001);
                    }
                }
            }, pkgName, doneCallback);
            return;
        }

        // Statuses 6 and 7 skip installation. isRunning is queried off the main thread before
        // deciding what to report.
        if (flag == 6 || flag == 7) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean allowInstall = AppStarter.getInstance().isRunning(context, pkgName, uid);
                    LogUtil.log("InnerHandleUtil","handleResult: running = "+allowInstall+", "+callback +", "+pkgName+", "+uid+", "+flags+", "+doneCallback);
                    // HandleCallback receives 100 with a null package either when a DoneCallback
                    // was supplied or when there is none and the app is not running. A running app
                    // without a DoneCallback gets no result here but is still started below.
                    if ((doneCallback == null && !allowInstall && callback != null)
                            || (doneCallback != null && callback != null)) {
                        BackgroundExecutor.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback instanceof HandleCallback) {
                                    ((HandleCallback)callback).onResultWithPkg(100,null);
                                }
                            }
                        });
                    }
                    LogUtil.log("InnerHandleUtil","computationAfterSerial: handleApp "+pkgName+", "+flag+", "+uid+", "+doneCallback);
                    // Without a DoneCallback the app is started directly. Status 7 uses the
                    // device-installed APK path and status 6 uses the container's install path.
                    // With a DoneCallback only onComplete runs, on the main thread.
                    if (doneCallback == null) {
                        String sourcePath;
                        if (flag == 7) {
                            sourcePath = AppInstallUtil.getInstalledApkPath(context,pkgName);
                        } else {
                            sourcePath = AppDownloadHelper.getInstallApkPath(context, pkgName);
                        }
                        AppStarter.getInstance().startApp(context, sourcePath, pkgName, uid);
                    } else {
                        BackgroundExecutor.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                doneCallback.onComplete();
                            }
                        });

                    }

                }
            });
            return;
        }

        // The same context is already downloading this package, so the request is dropped without
        // any callback.
        if (downloadingApps.containsKey(pkgName) && downloadingApps.get(pkgName) == context) {
            LogUtil.log("InnerHandleUtil","handleResult: downloading "+pkgName);
            return;
        }
        // Status 7 returned above, so this is true on this path. A HandleCallback therefore
        // receives 1001 with the package, and a ProgressCallback receives 1001 unless the status
        // is 8.
        final boolean needReInstall = needReInstallApp(flag);
        if (callback != null) {
            BackgroundExecutor.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback instanceof HandleCallback) {
                        LogUtil.log("InnerHandleUtil","handleReInstallFlag:  needReInstallApp = "+needReInstall);
                        ((HandleCallback)callback).onResultWithPkg(needReInstall ? 1001 : 100, needReInstall ? pkgName : null);
                    } else if (callback instanceof ProgressCallback && flag != 8) {
                        callback.onResult(1001);
                    }
                }
            });
        }
        // The install runs in the background under the installing flag. A request arriving during
        // another install returns here and is never retried.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("InnerHandleUtil","handleReInstallFlag: installApp = "+installing);
                if (installing) {
                    return;
                }
                installing = true;
                final String filePath = handleApp(context, pkgName, flag, uid);
                LogUtil.log("InnerHandleUtil","handleReInstallFlag: = "+filePath);
                // handleApp returned a path, meaning the install succeeded. The app is started
                // from that path, or onComplete is called instead when a DoneCallback exists.
                if (!TextUtils.isEmpty(filePath)) {
                    if (doneCallback == null) {
                        if (!TextUtils.isEmpty(filePath)) {
                            AppStarter.getInstance().startApp(context, filePath, pkgName, uid);
                        }
                    } else {
                        BackgroundExecutor.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                doneCallback.onComplete();
                            }
                        });
                    }
                } else {
                    // Install failed, so look for an ABI config entry offering an update. On
                    // 64-bit devices this needs an app without 64-bit libraries listed in
                    // support64pkg. On others it needs an ARM device APK listed in support32pkg.
                    // The first entry whose pkg equals the package is used.
                    final GameAppInfo appInfo = findAppInfo(context, pkgName, uid);
                    if (appInfo != null) {
                        AbiConfigBean.DataBean.PkgBean tmpPkgBean = null;
                        if (AbiHelper.checkIsAbi64()) {
                            if (!AppDownloadHelper.hasAbi64Lib(context, pkgName)) {
                                AbiConfigBean abiConfigBean = AbiHelper.getAbiConfigBean();
                                if (abiConfigBean != null && abiConfigBean.getData() != null
                                        && abiConfigBean.getData().getSupport64pkg() != null
                                        && abiConfigBean.getData().getSupport64pkg().contains(pkgName)) {
                                    List<AbiConfigBean.DataBean.PkgBean> pkg64List = abiConfigBean.getData().getPkg64List();
                                    if (pkg64List != null) {
                                        for (AbiConfigBean.DataBean.PkgBean pkgBean : pkg64List) {
                                            if (TextUtils.equals(pkgBean.getPkg(), pkgName)) {
                                                tmpPkgBean = pkgBean;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (AppDownloadHelper.isArmApk(context, pkgName, AppInstallUtil.getInstalledApkPath(context, pkgName))) {
                                AbiConfigBean abiConfigBean = AbiHelper.getAbiConfigBean();
                                if (abiConfigBean != null && abiConfigBean.getData() != null
                                        && abiConfigBean.getData().getSupport32pkg() != null
                                        && abiConfigBean.getData().getSupport32pkg().contains(pkgName)) {
                                    List<AbiConfigBean.DataBean.PkgBean> pkg32List = abiConfigBean.getData().getPkg32List();
                                    if (pkg32List != null) {
                                        for (AbiConfigBean.DataBean.PkgBean pkgBean : pkg32List) {
                                            if (TextUtils.equals(pkgBean.getPkg(), pkgName)) {
                                                tmpPkgBean = pkgBean;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Log.d("InnerHandleUtil","handleReInstallFlag: tmpPkgBean = "+tmpPkgBean);
                        // The update dialog appears only when the configured version is at least
                        // the installed version code. For example, ver "300" against installed 300
                        // qualifies, but against 301 it does not. parseInt throws
                        // NumberFormatException on non-numeric text.
                        if (tmpPkgBean != null && Integer.parseInt(tmpPkgBean.getVer()) >= AppInstallUtil.getInstalledVersionCode(context, pkgName)) {
                            final AbiConfigBean.DataBean.PkgBean updatePkgBean = tmpPkgBean;
                            BackgroundExecutor.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    AbiHelper.showDialogForUpdateApp(context, updatePkgBean, appInfo, null);
                                }
                            });
                        } else {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.toast_contact_customer));
                        }
                    }
                    // After either failure outcome, progress 100 is broadcast and the progress
                    // dialog is closed through showDialogForInstallApp.
                    BackgroundExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            InstallCallbackManager.getInstance().notifyProgress(100, pkgName);
                            showDialogForInstallApp(context, 100, pkgName);
                            Log.e("InnerHandleUtil","handleReInstallFlag error");
                        }
                    });
                }
                // Cleared after both success and failure so the next request can install.
                installing = false;
            }
        });
    }

    /**
     * Returns false when the permission is held or was asked within the last 48 hours. Otherwise
     * it shows an explanation dialog and returns true. Every user choice re-enters checkHandleSelf
     * with checkPermission false, except a denial judged permanent, which opens the app's system
     * settings instead.
     */
    private static boolean handlePhoneStatePermission(Context context, String pkgName, int uid, ResultCallback callback,
                                                      int flags, DoneCallback doneCallback) {
        boolean hasPhoneStatePermission = AppGlobal.hasPhoneStatePermission(context);
        Log.d("InnerHandleUtil","handlePhoneStatePermission: hasPhoneStatePermission = "+hasPhoneStatePermission);
        if (hasPhoneStatePermission) {
            return false;
        }
        // The last ask time defaults to 0 when never stored, so the first check is always far past
        // the 48-hour gap.
        long confirmTimeOnLine = SpManager.getLong(context, "user_phone_info", "permission_read_phone_info", 0);
        // 60 * 60 * 48 * 1000 = 172,800,000 ms, which fits in an int. Math.abs also allows a new
        // prompt when the stored time lies more than 48 hours in the future.
        boolean couldConfirm = Math.abs(System.currentTimeMillis() - confirmTimeOnLine) >= 60 * 60 * 48 * 1000;
        // Ask again at most once every 48 hours
        if (couldConfirm) {
            String appname = ResourceUtil2.getString(context, com.qq.e.R.string.app_name);
            PermissionUtil.showRequestPermissionDialog(context, String
                            .format(ResourceUtil2.getString(context, R.string.permission_for_main_phone), appname),
                    new Runnable() {
                        @Override
                        public void run() {
                            // The first dialog action records the ask time and continues without
                            // requesting the permission.
                            SpManager.putLong(context, "user_phone_info", "permission_read_phone_info", System.currentTimeMillis());
                            checkHandleSelf(context, pkgName, uid, callback, flags, false,doneCallback);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            final long nowTime = System.currentTimeMillis();
                            // The second dialog action makes the actual system request; nowTime
                            // marks when it started so the denial speed can be measured.
                            PermissionUtil.requestPhoneStatePermission(context, new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    Log.d("InnerHandleUtil","onPermissionGranted: ");
                                    checkHandleSelf(context, pkgName, uid, callback, flags, false,doneCallback);

                                }

                                @Override
                                public void onPermissionDenied() {
                                    Log.d("InnerHandleUtil","onPermissionDenied: ");
                                    SpManager.putLong(context, "user_phone_info", "permission_read_phone_info",
                                            System.currentTimeMillis());
                                    // Casts the context to Activity, so this path requires an
                                    // Activity context or it throws ClassCastException.
                                    boolean showRequestPermissionRationale = ActivityCompat
                                            .shouldShowRequestPermissionRationale((Activity) context,
                                                    Manifest.permission.READ_PHONE_STATE);
                                    // Example: a denial arriving 400 ms after the request with no
                                    // rationale opens app settings, while one after 3000 ms
                                    // re-enters checkHandleSelf.
                                    long diffTime = Math.abs(System.currentTimeMillis() - nowTime);
                                    Log.d("InnerHandleUtil", "handlePhoneStatePermission onClickRight: showRequestPermissionRationale = "
                                            + showRequestPermissionRationale + ", diffTime = " + diffTime);
                                    // Denied instantly without a rationale: the user chose "don't ask again", open app settings
                                    if ((showRequestPermissionRationale == false) && diffTime <= 1000) {
                                        Intent intent = IntentUtil.getAppSettingsIntent(context.getPackageName());
                                        if (intent != null) {
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        checkHandleSelf(context, pkgName, uid, callback, flags, false,doneCallback);
                                    }
                                }
                            });
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Same flow as the phone-state handler, but for external storage, keyed by
     * "permission_storage", with its own 48-hour timer.
     */
    private static boolean handleStoragePermission(Context context, String pkgName, int uid, ResultCallback callback,
                                                   int flags, DoneCallback doneCallback){
        boolean checkStorageSuccess = AppGlobal.hasStoragePermission(context,false);
        Log.d("InnerHandleUtil","handleStoragePermisson: "+checkStorageSuccess);
        if (checkStorageSuccess) {
            return false;
        }
        // Default 0 means a first-ever check always allows the prompt.
        long confirmTimeOnLine = SpManager.getLong(context, "user_phone_info", "permission_storage", 0);
        boolean couldConfirm = Math.abs(System.currentTimeMillis() - confirmTimeOnLine) >= 60 * 60 * 48 * 1000;      // Ask again at most once every 48 hours
        if (couldConfirm) {
            String appname = ResourceUtil2.getString(context, com.qq.e.R.string.app_name);
            PermissionUtil.showRequestPermissionDialog(context, String
                            .format(ResourceUtil2.getString(context, R.string.permission_for_main_sd), appname),
                    new Runnable() {
                        @Override
                        public void run() {
                            SpManager.putLong(context, "user_phone_info", "permission_storage", System.currentTimeMillis());
                            checkHandleSelf(context, pkgName, uid, callback, flags, false,doneCallback);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            final long nowTime = System.currentTimeMillis();
                            // Requests storage with request code 4. The grant callback re-enters
                            // without recording the time, while a denial records it.
                            PermissionUtil.requestStoragePermissionWithCode(context, 4,
                                    new PermissionCallback() {
                                        @Override
                                        public void onPermissionGranted() {
                                            Log.d("InnerHandleUtil","onPermissionGranted: ");
                                            checkHandleSelf(context, pkgName, uid, callback, flags, false,doneCallback);
                                        }

                                        @Override
                                        public void onPermissionDenied() {
                                            Log.d("InnerHandleUtil","onPermissionDenied: ");
                                            long diffTime = Math.abs(System.currentTimeMillis() - nowTime);
                                            // Casts the context to Activity for the rationale
                                            // query, which requires the caller to be an Activity.
                                            boolean showRequestPermissionRationale = ActivityCompat
                                                    .shouldShowRequestPermissionRationale((Activity) context,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            Log.d("InnerHandleUtil", "handleStoragePermisson onClickRight: showRequestPermissionRationale = "
                                                    + showRequestPermissionRationale + ", diffTime = " + diffTime);
                                            // Every denial stores the time, so the prompt is
                                            // suppressed for 48 hours whichever path follows.
                                            SpManager.putLong(context, "user_phone_info", "permission_storage",
                                                    System.currentTimeMillis());
                                            // Denied instantly without a rationale: the user chose "don't ask again", open app settings
                                            if ((showRequestPermissionRationale == false) && diffTime <= 1000) {
                                                Intent intent = IntentUtil.getAppSettingsIntent(context.getPackageName());
                                                if (intent != null) {
                                                    context.startActivity(intent);
                                                }
                                            } else {
                                                checkHandleSelf(context, pkgName, uid, callback, flags, false,doneCallback);
                                            }
                                        }
                                    });
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Acts only for a ShortcutActivity that is not finishing. It returns true, consuming the
     * status and sending 1002 with the package to a HandleCallback after clearing the launch flag,
     * when the status is not 6 or 7, or when the container's APK is missing, empty or fails
     * checkApkMatch. It returns false, letting handleReInstallFlag continue, otherwise.
     */
    private static boolean checkFromShortCut(int flag,Context context,ResultCallback callback,String pkgName,int uid){
        boolean instanceOfShortCut = context instanceof ShortcutActivity;
        Log.d("InnerHandleUtil","checkFromShortCut: "+flag+", "+context + ", "+callback+", "+pkgName+", "+uid+", instanceOfShortCut = "+instanceOfShortCut
                +(instanceOfShortCut ? ", activity finish = " + ((ShortcutActivity)context).isFinishing() : null));
        if (instanceOfShortCut && !((ShortcutActivity)context).isFinishing()) {
            Log.d("InnerHandleUtil","checkFromShortCut: flag = " + flag + " activity not finish");
            if (flag == 7 || flag == 6) {
                // Re-reads the container record on the main thread, because the copy seen during
                // the status check may have changed since.
                ApplicationInfo applicationInfo = AppInfoProvider.getInstance().getApplicationInfo(uid,pkgName,0);
                Log.d("InnerHandleUtil","checkFromShortCut: applicationInfo = " + (applicationInfo != null ? applicationInfo.sourceDir + ", exits = " +new File(applicationInfo.sourceDir).exists() : null));
                if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                    if (callback instanceof HandleCallback) {
                        ShortcutActivity.setLaunchApp(false);
                        ((HandleCallback)callback).onResultWithPkg(1002,pkgName);
                    }

                    return true;
                }

                // Looked up with the -1 argument only, without the uid-0 fallback findAppInfo
                // uses. A missing record skips the checks below and returns false.
                GameAppInfo appInfo = InitialData.getInstance(context).getAppInfo(-1, uid, pkgName);
                if (appInfo != null) {
                    if (TextUtils.isEmpty(applicationInfo.sourceDir)) {
                        if (callback instanceof HandleCallback) {
                            ShortcutActivity.setLaunchApp(false);
                            ((HandleCallback)callback).onResultWithPkg(1002,pkgName);
                        }
                        return true;
                    }
                    boolean inAssistant = appInfo.isInAssistant();
                    Log.d("InnerHandleUtil","checkFromShortCut: inAssistant = "+inAssistant+", "+applicationInfo.sourceDir);
                    // Apps in the assistant are accepted without any file or ABI check.
                    if (!inAssistant) {
                        boolean exists = new File(applicationInfo.sourceDir).exists();
                        Log.d("InnerHandleUtil","checkFromShortCut: exists = "+exists);
                        if (!exists) {
                            if (callback instanceof HandleCallback) {
                                ShortcutActivity.setLaunchApp(false);
                                ((HandleCallback)callback).onResultWithPkg(1002, pkgName);
                            }
                            return true;
                        }

                        // On a non-64-bit device, an APK passing isAbi32Match is accepted without
                        // the stricter checkApkMatch.
                        if (!AbiHelper.checkIsAbi64() && AppDownloadHelper.isAbi32Match(context,pkgName,applicationInfo.sourceDir)) {
                            return false;
                        }
                        boolean valid = AppDownloadHelper.checkApkMatch(context, pkgName, applicationInfo.sourceDir);

                        if (!valid) {
                            if (callback instanceof HandleCallback) {
                                ShortcutActivity.setLaunchApp(false);
                                ((HandleCallback)callback).onResultWithPkg(1002,pkgName);
                            }
                            return true;
                        }
                    }


                }

            } else {
                // Statuses other than 6 and 7 are never handled from the shortcut screen; the
                // caller receives 1002 instead.
                if (callback instanceof HandleCallback) {
                    ShortcutActivity.setLaunchApp(false);
                    ((HandleCallback)callback).onResultWithPkg(1002,pkgName);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the package as downloading for this context, then starts the download. On success the
     * completion runnable is posted to the main thread while the downloaded APK is installed on a
     * background thread. Install order is builder, recordInstall, config update, then launch or
     * onComplete.
     */
    private static void forDownload(final ApkUpdateInfo apkUpdateInfo, final Context context, final int uid, final Runnable runnable, final String pkgName, final DoneCallback doneCallback){
        if (downloadingApps.containsKey(pkgName) && downloadingApps.get(pkgName) == context) {
            LogUtil.log("InnerHandleUtil","forDownload: double click "+pkgName+", "+uid);
            return;
        }
        downloadingApps.put(pkgName, context);
        AppDownloadHelper.getDownloader().startDownload(context, apkUpdateInfo, false, false,new AppDownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess() {
                LogUtil.log("InnerHandleUtil","forDownload onSuccess: " );
                // The completion runnable and the background install are scheduled independently.
                // Its 1001 result may therefore reach the callback before the install has
                // finished.
                BackgroundExecutor.postToMain(runnable);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String savePath = AppDownloadHelper.getInstallApkPath(context, pkgName);
                        LogUtil.log("InnerHandleUtil","forDownload makeAppCacheNew: "+savePath+", "+uid);
                        // The downloading marker is cleared before installing, so a new request
                        // for the package is accepted while this install still runs.
                        if (downloadingApps.containsKey(pkgName)) {
                            downloadingApps.remove(pkgName);
                        }
                        // Only updateConfigFile depends on this result. The app is still started,
                        // or onComplete called, even when the build fails.
                        boolean ret = new AppStarter.AppStartBuilder()
                                .setApkPath(savePath).setStandby(true).setUid(uid)
                                .setInstall(true).setPreStart(true).setVmFlagEnabled(true)
                                .build(context);
                        AppInstallUtil.getInstance().recordInstall(context, pkgName, uid, false);
                        updateConfigFile(context, uid, pkgName, savePath, ret, false);
                        Log.d("InnerHandleUtil","forDownload: forDownload = "+doneCallback);
                        if (doneCallback == null) {
                            AppStarter.getInstance().startApp(context, savePath, pkgName, uid);
                        } else {
                            BackgroundExecutor.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    doneCallback.onComplete();
                                }
                            });

                        }
                    }
                });
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log("InnerHandleUtil","forDownload onFailed: info = "+info+", "+pkgName+", "+uid);
                if (downloadingApps.containsKey(pkgName)) {
                    downloadingApps.remove(pkgName);
                }
                // A failure reported as "dialog_dismiss" while on the shortcut screen clears the
                // launch flag and closes that screen. Other failures only clear the marker.
                if (TextUtils.equals(info, "dialog_dismiss")) {
                    if (context instanceof ShortcutActivity) {
                        ShortcutActivity.setLaunchApp(false);
                        ((ShortcutActivity)context).finish();
                    }
                }
            }
        });
    }


    /**
     * Prepares the APK for the given status flag, installs it and returns its path, or null on failure.
     */
    private static String handleApp(Context context, String pkgName, int flag,int uid) {
        LogUtil.log("InnerHandleUtil","handleApp: "+pkgName+", "+flag+", "+uid);
        // Starts from the device-installed path, replaced by the container's sourceDir when that
        // file exists, then overridden by status. For 1 and 2 the SD APK is copied to the install
        // path, for 3 copyApkFlag runs, 8 uses the device path, and 5 uses the sandbox APK on
        // 64-bit devices, else the install path.
        String sourcePath = AppInstallUtil.getInstalledApkPath(context,pkgName);
        ApplicationInfo applicationInfo = AppInfoProvider.getInstance().getApplicationInfo(uid,pkgName,0);
        LogUtil.log("InnerHandleUtil", "handleApp: applicationInfo = "+applicationInfo);
        if (applicationInfo != null) {
            if (!TextUtils.isEmpty(applicationInfo.sourceDir)) {
                if (new File(applicationInfo.sourceDir).exists()) {
                    sourcePath = applicationInfo.sourceDir;
                }
            }
        }
        if (flag == 2 || flag == 1) {
            sourcePath = AppDownloadHelper.getInstallApkPath(context, pkgName);
            ApkCopyHelper.copyApk(context,AppDownloadHelper.getSdApkPath(context, pkgName),sourcePath,true);
        } else if (flag == 3) {
            sourcePath = AppDownloadHelper.getInstallApkPath(context, pkgName);
            ApkCopyHelper.copyApkFlag(context,pkgName,true);
        } else if (flag == 8){
            sourcePath = AppInstallUtil.getInstalledApkPath(context,pkgName);
        } else if (flag == 5) {
            if (AbiHelper.checkIsAbi64()) {
                sourcePath = PathUtils.getSandboxDir(context, pkgName, uid) + pkgName + ".apk";
            } else {
                sourcePath = AppDownloadHelper.getInstallApkPath(context, pkgName);
            }
        }
        // No path means nothing to install, and the caller treats null as failure.
        if (TextUtils.isEmpty(sourcePath)) {
            return null;
        }
        LogUtil.log("InnerHandleUtil","handleApp: apkPath exits = "+(new File(sourcePath).exists())+", "+sourcePath);

        // True when the path contains this app's package name. It is passed to the builder as
        // standby.
        boolean importFromSdCard = sourcePath.contains(context.getPackageName());
        LogUtil.log("InnerHandleUtil","handleApp: makeAppCacheNew "+sourcePath+", "+uid+", "+importFromSdCard);
        GameAppInfo galtenorAppInfo = findAppInfo(context, pkgName, uid);
        LogUtil.log("InnerHandleUtil","handleApp: galtenorAppInfo = "+galtenorAppInfo);
        boolean installToAssistant = false;
        // Install into the assistant when the record is marked as in it and the assistant package
        // is installed. Otherwise the APK's ABI check decides, with the assistant used as a
        // fallback on failure.
        if (galtenorAppInfo != null) {
            installToAssistant = galtenorAppInfo.isInAssistant() && AbiHelper.checkAssistantPkgInstalled(context);
        }
        if (!installToAssistant && galtenorAppInfo != null) {
            boolean ret = false;
            // The ABI check depends on the device. 64-bit devices use checkApkMatch. Other devices
            // accept container copies unless isArmApk is true, and judge outside copies with
            // isArmMatch.
            if (AbiHelper.checkIsAbi64()) {
                ret = AppDownloadHelper.checkApkMatch(context, pkgName, sourcePath);
            } else {
                if (sourcePath.contains(context.getPackageName())) {
                    if (AppDownloadHelper.isArmApk(context,pkgName, sourcePath)) {
                        // An ARM container APK on a non-64-bit device is deleted and null
                        // returned. handleReInstallFlag then offers an update or shows the contact
                        // toast.
                        FileUtil.deleteFile(new File(sourcePath));
                        return null;
                    }
                    ret = true;
                } else {
                    ret = AbiHelper.isArmMatch(context,galtenorAppInfo);
                }
            }
            if (!ret) {
                if (AbiHelper.checkAssistantPkgInstalled(context)) {
                    Log.d("InnerHandleUtil", "handleApp: installToAssistant");
                    installToAssistant = true;
                }
            }
        }
        LogUtil.log("InnerHandleUtil","handleApp: installToAssistant = "+installToAssistant+", importFromSdcard = "+importFromSdCard+", apkPath = "+sourcePath);
        // setUseDefaultSpeed is false only when the path contains "packages/speed-profile-Dir";
        // all other paths use the default.
        boolean ret = new AppStarter.AppStartBuilder()
                .setApkPath(sourcePath).setStandby(importFromSdCard).setUid(uid)
                .setInstall(true).setMulti(true).setPreStart(true)
                .setVmFlagEnabled(true).setInstallToAssistant(installToAssistant)
                .setUseDefaultSpeed(!sourcePath.contains("packages/speed-profile-Dir"))
                .build(context);
        Log.d("InnerHandleUtil","handleApp: ret = "+ret);
        // A failed build returns null before any record or config is touched.
        if (!ret) {
            return null;
        }

        if (galtenorAppInfo != null) {
            galtenorAppInfo.setPath(sourcePath);
        }
        // Only when the installed APK came from the download directory is that directory cleaned
        // for this package.
        if (sourcePath.contains("packages/downloadDir")) {
            PathUtils.cleanDownloadDir(context,pkgName);
        }
        AppInstallUtil.getInstance().recordInstall(context, pkgName, uid, false);

        updateConfigFile(context, uid, pkgName, sourcePath, ret, installToAssistant);
        return sourcePath;
    }

    /**
     * Searches with -1 first; only for uid 0 is a second lookup with 1 tried.
     */
    private static GameAppInfo findAppInfo(Context context, String pkgName, int uid) {
        GameAppInfo ret = InitialData.getInstance(context).getAppInfo(-1, uid, pkgName);
        if (ret == null && uid == 0) {
            ret = InitialData.getInstance(context).getAppInfo(1, uid, pkgName);
        }
        return ret;
    }


    /**
     * Stores the installed APK path and state in the app config and notifies the app list.
     */
    public static void updateConfigFile(Context context, int uid, String pkgName, String uninstallPath,
                                        boolean ret, boolean installToAssistant) {
        // Writes only when ret is true and a record exists. It stores four keys under the uid's
        // config key, mirrors them on the in-memory record, and broadcasts "<this
        // package>.action.refresh.app" so the app list reloads. dstatus is always written as 1.
        GameAppInfo galtenorAppInfo = findAppInfo(context, pkgName, uid);
        LogUtil.log("InnerHandleUtil","updateConfigFile: "+uid+", "+pkgName+", "+uninstallPath+", "+ret+", "+galtenorAppInfo);
        if (ret && galtenorAppInfo != null) {
            // The same path substring test handleApp uses, recomputed here from the stored path.
            boolean importFromSdCard = uninstallPath.contains(context.getPackageName());
            LogUtil.log("InnerHandleUtil","updateConfigFile: "+importFromSdCard);
            CommonParams commonParams = CommonParams.getInstance();
            Map<String,String> params = new HashMap<>();
            params.put("savepath",uninstallPath);
            params.put("inAssistant", String.valueOf(installToAssistant));
            params.put("dstatus", String.valueOf(1));
            params.put("importFromSdCard",String.valueOf(importFromSdCard));
            commonParams.putConfig("",pkgName,params, commonParams.getConfigKey(uid));
            galtenorAppInfo.setPath(uninstallPath);
            galtenorAppInfo.setInAssistant(installToAssistant);
            galtenorAppInfo.setDownloadStatus(1);
            galtenorAppInfo.setImportFromSdCard(importFromSdCard);
            Intent intent = new Intent(context.getPackageName() + ".action.refresh.app");
            context.sendBroadcast(intent);

            LogUtil.log("InnerHandleUtil","updateConfigFile editAppListFileDetail : "+uid+", "+pkgName+", "+uninstallPath+", "+installToAssistant);
        }
    }

    /**
     * Only status 7 yields false; every other value, including unknown codes, means a reinstall.
     */
    private static boolean needReInstallApp(int flag) {
        LogUtil.log("InnerHandleUtil","needReInstallApp: "+flag);
        return (7 != flag);
    }

    /**
     * Shows or updates the install progress dialog; progress 100 closes it.
     */
    public static Dialog showDialogForInstallApp(Context context, int progress, String pkgName) {
        // A progress-100 call for a package the dialog does not represent dismisses any visible
        // dialog and returns null. A null or finishing Activity context also returns null, without
        // touching the dialog.
        LogUtil.log("InnerHandleUtil","showDialogForInstallApp: progress = "+progress+", "+dialogPkgName+", "+pkgName+", "+context);
        if (progress == 100 && (dialogPkgName == null || !TextUtils.equals(dialogPkgName, pkgName))) {
            LogUtil.log("InnerHandleUtil","showDialogForInstallApp: return null, "+dialogPkgName+", "+pkgName);
            try {
                if (installDialog != null && installDialog.isShowing()) {
                    installDialog.dismiss();
                    installDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        if (context == null || (context instanceof Activity) && ((Activity)context).isFinishing()) {
            LogUtil.log("InnerHandleUtil","showDialogForInstallApp: activity has finished");
            return null;
        }
        LogUtil.log("InnerHandleUtil","showDialogForInstallApp: sDialog Status = "+(installDialog != null ? installDialog.isShowing() : null));
        // A visible dialog is torn down when the caller's screen type differs from the one the
        // dialog was built on. Example: built on a normal activity and now called from
        // ShortcutActivity, it is dismissed and rebuilt. Called the other way round, the
        // ShortcutActivity is finished as well.
        if (installDialog != null && installDialog.isShowing()) {
            boolean isNeedHandleDialog = false;
            boolean needDismissCurrentDialog = false;
            if (!(dialogContext instanceof ShortcutActivity) && (context instanceof ShortcutActivity)) {
                isNeedHandleDialog = true;
                needDismissCurrentDialog = true;
            }

            boolean needFinishCurrentDialog = false;
            if ((dialogContext instanceof ShortcutActivity) && !(context instanceof ShortcutActivity)) {
                isNeedHandleDialog = true;
                needFinishCurrentDialog = true;
            }

            // The dialog was shown from a different kind of screen: close it and, if needed, the shortcut activity
            if (isNeedHandleDialog) {
                LogUtil.log("InnerHandleUtil","showDialogForInstallApp: dismiss Dialog " + needDismissCurrentDialog + ", " + needFinishCurrentDialog);
                try {
                    // The dismiss listener is removed first so its reset does not run; the fields
                    // are reset here explicitly, and dialogContext is replaced when the new dialog
                    // is built.
                    installDialog.setOnDismissListener(null);
                    installDialog.dismiss();
                } catch (Exception e) {
                    Log.e("InnerHandleUtil","showDialogForInstallApp: has exception = "+e.getMessage());
                }
                installDialog = null;
                progressHandler.removeMessages(100);
                if (needFinishCurrentDialog) {
                    if (dialogContext != null && (dialogContext instanceof ShortcutActivity)) {
                        ShortcutActivity activity = (ShortcutActivity) dialogContext;
                        if (activity != null) {
                            if (!activity.isFinishing()) {
                                ShortcutActivity.setLaunchApp(false);
                                activity.finish();
                                LogUtil.log("InnerHandleUtil","showDialogForInstallApp: finish shortcutActivity");
                            }
                        } else if (dialogContext != null && (dialogContext instanceof Activity)) {
                            ((Activity) dialogContext).finish();
                            LogUtil.log("InnerHandleUtil","showDialogForInstallApp: finish activity "+dialogContext);
                        }
                    }
                }
            }
        }

        // dialogContext is assigned before the null check, so a null context clears it. The
        // content text is a format string whose placeholder takes the app label, with a fixed
        // fallback label used for one hard-coded package.
        if (installDialog == null) {
            dialogContext = context;
            if (context == null) {
                return null;
            }
            installDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            View inflate = LayoutInflater.from(context).inflate(R.layout.ly_dialog_install_inner_app, null);
            installDialog.setContentView(inflate);
            progressView = inflate.findViewById(R.id.downPrg);
            if (AdModeSwitch.isNewStyle()) {
                progressView.setProgressBaeDrawable(context.getResources().getDrawable(R.drawable.download_progress_bg));
            } else {
                progressView.setBgBlueDrawable(context);
            }
            String labelStr = AppInstallUtil.getAppLabel(context, pkgName);
            if (TextUtils.isEmpty(labelStr) && TextUtils.equals(pkgName,"com.tencent.mm")) {
                labelStr = "\u5fae\u4fe1";
            }
            Log.d("InnerHandleUtil","showDialogForInstallApp: appNameWithPkg = "+labelStr);
            TextView textView = inflate.findViewById(com.qamob.R.id.tv_content);
            textView.setText(String.format(textView.getText()+"",labelStr));
            Window window = installDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            CustomNoticeDialogUtil.adjustDialogWidth(context,lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            // Not cancelable, so the back key cannot close it. Only a progress-100 call, a
            // screen-type replacement or a dismiss elsewhere ends it.
            installDialog.setCancelable(false);
        }

        if (installDialog != null) {
            // The first display needs an Activity context. It resets progressCounter, records the
            // package and starts the one-second tick chain from zero.
            if (!installDialog.isShowing() && (context instanceof Activity)) {
                installDialog.show();
                LogUtil.log("InnerHandleUtil","showDialogForInstallApp: show dialog");
                // Clears the shared dialog fields and stops ticks whenever the dialog closes, so
                // the next call builds a fresh dialog.
                installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        installDialog = null;
                        dialogContext = null;
                        progressHandler.removeMessages(100);

                        LogUtil.log("InnerHandleUtil","onDismiss: set dialog null");
                    }
                });
                progressCounter = 0;
                dialogPkgName = pkgName;
                progressHandler.removeMessages(100);
                progressHandler.sendEmptyMessageDelayed(100, 1 * 1000);
            } else {
                // Later calls write the caller's value into the same view the ticks update;
                // whichever writes last is shown.
                if (progressView != null) {
                    progressView.setProgress(100, progress);
                }
                // Progress 100 stops the ticks and dismisses the dialog only for a live Activity
                // context. The package and dialog references are cleared either way.
                if (progress == 100) {
                    progressHandler.removeMessages(100);
                    try {
                        LogUtil.log("InnerHandleUtil","showDialogForInstallApp: dismiss "+context+", "+((installDialog != null) ? installDialog.isShowing() : null));
                        if (installDialog != null && installDialog.isShowing()
                                && (context != null) &&  (context instanceof Activity)
                                && !((Activity)context).isFinishing()) {
                            installDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogPkgName = null;
                    installDialog = null;
                }
            }
        }

        LogUtil.log("InnerHandleUtil","showDialogForInstallApp: return "+installDialog);
        // Returns the current dialog, or null when this call closed it.
        return installDialog;
    }

    /**
     * When supplied, the install and launch paths call onComplete on the main thread instead of
     * starting the app themselves.
     */
    public interface DoneCallback {
        void onComplete();
    }

    /**
     * Receives the codes this class reports: 100 with a null package, and 1001 or 1002 with the
     * package.
     */
    public interface HandleCallback extends ResultCallback {
        void onResultWithPkg(int result,String resultPkg);
    }
    /**
     * Marker subtype. It receives onResult(1001) after a download and on the install path except
     * status 8, and never receives 100 or 1002.
     */
    public interface ProgressCallback extends ResultCallback {

    }

    /**
     * Base type. Every delivery in this class is gated by instanceof on the two subtypes, so a
     * direct implementation receives no results.
     */
    public interface ResultCallback {
        void onResult(int result);
    }

    /**
     * Receives the install status code computed by checkReinstall.
     */
    public interface StatusCallback {
        /**
         * Always invoked on the main thread, with a code from 1 to 8 chosen by checkReinstallWork.
         * Some paths never invoke it.
         */
        void onStatus(int result);
    }

}
