package com.android.download;

import android.content.Context;

import com.mibelor.maid.net.ServerUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the download library's FileDownloader: fetches the URL into the file with the
 * JDK's HttpURLConnection and tells the listener (on the download thread).
 */
public class FileDownloader {

    public interface DownloadListener {
        void onStart();

        void onSuccess(String path);

        void onProgress(int progress);

        void onFailed(String msg);
    }

    /** With async true the download runs on a new thread, else on the calling one. */
    public static void download(Context context, final String url, final File file,
                                final DownloadListener listener, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fetch(url, file, listener);
            }
        };
        if (async) {
            new Thread(task, "FileDownloader").start();
        } else {
            task.run();
        }
    }

    private static void fetch(String url, File file, DownloadListener listener) {
        listener.onStart();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerUrl.local(url)).openConnection();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onFailed("HTTP " + code);
                return;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long total = conn.getContentLength();
            long done = 0;
            int last = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    if (progress >= 0 && progress != last) {
                        last = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            listener.onSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            listener.onFailed(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
