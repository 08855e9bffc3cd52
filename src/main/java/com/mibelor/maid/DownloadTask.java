package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.StartupHelper;
import com.nxkj.bb18.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.zip.ZipException;

class DownloadTask implements Runnable {

    private static final String TAG = "DownloadService";

    final DownloadService downloadService;
    final boolean useLock;
    final String  targetPath;
    final String  sizeText;
    final String  url;
    final String  taskKey;
    final String  type;
    final boolean checkWifi;
    final String  dirPath;
    final String  md5;
    final boolean autoInstall;
    final boolean silent;
    final String  pkgName;
    final boolean relaunch;

    DownloadTask(DownloadService downloadService, boolean useLock, String targetPath,
                 String sizeText, String url, String taskKey, String type, boolean checkWifi,
                 String dirPath, String md5, boolean autoInstall, boolean silent, String pkgName,
                 boolean relaunch) {
        this.downloadService = downloadService;
        this.useLock = useLock;
        this.targetPath = targetPath;
        this.sizeText = sizeText;
        this.url = url;
        this.taskKey = taskKey;
        this.type = type;
        this.checkWifi = checkWifi;
        this.dirPath = dirPath;
        this.md5 = md5;
        this.autoInstall = autoInstall;
        this.silent = silent;
        this.pkgName = pkgName;
        this.relaunch = relaunch;
    }

    @Override
    public void run() {
        downloadService.taskTracker.track(this);
        downloadService.getPreferences("kxqp", Context.MODE_PRIVATE).edit()
                .putString("apkDownloadStatus", "downloading").commit();

        FileChannel lockFileChannel = null;
        RandomAccessFile lockRandomFile = null;
        FileLock lock = null;
        if (useLock) {
            File lockFile = new File(targetPath + ".lock");
            try {
                File dirFileParent = lockFile.getParentFile();
                if (!dirFileParent.exists()) {
                    dirFileParent.mkdirs();
                }
                if (!lockFile.exists()) {
                    lockFile.createNewFile();
                }
                lockRandomFile = new RandomAccessFile(lockFile, "rw");
                lockFileChannel = lockRandomFile.getChannel();
                LogUtil.debug(TAG, "run: " + "lockFileChannel = " + lockFileChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int size = 0;
            try {
                size = Integer.parseInt(sizeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int curProgress = 0;
            while (lockFileChannel != null) {
                try {
                    lock = lockFileChannel.tryLock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lock != null) {
                    //获取到锁了
                    break;
                } else {
                    //没有获取到锁
                    try {
                        Thread.sleep(1000);
                        long currentSize = 0;
                        if (new File(targetPath).exists() && size > 0) {
                            currentSize = new File(targetPath).length();
                        } else {
                            continue;
                        }
                        int progress = (int) ((float) currentSize / size * 100);
                        if (progress != curProgress) {
                            if (progress > 100) {
                                //说明此时文件已经变坏了。不再更新进度条
                                curProgress = progress;
                                continue;
                            }
                            try {
                                if (progress == 100) {
                                    Thread.sleep(5000);
                                }
                                downloadService.updateProgress(progress, url, taskKey, type);
                                //当下载进度发生变化的时候，就判断，如果是接入wifi状态下进行。判断是否进入wifi
                                if (checkWifi) {
                                    boolean connected = PhoneInfo.isWifiConnected(downloadService.context);
                                    LogUtil.debug(TAG, "wifiConnected = " + connected);
                                    if (!connected) {
                                        break;
                                    }
                                }

                                if (progress == 100) {
                                    // Finished by the process that holds the lock: end this task
                                    // the way the finally below does.
                                    lockFileChannel.close();
                                    lockRandomFile.close();
                                    synchronized (DownloadService.downloadingTasks) {
                                        DownloadService.downloadingTasks.remove(taskKey);
                                    }
                                    downloadService.taskTracker.untrack(this);
                                    return;
                                }
                                curProgress = progress;
                            } catch (Exception e) {
                                e.printStackTrace();
                                curProgress = progress;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        downloadService.prepareDownload();
        InputStream responseIn = null;

        try {
            File desFile = new File(dirPath);
            desFile.mkdirs();
            if (desFile.isDirectory()) {
                try {
                    String cmd = "chmod 777 " + dirPath;
                    Runtime.getRuntime().exec(cmd);
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadService.showError(downloadService.getResources().getString(
                            R.string.ds_error_create_dir_failed));
                    return;
                }

                String loadSavePath = targetPath;
                String fileName = taskKey;
                //说明此时下载的是zip包。就需要将下载的zip包给放置到临时文件夹中，解压之后再放到正式文件夹中。
                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar") || type.endsWith("_res"))) {
                    if (type.equals("zip")) {
                        loadSavePath = (dirPath + File.separator + "vm.zip.dload");
                        fileName = "vm.zip";
                    } else if (type.equals("main")) {
                        loadSavePath = (dirPath + File.separator + "main.zip.dload");
                        fileName = "main.zip";
                    } else if (type.endsWith("_jar")) {
                        //统一化zip包名字
                        fileName = type.replace("_jar", ".zip");
                        loadSavePath = (dirPath + File.separator + fileName + ".dload");
                    } else if (type.endsWith("_res")) {
                        fileName = type.replace("_res", ".zip");
                        loadSavePath = (dirPath + File.separator + fileName + ".dload");
                    }
                }

                File file = new File(loadSavePath);
                URL packageUr = new URL(com.mibelor.maid.net.ServerUrl.local(url));
                HttpURLConnection httpConn = (HttpURLConnection) packageUr.openConnection();
                httpConn.setConnectTimeout(30000);
                httpConn.setReadTimeout(30000);
                httpConn.setRequestProperty("Accept-Encoding", "identity");
                int count = 0;

                if (file.exists()) {
                    count = (int) file.length();
                    httpConn.setRequestProperty("Range", "bytes=" + count + "-");
                    if (httpConn.getResponseCode() != 206) {
                        httpConn.disconnect();
                        httpConn = (HttpURLConnection) packageUr.openConnection();
                        httpConn.setRequestProperty("Accept-Encoding", "identity");
                        int total = httpConn.getContentLength();
                        if (count == total) {
                            if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar") || type.endsWith("_res"))) {
                                String dst = loadSavePath.substring(0, loadSavePath.lastIndexOf(".dload"));
                                new File(dst).delete();
                                new File(loadSavePath).renameTo(new File(dst));
                            }
                            boolean isValid = true;
                            if (type == null || type.equals("zip") || type.equals("main")
                                || type.endsWith("_jar") || type.endsWith("_res")) {
                                isValid = true;
                            } else {
                                //验证md5的值是否匹配
                                ApkUtils apkUtils = ApkUtils.getInstance();
                                apkUtils.init(downloadService.context);
                                String dMd5 = apkUtils.getFileMd5(loadSavePath);
                                if (md5 != null && dMd5 != null && !md5.equals(dMd5)) {
                                    isValid = false;
                                }
                                if (isValid) {
                                    LogUtil.debug(TAG, "run: " + url + " : " + taskKey + " : " + autoInstall);
                                    downloadService.updateProgress(100, url, taskKey, type);
                                    if (autoInstall) {
                                        downloadService.handleDownloadedFile(loadSavePath);
                                    } else {
                                        downloadService.installFile(taskKey, loadSavePath, downloadService.context, silent);
                                    }
                                } else {
                                    LogUtil.debug(TAG, "misMatch md5 = " + md5 + ", dMd5 = " + dMd5);
                                }
                            }
                            if (isValid) {
                                downloadService.onDownloadComplete(dirPath, fileName, url, md5, type, pkgName);
                                httpConn.disconnect();
                                return;
                            } else {
                                new File(loadSavePath).delete();
                                count = 0;
                            }
                        } else if (count > total) {
                            file.delete();
                            count = 0;
                        } else {
                            downloadService.showError(downloadService.getResources().getString(
                                    R.string.network_error));
                            httpConn.disconnect();
                            return;
                        }
                    }
                }
                int accumulation = count;
                count += httpConn.getContentLength();
                responseIn = new BufferedInputStream(httpConn.getInputStream());
                RandomAccessFile outputStream = new RandomAccessFile(file, "rw");
                outputStream.seek(accumulation);
                int preProgress = 0;
                int len;
                while ((len = responseIn.read(buf)) != -1) {
                    accumulation += len;
                    outputStream.write(buf, 0, len);
                    int progress = (int) ((float) accumulation / count * 100);
                    if (progress != preProgress) {
                        if (progress <= 100) {
                            LogUtil.debug(TAG, "run: real download");
                            //防止下载异常的文件影响了正常进度。
                            downloadService.updateProgress(progress, url, taskKey, type);
                        }
                        preProgress = progress;
                    }
                }
                httpConn.disconnect();
                responseIn.close();
                outputStream.close();
                //下载之后需要设置权限
                String cmd = "chmod 777 " + loadSavePath;
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(cmd);
                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {//判断如果正在下载的包是zip包，那么下载以后就要解压
                    String path = downloadService.context.getApplicationInfo().dataDir + "/.platformcache";
                    File destFile = new File(path);
                    if (!destFile.exists() || !destFile.isDirectory()) {
                        destFile.mkdir();
                    }
                    String unzipDir = fileName.replace(".zip", "");

                    LogUtil.error(TAG, "unzipDir:" + unzipDir);
                    String sourcePath = path + "/tmp/" + unzipDir;
                    File sourceFile = new File(sourcePath);
                    if (sourceFile.exists() && sourceFile.isDirectory()) {
                        File[] subFiles = sourceFile.listFiles();
                        for (File tmp : subFiles) {
                            if (tmp.exists() && !tmp.isDirectory()) {
                                tmp.delete();
                            }
                        }
                    } else {
                        sourceFile.mkdir();
                    }
                    try {
                        downloadService.unzip(new File(loadSavePath), sourcePath + "/");
                    } catch (ZipException e) {
                        new File(loadSavePath).delete();
                        return;
                    } catch (IOException e) {
                        new File(loadSavePath).delete();
                        return;
                    }
                    sourceFile = new File(sourcePath);
                    if (sourceFile.exists() && sourceFile.isDirectory()) {
                        File[] files = sourceFile.listFiles();
                        int length = files.length;
                        String pathCache = downloadService.context.getApplicationInfo().dataDir + "/.platformcache/";
                        for (int i = 0; i < length; i++) {
                            String s = pathCache + files[i].getName();
                            File fileCache = new File(s);
                            if (!files[i].getName().endsWith(".dex")) {//需要更改安装包的操作权限
                                runtime.exec("chmod 755 " + files[i].getAbsolutePath());
                            }
                            if (!files[i].isDirectory() && !files[i].getName().endsWith(".dex") && !files[i].getName().endsWith(".jar")) {//删除缓存目录中同名的旧文件（dex和jar除外）
                                if (fileCache.exists()) {
                                    fileCache.delete();
                                }

                            }
                        }
                    }
                    CommonParams commonParams = CommonParams.getInstance();
                    commonParams.reload(downloadService.context); //解压完了强制再执行一次
                    if (type.equals("zip")) {
                        ServiceHelper.onVmUpdated(downloadService.context, pkgName);
                    } else if (type.endsWith("_jar")) {
                        String jarname = type.replace("_jar", "");
                        ApkUtils.recordUpdate(downloadService.context, pkgName, jarname);
                        ApkUtils.applyUpdate(downloadService.context, jarname, pkgName);
                    } else {
                        ApkUtils.getInstance().init(downloadService.context);
                        commonParams.refresh(pkgName);
                    }

                    String dst = loadSavePath.substring(0, loadSavePath.lastIndexOf(".dload"));
                    new File(dst).delete();
                    new File(loadSavePath).renameTo(new File(dst));
                    SharedPreferences p = downloadService.getPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    String info = p.getString("update_info", "0");
                    int values = Integer.parseInt(info);
                    boolean shouldStartApp = false;
                    int pid = 0, pidG = 0;
                    if (type.equals("main")) {
                        shouldStartApp = ApkUtils.getInstance().shouldStartApp(downloadService.context);
                        if (relaunch || !shouldStartApp) {
                            pid = ApkUtils.getInstance().getMainPid();
                        }
                        values = values | 0x03;
                    } else if (type.endsWith("_jar")) {
                        values = values | 0x08;
                    } else { //这里统一当外壳处理
                        shouldStartApp = ApkUtils.getInstance().shouldStartApp(downloadService.context);
                        if (shouldStartApp && !relaunch) {
                            values = values | 0x04;
                        } else {
                            ApkUtils.getInstance().init(downloadService.context);
                            pidG = ApkUtils.getInstance().getShellPid();
                        }
                    }
                    if (pid > 0) {
                        StartupHelper.onBeforeKill(downloadService.context);
                        android.os.Process.killProcess(pid);
                        if (shouldStartApp && relaunch) {
                            Intent i = downloadService.context.getPackageManager().getLaunchIntentForPackage(downloadService.context.getPackageName());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                downloadService.context.startActivity(i);
                            } catch (Exception e) {
                            }
                        }
                    }
                    SharedPreferences.Editor editor = p.edit();
                    editor.putString("update_info", String.valueOf(values));
                    editor.commit();
                    if (pidG > 0) {
                        if (shouldStartApp && relaunch) {
                            Intent i = downloadService.context.getPackageManager().getLaunchIntentForPackage(downloadService.context.getPackageName());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                downloadService.context.startActivity(i);
                            } catch (Exception e) {
                            }
                        }
                        StartupHelper.onBeforeKill(downloadService.context);
                        android.os.Process.killProcess(pidG);
                    }
                } else if (!TextUtils.isEmpty(type) && type.endsWith("_res")) {
                    String path = CommonParams.getInstance().getBasePath() + "game_res/3rd/res";
                    File destFile = new File(path);
                    if (!destFile.exists() || !destFile.isDirectory()) {
                        destFile.mkdir();
                    }
                    String unzipDir = fileName.replace(".zip", "");

                    LogUtil.error(TAG, "unzipDir:" + unzipDir);
                    String sourcePath = path + "/" + unzipDir;
                    File sourceFile = new File(sourcePath);
                    if (sourceFile.exists() && sourceFile.isDirectory()) {
                        File[] subFiles = sourceFile.listFiles();
                        for (File tmp : subFiles) {
                            if (tmp.exists() && !tmp.isDirectory()) {
                                tmp.delete();
                            }
                        }
                    } else {
                        sourceFile.mkdir();
                    }
                    try {
                        downloadService.unzip(new File(loadSavePath), sourcePath + "/");
                    } catch (ZipException e) {
                        new File(loadSavePath).delete();
                        return;
                    } catch (IOException e) {
                        new File(loadSavePath).delete();
                        return;
                    }
                    if (type.endsWith("_res")) {
                        String jarname = type.replace("_res", "");
                        ApkUtils.recordUpdate(downloadService.context, pkgName, jarname);
                    }
                    String dst = loadSavePath.substring(0, loadSavePath.lastIndexOf(".dload"));
                    new File(dst).delete();
                    new File(loadSavePath).renameTo(new File(dst));
                }
                //下载完成。进行相关的操作。
                downloadService.onDownloadComplete(dirPath, fileName, url, md5, type, pkgName);

                LogUtil.debug(TAG, "run: " + "type = " + type + ", url = " + url + ", md5 = " + md5);


                if (type == null || type.equals("zip") || type.equals("main")
                    || type.endsWith("_jar") || type.endsWith("_res")) {
                    return;
                } else {
                    if (autoInstall) {
                        downloadService.handleDownloadedFile(loadSavePath);
                    } else {
                        downloadService.installFile(taskKey, loadSavePath, downloadService.context, silent);
                    }
                }

            } else {
                downloadService.showError(downloadService.getResources().getString(
                        R.string.ds_error_create_dir_failed));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "download has exception = " + e.getMessage());
            downloadService.showError(downloadService.getResources().getString(
                    R.string.ds_error_dload_failed));
        } finally {
            //当下载完成或者抛出异常的时候，就通知，释放锁
            if (useLock) {
                try {
                    if (lock != null) {
                        lock.release();
                    }
                    if (lockFileChannel != null) {
                        lockFileChannel.close();
                    }
                    if (lockRandomFile != null) {
                        lockRandomFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            synchronized (DownloadService.downloadingTasks) {
                DownloadService.downloadingTasks.remove(taskKey);
            }
            downloadService.taskTracker.untrack(this);
        }
    }
}
