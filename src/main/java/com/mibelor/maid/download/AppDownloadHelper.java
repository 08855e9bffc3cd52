package com.mibelor.maid.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.download.FileDownloader;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.AppStarter;
import com.mibelor.maid.ad.banner.InstallCallbackManager;
import com.mibelor.maid.common.PathUtils;
import com.mibelor.maid.download.util.Md5Utils;

import java.io.File;
import java.util.List;

/**
 * Where a cloned app's APK copies live, whether an APK's native libraries suit this device, and
 * the download of a build from the ABI config.
 */
public class AppDownloadHelper {
    private static final String TAG = "AppDownloadHelper";
    /** Assets folder of the APKs shipped with the app, as "<pkg>.apk". */
    static final String BUNDLED_APK_DIR = "apk/";
    private static Downloader downloader;

    /** The app's private copy that is installed into the virtual space. */
    public static String getInstallApkPath(Context context, String pkg) {
        return PathUtils.getPkgDir(context, pkg) + pkg + ".apk";
    }

    /** The copy made from the APK shipped with the app; the same file as the install copy. */
    public static String getDataApkPath(Context context, String pkg) {
        return getInstallApkPath(context, pkg);
    }

    /** Where a newer APK from the SD card is copied to. */
    public static String getCopyTargetPath(Context context, String pkg) {
        return getInstallApkPath(context, pkg);
    }

    /** An APK the user put on the SD card for this app. */
    public static String getSdApkPath(Context context, String pkg) {
        return new File(Environment.getExternalStorageDirectory(),
                context.getPackageName() + "/apk/" + pkg + ".apk").getAbsolutePath();
    }

    public static String getBackupApkPath(Context context, String pkg) {
        return getInstallApkPath(context, pkg) + ".bak";
    }

    /** true when the APK has no native libraries or has them for this device's word size. */
    public static boolean checkApkMatch(Context context, String pkg, String path) {
        int abi = AppAbiUtil.getAppAbi(context, pkg, path);
        int need = AbiHelper.checkIsAbi64() ? AppAbiUtil.ABI_64 : AppAbiUtil.ABI_32;
        return (abi & (AppAbiUtil.ABI_32 | AppAbiUtil.ABI_64)) == 0 || (abi & need) != 0;
    }

    /** The installed app carries 64-bit libraries. */
    public static boolean hasAbi64Lib(Context context, String pkg) {
        return (AppAbiUtil.getAppAbi(context, pkg, null) & AppAbiUtil.ABI_64) != 0;
    }

    public static boolean isOnlyArm32(Context context, String pkg, String path) {
        int abi = AppAbiUtil.getAppAbi(context, pkg, path);
        return (abi & AppAbiUtil.ABI_32) != 0 && (abi & AppAbiUtil.ABI_64) == 0;
    }

    public static boolean isAbi32Match(Context context, String pkg, String path) {
        int abi = AppAbiUtil.getAppAbi(context, pkg, path);
        return (abi & AppAbiUtil.ABI_64) == 0 || (abi & AppAbiUtil.ABI_32) != 0;
    }

    public static boolean isArmApk(Context context, String pkg, String path) {
        return (AppAbiUtil.getAppAbi(context, pkg, path) & AppAbiUtil.ABI_ARM) != 0;
    }

    /** The shipped APK is used only for a package that was never installed here before. */
    public static boolean isDataApkNeedInstall(Context context, String pkg, int installFlag) {
        if (installFlag != 0) {
            return false;
        }
        try {
            context.getAssets().open(BUNDLED_APK_DIR + pkg + ".apk").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The build of pkg for this device's word size offered by the ABI config, or null. */
    public static ApkUpdateInfo getArmBean(Context context, String pkg) {
        AbiConfigBean config = AbiHelper.getAbiConfigBean();
        if (config == null || config.getData() == null) {
            return null;
        }
        List<AbiConfigBean.DataBean.PkgBean> list = AbiHelper.checkIsAbi64()
                ? config.getData().getPkg64List() : config.getData().getPkg32List();
        if (list == null) {
            return null;
        }
        for (AbiConfigBean.DataBean.PkgBean bean : list) {
            if (TextUtils.equals(bean.getPkg(), pkg) && !TextUtils.isEmpty(bean.getUrl())) {
                int ver = !TextUtils.isEmpty(bean.getVer()) && TextUtils.isDigitsOnly(bean.getVer())
                        ? Integer.parseInt(bean.getVer()) : 0;
                return new ApkUpdateInfo(pkg, ver, bean.getUrl(), bean.getMd5());
            }
        }
        return null;
    }

    public static synchronized Downloader getDownloader() {
        if (downloader == null) {
            downloader = new Downloader();
        }
        return downloader;
    }

    /**
     * Downloads the build and, with reinstall, installs it into the virtual uid of the record,
     * then updates the record's config.
     */
    public static void downloadUpdate(final Context context, final ApkUpdateInfo info, boolean wifiOnly,
                                      final GameAppInfo appInfo, final boolean reinstall, final DownloadCallback callback) {
        getDownloader().startDownload(context, info, wifiOnly, true, new DownloadCallback() {
            @Override
            public void onSuccess() {
                if (reinstall) {
                    String path = getInstallApkPath(context, info.getPkgName());
                    boolean ret = new AppStarter.AppStartBuilder().setApkPath(path).setUid(info.getUid())
                            .setInstall(true).build(context);
                    AppInstallHandler.updateConfigFile(context, info.getUid(), info.getPkgName(), path, ret,
                            appInfo != null && appInfo.isInAssistant());
                }
                callback.onSuccess();
            }

            @Override
            public void onFailed(String info) {
                callback.onFailed(info);
            }
        });
    }

    public interface DownloadCallback {
        void onSuccess();

        /** "dialog_dismiss" when the user cancelled. */
        void onFailed(String info);
    }

    /** Fetches a build to the install copy, checking its md5, and reports progress to the overlay. */
    public static class Downloader {

        public void startDownload(final Context context, final ApkUpdateInfo info, boolean wifiOnly,
                                  final boolean showProgress, final DownloadCallback callback) {
            if (info == null || TextUtils.isEmpty(info.getUrl())) {
                callback.onFailed("no_url");
                return;
            }
            if (wifiOnly && !NetworkUtil.isWifiConnected(context)) {
                callback.onFailed("no_wifi");
                return;
            }
            final String pkg = info.getPkgName();
            final File target = new File(getInstallApkPath(context, pkg));
            target.getParentFile().mkdirs();
            FileDownloader.download(context.getApplicationContext(), info.getUrl(),
                    new File(target.getPath() + ".tmp"), new FileDownloader.DownloadListener() {
                        @Override
                        public void onStart() {
                            progress(0);
                        }

                        @Override
                        public void onSuccess(String path) {
                            progress(100);
                            File file = new File(path);
                            String md5 = null;
                            try {
                                md5 = Md5Utils.getFileMd5(file);
                            } catch (Exception e) {
                                Log.e(TAG, "md5: " + e);
                            }
                            if (!TextUtils.isEmpty(info.getMd5()) && !info.getMd5().equalsIgnoreCase(md5)) {
                                file.delete();
                                callback.onFailed("md5_mismatch");
                            } else if ((!target.exists() || target.delete()) && file.renameTo(target)) {
                                callback.onSuccess();
                            } else {
                                callback.onFailed("rename_failed");
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            progress(progress);
                        }

                        @Override
                        public void onFailed(String msg) {
                            progress(100);
                            callback.onFailed(msg);
                        }

                        private void progress(int p) {
                            if (showProgress) {
                                InstallCallbackManager.getInstance().notifyProgress(p, pkg);
                            }
                        }
                    }, true);
        }
    }
}
