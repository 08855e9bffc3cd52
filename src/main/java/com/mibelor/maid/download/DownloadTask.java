package com.mibelor.maid.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.util.StartupHelper;
import com.nxkj.bb18.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipException;

class DownloadTask implements Runnable {
    private final DownloadService service;
    final String dir;
    final String filePath;
    final String key;
    final String type;
    final String url;
    final String md5;
    final boolean silent;
    final String pluginName;
    final boolean force;

    DownloadTask(final DownloadService service, final String dir, final String filePath, final String key, final String type, final String url, final String md5, final boolean silent, final String pluginName, final boolean force) {
        this.service = service;
        this.dir = dir;
        this.filePath = filePath;
        this.key = key;
        this.type = type;
        this.url = url;
        this.md5 = md5;
        this.silent = silent;
        this.pluginName = pluginName;
        this.force = force;
    }

    @Override
    public void run() {
        service.queue.add(this);
        service.getPrefs("kxqp", Context.MODE_PRIVATE).edit().putString("apkDownloadStatus", "downloading").commit();
        final int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        service.prepare();
        try {
            try {
                File path = new File(dir);
                path.mkdirs();
                if (path.isDirectory()) {
                    try {  //修改文件夹为777权限
                        String permission = "chmod 777 " + dir;
                        Runtime.getRuntime().exec(permission);
                    } catch (IOException e) {
                        e.printStackTrace();
                        String message = service.getResources().getString(R.string.ds_error_create_dir_failed);
                        DownloadService.showError(service, message);
                        return;
                    }

                    String tempFilePath = filePath;
                    String tmp = key;
                    if (null != type && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                        if (type.equals("zip")) {
                            tempFilePath = dir + File.separator + "vm.zip.dload";
                            tmp = "vm.zip";
                        } else if (type.equals("main")) {
                            tempFilePath = dir + File.separator + "main.zip.dload";
                            tmp = "main.zip";
                        } else if(type.endsWith("_jar")){
                            tmp = type.replace("_jar",".zip");
                            tempFilePath = dir + File.separator + tmp + ".dload";
                        }
                    }
                    path = new File(tempFilePath);
                    URL myURL = new URL(com.mibelor.maid.net.ServerUrl.local(url));

                    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                    conn.setConnectTimeout(30000); //MILLISEC
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    int downLoadFileSize = 0;
                    if (path.exists()) {
                        downLoadFileSize = (int) path.length();
                        // 告诉HTTP服务器，Range请求一个处于 bytes =
                        // downLoadFileSize-endPos 之间的文档片段
                        conn.setRequestProperty("Range", "bytes=" + downLoadFileSize + "-");
                        if (conn.getResponseCode() != 206) { // 206：请求部分资源成功码

                            // 请求不成功时，重新请求全部资源
                            conn.disconnect();
                            conn = (HttpURLConnection) myURL.openConnection();
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            int fSize = conn.getContentLength();
                            if (downLoadFileSize == fSize) {
                                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {

                                    String newPath = tempFilePath.substring(0, tempFilePath.lastIndexOf(".dload"));
                                    new File(newPath).delete();
                                    new File(tempFilePath).renameTo(new File(newPath));
                                }

                                boolean misMatch = false;
                                if (type != null && !type.equals("zip") && !type.equals("main") && !type.endsWith("_jar") && !type.endsWith("_res")) {
                                    String dMd5 = GameUtilBuild.getIntance().computeFileMd5(tempFilePath);
                                    misMatch = md5 != null && dMd5 != null && !md5.equals(dMd5);
                                    if (!misMatch) {
                                        Log.d("DownloadService_export", "run: " + url + " : " + key + " : " + silent);
                                        service.reportProgress(100, url, key);
                                    } else {
                                        Log.d("DownloadService_export", "misMatch md5 = " + md5 + ", dMd5 = " + dMd5);
                                    }
                                }
                                if (!misMatch) {
                                    service.onDownloadComplete(dir, tmp, url, md5, type, pluginName);
                                    conn.disconnect();
                                    return;
                                }
                                // misMatch of md5, delete file and re-download
                                new File(tempFilePath).delete();
                                downLoadFileSize = 0;
                            } else if (downLoadFileSize > fSize) { // 本地文件比服务器端文件大，则有错

                                // 删除本地已经下载的错误文件，从头开始下载
                                path.delete();
                                downLoadFileSize = 0;
                            } else {
                                String message = service.getResources().getString(R.string.network_error);
                                DownloadService.showError(service, message);
                                conn.disconnect();
                                return;
                            }
                        }
                    }
                    int nStartPos = downLoadFileSize;
                    int nRead = 0;

                    // 开始下载
                    int fSize = conn.getContentLength() + nStartPos;
                    BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                    RandomAccessFile oSavedFile = new RandomAccessFile(path, "rw");
                    oSavedFile.seek(nStartPos);
                    int percent = 0;
                    int newPercent = 0;
                    while ((nRead = inputStream.read(buf)) != -1) {
                        nStartPos += nRead;
                        oSavedFile.write(buf, 0, nRead);
                        newPercent = (int) ((float) nStartPos / fSize * 100);
                        if (newPercent != percent) {
                            percent = newPercent;
                            if (percent <= 100) {
                                service.reportProgress(percent, url, key);
                            }
                        }
                    }
                    conn.disconnect();
                    inputStream.close();
                    oSavedFile.close();

                    //把下载完毕的文件的权限改为777
                    String permission = "chmod 777 " + tempFilePath;
                    Runtime.getRuntime().exec(permission);
                    if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                        //对下载好的zip进行unzip
                        String rootVm = service.context.getApplicationInfo().dataDir + "/.platformcache";
                        File roottmp = new File(rootVm);
                        if (!roottmp.exists() || !roottmp.isDirectory()) {
                            roottmp.mkdir();
                        }
                        String unzipDir = tmp.replace(".zip", "");
                        Log.v("DownloadService_export", "unzipDir:" + unzipDir);
                        rootVm = rootVm + "/" + "tmp" + "/" + unzipDir;
                        File zipDir = new File(rootVm);
                        if (zipDir.exists() && zipDir.isDirectory()) {
                            File[] oFiles = zipDir.listFiles();
                            for (File f : oFiles) {
                                if (f.exists() && !f.isDirectory()) {
                                    f.delete();
                                }
                            }

                        } else {
                            zipDir.mkdir();
                        }
                        try {
                            DownloadService.unzip(service, path, rootVm + "/");
                        } catch (ZipException e) {
                            new File(tempFilePath).delete();
                            return;
                        } catch (IOException e) {
                            new File(tempFilePath).delete();
                            return;
                        }
                        // 解压完毕，修改权限并删除旧文件
                        File f = new File(rootVm);

                        if (f.exists() && f.isDirectory()) {
                            File[] sFileArray = f.listFiles();
                            int sFileSum = sFileArray.length;
                            String basePath = service.context.getApplicationInfo().dataDir
                                    + "/.platformcache/";
                            for (int j = 0; j < sFileSum; j++) {
                                File sFile = sFileArray[j];
                                String desPath = basePath + sFile.getName();
                                File desFile = new File(desPath);
                                if (!sFile.getName().endsWith(".dex")) {
                                    Runtime.getRuntime().exec(
                                            "chmod 755 " + sFile.getAbsolutePath());
                                }
                                if (!sFile.isDirectory() && !sFile.getName().endsWith(".dex")
                                        && !sFile.getName().endsWith(".jar") && desFile.exists()) {
                                    desFile.delete();
                                }
                            }
                        }

                        PluginLoader pluginLoader = PluginLoader.getInstance();
                        if (type.equals("zip")) {
                            pluginLoader.onVmUpdated(pluginName);
                        } else if (type.endsWith("_jar")) {
                            String jarName = type.replace("_jar", "");
                            pluginLoader.onJarUpdated(pluginName, jarName);
                        } else {
                            pluginLoader.onMainUpdated(pluginName);
                        }
                        String newPath = tempFilePath.substring(0,tempFilePath.lastIndexOf(".dload"));
                        new File(newPath).delete();
                        new File(tempFilePath).renameTo(new File(newPath));
                        SharedPreferences preferences = service.getPrefs("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        int updateInfo = Integer.parseInt(preferences.getString("update_info", "0"));
                        int mPid = 0;
                        int rPid = 0;
                        boolean isTop = false;
                        if (type.equals("main")) {
                            isTop = GameUtilBuild.getIntance().isTop(service.context);
                            if (force || !isTop) {
                                mPid = GameUtilBuild.getIntance().mainRunningPid(service.context);
                            }
                            updateInfo |= 3;
                        } else if (type.endsWith("_jar")) {
                            updateInfo |= 8;
                        } else {
                            isTop = GameUtilBuild.getIntance().isTop(service.context);
                            if (isTop && !force) {
                                updateInfo |= 4;
                            } else {
                                rPid = GameUtilBuild.getIntance().remoteRunningPid(service.context);
                            }
                        }
                        Log.d("DownloadService_export", "run: mpid = " + mPid + ", rpid = " + rPid + ", force = " + force + ", type = " + type + ", isTop = " + isTop);
                        if (mPid > 0) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            StartupHelper.beforeKillProcess(service.context);
                            android.os.Process.killProcess(mPid);
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //restart
                            if(isTop && force){
                                Intent intent = service.context.getPackageManager()
                                        .getLaunchIntentForPackage(service.context.getPackageName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    service.context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("update_info", String.valueOf(updateInfo));
                        edit.commit();
                        if (rPid > 0) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            StartupHelper.beforeKillProcess(service.context);
                            android.os.Process.killProcess(rPid);
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isTop && force) {
                                Intent intent = service.context.getPackageManager()
                                        .getLaunchIntentForPackage(service.context.getPackageName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    service.context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    service.onDownloadComplete(dir, tmp, url, md5, type, pluginName);
                    return;
                }
                String message = service.getResources().getString(R.string.ds_error_create_dir_failed);
                DownloadService.showError(service, message);
            } catch (Exception e) {
                e.printStackTrace();
                String message = service.getResources().getString(R.string.ds_error_dload_failed);
                DownloadService.showError(service, message);
                Log.e("DownloadService_export", "run: has exception = " + e.getMessage());
            } finally {
                synchronized (DownloadService.downloading) {
                    DownloadService.downloading.remove(key);
                }
            }
        } finally {
            service.queue.remove(this);
        }
    }
}
