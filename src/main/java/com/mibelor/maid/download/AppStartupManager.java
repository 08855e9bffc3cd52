/*
 * Decides how to start a game entry from its gameType, download status and where the launch came
 * from, then starts it in VmManager, possibly behind a lock screen, an install dialog, a splash/ad
 * page or a launch animation. startApp sends each gameType to a private handler. Most routes end
 * in startGameAsync, which hops to a background thread and calls startGameWithCheck; that method
 * can postpone itself through message 7 on mainHandler and then either shows the lock screen or
 * runs preHandleApp and showGmsDialog. The instance fields fromShortCut, directLaunch and the ad
 * flags from setTimeFlags are read later by asynchronous callbacks, so they must be set before
 * startApp runs. startAppWithAssistant is a second entry: VM update check, optional forced-update
 * prompt and data install, then launchAfterInstall and prepareStartApp, which recompute the ad
 * flags and re-enter startApp.
 */
package com.mibelor.maid.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.InitFactory;
import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.VmManager;
import com.mibelor.maid.ad.banner.IconGuideController;
import com.mibelor.maid.ad.banner.InsertTimeChecker;
import com.mibelor.maid.ad.banner.InstallCallbackManager;
import com.mibelor.maid.ad.banner.InterstitialAdManager;
import com.mibelor.maid.process.VmLoader;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 应用启动管理器
 *
 * 负责应用启动的各种场景处理，包括：
 * - 快捷方式启动
 * - 正常点击启动
 * - 安装流程管理
 * - 启动动画控制
 * - 数据安装启动
 */
public class AppStartupManager {

    private static final String TAG = "AppStartupManager";

    /**
     * Cast to Activity in startInterstitialLaunch, launchOrInstallApp and startAppWithAssistant,
     * so those paths need an Activity here; it is also tested for ShortcutActivity so that
     * activity can be finished after handing off a launch.
     */
    private final Context context;

    /** 是否从快捷方式启动 */
    private boolean fromShortCut;

    /** 是否直接启动（跳过应用锁） */
    private boolean directLaunch;

    /** 时间检查标记 */
    private boolean timeIsOk;

    /** 是否有任何广告条件满足 */
    private boolean anyTimeOk;

    /** 是否启用插屏广告 */
    private boolean interstitialEnabled;

    /** 隐藏动画任务 */
    private Runnable dismissRunnable;

    /** 主线程 Handler */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Handles two codes: 2 hides the launch animation and resets the icon guide, and 7 is
            // the delayed retry posted by startGameWithCheck; other codes do nothing.
            switch (msg.what) {
                case 2:
                    InstallCallbackManager.getInstance().setVisible(false).hide();
                    IconGuideController.getInstance().reset();
                    break;
                case 7: // MSG_DELAY_START
                    LogUtil.d(TAG, "handleMessage: MSG_DELAY_START");
                    try {
                        // Before each retry the temp file named by ConfigHelper under the app's
                        // data directory is removed; a failure there is only printed and the retry
                        // still runs.
                        File tempFile = new File(context.getApplicationInfo().dataDir + "/" + ConfigHelper.getInstance().getTempFileName());
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Message 7 re-enters startGameWithCheck with whether the APK is still being
                    // copied as needCheckInstall; once the copy is done the install check is
                    // skipped and the launch goes ahead.
                    GameAppInfo info = (GameAppInfo) msg.obj;
                    // A message 7 without an appInfo in obj is dropped, so nothing is retried.
                    if (info != null) {
                        boolean apkCopying = ApkUtils.isApkCopying(info.getPath());
                        startGameWithCheck(info, apkCopying);
                    }
                    break;
            }
        }
    };

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public AppStartupManager(Context context) {
        // No null check is made here; startApp, startInterstitialLaunch and startGameWithCheck
        // return early instead when context is null.
        this.context = context;
    }

    /**
     * 设置是否直接启动
     */
    public void setDirectLaunch(boolean directLaunch) {
        // When true, startGameWithCheck skips the lock screen, showGmsDialog sets
        // VmManager.installRetry, and launchAnimationForApp passes the flag on to
        // InstallCallbackManager.
        this.directLaunch = directLaunch;
    }

    /**
     * 设置时间检查相关标记
     *
     * @param timeIsOk 时间是否满足
     * @param interstitialEnabled 插屏是否启用
     */
    public void setTimeFlags(boolean timeIsOk, boolean interstitialEnabled) {
        this.timeIsOk = timeIsOk;
        this.interstitialEnabled = interstitialEnabled;
        // anyTimeOk is only derived here, so both flags must go through this method to stay
        // consistent; e.g. timeIsOk false and interstitialEnabled true give anyTimeOk true, which
        // changes the gate in checkAnimation.
        this.anyTimeOk = timeIsOk || interstitialEnabled;
    }

    /**
     * 启动应用主方法
     *
     * 根据游戏类型和安装状态执行不同的启动逻辑
     *
     * @param appInfo 游戏信息
     * @param fromShortCut 是否从快捷方式启动
     */
    public void startApp(GameAppInfo appInfo, boolean fromShortCut) {
        LogUtil.d(TAG, "startApp: fromShortCut = " + fromShortCut + ", " + Thread.currentThread().getName());
        // Both checks come before any field is written, so a rejected call leaves fromShortCut
        // from the previous launch unchanged.
        if (appInfo == null || context == null) {
            return;
        }

        // A non-shortcut launch that needs neither the lock screen nor the install dialog starts
        // the animation check here, before the gameType dispatch; checkAnimation runs on the
        // executor, so it does not hold up the switch below.
        if (!fromShortCut) {
            boolean needLockApp = LaunchAnimationManager.getInstance().needsLockApp(context, appInfo);
            boolean installDialog = ApkUtils.needsInstallDialog(context, appInfo);
            if (!needLockApp && !installDialog) {
                launchWithoutReinstall(appInfo);
            }
        }

        // Stored before dispatch because startInterstitialLaunch and showLockApp read this field,
        // not the parameter, and showLockApp may run later from a background path.
        this.fromShortCut = fromShortCut;
        int dstatus = appInfo.getDownloadStatus();
        LogUtil.d(TAG, Thread.currentThread().getName() + ", startApp app path:" + appInfo.getPath()
                + ", appInfo.gameType = " + appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime()
                + ", dstatus = " + dstatus);

        // A null gameType ends the launch; a non-numeric string would make parseInt below throw
        // NumberFormatException out of startApp.
        if (appInfo.getGameType() == null) {
            return;
        }

        // Only 1, 2, 3 and 5 lead anywhere; e.g. "4" falls to default and nothing is launched or
        // logged.
        switch (Integer.parseInt(appInfo.getGameType())) {
            case 1:
                startGameIfInstalled(appInfo, dstatus);
                break;
            case 2:
                launchInstalledApp(appInfo);
                break;
            case 3:
                launchOrInstallApp(appInfo, dstatus);
                break;
            case 5:
                startInterstitialLaunch(appInfo);
                break;
            default:
                break;
        }
    }

    /**
     * 处理 gameType 5 的启动：按条件先展示广告页再启动游戏
     */
    private void startInterstitialLaunch(GameAppInfo appInfo) {
        LogUtil.d(TAG, "handleStartAppSwitch5: " + Thread.currentThread().getName() + ", appInfo is null = " + (appInfo == null));
        if (context == null || appInfo == null) {
            return;
        }

        // The application context is used only for the VIP lookup; the splash activity and the
        // transition override still use the field.
        final Context appCtx = context.getApplicationContext();

        // Shortcut launches skip the path lookup, the VIP check and the splash page and go
        // straight to the game.
        if (fromShortCut) {
            startGameAsync(appInfo);
            return;
        }

        boolean apkPathEmpty = TextUtils.isEmpty(appInfo.getPath());
        LogUtil.d(TAG, "handleStartAppSwitch5: empty = " + apkPathEmpty);
        // An empty path is filled from ApkUtils by package name and the flag is re-read, so a
        // lookup that also comes back empty is still seen below.
        if (apkPathEmpty) {
            appInfo.setPath(ApkUtils.getInstance().getApkPath(appInfo.getAppPackageName()));
            apkPathEmpty = TextUtils.isEmpty(appInfo.getPath());
        }

        boolean isSuperVip = NetworkUtil.isSuperVip(appCtx);
        LogUtil.d(TAG, "handleStartAppSwitch5: isSuperVip = " + isSuperVip + ", empty = " + apkPathEmpty);

        // A VIP user gets the game started even when the path stayed empty, while a non-VIP user
        // with an empty path gets no launch at all.
        if (isSuperVip) {
            startGameAsync(appInfo);
            return;
        }

        LogUtil.d(TAG, "handleStartAppSwitch5: 11111111");

        if (apkPathEmpty) {
            return;
        }

        // The listener is registered before SplashActivity starts so SplashManager can call
        // onFinish once the page ends and the game then starts; it is set even on the path where
        // no splash page is opened.
        SplashManager.getInstance().setListener(new SplashManager.SplashListener() {
            @Override
            public void onFinish() {
                startGameAsync(appInfo);
            }
        });

        Intent intent = new Intent(context, SplashActivity.class);
        boolean useBanner = false;
        Log.d(TAG, "handleStartAppSwitch5: timeIsOk=" + timeIsOk + ", " + interstitialEnabled);
        // The two ad conditions are independent; with timeIsOk true and a loaded interstitial,
        // both "position" and "interstitial_position" are 2 and a single SplashActivity carries
        // both.
        if (timeIsOk) {
            intent.putExtra("position", 2);
            useBanner = true;
        }
        if (interstitialEnabled && InterstitialAdManager.isLoaded(context)) {
            intent.putExtra("interstitial_position", 2);
            useBanner = true;
        }
        // With neither ad condition the game starts at once; otherwise the activity opens with
        // overridePendingTransition(0, 0), which drops the transition animation, and the Activity
        // cast there throws ClassCastException for any other context.
        if (useBanner) {
            intent.putExtra("gamelib", appInfo.getAppPackageName());
            intent.putExtra("user", appInfo.getUid());
            intent.putExtra("gameid", appInfo.getGameId());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            startGameAsync(appInfo);
        }
    }

    /**
     * 处理 gameType 2 的启动：游戏文件存在则启动游戏，否则准备 APK 并直接打开已安装应用
     */
    private void launchInstalledApp(GameAppInfo appInfo) {
        // When the file at the CommonParams path exists, the game starts in the VM and the method
        // returns; otherwise prepareApk runs on a background thread while the copy installed on
        // the device is opened below without waiting for it.
        String gamePath = CommonParams.getInstance().getPkgPath(appInfo.getAppPackageName());
        boolean exists = new File(gamePath).exists();

        if (exists) {
            startGameAsync(appInfo);
            return;
        } else {
            final String pkgName = appInfo.getAppPackageName();
            BackgroundExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApkUtils.getInstance().prepareApk(pkgName);
                }
            });
        }

        // getLaunchIntentForPackage returns null when the device has no launchable activity for
        // that package; then nothing opens, and any exception is swallowed.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            if (intent != null) {
                context.startActivity(intent);
                // ShortcutActivity is finished only after an intent was found and started.
                if (context instanceof ShortcutActivity) {
                    Log.d(TAG, "handleStartAppSwitch2: ShortCutActivity finish");
                    ((ShortcutActivity) context).finish();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 处理 gameType 1 的启动：已下载完成且文件存在时启动游戏
     */
    private void startGameIfInstalled(GameAppInfo appInfo, int dstatus) {
        LogUtil.d(TAG, "handleStartAppSwitch1: " + appInfo.cid + ", " + dstatus);
        // All five conditions must hold: cid 0, dstatus 1, a non-null non-empty path and an
        // existing file; if any fails, nothing is launched and nothing else is logged.
        if (appInfo.cid == 0 && dstatus == 1 && appInfo.getPath() != null
                && appInfo.getPath().length() > 0 && new File(appInfo.getPath()).exists()) {
            LogUtil.d(TAG, "handleStartAppSwitch1: startGame");
            startGameAsync(appInfo);
        }
    }

    /**
     * 处理 gameType 3 的启动：已安装则直接打开，否则调起系统安装
     */
    private void launchOrInstallApp(GameAppInfo appInfo, int dstatus) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(Integer.parseInt(appInfo.getGameId()));
        // The notification cancelled just above uses the parsed gameId as its id; a non-numeric
        // gameId throws there, outside this try.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            // The device copy opens when it has a launch intent and either dstatus is 5 or force
            // update is off; e.g. an installed app with forceUpdate true and dstatus 1 goes to the
            // install branch instead.
            if (intent != null && (dstatus == 5 || !appInfo.getForceUpdate())) {
                context.startActivity(intent);
                Activity activity = (Activity) context;
            } else {
                // The existence check uses the CommonParams package path, while the installer Uri
                // below is built from appInfo.getPath().
                String gamePath = CommonParams.getInstance().getPkgPath(appInfo.getAppPackageName());
                boolean exists = new File(gamePath).exists();

                if (exists) {
                    // First tries the named system package-installer activity; if starting it
                    // throws, e.g. ActivityNotFoundException where that component is absent, it
                    // falls back to a plain ACTION_VIEW with the APK MIME type and lets the system
                    // pick a handler.
                    try {
                        Uri uri = Uri.fromFile(new File(appInfo.getPath()));
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        installIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        context.startActivity(installIntent);
                    } catch (Exception ex) {
                        Uri uri = Uri.fromFile(new File(appInfo.getPath()));
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(installIntent);
                    }

                    // Records the package, game id, path and start time of the pending install
                    // under "playTime"; the time goes in a second edit with its own apply.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                    sharedPreferences.edit()
                            .putString("installing_pkg", appInfo.getAppPackageName())
                            .putString("installing_gid", appInfo.getGameId())
                            .putString("installing_path", appInfo.getPath())
                            .apply();
                    sharedPreferences.edit()
                            .putLong("installing_time", System.currentTimeMillis())
                            .apply();
                }
                // ShortcutActivity is finished in the install branch even when no file existed and
                // no installer was started.
                if (context instanceof ShortcutActivity) {
                    Log.d(TAG, "handleStartAppSwitch3: ShortCutActivity finish");
                    ((ShortcutActivity) context).finish();
                }
            }
        } catch (Exception e) {
            // Catches everything in the try, including failed starts and the Activity cast.
            e.printStackTrace();
        }
    }

    /**
     * 异步启动游戏
     *
     * 在后台线程检查上下文状态后启动游戏
     *
     * @param appInfo 游戏信息
     */
    private void startGameAsync(final GameAppInfo appInfo) {
        LogUtil.d(TAG, "startGameNew: " + Thread.currentThread().getName());
        if (appInfo == null) {
            LogUtil.d(TAG, "appInfo is null");
            return;
        }

        LogUtil.d(TAG, "startGame: " + Thread.currentThread().getName() + ", " + appInfo);

        // The context checks run on the executor's thread, so a launch queued while its Activity
        // was finishing is dropped instead of starting against a dead screen.
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.e(TAG, "context is null");
                    return;
                }
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    Log.e(TAG, "activity has finished");
                    return;
                }
                try {
                    // needCheckInstall is always true from here, so every launch through
                    // startGameAsync passes the loaded/copying check first.
                    startGameWithCheck(appInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 启动游戏并检查安装状态
     *
     * @param appInfo 游戏信息
     * @param needCheckInstall 是否需要检查安装状态
     */
    public void startGameWithCheck(final GameAppInfo appInfo, final boolean needCheckInstall) {
        LogUtil.d(TAG, "startGame " + appInfo + ", mCtx = " + context + ", " + Thread.currentThread().getName());
        if (context == null) {
            return;
        }

        // The launch waits when isPtLoaded is false or the APK is still copying; removeMessages(7)
        // keeps a single retry pending, so a newer appInfo replaces an older queued one. Example:
        // called at 0 ms while copying, the retry runs near 2500 ms in handleMessage.
        if (needCheckInstall) {
            boolean apkCopying = ApkUtils.isApkCopying(appInfo.getPath());
            if (!ApkUtils.isPtLoaded() || apkCopying) {
                mainHandler.removeMessages(7);
                Message msg = mainHandler.obtainMessage(7);
                msg.obj = appInfo;
                mainHandler.sendMessageDelayed(msg, 2500L);
                return;
            }
        }

        // directLaunch overrides the lock screen. Otherwise preHandleApp runs on the calling
        // thread and the dialog decision and VM start are posted to the UI thread.
        if (LaunchAnimationManager.getInstance().needsLockApp(context, appInfo) && !directLaunch) {
            showLockApp(context, appInfo);
        } else {
            preHandleApp(appInfo);
            BackgroundExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGmsDialog(context, appInfo);
                }
            });
        }

        // The bookkeeping below runs whichever branch above was taken: with adt "0" any stored
        // "_dtime" entry for the package is removed.
        if ("0".equals(appInfo.getAdt())) {
            SharedPreferences prefs = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            long duration = prefs.getLong(appInfo.getAppPackageName() + "_dtime", 0L);
            if (duration != 0L) {
                prefs.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
            }
        }

        // For apps with play time, the package is appended to the ";"-separated "pkgs" list unless
        // some entry contains its name; e.g. "a.b;c.d" plus "e.f" gives "a.b;c.d;e.f", and an
        // empty list gives "e.f" with no leading separator. Because contains() is used, an entry
        // "com.x.game2" also counts as present for "com.x.game".
        if (appInfo.getPlayTime() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            String pkgList = prefs.getString("pkgs", "");
            boolean alreadyExists = false;
            if (pkgList.length() > 0) {
                String[] pkgs = pkgList.split(";");
                if (pkgs != null) {
                    for (int i = 0; i < pkgs.length; i++) {
                        if (pkgs[i].length() > 0 && pkgs[i].contains(appInfo.getAppPackageName())) {
                            alreadyExists = true;
                            break;
                        }
                    }
                }
                if (!alreadyExists) {
                    pkgList = pkgList + ";";
                }
            }
            if (!alreadyExists) {
                pkgList = pkgList + appInfo.getAppPackageName();
                prefs.edit().putString("pkgs", pkgList).apply();
            }
            // A timestamp stored under the bare package name is written only when none is stored
            // yet, so later launches keep the first value.
            long duration = prefs.getLong(appInfo.getAppPackageName(), 0L);
            if (duration == 0L) {
                prefs.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * 显示应用锁界面
     */
    private void showLockApp(Context ctx, GameAppInfo appInfo) {
        // Starts an activity through the implicit action "show_lock_app", limited to this app's
        // package; the extras carry path, package, icon, uid, the plugin flag and this instance's
        // fromShortCut.
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(ctx.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("path", appInfo.getPath());
        bundle.putString("packageName", appInfo.getAppPackageName());
        bundle.putString("iconPath", appInfo.getIconPath());
        bundle.putInt("uid", appInfo.getUid());
        bundle.putBoolean("withPlugin", appInfo.withPlugin);
        bundle.putBoolean("fromShortCut", fromShortCut);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * 预处理应用（启动前的准备工作）
     */
    private void preHandleApp(GameAppInfo appInfo) {
        // A failure in the pre-launch step is logged and does not stop the dialog and VM start
        // that follow.
        try {
            fakeLocationForWx(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "asyncPreHandleWx = " + e.getMessage());
        }
    }

    /**
     * 微信位置模拟处理
     */
    private void fakeLocationForWx(GameAppInfo appInfo) {
        // Only for one hard-coded package: when AppInfoProvider returns fake-location info for
        // this uid, the VM instance of the app is stopped and setAppLimit is called with false and
        // 0.0 coordinates before it is started again.
        if ("com.tencent.mm".equals(appInfo.getAppPackageName())) {
            boolean fakeLocationEnabled = AppInfoProvider.getInstance()
                    .getFakeLocationInfo(appInfo.getUid(), appInfo.getAppPackageName(), true) != null;
            LogUtil.d(TAG, "asyncPreHandleWx: fakeLocationEnabled " + fakeLocationEnabled);
            if (fakeLocationEnabled) {
                VmManager.getInstance().stopApp(context, appInfo.getAppPackageName(), appInfo.getUid());
                VmManager.getInstance().setAppLimit(context, appInfo.getAppPackageName(), appInfo.getUid(), false, 0.0D, 0.0D);
            }
        }
    }

    /**
     * 处理 GMS 安装弹窗逻辑
     *
     * 根据安装状态决定是否显示安装弹窗或启动动画
     */
    private void showGmsDialog(final Context context, final GameAppInfo appInfo) {
        if (context == null) {
            return;
        }
        LogUtil.d(TAG, "showGmsDialog: " + appInfo);
        // installRetry is set on VmManager before the dialog decision, so a direct launch sets it
        // whichever branch follows.
        if (directLaunch) {
            VmManager.getInstance().installRetry = true;
        }
        boolean showInstallDialog = ApkUtils.needsInstallDialog(context, appInfo);
        LogUtil.d(TAG, "showGmsDialog: " + Thread.currentThread().getName());
        // Without an install dialog, the animation check runs with reInstall true and the app
        // starts in the VM at once; the VM call uses the field this.context, not the parameter of
        // the same name.
        if (!showInstallDialog) {
            checkAnimation(appInfo, true);
            LogUtil.d(TAG, "showGmsDialog: startAppNew " + appInfo.getAppPackageName() + ", " + Thread.currentThread().getName());
            VmManager.getInstance().startAppWithFlag(this.context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
        } else {
            LogUtil.d(TAG, "showGmsDialog: LaunchWindowAnimation disMissDialog: ");
            // With a dialog, any visible animation is hidden first, and the animation check and VM
            // start happen only after the dialog is dismissed, whatever value it reports.
            InstallCallbackManager.getInstance().setVisible(false).hide();
            AppLaunchDialog dialog = new AppLaunchDialog();
            dialog.setContext(this.context);
            dialog.show(appInfo.getAppPackageName(), appInfo.getUid(), new AppLaunchDialog.OnDialogDismissListener() {
                @Override
                public void onDismiss(int which) {
                    launchWithoutReinstall(appInfo);
                    VmManager.getInstance().startAppWithFlag(AppStartupManager.this.context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
                }
            });
        }
    }

    /**
     * 启动不需要重装的应用
     */
    private void launchWithoutReinstall(GameAppInfo appInfo) {
        checkAnimation(appInfo, false);
    }

    /**
     * 检查并显示启动动画
     *
     * @param appInfo 游戏信息
     * @param reInstall 是否重装
     */
    private void checkAnimation(final GameAppInfo appInfo, final boolean reInstall) {
        LogUtil.d(TAG, "checkAnimation: reInstall = false, " + null + ", " + Thread.currentThread().getName());
        // The install and process checks run off the UI thread; only the animation itself is
        // posted back to it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                boolean isPtLoaded = ApkUtils.isPtLoaded();
                boolean pkgRunning = false;
                if (isPtLoaded) {
                    // pkgRunning is true only when AppCheckManager reports the app not installed
                    // yet a process with that name and uid runs in the VM; while isPtLoaded is
                    // false it stays false.
                    boolean installed = AppCheckManager.getInstance().isInstalled(context, appInfo);
                    boolean runningInVm = VmManager.getInstance().isProcessNameRunning(context, appInfo.getAppPackageName(), appInfo.getUid());
                    LogUtil.d(TAG, "checkAnimation: " + installed + ", " + runningInVm);
                    pkgRunning = !installed && runningInVm;
                }
                LogUtil.d(TAG, "checkAnimation: ptLoaded = " + isPtLoaded + ", isRalArm64 = " + appInfo.isRalArm64() + ", running = " + pkgRunning + ", timeIsOk = " + anyTimeOk);
                // Skips the animation only when isPtLoaded, pkgRunning and no ad condition hold
                // together; any one of them failing lets the branch below decide.
                if (!isPtLoaded || !pkgRunning || anyTimeOk) {
                    boolean anim2Switch = InstallCallbackManager.getInstance().canShow(context);
                    // An app whose getSafe() is true never gets the reInstall-true animation.
                    boolean maybeOk = appInfo.getSafe() ? false : anim2Switch;
                    // Example: showGmsDialog passes reInstall true; with pkgRunning and anyTimeOk
                    // both true, the gate above passes but neither branch fires, so no animation
                    // is shown.
                    if (maybeOk && !anyTimeOk) {
                        BackgroundExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(appInfo, true);
                            }
                        });
                    } else if (!pkgRunning || (!reInstall && anyTimeOk)) {
                        BackgroundExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(appInfo, false);
                            }
                        });
                    }
                }
            }
        };
        LogUtil.d(TAG, "checkAnimation: " + Thread.currentThread().getName());
        BackgroundExecutor.runAsync(runnable);
    }

    /**
     * 显示某个应用的启动动画
     */
    private void launchAnimationForApp(final GameAppInfo appInfo, final boolean reInstall) {
        LogUtil.d(TAG, "launchAnimationForApp: " + reInstall + ", false");
        // The flags are copied into InstallCallbackManager before show, so the shown animation
        // reflects this instance's directLaunch at this moment.
        InstallCallbackManager.getInstance().setGameInfo(appInfo).setVisible(true).setReinstall(reInstall).setDirectLaunch(directLaunch).show(context, false);
        // Cancels the previous hide timer before posting a new one, so repeated launches restart
        // the countdown instead of stacking several hides.
        mainHandler.removeCallbacks(dismissRunnable);
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "run: LaunchWindowAnimation disMissDialog: ");
                InstallCallbackManager.getInstance().setVisible(false).hide();
            }
        };
        // Hide timeout is 5 minutes (300000 ms) for packages DelayedLaunchHelper.isLongDelay
        // accepts, otherwise 100 seconds (100000 ms).
        long delayTime = DelayedLaunchHelper.isLongDelay(appInfo.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5L) : TimeUnit.SECONDS.toMillis(100L);
        mainHandler.postDelayed(dismissRunnable, delayTime);
    }

    /**
     * 使用助手启动应用
     *
     * 可被外部调用的接口
     *
     * @param context 上下文
     * @param appInfo 游戏信息
     */
    public void startAppWithAssistant(final Context context, final GameAppInfo appInfo) {
        // The context must be an Activity for this cast; nothing below runs until the VM update
        // check calls onFinished.
        VmLoader.checkAndHandleVmUpdate((Activity) context, new VmLoader.UpdateCallback() {
            @Override
            public void onFinished() {
                final Runnable dataLaunch = new Runnable() {
                    @Override
                    public void run() {
                        dataInstallLaunch(context, appInfo);
                    }
                };
                UpdateInfo info = AppUpdateChecker.getInstance(context).getUpdateInfo();
                LogUtil.d(TAG, "queueIdle: upl = " + info);
                final AppUpdateChecker checker = AppUpdateChecker.getInstance(context);
                // Goes straight to the AbiHelper launch when any of these holds: no update info,
                // force update off, empty version code, no newer version, or this version name
                // already checked. Otherwise the listener is set first, so cancelling continues
                // the launch while onUpdate only shows a loading toast and does not launch.
                if (info == null || !checker.isForceUpdate(context) || TextUtils.isEmpty(info.getVersionCode()) || !checker.hasNewVersion(info.getVersionCode()) || checker.isCheckedVersion(context, info.getVersionName())) {
                    AbiHelper.launchAppWithMasterAssitant(context, appInfo, dataLaunch);
                } else {
                    checker.setUpdateListener(new AppUpdateChecker.UpdateListener() {
                        @Override
                        public void onCancel() {
                            AbiHelper.launchAppWithMasterAssitant(context, appInfo, dataLaunch);
                        }

                        @Override
                        public void onUpdate() {
                            ToastUtil.show(context, R.string.dialog_loading);
                        }
                    });
                    checker.parseServerConfig(context, true);
                    // The cached update info is cleared after parseServerConfig is called, so a
                    // later call reads whatever the checker holds by then.
                    checker.setUpdateInfo(null);
                }
            }
        });
    }

    /**
     * 数据安装启动，通过回调获取创建完成结果。
     */
    private void dataInstallLaunch(final Context context, final GameAppInfo appInfo) {
        // The result code from DataInstaller is only logged; handleSelf always follows, a 1001
        // from onResultWithPkg opens an install dialog for the reported package, and onComplete
        // leads to the launch.
        DataInstaller.check(context, appInfo, new DataInstaller.DataInstallCallback() {
            @Override
            public void onResult(int i) {
                Log.d(TAG, "dataInstallLaunch onResult: " + i);
                AppInstallHandler.handleSelf(context, appInfo.getAppPackageName(), appInfo.getUid(),
                        new AppInstallHandler.HandleCallback() {
                            @Override
                            public void onResultWithPkg(int i, String pkg) {
                                Log.d(TAG, "dataInstallLaunch handleUIWithPkg: " + i + ", " + pkg);
                                if (i == 1001) {
                                    AppInstallHandler.showDialogForInstallApp(context, 0, pkg);
                                }
                            }

                            @Override
                            public void onResult(int i) {
                                Log.d(TAG, "dataInstallLaunch handleUI: flag = " + i);
                            }
                        }, new AppInstallHandler.DoneCallback() {
                            @Override
                            public void onComplete() {
                                Log.d(TAG, "dataInstallLaunch handleLaunch: ");
                                // When delayLaunch returns true the launch is left to its onLaunch
                                // callback and this path returns, so launchAfterInstall is not
                                // also called here.
                                if (DelayedLaunchHelper.delayLaunch(context, appInfo, new DelayedLaunchHelper.DelayCallback() {
                                    @Override
                                    public void onLaunch() {
                                        launchAfterInstall(context, appInfo);
                                    }
                                })) {
                                    return;
                                }
                                launchAfterInstall(context, appInfo);
                            }
                        });
            }
        });
    }

    /**
     * 数据安装完成后启动应用：需要应用锁时显示锁界面，需要安装弹窗时先弹窗，否则直接启动
     */
    private void launchAfterInstall(final Context context, final GameAppInfo appInfo) {
        // Uses the same lock action as showLockApp but sends no withPlugin or fromShortCut extras,
        // and directLaunch does not bypass it here.
        if (LaunchAnimationManager.getInstance().needsLockApp(context, appInfo)) {
            Intent intent = new Intent("show_lock_app");
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("path", appInfo.getPath());
            bundle.putString("packageName", appInfo.getAppPackageName());
            bundle.putString("iconPath", appInfo.getIconPath());
            bundle.putInt("uid", appInfo.getUid());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            // With an install dialog the launch waits for dismissal; both routes end in
            // launchWithoutReinstall and prepareStartApp on the UI thread.
            if (ApkUtils.needsInstallDialog(context, appInfo)) {
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InstallCallbackManager.getInstance().setVisible(false).hide();
                        IconGuideController.getInstance().reset();
                        AppLaunchDialog dialog = new AppLaunchDialog();
                        dialog.setContext(context);
                        dialog.show(appInfo.getAppPackageName(), appInfo.getUid(), new AppLaunchDialog.OnDialogDismissListener() {
                            @Override
                            public void onDismiss(int i) {
                                BackgroundExecutor.runOnUiThreadSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchWithoutReinstall(appInfo);
                                        prepareStartApp(context, appInfo);
                                    }
                                });
                            }
                        });
                    }
                });
                // Returning here keeps the direct launch below from running alongside the dialog
                // path.
                return;
            }
            BackgroundExecutor.runOnUiThreadSafe(new Runnable() {
                @Override
                public void run() {
                    launchWithoutReinstall(appInfo);
                    prepareStartApp(context, appInfo);
                }
            });
        }
    }

    /**
     * 准备启动应用（计算广告展示标记后启动）
     */
    private void prepareStartApp(Context context, GameAppInfo appInfo) {
        LogUtil.d(TAG, "startApp = " + appInfo);

        // Both ad flags are recomputed for position 2, with the "sl" pref defaulting to 2, and
        // passed through setTimeFlags so anyTimeOk matches them.
        timeIsOk = InsertTimeChecker.isTimeOk(2, InitFactory.getPref("sl", 2), context);
        interstitialEnabled = InterstitialAdManager.getInstance().isTimeOk(context, 2);
        setTimeFlags(timeIsOk, interstitialEnabled);

        // Re-enters startApp as a non-shortcut launch, so it goes through the gameType dispatch
        // again with the flags just set.
        startApp(appInfo, false);
    }
}
