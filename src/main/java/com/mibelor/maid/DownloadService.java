package com.mibelor.maid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.maid.download.DownloadDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download service of this package's DownloadTask (app and engine packages: apk, "zip",
 * "main", "*_jar", "*_res"). Extras: urlpath, savePath (target file), filepath (folder), key,
 * type, size, md5, uselock, checkwifi, autodl, silent, gamelib, relaunch. Progress goes out as
 * "<pkg>.download.progress", the end as "<pkg>.download.finished". It stops once no task is left.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /** Keys of the files being downloaded; a second request for one of them is dropped. */
    static final Set<String> downloadingTasks = new HashSet<>();
    final TaskTracker taskTracker = new TaskTracker();
    Context context;
    private ExecutorService executor;

    /** The running tasks; the service stops itself when the last one ends. */
    class TaskTracker {
        private final Set<Runnable> tasks = new HashSet<>();

        synchronized void track(Runnable task) {
            tasks.add(task);
        }

        synchronized void untrack(Runnable task) {
            tasks.remove(task);
            if (tasks.isEmpty()) {
                stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("urlpath");
        String target = intent == null ? null : intent.getStringExtra("savePath");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            boolean idle;
            synchronized (downloadingTasks) {
                idle = downloadingTasks.isEmpty();
            }
            synchronized (taskTracker) {
                if (idle && taskTracker.tasks.isEmpty()) {
                    stopSelf();
                }
            }
            return START_NOT_STICKY;
        }
        String key = intent.getStringExtra("key");
        if (TextUtils.isEmpty(key)) {
            key = new File(target).getName();
        }
        synchronized (downloadingTasks) {
            if (!downloadingTasks.add(key)) {
                Log.d(TAG, "already downloading " + key);
                return START_NOT_STICKY;
            }
        }
        String dir = intent.getStringExtra("filepath");
        if (TextUtils.isEmpty(dir)) {
            dir = new File(target).getParent();
        }
        executor.execute(new DownloadTask(this, intent.getBooleanExtra("uselock", false), target,
                intent.getStringExtra("size"), url, key, intent.getStringExtra("type"),
                intent.getBooleanExtra("checkwifi", false), dir, intent.getStringExtra("md5"),
                intent.getBooleanExtra("autodl", false), intent.getBooleanExtra("silent", false),
                intent.getStringExtra("gamelib"), intent.getBooleanExtra("relaunch", false)));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    SharedPreferences getPreferences(String name, int mode) {
        return getSharedPreferences(name, mode);
    }

    /** Called by a task right before its transfer starts. */
    void prepareDownload() {
        Log.d(TAG, "prepareDownload");
    }

    void updateProgress(int percent, String url, String key, String type) {
        sendBroadcast(progressIntent(".download.progress", percent, url, key, null, type));
    }

    void onDownloadComplete(String dir, String fileName, String url, String md5, String type, String pkgName) {
        getPreferences("kxqp", MODE_PRIVATE).edit().putString("apkDownloadStatus", "finished").apply();
        sendBroadcast(progressIntent(".download.finished", 100, url, fileName, pkgName, type));
    }

    void showError(final String message) {
        Log.e(TAG, "showError: " + message);
        getPreferences("kxqp", MODE_PRIVATE).edit().putString("apkDownloadStatus", "failed").apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    void unzip(File zip, String dir) throws IOException {
        com.mibelor.maid.download.DownloadService.unzip(null, zip, dir);
    }

    /** An automatic download (autodl) is installed into the virtual space as uid 0. */
    void handleDownloadedFile(String path) {
        new AppStarter.InstallRequest().setPath(path).setUid(0).install(context);
    }

    /** Opens the system installer for the APK, unless the task is silent. */
    void installFile(String key, String path, Context ctx, boolean silent) {
        Log.d(TAG, "installFile: " + key + ", " + path + ", silent = " + silent);
        if (!silent) {
            new DownloadDialogUtil().installApk(ctx, path);
        }
    }

    private Intent progressIntent(String action, int percent, String url, String fileName, String pkg, String type) {
        Intent intent = new Intent(getPackageName() + action);
        intent.setPackage(getPackageName());
        intent.putExtra("progress", percent);
        intent.putExtra("urlpath", url);
        intent.putExtra("filename", fileName);
        intent.putExtra("pkg", pkg);
        intent.putExtra("type", type);
        return intent;
    }
}
