/*
 * Collects device, build and account identifiers into a text report and builds maintenance tools
 * on top of it: a copy and debug dialog, switching log capture on and off, a floating log panel
 * that uploads the captured log, per-app info dialogs and a data reset for one fixed package.
 * Every method is static and the class has no fields, so the shared state lives elsewhere.
 * DebugLogger.logEnabled is read by toggleLog, openLog, closeLog and the panel's button to decide
 * which way to switch, and LogUtil.debugEnabled and CommonData.DEBUG_AD_LOG are set by those
 * methods. buildDeviceInfo supplies both the dialog text and the header appended to the log file
 * before upload. File and app lookups run through BackgroundExecutor on worker or IO threads, with
 * dialogs shown and dismissed through runOnUiThread.
 */
package com.mibelor.maid.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.example.bytedancebi.BiManager;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppStarter;
import com.mibelor.maid.CommonParams;
import com.mibelor.migration.MigrationPaths;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.nxkj.bb18.R;
import com.yhao.floatwindow.k;
import com.yhao.floatwindow.p;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppToolsForUserUtil {

    /**
     * Builds the report once and shows it in a notice dialog. The left button dismisses and then
     * copies the text. The right button calls openDebugMode and then dismisses. Both buttons
     * capture the same final builder, so the copied text is the report from when the dialog
     * opened, not a fresh one.
     */
    public static void showApkAndPhoneInfo(Context context) {
        Log.d("AppToolsForUserUtil", "showInfoAboutApkAndPhone: ");
        final StringBuilder builder = buildDeviceInfo(context);
        Dialog dialog = CustomNoticeDialogUtil.showNoticeDialog(context, true, builder.toString(), false, "复制", "打开DEBUG模式", new CustomNoticeDialogUtil.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                copyToClipboard(context, builder.toString());
            }

            @Override
            public void onClickRight(Dialog dialog) {
                openDebugMode(context);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, false, null);

        // show is called only when a dialog came back and is not already showing, so a dialog the
        // helper already displayed is not shown a second time.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Appends a fixed order of labelled lines: versions, ABI, helper package, channel ids, account
     * ids, the IMEI list, OAID, then hardware and OS details. Optional identifiers are left out
     * when empty. The text is used as-is by the dialog and by writeLogFile.
     */
    private static StringBuilder buildDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        int v = DualaidApkInfoUser.getApkVersion(context);
        int f = DualaidApkInfoUser.getFirstApkVersion(context);
        int vm = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        // Example: v = 120, f = 100 and vm = 3 give "VerCode: \t120, first = 100, vm = 3" and a
        // newline.
        builder.append("VerCode: \t" + v + ", first = " + f + ", vm = " + vm + "\n");
        builder.append("abi:\t" + AbiHelper.checkIsAbi64() + "|64\n");
        builder.append("assistant:\t" + AbiHelper.checkAssistantPkgInstalled(context) + " | "
                + ApkUtils.getInstalledVersion(context, AbiHelper.getAssistantPkgName(context)) + "\n");
        // This line is a fixed literal and reads the same on every device.
        builder.append("current: \t908|275200\n");
        int mainChId = DualaidApkInfoUser.getMainChId(context);
        int subChId = DualaidApkInfoUser.getSubChId(context);
        builder.append("ChId: \t" + mainChId + "-" + subChId);
        String androidId = PhoneInfo.getAndroidId(context);
        String imei = PhoneInfo.getImei(context);
        List<String> imeis = PhoneInfo.getImeiList(context);
        // The builder already holds the ChId line here, so this line break is always added.
        if (!TextUtils.isEmpty(builder.toString())) {
            builder.append("\n");
        }

        CommonParams params = CommonParams.getInstance();
        // refresh runs before getUid so the uid is read after the params are reloaded. The Uid
        // line is omitted entirely when the uid is empty.
        params.refresh(context);
        String uid = params.getUid();
        if (!TextUtils.isEmpty(uid)) {
            builder.append("Uid: \t " + uid + "\n");
        }
        builder.append("rid: \t" + ConfigHelper.getInstance().getRid(context) + "\n");
        String ssid = BiManager.getSsid();
        // If the ssid is empty, the ids are refreshed once and read again. A second empty result
        // is still printed, as "ssid: \t" with nothing after the tab.
        if (TextUtils.isEmpty(ssid)) {
            BiManager.refreshIds();
            ssid = BiManager.getSsid();
        }
        builder.append("ssid: \t" + ssid + "\n");
        int group = AppGlobal.getDisplayStyle(context);
        builder.append("Group: \t" + group + " (" + AppGlobal.getAbTestType(group) + ")\n");
        // The AndroidId and IMEI lines end without a newline. Each following identifier writes its
        // separator only when it has a value, so a missing id produces no labelled empty line.
        if (!TextUtils.isEmpty(androidId)) {
            builder.append("AndroidId: \t" + androidId);
        }
        if (!TextUtils.isEmpty(builder.toString()) && !TextUtils.isEmpty(imei)) {
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(imei)) {
            builder.append("IMEI: \t" + imei);
        }
        if (!TextUtils.isEmpty(builder.toString()) && imeis.size() > 0) {
            builder.append("\n");
        }
        // The loop puts a newline between entries but not after the last one. With two IMEIs it
        // writes "IMIES[0]: \ta", a newline, then "IMIES[1]: \tb". An empty list writes nothing
        // and skips the separator above.
        for (int i = 0; i < imeis.size(); i++) {
            builder.append("IMIES[" + i + "]: \t" + imeis.get(i));
            if (i < imeis.size() - 1) {
                builder.append("\n");
            }
        }
        String oaid = DualaidApkInfoUser.getOAID(context);
        // OAID writes its own leading newline because the previous identifier line has no trailing
        // one.
        if (!TextUtils.isEmpty(oaid)) {
            builder.append("\n");
            builder.append("OAID: \t" + oaid);
        }
        // This unconditional newline ends whichever identifier line came last. The fixed hardware
        // and OS block follows and ends with "TEST: \tfalse" with no trailing newline.
        builder.append("\n");
        builder.append("Cpu: \t" + PhoneInfo.getCpuName()).append("\n")
                .append("Os: \t" + OsUtil.getOsName()).append("\n")
                .append("Api: \t" + Build.VERSION.SDK_INT + " | " + Build.VERSION.RELEASE).append("\n")
                .append("Brand: \t" + Build.BRAND).append("\n")
                .append("Model: \t" + Build.MODEL).append("\n")
                .append("TEST: \tfalse");
        return builder;
    }

    /**
     * Any exception, including a failed service lookup or cast, is caught and printed. Because the
     * toast comes after setText, it is skipped whenever the copy throws.
     */
    public static void copyToClipboard(Context context, String msg) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(msg);
            ToastUtil.showToast(context, "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current DebugLogger.logEnabled value picks the direction, so repeated calls alternate
     * between closeLog and openLog. A null context does nothing.
     */
    public static void toggleLog(Context context) {
        Log.d("AppToolsForUserUtil", "changeLogStatus: ");
        if (context == null) {
            Log.e("AppToolsForUserUtil", "changeLogStatus: context is null");
            return;
        }
        if (DebugLogger.logEnabled) {
            closeLog(context);
        } else {
            openLog(context);
        }
    }

    /**
     * Returns early when logging is already off, so a second call is harmless. The off-state check
     * happens before the null-context check.
     */
    public static void closeLog(Context context) {
        Log.d("AppToolsForUserUtil", "closeLog: " + DebugLogger.logEnabled);
        if (!DebugLogger.logEnabled) {
            return;
        }
        if (context == null) {
            Log.e("AppToolsForUserUtil", "closeLog: context is null");
            return;
        }
        // Only an Activity context gets the toast. Other contexts switch silently.
        if (context instanceof Activity) {
            ToastUtil.showToast(context, "已关闭日志");
        }
        DebugLogger instance = DebugLogger.getInstance(context.getApplicationContext());
        if (instance != null) {
            // LogUtil.debugEnabled changes only when a logger instance exists, but
            // CommonData.DEBUG_AD_LOG below is cleared either way.
            LogUtil.debugEnabled = false;
            instance.stopCapture();
        }
        CommonData.DEBUG_AD_LOG = false;
        // Closing the log also calls e.b(), the same call the panel's close button and the failure
        // callback in openDebugMode make.
        com.yhao.floatwindow.e.b();
    }

    /**
     * Mirror of closeLog: it returns early when logging is already on and shows a toast only for
     * an Activity. Unlike closeLog, it does not call e.b().
     */
    public static void openLog(Context context) {
        Log.d("AppToolsForUserUtil", "openLog: " + DebugLogger.logEnabled);
        if (DebugLogger.logEnabled) {
            return;
        }
        if (context == null) {
            Log.e("AppToolsForUserUtil", "openLog: context is null");
            return;
        }
        if (context instanceof Activity) {
            ToastUtil.showToast(context, "已开启日志");
        }
        DebugLogger instance = DebugLogger.getInstance(context.getApplicationContext());
        if (instance != null) {
            LogUtil.debugEnabled = true;
            // init runs before startCapture, and both use the application context.
            instance.init(context.getApplicationContext());
            instance.startCapture();
        }
        CommonData.DEBUG_AD_LOG = true;
    }

    /**
     * A non-null result from e.a() makes the method return before it inflates a view or runs the
     * builder chain.
     */
    public static void openDebugMode(final Context context) {
        com.yhao.floatwindow.f floatWindow = com.yhao.floatwindow.e.a();
        Log.d("AppToolsForUserUtil", "openDebugMode: " + context + ", " + floatWindow);
        if (floatWindow != null) {
            return;
        }
        View view = initLogView(context);
        // Hands the inflated log panel to the builder chain. The first listener only logs its
        // callbacks. The second logs success; on failure it shows a toast and calls e.b().
        com.yhao.floatwindow.e.a(context.getApplicationContext())
                .a(view)
                .a(100)
                .a(1, 0.3f)
                .b(3)
                .a(300L, new AccelerateInterpolator())
                .a(true)
                .a(new p() {
                    @Override
                    public void a() {
                        Log.d("AppToolsForUserUtil", "onShow: ");
                    }

                    @Override
                    public void b() {
                        Log.d("AppToolsForUserUtil", "onHide: ");
                    }

                    @Override
                    public void a(int i, int i1) {

                    }

                    @Override
                    public void c() {
                        Log.d("AppToolsForUserUtil", "onDismiss: ");
                    }

                    @Override
                    public void d() {
                        Log.d("AppToolsForUserUtil", "onMoveAnimStart: ");
                    }

                    @Override
                    public void e() {
                        Log.d("AppToolsForUserUtil", "onMoveAnimEnd: ");
                    }

                    @Override
                    public void f() {
                        Log.d("AppToolsForUserUtil", "onBackToDesktop: ");
                    }
                })
                .a(new k() {
                    @Override
                    public void a() {
                        Log.d("AppToolsForUserUtil", "onSuccess: ");
                    }

                    @Override
                    public void b() {
                        Log.d("AppToolsForUserUtil", "onFail: " + context);
                        // The toast uses the context passed to openDebugMode, which may be an
                        // Activity, while the builder was given the application context.
                        ToastUtil.showToast(context, "未开启悬浮窗权限");
                        com.yhao.floatwindow.e.b();
                    }
                })
                .a();
        com.yhao.floatwindow.e.a().a();
    }

    /**
     * Inflates the panel and sets its status and button labels from DebugLogger.logEnabled. The
     * switch button then stops capture and uploads, or starts capture again.
     */
    private static View initLogView(final Context context) {
        Log.d("AppToolsForUserUtil", "initLogView: ");
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_for_log, null);
        final TextView tvStatus = (TextView) view.findViewById(R.id.tv_log_status);
        final TextView tvChange = (TextView) view.findViewById(R.id.tv_switch);
        tvStatus.setText("LOG：" + (DebugLogger.logEnabled ? "开" : "关"));
        tvChange.setText(DebugLogger.logEnabled ? "关闭并上传LOG" : "开始抓LOG");
        final View close = view.findViewById(R.id.tv_close_debug);
        // The close control starts hidden. It appears only after a capture is stopped and an
        // upload begins, and it is hidden again when capture restarts.
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.yhao.floatwindow.e.b();
            }
        });
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("AppToolsForUserUtil", "initLogView onClick: " + DebugLogger.logEnabled);
                // If logging is on, the tap stops capture and uploads. Otherwise it only calls
                // openLog.
                if (DebugLogger.logEnabled) {
                    closeLog(context);
                    close.setVisibility(View.VISIBLE);
                    // An Activity gets the shared LoadingDialog with the uploading message. Any
                    // other context gets a toast instead, because only an Activity context goes to
                    // the dialog here.
                    final boolean isActivity = context instanceof Activity;
                    LoadingDialog pd = null;
                    if (isActivity) {
                        pd = LoadingDialog.getInstance();
                        pd.show(context);
                        pd.setMessage(R.string.uploading);
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.uploading));
                    }
                    final LoadingDialog loadingDialog = pd;
                    // Waits 500 ms after closeLog, then does the file work and upload on the IO
                    // executor instead of the UI thread.
                    BackgroundExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BackgroundExecutor.runOnIo(new Runnable() {
                                @Override
                                public void run() {
                                    String srcPath = DebugLogger.getLogFilePath(context);
                                    File file = new File(srcPath);
                                    // writeLogFile appends the device report, app list and config
                                    // to the log before it is uploaded, so the upload includes
                                    // them.
                                    writeLogFile(context, file);
                                    boolean uploaded = false;
                                    try {
                                        Log.d("AppToolsForUserUtil", "initLogView: result = "
                                                + LogUploader.upload(file.getName(),
                                                srcPath, null, new URL(CommonData.DEBUG_LOG_URL)));
                                        // uploaded becomes true whenever upload returns without
                                        // throwing; its return value is only logged. Any exception
                                        // leaves it false.
                                        uploaded = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // In the Activity case the dialog is dismissed on the UI
                                    // thread and no success or failure toast is shown. Only the
                                    // non-Activity path reports the outcome.
                                    if (isActivity && loadingDialog != null) {
                                        BackgroundExecutor.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        ToastUtil.showToast(context, uploaded ? "上传成功" : "上传失败");
                                    }
                                }
                            });
                        }
                    }, 500L);
                } else {
                    close.setVisibility(View.GONE);
                    openLog(context);
                }
                // Labels are read again after the switch, so they show whatever
                // DebugLogger.logEnabled holds once closeLog or openLog has run.
                tvStatus.setText("LOG：" + (DebugLogger.logEnabled ? "开" : "关"));
                tvChange.setText(DebugLogger.logEnabled ? "关闭并上传LOG" : "开始抓LOG");
            }
        });
        return view;
    }

    /**
     * Adds a diagnostic trailer to an existing log file, in order: blank lines, the device report,
     * the app list between star banners, then each config entry on its own line. All failures are
     * printed and swallowed, and the writer is closed in finally.
     */
    private static void writeLogFile(Context context, File file) {
        FileWriter writer = null;
        try {
            // The true argument opens the file in append mode, so captured log content stays ahead
            // of the trailer.
            writer = new FileWriter(file, true);
            writer.write("\n\n");
            writer.write(buildDeviceInfo(context).toString());
            writer.write("\n\n");
            final List<GameAppInfo> list = AbiHelper.getAllAppInfos(context);
            // With no apps, both banners are skipped and only the surrounding blank lines are
            // written.
            if (!list.isEmpty()) {
                writer.write("***********************************************start********************************************************\n");
                for (GameAppInfo item : list) {
                    ApplicationInfo info = AppInfoProvider.getInstance().getApplicationInfo(item.getUid(),
                            item.getAppPackageName(), 0);
                    // realPath is the sourceDir the provider reports for that uid and package, or
                    // "null" when the lookup returns nothing. path is the value stored on the
                    // item.
                    writer.write("\t***\t" + "[uid=" + item.getUid()
                            + ",\tassistant=" + item.isInAssistant()
                            + ",\t isImportFromSdCard=" + item.isImportFromSdCard()
                            + ",\tpkg=" + item.getAppPackageName()
                            + ",\tname=" + item.getAppName()
                            + ",\trealPath=" + (info != null ? info.sourceDir : null)
                            + ",\tpath=" + item.getPath()
                            + "]\t\n" + item.toString() + "\n\n");
                }
                writer.write("***********************************************end********************************************************");
            }
            writer.write("\n\n");
            String config = JsonConfigUtil.getConfig(context);
            if (!TextUtils.isEmpty(config)) {
                // The config must be a JSON array. If parsing fails, the Exception catch stops the
                // method, but whatever was already written remains in the file. A non-object
                // element comes back from optJSONObject as null and is written as the text "null".
                JSONArray array = new JSONArray(config);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    writer.write(object + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the ad_debug flag from the user_phone_info store. It defaults to false when the flag
     * was never written.
     */
    public static Boolean isDebugMode(Context context) {
        Boolean debug = SpManager.getBoolean(context, "user_phone_info", "ad_debug", false);
        Log.d("AppToolsForUserUtil", "checkIsDebugMode: " + debug);
        return debug;
    }

    /**
     * Priority order: if AdModeSwitch is disabled the answer is always false. Otherwise debug mode
     * forces true. Only then is the stored wework_clean flag consulted, which also defaults to
     * false.
     */
    public static Boolean isWeworkCleanMode(Context context) {
        if (!AdModeSwitch.isEnabled()) {
            return false;
        }
        if (isDebugMode(context)) {
            return true;
        }
        Boolean clean = SpManager.getBoolean(context, "user_phone_info", "wework_clean", false);
        Log.d("AppToolsForUserUtil", "checkIsWeworkCleanMode: " + clean);
        return clean;
    }

    public static void showDialogForAppInfo(final Context context, final GameAppInfo appItem) {
        Log.d("AppToolsForUserUtil", "showDialogForAppInfo: " + appItem);
        // The application lookup and APK parsing run on a worker thread, and only the dialog is
        // posted to the UI thread.
        BackgroundExecutor.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // A null ApplicationInfo means no entry for this uid and package. The method then
                // shows a toast from the worker thread instead of building the dialog.
                ApplicationInfo appInfo = AppInfoProvider.getInstance().getApplicationInfo(appItem.getUid(), appItem.getAppPackageName(), 0);
                if (appInfo != null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("* pkg:\t" + appItem.getAppPackageName());
                    buffer.append("\n");
                    buffer.append("* appName:\t" + ApkUtils.getAppName(context, appItem.getAppPackageName()));
                    buffer.append("\n");
                    // The version code, version name and ABI are read from the APK at sourceDir,
                    // not from the item's stored path.
                    buffer.append("* ver:\t" + ApkUtils.getApkVersionCode(context, appInfo.sourceDir));
                    buffer.append("\n");
                    buffer.append("* verName:\t" + ApkUtils.getApkVersionName(context, appInfo.sourceDir));
                    buffer.append("\n");
                    buffer.append("* abi:\t" + AppAbiUtil.getAbiName(AppAbiUtil.getAppAbi(context, appItem.getAppPackageName(), appInfo.sourceDir)));
                    buffer.append("\n");
                    buffer.append("* inAssistant:\t" + appItem.isInAssistant());
                    buffer.append("\n");
                    buffer.append("* path:\t" + appInfo.sourceDir);
                    // The plugin line appears only when a plugin name is found. Its enable check
                    // passes the fixed string shown as the last argument.
                    String plugin = PluginUtil.getPluginName(appItem.getAppPackageName(), appItem.getUid());
                    if (!TextUtils.isEmpty(plugin)) {
                        buffer.append("\n");
                        buffer.append("* plugin:\t" + plugin);
                        buffer.append(", \t enable: " + PluginUtil.isPluginEnabled(appItem.getAppPackageName(), appItem.getUid(), "com.plugin.check.illegal"));
                    }
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The left button is hidden and the text is left-aligned. Only the
                            // confirm button acts: it dismisses the dialog and then runs
                            // checkNeedCleanWework.
                            Dialog dialog = new CustomNoticeDialogUtil.Builder()
                                    .setContent(buffer.toString())
                                    .setLeftHidden(true)
                                    .setContentLeftAligned(true)
                                    .setRightText(context.getResources().getString(R.string.dialog_sure))
                                    .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                                        @Override
                                        public void onClickLeft(Dialog dialog) {
                                        }

                                        @Override
                                        public void onClickRight(Dialog dialog) {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            checkNeedCleanWework(context, appItem);
                                        }
                                    })
                                    .show(context);
                            // As in showApkAndPhoneInfo, show is called only if the builder
                            // returned a dialog that is not yet visible.
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    });
                } else {
                    ToastUtil.showToast(context, "未安装成功");
                }
            }
        });
    }

    /**
     * Runs the reset only for the one hard-coded package, and only when isWeworkCleanMode is true.
     * Every other package returns after logging.
     */
    private static void checkNeedCleanWework(final Context context, final GameAppInfo appItem) {
        // The mode is evaluated before the package check, so its preference reads and log line
        // happen for every app confirmed in the dialog.
        Boolean clean = isWeworkCleanMode(context);
        Log.d("AppToolsForUserUtil", "checkNeedCleanWework: " + clean + ", " + appItem.getAppPackageName());
        if (!TextUtils.equals(appItem.getAppPackageName(), "com.tencent.wework")) {
            return;
        }
        if (clean) {
            final LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.show(context);
            loadingDialog.setMessage(R.string.checking);
            BackgroundExecutor.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // The boolean from cleanWework is ignored. The loading dialog is dismissed and
                    // the completion toast shown once it returns, whatever it reports.
                    cleanWework(context, appItem.getUid());
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtil.showToast(context, R.string.clean_complete);
                        }
                    });
                }
            });
        }
    }

    /**
     * Resets the fixed package's data for one uid. It stops the app, removes the plugin data
     * directory except the three named entries, deletes the migration directory, then rebuilds the
     * start request.
     */
    public static boolean cleanWework(Context context, int uid) {
        ApplicationInfo info = AppInfoProvider.getInstance().getApplicationInfo(uid, "com.tencent.wework", 0);
        Log.d("AppToolsForUserUtil", "cleanWework: info = " + info + ", " + uid);
        if (info != null) {
            String path = info.sourceDir;
            Log.d("AppToolsForUserUtil", "cleanWework sourceDir: " + path);
            // If the source APK no longer exists, it returns true before anything is stopped or
            // deleted.
            if (!new File(path).exists()) {
                return true;
            }
            // The app is stopped before any of its files are removed.
            AppInfoProvider.getInstance().stopApp(uid, "com.tencent.wework");
            String dataPath = AppStarter.getGamePluginDir(context, "com.tencent.wework", uid);
            File file = new File(dataPath);
            if (file.isDirectory()) {
                // keep app_data, files and databases; everything else is deleted
                File[] wxFiles = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        boolean accept = file.getName().equals("app_data")
                                || file.getName().equals("files")
                                || file.getName().equals("databases");
                        if (accept) {
                            Log.d("AppToolsForUserUtil", "cleanWework accept: continue = " + file.getAbsolutePath());
                        }
                        return !accept;
                    }
                });
                // listFiles returns null when the directory cannot be read, and the check skips
                // deletion in that case.
                if (wxFiles != null) {
                    for (File wxFile : wxFiles) {
                        FileUtil.deleteFile(wxFile);
                    }
                }
            }
            // The whole migration directory is removed, not filtered like the plugin directory.
            String accountDir = MigrationPaths.getMigrationDir(context, uid, "com.tencent.wework");
            File file2 = new File(accountDir);
            if (file2.exists()) {
                FileUtil.deleteFile(file2);
            }
            // The start request reuses the original sourceDir with multi, vm-flag and
            // default-speed set. Its build result is only logged.
            Log.d("AppToolsForUserUtil", "cleanWework ret: " + new AppStarter.AppStartBuilder()
                    .setApkPath(path)
                    .setUid(uid)
                    .setMulti(true)
                    .setVmFlagEnabled(true)
                    .setUseDefaultSpeed(true)
                    .build(context) + ", " + uid);
            // Once the app was found, this path returns false whether or not the deletions and
            // start succeeded.
            return false;
        }
        return false;
    }
}
