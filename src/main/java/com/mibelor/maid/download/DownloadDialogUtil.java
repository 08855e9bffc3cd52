/*
 * Shows a progress dialog for an APK download, starts the download by sending an intent to a
 * service in the app's own package, and turns stalled progress into a retry dialog. startDownload
 * builds the dialog, and checkLocalAndDownload installs a finish callback and then calls
 * handleDownloadState. That method either finds an already downloaded archive, broadcasting 100%
 * progress, or sends the download intent, and the callback arms a 15-second no-progress check.
 * Percentages arriving through updateProgress refresh the bar and text and re-arm a 6-second stall
 * timer. Either timer that fires dismisses the progress dialog and shows the retry dialog, whose
 * retry button calls startDownload again. Both timers share timeoutTask and mHandler, which is
 * used without a null check and so must be assigned before any of these methods run.
 */
package com.mibelor.maid.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mibelor.maid.ServiceHelper;
import com.nxkj.bb18.R;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class DownloadDialogUtil {
    /**
     * Replaced by a new Dialog on every createDialog call, so each startDownload gets a fresh
     * progress dialog.
     */
    private Dialog progressDialog;
    /**
     * Built once in showNetworkErrorDialog and then reused, so its button listeners keep the
     * context passed on that first call.
     */
    private Dialog retryDialog;
    private com.galtenor.kxqp.yingyongbao.ui.view.DownProgress progressView;
    private TextView progressText;
    /**
     * Total length in bytes as a decimal string; updateProgress parses it with Float.parseFloat,
     * which throws on null or non-numeric text.
     */
    private String size;
    private String url;
    /**
     * Set when the download intent is sent and cleared when an archive is found or the error
     * dialog appears; handleDownloadState checks it so a second intent is not sent while one is in
     * flight.
     */
    private boolean downloading;
    /**
     * Last positive percentage seen by the 6-second stall timer, as opposed to currentProcess,
     * which startTimeoutCheck resets to 0 to detect that no update came at all.
     */
    private int currentProgress;
    DialogDismissListener dismissCallback;
    /**
     * Replaced with a new listener on each checkLocalAndDownload call.
     */
    public  DownloadFinishListener finishCallback;
    private String downloadUrl;
    private int currentProcess;

    public interface DialogDismissListener{
        void onDismiss();
    }

    public interface DownloadFinishListener{
        void onFinish();
    }

    /**
     * Holds the single pending timeout; both the 15-second start check and the 6-second stall
     * check are stored here, so arming one cancels the other.
     */
    private Runnable timeoutTask;

    Handler mHandler;

    /**
     * Converts a percentage into a "downloaded/total" label using the byte count in size. For
     * example, with size "10485760" and 25%, 2621440 bytes are done and the label reads
     * "2.5MB/10.0MB".
     */
    public void updateProgress(final Context context, final int progressPercent) {
        Log.d("DownProgressDialogUtil", "setDialogProgress--progressPercent=" + progressPercent);
        String sizeString = getSize();
        float totalLength = Float.parseFloat(sizeString);
        Log.d("DownProgressDialogUtil", "size=" + sizeString);
        float downloadlength = progressPercent * totalLength / 100;
        float mb = 1024 * 1024.0f;
        float totalMb = totalLength / mb;
        String totalSize = String.format("%.1f", totalMb) + "MB";
        String downloadedText = "";
        // Picks the unit for the downloaded amount: under 1024 bytes it shows whole bytes, under 1
        // MB whole KB, otherwise MB with one decimal, e.g. 25% of 2000 bytes gives "500B".
        if (downloadlength < 1024f) {
            downloadedText = String.format("%.0f", downloadlength) + "B";
        } else if (downloadlength >= 1024f && downloadlength < mb) {
            float downloadedKb = downloadlength / 1024;
            downloadedText = String.format("%.0f", downloadedKb) + "KB";
        } else {
            downloadedText = String.format("%.1f", downloadlength / mb) + "MB";
        }
        progressView.setProgress(100, progressPercent);
        currentProcess = progressPercent;

        //上一次进度和当前进度一致的情况  代表出现网络异常
        if (progressPercent > 0) {
            if (timeoutTask != null) {
                mHandler.removeCallbacks(timeoutTask);
            }
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (currentProgress > 0 &&
                        currentProgress != 100 &&
                        progressPercent == currentProgress
                    ) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            showNetworkErrorDialog(context);
                        }
                    }
                }
            };
            Log.d("DownProgressDialogUtil", "setDialogProgress: postDelay 6000");
            mHandler.postDelayed(timeoutTask, 6000L);
            // Assigned after posting because the runnable reads the field only when it runs.
            currentProgress = progressPercent;
        }

        progressText.setText(downloadedText + "/" + totalSize);
        // On completion the dismiss listener runs before the pending stall task is removed and the
        // dialog closed; this branch is skipped if the dialog is not showing.
        if (progressPercent >= 100 && progressDialog != null && progressDialog.isShowing()) {
            if (dismissCallback != null){
                dismissCallback.onDismiss();
            }
            if (timeoutTask != null) {
                mHandler.removeCallbacks(timeoutTask);
            }
            progressDialog.dismiss();
        }
    }

    private String getSize() {
        return size;
    }

    /**
     * The dialog is built before the context check, but it is only shown when the context is a
     * live Activity and no finished archive was found.
     */
    public void startDownload(final Context  context, String apkUrl) {
        Log.d("DownProgressDialogUtil", "toDownload: " + apkUrl);
        createDialog(context);
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            setUrl(apkUrl);
            downloadUrl = apkUrl;

            // True only when a valid archive already exists locally, in which case no progress
            // dialog is shown.
            boolean completed = checkLocalAndDownload(context, apkUrl);

            if (!completed){
                progressDialog.setCancelable(false);
                progressDialog.show();
                // This call replaces the 15-second check the finish callback already armed inside
                // checkLocalAndDownload, restarting its countdown.
                startTimeoutCheck(context);
            }
        }
    }

    /**
     * Arms a 15-second check: currentProcess is zeroed here, and any updateProgress call
     * overwrites it, so the dialog is swapped for the retry dialog only if no non-zero progress
     * was reported in that time.
     */
    private void startTimeoutCheck(final Context context) {
        if (timeoutTask != null) {
            mHandler.removeCallbacks(timeoutTask);
        }
        currentProcess = 0;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("DownProgressDialogUtil", "run: currentProcess = " + currentProcess);
                if (currentProcess == 0 && progressDialog != null) {
                    progressDialog.dismiss();
                    showNetworkErrorDialog(context);
                }
            }
        };
        mHandler.postDelayed(timeoutTask, 15000L);
    }

    /**
     * Inflates the download layout into a new dialog and resets the progress bar, so a retried
     * download starts from an empty bar.
     */
    private void createDialog(Context context) {
        progressDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View v = LayoutInflater.from(context).inflate(R.layout.apk_download_dialog, null);
        progressDialog.setContentView(v);
        progressView = v.findViewById(R.id.downPrg);
        progressView.reset();
        progressView.setBgBlueDrawable(context);
        progressText = v.findViewById(R.id.down_text);
    }

    /**
     * 检查本地是否已有下载好的安装包，没有则开始下载。
     * 返回安装包是否已存在。
     */
    private boolean checkLocalAndDownload(Context context, String apkUrl) {
        try {
              // Every branch of handleDownloadState calls onFinish, so the 15-second no-progress
              // check is armed on each path, including when the archive already exists.
              finishCallback = new DownloadFinishListener() {
                @Override
                public void onFinish() {
                    Log.d("DownProgressDialogUtil", "finish: ");
                    startTimeoutCheck(context);
                }
            };
            // Passes false for isWifi; both of that method's branches send the same intent.
            return handleDownloadState(false, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if an exception was thrown, which makes startDownload show the progress
        // dialog as if a download were running.
        return false;
    }

    public void showNetworkErrorDialog(final Context context) {
        // Clearing the flag lets the next handleDownloadState call send a fresh download intent
        // instead of just showing the "downloading" toast.
        downloading = false;
        String message = context.getString(R.string.network_bad);
        String leftBtnText = context.getString(R.string.exit_dialog_no);
        String rightBtnText = context.getString(R.string.retry_download);
        // The retry button reads downloadUrl at click time, so it retries the most recent URL even
        // though the dialog itself is created only once.
        if(retryDialog == null){
            retryDialog = CustomNoticeDialogUtil.showLegacyDialog(context, "", true, true, message,
                    false, leftBtnText, rightBtnText, new CustomNoticeDialogUtil.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if(dialog != null){
                                dialog.dismiss();
                                if (dismissCallback != null){
                                    dismissCallback.onDismiss();
                                }
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            // Re-enters the whole flow: a new progress dialog, a new local check
                            // and, if needed, a new download intent.
                            startDownload(context, downloadUrl);
                        }
                    },false,null);

        }
        // The pending timeout is cancelled only when the dialog is newly shown; if it is already
        // visible, nothing changes.
        if (retryDialog != null && !retryDialog.isShowing()) {
            retryDialog.setCanceledOnTouchOutside(false);
            retryDialog.show();
            if (timeoutTask != null) {
                mHandler.removeCallbacks(timeoutTask);
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starts the download service with action "<package>.action.dcomp", limited to this app's
     * package. The file name is the text after the last '/', so "a/b/app.apk" gives "app.apk" and
     * a URL with no '/' is used whole because lastIndexOf returns -1.
     */
    public void sendDownloadIntent(String mApkUrl, Context context) {
        downloading = true;
        Intent mIntent = new Intent(context.getPackageName() + ".action.dcomp");
        String fileName = mApkUrl.substring(mApkUrl.lastIndexOf("/") + 1);
        // Names longer than 50 characters are cut to their first 51 characters before being passed
        // as the filename extra.
        if (fileName != null && fileName.length() > 50) {
            fileName = fileName.substring(0, 51);
        }
        Log.d("DownProgressDialogUtil", "apkName = " + fileName);
        mIntent.putExtra("filename", fileName);
        mIntent.putExtra("isShowUpatePrompt", false);
        String downloadDir = getDownloadDir(context);
        mIntent.putExtra("filepath", downloadDir);
        mIntent.putExtra("urlpath", mApkUrl);
        mIntent.putExtra("type", "apk");
        mIntent.setPackage(context.getPackageName());
        ServiceHelper.startService(context, mIntent);

        Toast.makeText(context, R.string.downloading, Toast.LENGTH_LONG).show();

    }

    /**
     * Uses Download/apk on external storage when it is mounted, otherwise an apk folder under the
     * app's data directory, creating it if absent. The returned path has no trailing separator, so
     * callers add File.separator.
     */
    public static String getDownloadDir(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/"
                    + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            path = context.getApplicationInfo().dataDir + "/";
        }
        path = path + "apk";
        Log.v("path", "path:" + path);
        File file = new File(path);
        if (!file.exists()) {
            new File(path).mkdirs();
        }

        return path;
    }

    /**
     * A file only counts as downloaded if it opens as a ZIP archive, which an APK is; a partial or
     * corrupt file throws IOException and returns false so it is downloaded again.
     */
    public boolean isApkDownloaded(String apkUrl, Context context) {
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        String filePath = getDownloadDir(context) + File.separator + fileName;
        File file = new File(filePath);
        Log.v("DownProgressDialogUtil", filePath);
        if (file.exists()) {
            try {
                ZipFile zipfile = new ZipFile(filePath);
                zipfile.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            downloading = false;
            // Broadcasts 100% progress for the existing file using the url field set by setUrl, so
            // receivers can finish their UI as if the download had just completed.
            Intent intent = new Intent(context.getPackageName() + ".download.progress");
            intent.putExtra("progress", 100);
            intent.putExtra("urlpath", url);
            intent.putExtra("filename", fileName);
            Log.e("DownProgressDialogUtil", "sendBroadcast(intent)--url=" + url + ",  filename=" +
                    fileName);
            context.sendBroadcast(intent);
            return true;
        }

        return false;
    }

    /**
     * Checks in this order: an existing valid archive returns true; a download already in flight
     * shows a toast and returns false without a new intent; otherwise the download intent is sent.
     * The finish callback runs on every path.
     */
    public boolean handleDownloadState(boolean isWifi, Context context) {
        boolean apkIsExits = isApkDownloaded(getUrl(), context);
        if (apkIsExits) {
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishCallback != null){
                finishCallback.onFinish();
            }
            return true;
        } else if (downloading) {
            Toast.makeText(context, R.string.downloading, Toast
                    .LENGTH_SHORT).show();
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishCallback != null){
                finishCallback.onFinish();
            }
            return false;
        }

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!isWifi) {
            sendDownloadIntent(getUrl(), context);
            if (finishCallback != null){
                finishCallback.onFinish();
            }
            return false;
        } else {
            Log.d("DownProgressDialogUtil", "showDownDialog: isWifi");
            sendDownloadIntent(getUrl(), context);
            if (finishCallback != null){
                finishCallback.onFinish();
            }
            return false;
        }
    }

    /**
     * Opens the system installer for the file: from Android N a FileProvider content URI with a
     * read grant is used, whose authority "<package>.fileprovider" must match a provider declared
     * by the app; older versions use a plain file URI.
     */
    public boolean installApk(Context context, String filePath) {
        boolean install = false;
        Log.d("DownProgressDialogUtil", "installApk: " + filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file1 = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            intent.setFlags(flag);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    file1);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file1);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(intent);
            // Set only after startActivity returns, so the method returns false when no activity
            // could handle the intent or another exception was thrown.
            install = true;

            //发送广播更新 icon 状态
            Intent iconIntent = new Intent(context.getPackageName() + ".iconPackage.requestInstall");
            // The packageName extra is the path with its last four characters removed, e.g.
            // "/x/apk/app.apk" becomes "/x/apk/app".
            iconIntent.putExtra("packageName", filePath.substring(0, filePath.length() - 4));
            context.sendBroadcast(iconIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return install;
    }
}
