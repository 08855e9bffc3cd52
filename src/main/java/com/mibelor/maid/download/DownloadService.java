package com.mibelor.maid.download;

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

import com.mibelor.maid.download.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The download service ("<pkg>.action.dcomp") that runs this package's DownloadTask, one at a
 * time: extras filename, filepath (folder), urlpath, type ("apk", "zip", "main", "*_jar"), md5,
 * isShowUpatePrompt (false: the sender installs the APK itself), pkg, force. Progress goes out as
 * "<pkg>.download.progress" and the end as "<pkg>.download.finished" (progress, urlpath,
 * filename, pkg).
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /** Keys of the files being downloaded; a second request for one of them is dropped. */
    static final Set<String> downloading = new HashSet<>();
    final List<DownloadTask> queue = Collections.synchronizedList(new ArrayList<DownloadTask>());
    Context context;
    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("urlpath");
        String fileName = intent == null ? null : intent.getStringExtra("filename");
        String dir = intent == null ? null : intent.getStringExtra("filepath");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dir)) {
            return START_NOT_STICKY;
        }
        synchronized (downloading) {
            if (!downloading.add(fileName)) {
                Log.d(TAG, "already downloading " + fileName);
                return START_NOT_STICKY;
            }
        }
        boolean silent = !intent.getBooleanExtra("isShowUpatePrompt", true);
        executor.execute(new DownloadTask(this, dir, dir + File.separator + fileName, fileName,
                intent.getStringExtra("type"), url, intent.getStringExtra("md5"), silent,
                intent.getStringExtra("pkg"), intent.getBooleanExtra("force", false)));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    SharedPreferences getPrefs(String name, int mode) {
        return getSharedPreferences(name, mode);
    }

    /** Called by a task right before its transfer starts. */
    void prepare() {
        Log.d(TAG, "prepare: " + queue.size() + " task(s)");
    }

    void reportProgress(int percent, String url, String key) {
        sendBroadcast(progressIntent(".download.progress", percent, url, key, null));
    }

    /**
     * A finished APK is checked against its MD5 (when one was given) and, unless its task is
     * silent, handed to the installer.
     */
    void onDownloadComplete(String dir, String name, String url, String md5, String type, String pluginName) {
        File file = new File(dir, name);
        if ("apk".equals(type)) {
            try {
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(Md5Utils.getFileMd5(file))) {
                    file.delete();
                    showError(this, getString(com.nxkj.bb18.R.string.g_download_bad_md5));
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        getPrefs("kxqp", MODE_PRIVATE).edit().putString("apkDownloadStatus", "finished").apply();
        sendBroadcast(progressIntent(".download.finished", 100, url, name, pluginName));
        if ("apk".equals(type) && !isSilent(url)) {
            new DownloadDialogUtil().installApk(context, file.getPath());
        }
    }

    private boolean isSilent(String url) {
        synchronized (queue) {
            for (DownloadTask task : queue) {
                if (TextUtils.equals(task.url, url)) {
                    return task.silent;
                }
            }
        }
        return false;
    }

    private Intent progressIntent(String action, int percent, String url, String fileName, String pkg) {
        Intent intent = new Intent(getPackageName() + action);
        intent.setPackage(getPackageName());
        intent.putExtra("progress", percent);
        intent.putExtra("urlpath", url);
        intent.putExtra("filename", fileName);
        intent.putExtra("pkg", pkg);
        return intent;
    }

    static void showError(final DownloadService service, final String message) {
        Log.e(TAG, "showError: " + message);
        service.getPrefs("kxqp", MODE_PRIVATE).edit().putString("apkDownloadStatus", "failed").apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(service.context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Unpacks every entry of zip under dir; an entry naming a path outside dir is refused. */
    public static void unzip(DownloadService service, File zip, String dir) throws IOException {
        File root = new File(dir);
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
