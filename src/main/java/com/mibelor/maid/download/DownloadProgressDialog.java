/*
 * Shows a progress dialog for downloading an APK and hands the actual download to BannerAdInfo
 * tasks, which are kept per URL. The URL comes from the caller or from a background request.
 * startDownload checks storage permission first, then chooses the single or batch-pay flow from
 * static flags. Both flows build the dialog, show it and arm a 15-second timer that swaps it for a
 * retry dialog if no progress arrives. Callers feed updateProgress with a percent: it renders the
 * sizes and replaces the timer with a 10-second stall check. At 100 it resets the shared flags,
 * notifies the completion listener and drops the tasks.
 */
package com.mibelor.maid.download;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.banner.BannerAdInfo;
import com.mibelor.maid.ad.banner.DownloadInfoLoader;
import com.mibelor.maid.ad.banner.DownloadInfo;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadProgressDialog {
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs this
     * object; background results and timers are posted back to that thread.
     */
    Handler handler = new Handler();
    private Dialog progressDialog;
    private DownProgress progressBar;
    private TextView progressText;
    /**
     * Percent from the latest updateProgress call; the 15-second timer treats 0 as no progress
     * since it was armed.
     */
    private int currentProgress;
    private Runnable timeoutTask;
    private TextView messageView;

    private TextView bottomHintView;
    /**
     * Percent from the previous positive update; the stall check compares it with the percent its
     * timer captured.
     */
    private int lastProgress;
    private Dialog retryDialog;
    /**
     * Kept so a permission grant or the retry button can restart with the same address.
     */
    private String downloadUrl;
    /**
     * Receives the outcome of the background URL fetch in both flows, on the handler's thread.
     */
    OnResultListener listener;
    /**
     * Keyed by URL so a repeated request for the same address reuses its task instead of creating
     * another.
     */
    public Map<String, BannerAdInfo> downloadTasks = new HashMap<>();
    /**
     * Most recently created task; showBadNetworkDialog reads its URL to stop it and delete its
     * file.
     */
    public BannerAdInfo downloadTask = new BannerAdInfo();
    private DownloadInfo downloadInfo;

    /**
     * These three flags are static, so every instance shares them, and resetFlags clears them
     * together.
     */
    public static boolean multiPayMode = false; // 是否开启批量支付模式
    public static boolean multiDialogShown = false; // 批量支付模式下的弹窗是否已经显示过
    public static boolean downloading = false; // 是否在下载中

    /**
     * 当前对话框下载完成后的动作
     */
    OnCompleteListener completeListener = null;

    /**
     * 根据传入的apkUrl 下载apk
     * 当传入的apk 地址为null，则需要调用远程接口获取下载地址
     */
    public void startDownload(final Context context, String apkUrl) {
        // Runtime permission applies only when both the device and the app's target SDK are 23 or
        // higher. Without storage permission the context is cast to Activity and a request is
        // made. The URL is saved and nothing downloads in this call.
        if (Build.VERSION.SDK_INT >= 23) {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= 23) {
                boolean sdPermission = AppGlobal.hasStoragePermission(context, false);
                Log.d("DownProgressDialogUtil", "showDownloadProgressBar: sdPermission=" + sdPermission);
                if (!sdPermission) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions((Activity) context, permissions, PermissionUtil.REQUEST_CODE_STORAGE);
                    downloadUrl = apkUrl;
                    return;
                }
            }
        }

        if (multiPayMode) {
            startMultiPayDownload(context, apkUrl);
        } else {
            // In single mode a set downloading flag makes the call return silently.
            if (downloading) {
                return;
            }
            startSingleDownload(context, apkUrl);
        }
    }

    private void startSingleDownload(Context context, String apkUrl) {
        Log.d("DownProgressDialogUtil", "toDownload: " + apkUrl);
        createDialog(context);

        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        // Unless the stored "enabled" value is exactly 1 (default -1), the caller's URL is
        // discarded, which forces the fetch branch below.
        boolean abtest = SpManager.getInt(context, "ext_app_info", "enabled", -1) == 1;
        if (!abtest) {
            apkUrl = null;
        }

        downloadUrl = apkUrl;
        // With no URL the dialog is shown at once, non-cancelable, and the URL is fetched off the
        // calling thread.
        if (TextUtils.isEmpty(downloadUrl)) {

            progressDialog.setCancelable(false);
            progressDialog.show();
            startTimeout(context);

            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: start");

                    // Blocking request on the background executor; its boolean result is posted
                    // back so the listener and dialog work run on the handler's thread.
                    boolean result = CommonParams.getInstance().requestAppInfo(6000, 6000);
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: result = " + result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (listener != null) {
                                listener.onResult(result);
                            }
                            if (result) {
                                // On success the address is read from the same preferences under
                                // "path".
                                String downloadUrlTmp = SpManager.getString(context, "ext_app_info", "path", "");
                                downloadUrl = downloadUrlTmp;
                                if (!TextUtils.isEmpty(downloadUrlTmp)) {
                                    // Removing any old entry makes checkApkExists build a fresh
                                    // task with its own finish listener.
                                    if (downloadTasks != null && downloadTasks.containsKey(downloadUrlTmp)) {
                                        downloadTasks.remove(downloadUrlTmp);
                                    }
                                    checkApkExists(context, downloadUrlTmp);
                                    return;
                                }
                            }
                            // 取消下载进度条框
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            showBadNetworkDialog(context);

                        }
                    });
                }
            });

        } else {
            // A known URL starts the download first, and the dialog appears only when
            // checkApkExists reports false.
            boolean apkExits = checkApkExists(context, downloadUrl);
            Log.d("DownProgressDialogUtil", "toDownload: apkExits=" + apkExits);
            if (!apkExits) {
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimeout(context);
            }
        }
    }

    private void startMultiPayDownload(Context context, String apkUrl) {
        Log.d("DownProgressDialogUtil", "toDownloadMultiPay: " + apkUrl);
        createDialog(context);

        // instanceof is false for null, so a null context also returns here.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        downloadUrl = apkUrl;

        // The fetch branch is also taken when multiDialogShown is set, even with a URL; then
        // apkUrl serves as the key for getUpdateInfo.
        if (TextUtils.isEmpty(downloadUrl) || multiDialogShown) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTimeout(context);

            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: start");


                    CommonParams commonParams = CommonParams.getInstance();

                    commonParams.init(context);

                    String durlTmp = null;
                    if (multiDialogShown) {
                        UpdateInfo updateInfo = commonParams.getUpdateInfo(apkUrl);
                        if (updateInfo != null) {
                            durlTmp = updateInfo.getDownloadUrl();
                        }

                    } else {
                        // Synchronous mode is switched on before the loader call. downloadInfo is
                        // kept so updateProgress can take its size.
                        commonParams.setSyncRequest(true);

                        downloadInfo = DownloadInfoLoader.load(context);

                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getDownloadUrl())) {
                            durlTmp = downloadInfo.getDownloadUrl();
                        }
                        LogUtil.log("DownProgressDialogUtil", "toDownloadMultiPay run: durlTmp=" + durlTmp + ", " + downloadInfo);
                    }
                    // Written on the background thread and read by the posted runnable.
                    downloadUrl = durlTmp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If multiPayMode was cleared in the meantime, for example by
                            // resetFlags, even a found URL falls through to the failure path.
                            if (multiPayMode) {
                                if (listener != null) {
                                    listener.onResult(!TextUtils.isEmpty(downloadUrl));
                                }

                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    if (downloadTasks != null) {
                                        downloadTasks.remove(downloadUrl);
                                    }

                                    checkApkExists(context, downloadUrl);

                                    // Both batch flags are cleared once the download is handed
                                    // off, so the next call uses the single flow.
                                    multiPayMode = false;
                                    multiDialogShown = false;
                                    return;
                                }
                            }
                            // 取消下载进度条框
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            showBadNetworkDialog(context);

                        }
                    });
                }
            });

        } else {
            boolean apkExits = checkApkExists(context, downloadUrl);
            Log.d("DownProgressDialogUtil", "toDownload: apkExits=" + apkExits);
            if (!apkExits) {
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimeout(context);
            }
        }
    }

    /**
     * 开始倒计时
     */
    private void startTimeout(Context context) {
        // Cancels any earlier timer so only one 15-second check is pending.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }

        currentProgress = 0; // 清零
        timeoutTask = new Runnable() {
            public void run() {
                Log.d("DownProgressDialogUtil", "run: currentProcess = " + currentProgress);
                // Fails only if no update has arrived since arming, because any updateProgress
                // call sets currentProgress.
                if (currentProgress == 0 && progressDialog != null) {
                    progressDialog.dismiss();

                    showBadNetworkDialog(context);
                }
            }
        };
        handler.postDelayed(timeoutTask, 15000);
    }

    /**
     * 创建下载进度条对话框
     */
    private void createDialog(Context context) {
        // Each call builds a new dialog and rebinds every view field. The previous dialog
        // reference is replaced without being dismissed here.
        progressDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.download_dialog, null);
        progressDialog.setContentView(view);

        progressBar = view.findViewById(R.id.downPrg);
        progressBar.reset();
        progressBar.setBgBlueDrawable(context);

        progressText = (TextView) view.findViewById(R.id.down_text);
        bottomHintView = (TextView) view.findViewById(R.id.bottom_hint);
        messageView = view.findViewById(R.id.tv_message);

    }

    /**
     * 设置下载完成回调
     */
    public void setOnCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * 检查指定地址的apk 是否存在（已下载）
     *
     * @param context 上下文
     * @param apkUrl  apk 下载地址
     * @return 是否存在
     */
    private boolean checkApkExists(Context context, String apkUrl) {
        boolean exists = false;
        try {
            // An existing task just has download(false) called again. A new task gets a finish
            // listener that re-arms the 15-second timer. The boolean from download(false) is what
            // callers treat as already present.
            if (downloadTasks.containsKey(apkUrl)) {
                exists = downloadTasks.get(apkUrl).download(false);
            } else {
                downloadTask = new BannerAdInfo(context);
                downloadTask.setUrl(apkUrl);
                downloadTasks.put(apkUrl, downloadTask);
                downloadTask.finishListener = new BannerAdInfo.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        Log.d("DownProgressDialogUtil", "finish: ");
                        startTimeout(context);
                    }
                };
                exists = downloadTask.download(false);
            }

            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 更新下载进度，下载完成时关闭进度条框
     *
     * @param percent 下载百分比
     */
    public void updateProgress(final Context context, final int percent) {
        LogUtil.log("DownProgressDialogUtil", "setDialogProgress--progressPercent=" + percent + ", " + downloadInfo);

        float mb = 1024 * 1024;
        // Size in bytes as text, defaulting to "0". A non-numeric value makes Float.parseFloat
        // throw NumberFormatException out of this method.
        String sizeStr = SpManager.getString(context, "ext_app_info", "size", "0"); // apk真实大小
        // The batch flow takes the size from the loaded DownloadInfo instead.
        if (multiPayMode && downloadInfo != null) {
            sizeStr = downloadInfo.getSize();
        }

        float sizeBytes = Float.parseFloat(sizeStr);
        Log.d("DownProgressDialogUtil", "size=" + sizeStr);
        // Example: size 52428800 at 30% gives 15728640 bytes, shown as "15.0MB/50.0MB". Size 2048
        // at 25% gives "512B/0.0MB".
        float downloadSize = sizeBytes * percent / 100;
        String sizeMbStr = String.format("%.1f", sizeBytes / mb) + "MB";
        String downloadSizeStr;
        if (downloadSize < 1024) {
            downloadSizeStr = String.format("%.0f", downloadSize) + "B";
        } else if (downloadSize >= 1024 && downloadSize < 1024 * 1024) {
            downloadSizeStr = String.format("%.0f", downloadSize / 1024) + "KB";
        } else {
            downloadSizeStr = String.format("%.1f", downloadSize / mb) + "MB";
        }

        // 更新进度条
        progressBar.setProgress(100, percent);

        // Any nonzero value here stops the pending 15-second check from failing.
        currentProgress = percent;

        // Each positive update replaces the timer with a stall check that captures this call's
        // percent. After 10 seconds, if lastProgress still equals it and lies between 1 and 99,
        // the dialog closes and the retry dialog shows. Example: an update at 40 followed by no
        // other update triggers the retry dialog. A later update at 45 cancels the check instead.
        if (percent > 0) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            timeoutTask = new Runnable() {
                public void run() {
                    if (lastProgress > 0 && lastProgress != 100) {
                        if (percent == lastProgress) { // 速度慢的情况，提示更换网络
                            if (progressDialog != null) {
                                progressDialog.dismiss();

                                showBadNetworkDialog(context);
                            }
                        }

                    }
                }
            };
            Log.d("DownProgressDialogUtil", "setDialogProgress: postDelay 6000");
            // 10秒无变化则更换网络
            handler.postDelayed(timeoutTask, 10000);
            // Set after posting; the runnable reads the field when it runs, not now.
            lastProgress = percent;

        }


        progressText.setText(downloadSizeStr + "/" + sizeMbStr);

        // Completion marks the global flag and resets the shared state whether or not the dialog
        // is showing. The listener, the timer cancel and the task cleanup happen only while the
        // dialog is showing.
        if (percent >= 100) { // 下载结束
            DownloadFlags.downloadCompleted = true;
            resetFlags();
            if (progressDialog != null && progressDialog.isShowing()) {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                progressDialog.dismiss();

                // Emptied so the next download builds a new task.
                downloadTasks.clear();
            }
        }
    }

    /**
     * Stops the current task and deletes its file from the download directory, then shows the
     * retry prompt. Any exception during cleanup, such as a missing URL, is printed and ignored.
     */
    public void showBadNetworkDialog(Context context) {
        Log.d("DownProgressDialogUtil", "showDialogForTryInBadNetWork: ");
        try {
            downloadTask.running = false;
            final String url = downloadTask.getUrl();

            // The file name is the text after the last slash, so "a/b/app.apk" gives "app.apk". A
            // URL without a slash is used whole.
            String apkName = url.substring(url.lastIndexOf("/") + 1);

            String apkLocalPath = BannerAdInfo.getDownloadDir(context) + File.separator + apkName;
            File file = new File(apkLocalPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        String message = context.getString(R.string.network_bad);
        String okStr = context.getString(R.string.exit_dialog_no);
        String noStr = context.getString(R.string.retry_download);
        // Built once per instance and reused, so its buttons keep the context from the first call.
        if (retryDialog == null) {
            retryDialog = CustomNoticeDialogUtil.showLegacyDialog(context, "", true, true,
                    message, false, okStr, noStr, new CustomNoticeDialogUtil.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }

                            // Giving up clears the shared flags so a later startDownload starts
                            // clean.
                            resetFlags();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }

                            // Retry reuses the stored downloadUrl and picks the flow from the
                            // current multiPayMode. The single flow is skipped while downloading
                            // is set.
                            if (multiPayMode) {
                                startMultiPayDownload(context, downloadUrl);
                            } else if (!downloading) {
                                startSingleDownload(context, downloadUrl);
                            }
                        }
                    }, false, null);
        }
        // Shown only when not already visible, and any pending timer is cancelled so it can't fire
        // a second failure.
        if (retryDialog != null && !retryDialog.isShowing()) {
            retryDialog.setCanceledOnTouchOutside(false);
            RewardAdUtil.getInstance(context).showDialog(retryDialog);
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Clearing downloadInfo makes later size lookups fall back to the preferences value.
     */
    private void resetFlags() {
        downloading = false;
        multiPayMode = false;
        multiDialogShown = false;
        downloadInfo = null;
    }

    /**
     * Called from updateProgress when 100 is reached while the dialog is showing.
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Receives whether a download address was obtained; batch mode passes true only for a
     * non-empty URL.
     */
    public interface OnResultListener {
        void onResult(boolean result);
    }
}
