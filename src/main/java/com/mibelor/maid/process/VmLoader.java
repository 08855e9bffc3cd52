/*
 * Keeps a jar file in the app's data directory current and adds it to the class loader. In the
 * main or ":lbcore" process, loadVm first runs loadVmJar, which holds a cross-process file lock
 * while it compares three comp versions and then copies in the server download, copies the bundled
 * asset, or keeps the existing file. pullUpdateInfoFromServer posts encrypted request parameters,
 * stores a successful JSON reply in the "platform" prefs, and downloads a newer jar to a .tmp file
 * that is MD5-checked and renamed into the download folder. The dialog methods read that cached
 * config to offer a restart, which kills the app's processes once the new jar is downloaded. The
 * static fields vmConfig, downloading, restartPending and uidInstallAutoMap carry shared state
 * between these paths.
 */
package com.mibelor.maid.process;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.download.FileDownloader;
import com.android.util.encrypt.AES;
import com.mibelor.maid.net.ServerUrl;
import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.AppUpdateChecker;
import com.mibelor.maid.download.util.Md5Utils;
import com.mibelor.maid.download.AppInfoProvider;
import com.mibelor.maid.download.CustomNoticeDialogUtil;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.ServiceHelper;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HackUtil;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.FileHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.HttpUtil;
import com.google.gson.Gson;
import com.nxkj.bb18.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责VM jar的加载、更新检测与下载
 */
public class VmLoader {
    /**
     * Single name used for the bundled asset, the loaded jar, the downloaded jar and the
     * "vmJarName" request parameter.
     */
    public static String jarFileName = "ngrb1.jar";
    /**
     * Created once by getInstance; every later call returns it and ignores its argument.
     */
    private static VmLoader instance;
    private Application application;
    /**
     * Opened in initPrefs; loadVmJar reads its "version" string as a fallback when the stored
     * current comp version is 0.
     */
    private SharedPreferences platformPrefs;
    /**
     * Holds only the APK modification-time key for the current versionCode, because loadVmJar
     * clears it whenever that time changes.
     */
    private SharedPreferences vmUpdatePrefs;
    /**
     * Relative to the app's dataDir; the loaded jar sits directly in this folder.
     */
    public static String cacheDirName = ".platformcache";

    /**
     * Resolves to .platformcache/download/vm, so downloaded jars stay apart from the loaded one
     * but still lie inside the tree that deleteAllSoFile walks.
     */
    public static String vmDownloadDir = VmLoader.cacheDirName + File.separator + "download" + File.separator +
            "vm";

    /**
     * Set when the user accepts the update dialog before the jar is downloaded, so the download's
     * onSuccess kills the processes once the file is in place.
     */
    private static boolean restartPending;
    /**
     * Guards downloadNewVmJar against starting a second download; it becomes true in onStart and
     * false after success or failure.
     */
    private static boolean downloading = false;
    /**
     * Last parsed server reply, written on the background thread and read by getVmConfig, which
     * refills it from prefs when it is null or has no data.
     */
    private static VmConfigBean vmConfig;

    /**
     * In-memory record of uids that already had auto-install run; it is not persisted, so it
     * starts empty in each process.
     */
    public static Map<Integer, Boolean> uidInstallAutoMap = new HashMap<>();

    private VmLoader(Application application) {
        this.application = application;
        initPrefs(application);
    }

    /**
     * Lazily builds the singleton; the prefs are opened once, from the Application passed by the
     * first caller.
     */
    public static VmLoader getInstance(Application application) {
        if (instance == null) {
            synchronized (VmLoader.class) {
                if (instance == null)
                    instance = new VmLoader(application);
            }
        }
        return instance;
    }

    /**
     * Returns true only when HackUtil hands back a non-null loader, and false when no jar exists
     * after the refresh step.
     */
    public boolean loadVm(Context context) {
        String processName = AnalyticsConfig.getProcessName();
        Log.d("VmLoader", "loadVM: start = " + processName);
        File vmFile;
        // The cache folder must exist before loadVmJar creates its lock file inside it.
        String absoluteDirPath = context.getApplicationInfo().dataDir + File.separator + cacheDirName;
        File cacheDir = new File(absoluteDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        vmFile = new File(absoluteDirPath + File.separator + jarFileName);
        // Only the process whose name equals the package name, or one ending in ":lbcore", may
        // refresh the jar; other processes (and a null process name) load whatever file is already
        // there.
        if (processName != null && (TextUtils.equals(context.getPackageName(),
                processName) || processName.endsWith(":lbcore"))) {
            loadVmJar(context, vmFile);
        }

        if (!vmFile.exists()) {
            Log.e("VmLoader", "loadVM: vmFile not exists");
            return false;
        }

        // The native library folder is named "lib" beside the jar and is created before HackUtil
        // receives the jar path, its folder, this folder and this class's loader.
        String vmJarPath = vmFile.getParent();
        String vmLibPath = vmJarPath + "/lib";
        File vmLibTmp = new File(vmLibPath);
        if (!vmLibTmp.exists() || !vmLibTmp.isDirectory()) {
            vmLibTmp.mkdirs();
        }
        Log.d("VmLoader", "loadVM: " + AnalyticsConfig.getProcessName() + ", " + vmFile.getAbsolutePath() + ", " + vmJarPath + ", " + vmLibPath);

        ClassLoader loaderSrc = getClass().getClassLoader();
        ClassLoader loader = HackUtil.addJarToClassLoaderList(
                vmFile.getAbsolutePath(), vmJarPath, vmLibPath, loaderSrc, false, true);
        Log.d("VmLoader", "loadVM: end = " + AnalyticsConfig.getProcessName());
        if (loader != null) {
            return true;
        }

        return false;
    }

    /**
     * 尝试从服务器下载的文件或assets中获取Jar
     */
    private void loadVmJar(Context context, File vmFile) {
        // Decides which source replaces the loaded jar, working entirely under an exclusive lock
        // so that concurrent processes do not copy over each other.
        Log.d("VmLoader", "loadVmJar: " + AnalyticsConfig.getProcessName());
        FileLock fileLock = null;
        FileChannel channel = null;
        RandomAccessFile randomAccessFile = null;

        File dirFile = vmFile.getParentFile();

        // The lock file is shared by every process using this data dir; if creating, opening or
        // locking it fails, the exception is only printed, fileLock stays null and the release at
        // the end is skipped.
        File lockFileDirUse = new File(dirFile.getAbsolutePath() + File.separator + "extracting.jar.lock");
        if(!lockFileDirUse.exists()){
            try {
                lockFileDirUse.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            randomAccessFile = new RandomAccessFile(lockFileDirUse, "rw");
            channel = randomAccessFile.getChannel();
            // Block until we can get the lock
            fileLock = channel.lock();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean vmJarUpdate = false;

        // apkCompVersion is the version bundled in the APK, currentUseCompVersion the one recorded
        // as loaded, and severCompVersion the one recorded by the download's onSuccess.
        int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
        int currentUseCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
        //当前版本为0时，改用platform中存储的版本
        if (currentUseCompVersion == 0) {
            // A missing "version" parses as -1, which fails the > 0 test, so the current version
            // stays 0.
            int currentCompVersionFinal = Integer.parseInt(platformPrefs.getString("version", "-1"));
            if (currentCompVersionFinal > 0) {
                currentUseCompVersion = currentCompVersionFinal;
            }
        }

        Log.d("VmLoader", "loadVmJar: currentCompVersion = " + currentUseCompVersion + ", apkCompVersion = " + apkCompVersion
                + ", serverCompVersion = " + severCompVersion);

        // A missing or unreadable jar forces the current version to 0 so that a source copy is
        // attempted below.
        if (!vmFile.exists()) {
            //说明没有ng文件,修改为0
            Log.e("VmLoader", "loadVmJar: vmFile not exists");
            currentUseCompVersion = 0;
        } else {
            //下面检测jar包是否损坏
            boolean okJar = false;
            try {
                // Opening the file as a zip reads its central directory; any failure marks the jar
                // as damaged.
                new ZipFile(vmFile.getAbsolutePath()).close();
                okJar = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!okJar) {
                //不是一个JAR包，删除
                Log.e("VmLoader", "loadVmJar: vmJar has bad, delete it");
                vmFile.delete();
                //delete才会说明 vmFile.exists 为false，逻辑判断才正确
                currentUseCompVersion = 0;
            }
        }

        // Detects a fresh install or an APK replacement: the stored modification time for this
        // versionCode is 0 or differs from the APK file's. For example, first launch reads 0 and
        // takes the branch, while a later launch of the same APK reads an equal time and skips it.
        int apkVersionCode = DualaidApkInfoUser.getApkVersion(context);
        long modifiedTimeCache = vmUpdatePrefs.getLong("version_resource_modified_time_" + apkVersionCode,
                0);
        String packageResourcePath = context.getPackageResourcePath();
        Log.d("VmLoader", "loadVmJar: packageResourcePath = " + packageResourcePath);
        File file = new File(packageResourcePath);
        long lastModifiedTime = file.lastModified();
        Log.d("VmLoader", "loadVmJar: apkVersion = " + apkVersionCode + ", modifiedTimeCache = " + modifiedTimeCache + ", lastModifiedTime = " + lastModifiedTime);
        if (modifiedTimeCache == 0 || modifiedTimeCache != lastModifiedTime) {
            // 第一次安装会走这个分支， 更新覆盖安装也会走这里
            vmUpdatePrefs.edit().clear().commit();
            vmUpdatePrefs.edit().putLong("version_resource_modified_time_" + apkVersionCode, lastModifiedTime).commit();
            if (vmFile.exists()) {
                Log.d("VmLoader", "loadVmJar: delete file " + vmFile.getAbsolutePath());
                vmFile.delete();
            }
            currentUseCompVersion = 0;
        }

        Log.d("VmLoader", "loadVmJar: currentCompVersion = " + currentUseCompVersion + ", apkCompVersion = " + apkCompVersion
                + ", serverCompVersion = " + severCompVersion
                + ", vm jar exists = " + vmFile.exists());

        // Server path when the download is newer than both the loaded and the bundled jar. For
        // example, with current 3, apk 4 and server 5, the download is copied and current becomes
        // 5; if no download exists or the copy leaves no jar, the asset is copied and current
        // becomes 4.
        if (currentUseCompVersion < severCompVersion && apkCompVersion < severCompVersion) {
            vmJarUpdate = loadVmFromServer(context, vmFile.getAbsolutePath());
            if (vmJarUpdate) {
                DualaidApkInfoUser.setCurrentUseCompVersion(context, severCompVersion);
            } else if (!vmFile.exists()) {
                vmJarUpdate = loadVmFromAssets(context, vmFile.getAbsolutePath());
                if (vmJarUpdate) {
                    DualaidApkInfoUser.setCurrentUseCompVersion(context, apkCompVersion);
                }
            }
        } else {
            // Asset path, e.g. after an APK update resets current to 0 with apk 4 and server 4: 0
            // < 4 and 4 <= 4. loadVmFromAssets refuses to overwrite an existing file, so a copy
            // happens only when the jar is absent here.
            if ((currentUseCompVersion < apkCompVersion && severCompVersion <= apkCompVersion) || !vmFile.exists()) {
                vmJarUpdate = loadVmFromAssets(context, vmFile.getAbsolutePath());
                if (vmJarUpdate) {
                    DualaidApkInfoUser.setCurrentUseCompVersion(context, apkCompVersion);
                }
            }
        }
        Log.d("VmLoader", "loadVmJar: vmJarUpdate = " + vmJarUpdate);
        // 调整jar包之后，删除里面所有的so库
        if (vmJarUpdate) {
            String absoluteDirPath = context.getApplicationInfo().dataDir + File.separator + cacheDirName;
            File cacheDir = new File(absoluteDirPath);
            //递归获取所有文件
            deleteAllSoFile(cacheDir);
        }

        // The lock is released only after all file work, and the channel and file are closed with
        // it.
        if (fileLock != null) {
            try {
                fileLock.release();
                channel.close();
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false without touching the loaded jar when nothing has been downloaded; otherwise it
     * deletes the loaded jar first, so a failed copy leaves none and the caller falls back to
     * assets.
     */
    private boolean loadVmFromServer(Context context, String currentUseVmFilePath) {
        File downloadVmDirFile = new File(context.getApplicationInfo().dataDir, vmDownloadDir);
        if (!downloadVmDirFile.exists()) {
            downloadVmDirFile.mkdirs();
        }

        String absoluteDirPath = context.getApplicationInfo().dataDir;
        File downloadVmFileObject = new File(absoluteDirPath + File.separator +
                vmDownloadDir + File.separator + jarFileName);
        boolean downloadVmFileExists = downloadVmFileObject.exists();
        Log.d("VmLoader", "loadVmFromServer: exists = " + downloadVmFileExists + ", " + downloadVmFileObject.getAbsolutePath());
        if (!downloadVmFileExists) {
            Log.e("VmLoader", "loadVmFromServer: download vm file not exists");
            return false;
        }

        File currentUseVmFileObject = new File(currentUseVmFilePath);
        if (currentUseVmFileObject.exists()) {
            Log.d("VmLoader", "loadVmFromServer: currentUseVmFile md5 = " + getFileMd5String(currentUseVmFileObject));
            boolean deleteQuietly = FileUtils.deleteQuietly(currentUseVmFileObject);
            Log.d("VmLoader", "loadVmFromServer: deleteQuietly = " + deleteQuietly + ", " + currentUseVmFileObject.getAbsolutePath() + ", "
                    + currentUseVmFileObject.exists());
        }

        try {
            // Copies rather than moves, so the downloaded file stays for isTargetDownloaded and
            // hasNewVersionVmJarExists.
            FileUtils.copyFile(downloadVmFileObject, currentUseVmFileObject);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success means the copy exists and the chmod process was launched; exec is not waited on.
        boolean vmFileExists = currentUseVmFileObject.exists();
        Log.d("VmLoader", "loadVmFromServer: vmFileExists = " + vmFileExists + ", " + getFileMd5String(currentUseVmFileObject));
        boolean vmJarUpdate = false;
        if (vmFileExists) {
            String command = "chmod 755 " + currentUseVmFilePath;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
                vmJarUpdate = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("VmLoader", "loadVmFromServer: hasVmJar = " + vmJarUpdate);
        return vmJarUpdate;
    }

    /**
     * Returns false for an empty path or an already existing file; only a full copy from the
     * assets plus a launched chmod yields true.
     */
    private static boolean loadVmFromAssets(Context context, String vmFilePath) {
        if (TextUtils.isEmpty(vmFilePath)) {
            Log.e("VmLoader", "loadVmFromAssets: vmFilePath is empty");
            return false;
        }

        File vmFile = new File(vmFilePath);
        Log.d("VmLoader", "loadVmFromAssets: " + vmFilePath + ", exists = " + vmFile.exists());
        if (vmFile.exists()) {
            Log.d("VmLoader", "loadVmFromAssets: jar has exists");
            return false;
        }

        boolean vmJarUpdate = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(jarFileName);
            fos = new FileOutputStream(vmFilePath);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; a 0-byte read would also stop
            // it.
            int count = is.read(buffer);
            while (count > 0) {
                fos.write(buffer, 0, count);
                count = is.read(buffer);
            }
            fos.flush();

            // chmod is started after flush but before the stream is closed in finally.
            String command = "chmod 755 " + vmFilePath;
            Runtime.getRuntime().exec(command);
            vmJarUpdate = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("VmLoader", "loadVmFromAssets: hasVmJar = " + vmJarUpdate);
        return vmJarUpdate;
    }

    private void initPrefs(Context context) {
        // Below API 11 the prefs are private; otherwise MODE_MULTI_PROCESS makes reads see values
        // written by other processes.
        platformPrefs = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        vmUpdatePrefs = context.getSharedPreferences("vmUpdate", Build.VERSION.SDK_INT < 11 ?
                Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * 递归删除所有以lib_开头的文件夹
     */
    private void deleteAllSoFile(File path) {
        // Depth-first walk: a folder whose name starts with "lib_" is deleted whole without
        // descending into it, every other folder is searched, and plain files are ignored. The
        // "lib" folder made by loadVm does not match the prefix, so it is searched, not deleted.
        Log.d("VmLoader", "deleteAllSoFile: " + (path != null ? path.getAbsolutePath() : null));
        if (path != null && path.exists() && !path.isFile()) {
            //递归深度优先获取
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null && file.exists() && file.isDirectory()) {
                        if (file.getName().startsWith("lib_")) {
                            deleteDir(file);
                        } else {
                            deleteAllSoFile(file);
                        }
                    }
                }
            }
        }
    }

    private void deleteDir(File file) {
        Log.d("VmLoader", "deleteDir: " + (file != null ? file.getAbsolutePath() : null));
        try {
            // deleteQuietly reports failure through its return value; the catch falls back to
            // FileHelper.deleteFile only if something is thrown.
            boolean deleteQuietly = FileUtils.deleteQuietly(file);
            Log.d("VmLoader", "deleteDir: deleteQuietly = " + deleteQuietly + ", " +
                    (file != null ? file.getAbsolutePath() : null));
        } catch (Throwable e) {
            e.printStackTrace();
            FileHelper.deleteFile(file);
        }
    }

    /**
     * 从服务器拉取vm配置文件
     */
    public static void pullUpdateInfo(final Context context) {
        // Same fetch with no callback, so it only refreshes the cache and may start a download.
        pullUpdateInfoFromServer(context, null);
    }

    /**
     * 从服务器拉取vm配置信息，版本更高时下载新的jar
     */
    public static void pullUpdateInfoFromServer(final Context context, UpdateCallback callback) {
        // The request is built on the caller's thread; only the POST and its handling run in the
        // background, with 10-second connect and read limits.
        final String url = ServerUrl.getUrl(CommonData.URL_VM_JAR_CONFIG);
        Map params = ServiceHelper.getRequestParams(context);
        params.put("vmJarName", VmLoader.jarFileName);

        JSONObject jsonParams = ServiceHelper.toJsonObject(params);
        try {
            String allMultiAppListStr = AppUpdateChecker.getInstance(context).getAppListJson();
            LogUtil.info("VmLoader", "pullUpdataInfoFromServer: allMultiAppListStr = " + allMultiAppListStr);
            // The app list is sent as "multiPkgList" only when non-empty; a parse error leaves it
            // out and the request still goes.
            if (!TextUtils.isEmpty(allMultiAppListStr)) {
                jsonParams.put("multiPkgList", new JSONArray(allMultiAppListStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("VmLoader", "pullUpdataInfoFromServer: url = " + url + ", " + jsonParams);

        final String encrypted = AES.encryptToBase64(jsonParams.toString());
        LogUtil.debug("VmLoader", "pullUpdataInfoFromServer: encryptToBase64 = " + encrypted);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = HttpUtil.post(url, encrypted, 10000, 10000);
                    LogUtil.debug("VmLoader", "result = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The parsed reply replaces the static cache whatever its code; only a
                        // reply with code 1 and non-null data is persisted.
                        vmConfig = new Gson().fromJson(result, VmConfigBean.class);
                        LogUtil.info("VmLoader", "pullUpdataInfoFromServer: vmConfigBean = " + vmConfig);
                        if (vmConfig.getCode() == 1) {
                            if (vmConfig.getData() != null) {
                                //成功才存储
                                SpManager.putString(context, "platform",
                                        "server_config_vm_ver", result);
                                // The callback runs on this background thread before the download
                                // decision, and is not called on any failure path.
                                if (callback != null) {
                                    callback.onFinished();
                                }

                                int severVer = vmConfig.getData().getVersion();
                                int serverCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
                                int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
                                Log.d("VmLoader", "pullUpdataInfoFromServer: " + severVer + ", " + serverCompVersion + ", " + apkCompVersion
                                        + ", " + DualaidApkInfoUser.getCurrentUseCompVersion(context));
                                // Downloads only when the server version beats both the downloaded
                                // and the bundled version. For example, server 6, downloaded 5 and
                                // apk 4 downloads; server 5 with downloaded 5 does not.
                                if (severVer > serverCompVersion && severVer > apkCompVersion) {
                                    //服务器下发JAR版本比当前已有的版本都高，下载新包
                                    downloadNewVmJar(context, vmConfig);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 服务器检测是否存在新的VM版本号
     */
    public static boolean hasNewVmVersionInServer(Context context) {
        // True in two cases: a downloaded jar not yet loaded (server 5, downloaded 5, current 4),
        // or a server version not yet downloaded and newer than the bundle (server 6, downloaded
        // 5, apk 4). Server 5, downloaded 5, current 5 gives false.
        VmConfigBean vmConfigBean = getVmConfig(context);
        Log.d("VmLoader", "checkHasNewVmVersionInServer: "+ vmConfigBean);
        if (vmConfigBean != null && vmConfigBean.getData() != null) {
            int severVersion = vmConfigBean.getData().getVersion();
            int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
            int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
            int currentCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
            Log.d("VmLoader", "checkHasNewVmVersionInServer: " + severVersion + ", " + severCompVersion
                    + ", "+   apkCompVersion+ ", "+  currentCompVersion);
            //已下载的服务器版本尚未使用，或服务器版本高于已下载版本和apk内置版本
            if ((severVersion == severCompVersion && severCompVersion > currentCompVersion) || (severVersion > severCompVersion && severVersion > apkCompVersion)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取服务器配置信息
     */
    public static VmConfigBean getVmConfig(Context context) {
        //从缓存读取
        if (vmConfig == null || vmConfig.getData() == null) {
            // The persisted reply is read only when the static cache is unusable; the method still
            // returns null when nothing was stored.
            String content = SpManager.getString(context,
                    "platform",
                    "server_config_vm_ver", "");
            if (!TextUtils.isEmpty(content)) {
                vmConfig = new Gson().fromJson(content,
                        VmConfigBean.class);
            }
        }
        return vmConfig;
    }

    /**
     * Called on whichever thread reaches the end of the flow, so UI work inside must post to the
     * main thread.
     */
    public interface UpdateCallback {
        void onFinished();
    }

    /**
     * With no usable config (null, no data, or version 0) it fetches first and checks on the UI
     * thread; if the fetch fails the callback never fires and no check happens.
     */
    public static void pullConfigAndShowUpdateDialog(Activity activity) {
        LogUtil.info("VmLoader", "pullConfigAndShowVmUpdateDialog: ");

        if (activity == null || activity.isFinishing()) {
            Log.e("VmLoader", "pullConfigAndShowVmUpdateDialog: activity is null or has finished");
            return;
        }

        VmConfigBean vmConfigBean = VmLoader.getVmConfig(activity);
        LogUtil.info("VmLoader", "pullConfigAndShowVmUpdateDialog: vmConfigBean = " + vmConfigBean);
        if (vmConfigBean == null || vmConfigBean.getData() == null || vmConfigBean.getData().getVersion() == 0) {
            LogUtil.warn("VmLoader", "pullConfigAndShowVmUpdateDialog: vmConfigBean is null");
            VmLoader.pullUpdateInfoFromServer(activity, new UpdateCallback() {
                @Override
                public void onFinished() {
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkVmUpdate(activity);
                        }
                    });
                }
            });
        } else {
            checkVmUpdate(activity);
        }
    }

    /**
     * 检测VM更新
     */
    public static void checkVmUpdate(Activity activity) {
        checkAndHandleVmUpdate(activity, null);
    }

    /**
     * 检测VM更新
     */
    public static void checkAndHandleVmUpdate(Activity activity, UpdateCallback callback) {
        // Every early exit still calls the callback; when an update exists, handleVmConfig takes
        // over calling it.
        Log.d("VmLoader", "checkAndHandleVmUpdate: ");

        if (activity == null) {
            Log.e("VmLoader", "checkAndHandleVmUpdate: activity is null");
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        VmConfigBean vmConfigBean = VmLoader.getVmConfig(activity);
        if (vmConfigBean == null || vmConfigBean.getData() == null) {
            Log.e("VmLoader", "checkAndHandleVmUpdate: vmConfigBean is null");
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        boolean hasNewVm = hasNewVmVersionInServer(activity);
        if (hasNewVm) {
            handleVmConfig(activity, vmConfigBean, callback);
        } else {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * 当前即将切换的版本JAR包是否已经缓存
     */
    private static boolean hasNewVersionVmJarExists(Context context) {
        // True only when the downloaded version equals the config's version, is newer than the
        // loaded one, and the file exists. For example, server 5, downloaded 5, current 4 with the
        // file present gives true.
        VmConfigBean vmConfigBean = getVmConfig(context);
        if (vmConfigBean == null || vmConfigBean.getData() == null) {
            Log.e("VmLoader", "checkNewVersionVmJarHasExists: is empty");
            return false;
        }

        int severVersion = vmConfigBean.getData().getVersion();
        int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
        int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
        int currentCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);

        File vmFileObject = new File(context.getApplicationInfo().dataDir + File.separator +
                vmDownloadDir + File.separator + jarFileName);
        Log.d("VmLoader", "checkNewVersionVmJarHasExists: " + severVersion + ", "
                + severCompVersion + ", " + apkCompVersion + ", " + currentCompVersion
                + ", exists = " + vmFileObject.exists());
        return severVersion == severCompVersion && severCompVersion > currentCompVersion && vmFileObject.exists();
    }

    /** A VM jar downloaded from the server is present in the download folder. */
    public static boolean isTargetDownloaded(Context context) {
        // Checks the final name only, so a download still in its .tmp file counts as not
        // downloaded.
        return new File(context.getApplicationInfo().dataDir + File.separator + vmDownloadDir + File.separator + jarFileName).exists();
    }

    /** The VM jar the engine loads is present in the cache folder. */
    public static boolean isPluginDownloaded(Context context) {
        // Same path that loadVm hands to the class loader.
        return new File(context.getApplicationInfo().dataDir + File.separator + cacheDirName + File.separator + jarFileName).exists();
    }

    private static void handleVmConfig(Activity activity, VmConfigBean vmConfigBean, UpdateCallback callback) {
        // A non-empty alert message always leads to the dialog. Without one, forceUpdate 1 plus an
        // unloaded downloaded jar kills all processes at once, and the callback is still invoked
        // afterwards.
        String alertMsg = vmConfigBean.getData().getAlertMsg();
        int forceVer = vmConfigBean.getData().getForceUpdate();
        int version = vmConfigBean.getData().getVersion();

        boolean hasVmFile = hasNewVersionVmJarExists(activity);
        Log.d("VmLoader", "parseConfigAndHandleVmConfig: " + hasVmFile + ", " + forceVer);

        if (!TextUtils.isEmpty(alertMsg)) {
            showVmUpdateDialog(activity, alertMsg, forceVer, version, callback);
        } else {
            //强制更新且新版本jar已缓存时，结束所有进程
            if (forceVer == 1 && hasVmFile) {
                killAllProcess(activity.getApplicationContext());
            }

            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * 关闭当前体系所有进程
     */
    private static void killAllProcess(Context context) {
        Log.d("VmLoader", "killAllProcess: ");

        // Kills every pid reported as the app's own and then the main one; if the calling process
        // is among them, the rest of this flow may never run.
        final List<Integer> runningPidList = GameUtilBuild.allSelfRunningPid(context);
        if (runningPidList != null && !runningPidList.isEmpty()) {
            //所有进程杀掉
            for (int pid : runningPidList) {
                android.os.Process.killProcess(pid);
            }
        }
        android.os.Process.killProcess(GameUtilBuild.mainRunningPid(context));
    }

    /**
     * 当前VM版本是否已设置不再提醒
     */
    public static boolean hasSetNotRemind(Context context) {
        // True only for a stored positive version equal to the config's, so a newer server version
        // prompts again.
        VmConfigBean vmConfigBean = getVmConfig(context);
        if (vmConfigBean != null && vmConfigBean.getData() != null) {
            int notRemindVer = SpManager.getInt(context, "platform",
                    "vm_ver_not_remind", 0);
            if (notRemindVer > 0 && notRemindVer == vmConfigBean.getData().getVersion()) {
                Log.d("VmLoader", "checkHasSetNotRemind: true");
                return true;
            }
        }

        return false;
    }

    /**
     * 弹窗选择
     */
    private static void showVmUpdateDialog(Activity activity, String alertMsg,
                                           int forceVer, int version, UpdateCallback callback) {
        // forceUpdate 1 hides the cancel button and the checkbox; otherwise a stored "not remind"
        // equal to this version skips the dialog and finishes the callback.
        LogUtil.info("VmLoader", "showDialogForVmUpdata: " + forceVer + ", " + version);
        Dialog dialog;
        boolean isForce;
        boolean showCheck;
        if (forceVer == 1) {
            isForce = true;
            showCheck = false;
        } else {
            int notRemindVer = SpManager.getInt(activity, "platform",
                    "vm_ver_not_remind", 0);
            Log.d("VmLoader", "showDialogForVmUpdata: " + notRemindVer + ", " + version);
            if (notRemindVer == version) {
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }

            isForce = false;
            showCheck = true;
        }

        dialog = new CustomNoticeDialogUtil.Builder()
                .setTitleCentered(true)
                .setContent(alertMsg)
                .setLeftHidden(isForce)
                .setLeftText(activity.getResources().getString(R.string.no_check))
                .setRightText(activity.getResources().getString(R.string.yes_check))
                .setCheckBoxVisible(showCheck)
                .setCheckBoxText(activity.getResources().getString(R.string.remind_never))
                .setCheckedChangeListener(new CustomNoticeDialogUtil.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isCheckedNoRemind) {
                        // Checking stores this version, unchecking stores 0, which hasSetNotRemind
                        // treats as unset; the read-back below is only logged.
                        Log.d("VmLoader", "onCheckedChanged: " + isCheckedNoRemind + ", " + version);
                        //存储此次版本号，只对该版本不再提醒
                        SpManager.putInt(activity, "platform",
                                "vm_ver_not_remind", (isCheckedNoRemind ? version : 0));

                        int notRemindVer = SpManager.getInt(activity, "platform",
                                "vm_ver_not_remind", 0);
                        Log.d("VmLoader", "onCheckedChanged: notRemindVer = " + notRemindVer);
                    }
                }).setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog noticeDialog) {
                        // The callback runs only if the dialog was still showing when the left
                        // button was pressed.
                        if (noticeDialog != null && noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }

                    @Override
                    public void onClickRight(Dialog noticeDialog) {
                        // restartPending is set either way: with the jar already downloaded the
                        // processes die now, otherwise the download's onSuccess kills them later.
                        // This path never calls the callback.
                        boolean hasVmFile = hasNewVersionVmJarExists(activity);
                        Log.d("VmLoader", "onClickRight: vmJarHasExists = " + hasVmFile);
                        restartPending = true;
                        if (hasVmFile) {
                            killAllProcess(activity);
                        }
                        if (noticeDialog != null && noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                        }
                    }
                }).show(activity);
        // If the builder's show did not display the dialog, it is shown here, and
        // setCancelable(false) is applied only in this branch.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Static synchronized with the downloading check, so calls are serialized. Both the old final
     * file and any old .tmp file are deleted before starting, so only a fresh, verified file can
     * appear under the final name.
     */
    synchronized private static void downloadNewVmJar(final Context context, VmConfigBean vmConfigBean) {
        Log.d("VmLoader", "downloadNewVmJar: downloading = " + downloading);
        if (downloading) {
            return;
        }

        File downloadVmDirFile = new File(context.getApplicationInfo().dataDir, vmDownloadDir);
        if (!downloadVmDirFile.exists()) {
            downloadVmDirFile.mkdirs();
        }

        String absoluteDirPath = context.getApplicationInfo().dataDir;
        final File downloadVmFileObject = new File(absoluteDirPath + File.separator +
                vmDownloadDir + File.separator + jarFileName);
        boolean exists = downloadVmFileObject.exists();

        File tmpFileObj = new File(downloadVmFileObject.getAbsolutePath() + ".tmp");
        Log.d("VmLoader", "downloadNewVmJar: exists = " + exists + ", " + downloadVmFileObject.getAbsolutePath()
                + ", tmp exists = " + tmpFileObj.exists());
        if (exists) {
            downloadVmFileObject.delete();
        }

        if (tmpFileObj.exists()) {
            tmpFileObj.delete();
        }

        final String downloadUrl = vmConfigBean.getData().getDownloadUrl();
        final String md5 = vmConfigBean.getData().getMd5();
        final int forceUpdateVer = vmConfigBean.getData().getForceUpdate();
        final int severVersion = vmConfigBean.getData().getVersion();
        String alertMsg = vmConfigBean.getData().getAlertMsg();
        // With no alert message there is no dialog to ask the user, so forceUpdate 1 means killing
        // the processes as soon as the jar is ready.
        final boolean needForceStop = (TextUtils.isEmpty(alertMsg) && forceUpdateVer == 1);
        Log.d("VmLoader", "downloadNewVmJar: needForceStop = " + needForceStop);

        FileDownloader.download(context.getApplicationContext(), downloadUrl,
                tmpFileObj, new FileDownloader.DownloadListener() {
                    @Override
                    public void onStart() {
                        Log.d("VmLoader", "downloadNewVmJar onStart: ");

                        downloading = true;
                    }

                    @Override
                    public void onSuccess(String path) {
                        Log.d("VmLoader", "downloadNewVmJar onSuccess: " + path);
                        File targetFile = new File(path);
                        Log.d("VmLoader", "onSuccess: exists = " + targetFile.exists());
                        // The MD5 comparison ignores case; an empty hash or a mismatch deletes the
                        // downloaded file, so the rename below is skipped.
                        String fileMD5String = getFileMd5String(targetFile);
                        Log.d("VmLoader", "onSuccess: md5 = " + fileMD5String + ", " + md5);
                        if (TextUtils.isEmpty(fileMD5String)
                                || !TextUtils.equals(fileMD5String.toLowerCase(Locale.ROOT),
                                md5.toLowerCase(Locale.ROOT))) {
                            Log.e("VmLoader", "onSuccess: md5 bad");
                            targetFile.delete();
                        }

                        if (targetFile.exists()) {
                            // Renaming into place and then recording the server version makes
                            // hasNewVersionVmJarExists true; the next loadVmJar then sees current
                            // < server and copies it in.
                            boolean renamed = targetFile.renameTo(downloadVmFileObject);
                            if (renamed) {
                                DualaidApkInfoUser.setSeverCompVersion(context, severVersion);
                                boolean hasVmFile = hasNewVersionVmJarExists(context);
                                Log.d("VmLoader", "onSuccess: vmJarHasExists = " + hasVmFile + ", " + restartPending);
                                if (hasVmFile) {
                                    if (restartPending || needForceStop) {
                                        killAllProcess(context);
                                    }

                                }
                            }
                        }

                        // Cleared after success or a bad hash alike, allowing the next pull to
                        // retry.
                        downloading = false;
                    }

                    @Override
                    public void onProgress(int progress) {
                        Log.d("VmLoader", "downloadNewVmJar onProgress: " + progress);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.e("VmLoader", "downloadNewVmJar onFailed: " + msg);

                        downloading = false;
                    }
                }, true);
    }

    /**
     * Returns null for a null or missing file or when hashing fails; callers treat an empty result
     * as a bad hash.
     */
    private static String getFileMd5String(File file) {
        String md5 = null;
        if (file != null && file.exists()) {
            try {
                md5 = Md5Utils.getFileMd5(file);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("VmLoader", "getFileMD5String: " + md5 + ", \t" + file.exists() + ", \t" + file.getAbsolutePath());
        }
        return md5;
    }

    /**
     * 为指定vuid自动安装应用，每个uid只安装一次
     */
    public static void checkInstallAutoPackagesForVuid(Context context, int uid) {
        // Skips uids already recorded and does nothing until ApkUtils reports loaded; the install
        // runs and the uid is recorded only when the status equals 2.
        Log.d("VmLoader", "checkInstallAutoPackagesForVuid: " + uid);
        boolean vuidInsertAutoPkgSuccedOrNot = getUidInstallAutoMapStatus(uid);
        if (vuidInsertAutoPkgSuccedOrNot) {
            //说明已经安装过了
            return;
        }
        boolean ptLoaded = ApkUtils.isPtLoaded();
        Log.d("VmLoader", "checkInstallAutoPackagesForVuid: ptLoaded = " + ptLoaded);
        if (!ptLoaded) {
            return;
        }
        AppInfoProvider appInfoProvider = AppInfoProvider.getInstance();
        Integer state = appInfoProvider.getAutoInstallStatus();
        Log.d("VmLoader", "checkInstallAutoPackagesForVuid: status = "+state.intValue());
        if (state == 2) {
            Log.d("VmLoader", "installAutoPackagesForVuid: start");
            appInfoProvider.installAutoPackagesForVuid(uid);
            Log.d("VmLoader", "installAutoPackagesForVuid: end");
            //安装完成后记录该uid
            updateUidInstallAutoMap(uid, true);
        }
    }

    public static void updateUidInstallAutoMap(int uid, boolean install) {
        Log.d("VmLoader", "updateUidInstallAutoMap: " + uid + ", " + install);
        // Overwrites any earlier entry, so passing false lets the uid be processed again.
        uidInstallAutoMap.put(uid, install);
    }

    public static boolean getUidInstallAutoMapStatus(int uid) {
        boolean result = false;
        // An unknown uid reads as false.
        if (uidInstallAutoMap.containsKey(uid)) {
            result = uidInstallAutoMap.get(uid);
        }
        Log.d("VmLoader", "getUidInstallAutoMapStatus: " + uid + ", " + result);
        return result;
    }
}
