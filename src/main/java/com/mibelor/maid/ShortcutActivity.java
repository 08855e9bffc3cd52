/*
 * Runs the launch path for a home-screen shortcut that names a cloned app by the "gameid",
 * "gamelib" and "user" extras. onCreate first passes a row of gates, any of which can send the
 * user elsewhere and return: privacy consent, a shortcut-update notice in ad mode, and an ad
 * splash redirect. Only after those does realOnCreate resolve a GameAppInfo on background threads.
 * Each onResume then runs checks through mOnResumeRunnable and, if they pass, chains
 * afterCheckArm64, the permission flow, DataInstaller, proceedWork, AppInstallHandler and
 * startApp. The last steps are main-looper handler messages that load the platform, install or
 * start the app. Static fields (launchApp, gameId, gameLib, userId, assistantState, isRalArm64)
 * are shared across instances, and finish() does nothing while launchApp is true.
 */
package com.mibelor.maid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.app.content.avds.InitFactory;
import com.android.util.encrypt.AES;
import com.mibelor.maid.download.AbiHelper;
import com.mibelor.maid.download.AdModeSwitch;
import com.mibelor.maid.download.AppCheckManager;
import com.mibelor.maid.download.GameAppInfo;
import com.mibelor.maid.download.AppInfoProvider;
import com.mibelor.maid.download.AppInstallHandler;
import com.mibelor.maid.download.AppLauncher;
import com.mibelor.maid.download.AppRecordWriter;
import com.mibelor.maid.download.AppStartupManager;
import com.mibelor.maid.download.AppUpdateChecker;
import com.mibelor.maid.download.ArmStatusReporter;
import com.mibelor.maid.download.CustomNoticeDialogUtil;
import com.mibelor.maid.download.DataInstaller;
import com.mibelor.maid.download.DelayedLaunchHelper;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.ExtraKeys;
import com.mibelor.maid.FeatureSwitch;
import com.mibelor.maid.download.VmFlagManager;
import com.mibelor.maid.download.GuideTarget;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.InitHelper;
import com.mibelor.maid.download.LaunchAnimationManager;
import com.mibelor.maid.download.LaunchChecker;
import com.mibelor.maid.download.LoginActivity;
import com.mibelor.maid.download.MainActivity;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.download.PackageAccessChecker;
import com.mibelor.maid.download.PermissionFlow;
import com.mibelor.maid.download.PermissionUtil;
import com.mibelor.maid.download.ReceiverRegistrar;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.SplashActivity;
import com.mibelor.maid.download.SystemAppChecker;
import com.mibelor.maid.download.ToastUtil;
import com.mibelor.maid.download.UpdateInfo;
import com.mibelor.maid.download.UserUtil;
import com.mibelor.maid.download.VipManager;
import com.mibelor.maid.download.VipRightsLoader;
import com.mibelor.maid.ad.banner.DownloadInfoLoader;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.ad.banner.GuideOverlayView;
import com.mibelor.maid.ad.banner.InsertTimeChecker;
import com.mibelor.maid.ad.banner.InstallCallbackManager;
import com.mibelor.maid.ad.banner.InterstitialAdManager;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.process.VmLoader;
import com.mibelor.maid.stats.code.StatisticsCode;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.JsonParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutActivity extends Activity {

    /**
     * While true, finish() returns without finishing, and onResume, onPause and onStop return
     * early. callMultiAction sets it; proceedWork, onStop (after a multi action) and finish()
     * itself clear it.
     */
    private static boolean launchApp = false;
    /**
     * True until mOnResumeRunnable has posted a launch. After that, a later resume for the same
     * gameid finishes the activity instead of launching again. onNewIntent and
     * startBackgroundTasks set it back to true.
     */
    private boolean firstResume = true;
    /**
     * gameId, gameLib and userId are static, so a newer instance or onNewIntent overwrites what
     * older code reads. The handler's MSG_START_ACTIVITY and installApk also read these fields
     * rather than message data.
     */
    private static String gameId;
    private static String gameLib;
    private static int userId;
    /**
     * 0 means no companion package. initExtAppInfo sets it to 1 when the companion package is
     * installed and enabled, and launchAnimationForApp moves 1 to 2 once the overlay shows. A
     * value of 1 makes startApp run without the 200 ms delay. A value of 2 keeps the animation on
     * resume and stretches the repeat-resume finish delay to 3000 ms.
     */
    private static int assistantState = 0;
    /**
     * Set in onCreate when an ad position is due. If the activity does not redirect, the value
     * stays and later changes how launchAnimationForApp and startApp choose their branch.
     */
    private boolean timeIsOk;
    private boolean toInstall64;
    private static boolean isRalArm64;
    private GameAppInfo appInfo;
    private Dialog noticeDialog;
    private InitHelper initHelper;
    ReceiverRegistrar receiverHolder;
    private GuideTarget shortcutHelper;
    public final boolean launchEnabled = false;
    /**
     * Set while the ad-mode shortcut-update dialog is up; onResume returns at once in ad mode
     * while it is true.
     */
    private boolean updateDialogShowing = false;
    private Dialog pendingDialog;
    private Context context;
    private String slValue;
    /**
     * Set by callMultiAction. The next onStop then clears launchApp and finishes, because the
     * launch has moved to the companion package.
     */
    private boolean multiActionStarted = false;
    /**
     * When false, onStop skips its finish logic once and resets the flag to true.
     */
    boolean needsStopCheck = true;
    /**
     * Keeps startMultiApp from queuing a second MSG_LOAD_PLT while a platform load is pending. The
     * background load job clears it when it ends, even after an exception.
     */
    private boolean loading = false;
    /**
     * Time of the first mOnResumeRunnable pass that got past its checks; the repeat-resume test
     * measures the 1000 ms window from it.
     */
    private long resumeStartTime = 0;
    private SharedPreferences userPrefs;
    /**
     * Set when the user cancels the forced update dialog. A later resume with the same update
     * still pending then finishes instead of asking again.
     */
    private boolean targetUpdateRefused;
    /**
     * Holds the pending auto-dismiss so launchAnimationForApp can cancel it before posting a new
     * one.
     */
    private Runnable dismissRunnable;
    private boolean installing = false;

    public static boolean isLaunchApp() {
        return launchApp;
    }

    /**
     * Static, so it is shared by every instance and is read by the finish() override.
     */
    public static void setLaunchApp(boolean launchApp) {
        ShortcutActivity.launchApp = launchApp;
    }

    /**
     * Shows the launch overlay in one of two ways. If a download is running and no ad time was
     * granted, the animation manager gets the first try and the InstallCallbackManager overlay is
     * the fallback. Otherwise the overlay is shown as non-cancelable with no skip, and it
     * dismisses itself after 5 minutes for long-delay packages or 100 seconds for others. For
     * example, 100 seconds is 100,000 ms on the handler.
     */
    private void launchAnimationForApp(final GameAppInfo info) {
        Log.d("ShortCutActivity", "launchAnimationForApp timeIsOk = " + timeIsOk);
        if (InstallCallbackManager.getInstance().isDownloading(context) && !timeIsOk) {
            if(!LaunchAnimationManager.getInstance().showAnimation(context, info)) {
                InstallCallbackManager.getInstance().setAnimating(true)
                        .setAppInfo(info)
                        .show(context, false);
            }
        } else {
            if (assistantState == 1) {
                // Moving from 1 to 2 records that the companion-package animation is on screen.
                // mOnResumeRunnable then leaves it running and uses the 3000 ms finish delay.
                assistantState = 2;
            }
            InstallCallbackManager.getInstance().setAppInfo(info).setAnimating(true)
                    .setCancelable(false)
                    .setShowSkip(false)
                    .show(context, false);
            // Only one auto-dismiss may be pending, so a repeat launch restarts the 100-second or
            // 5-minute window instead of stacking timers.
            handler.removeCallbacks(dismissRunnable);
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    InstallCallbackManager.getInstance().setAnimating(false).dismiss();
                }
            };
            handler.postDelayed(dismissRunnable,
                    DelayedLaunchHelper.isLongDelay(info.getAppPackageName()) ?
                            TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
        }
    }

    /**
     * Sends event type 127, id 1, from the background executor. It is called once the statistics
     * code reports ready, either right away from startBackgroundTasks or from the
     * MSG_STATISTICS_CODE_START retry chain.
     */
    private void reportStatistics() {
        //上报统计
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                EventTracker
                        .getInstance()
                        .newBuilder()
                        .setEventType(127)
                        .setEventId(1)
                        .buildEvent()
                        .send(context);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // "USERINFO" holds the login flag (CommonData.USER_STATUS), the OFFLINE_NOTICE flag and
        // the vip values written by requestLoginStatus.
        userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);

        boolean userAgree = PrivacyHelper.isUserAgreed(this);
        Log.d("ShortCutActivity", "onCreate: userAgree = " + userAgree);
        // Without consent, control passes to the package's launch activity. Only when no such
        // activity exists does onCreate go on as normal.
        if (!userAgree) {
            if (startLauncherActivity(this)) {
                return;
            }
        }

        setContentView(R.layout.activty_start_app);
        startedApp = false;
        // Resets the per-instance started flag and the shared launch flag before any redirect, so
        // onResume does not finish right away on a recreated activity.
        ApkUtils.setLaunchFlag(context, false);
        boolean adMode = AdModeSwitch.isAdMode();
        // In ad mode an outdated shortcut shows a notice and returns before any extras are read.
        // gameLib then keeps whatever the static field held, and onResume stays blocked by
        // updateDialogShowing until the right button is pressed.
        boolean needShowUpdate = adMode && ApkUtils.needUpdateShortcut(context);
        if (needShowUpdate) {
            Dialog updateDialog = new CustomNoticeDialogUtil
                    .Builder()
                    .setContent(getString(R.string.shortcut_update))
                    .setLeftHidden(true)
                    .setRightText(getString(R.string.i_got_it))
                    .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                updateDialogShowing = false;
                                Log.d("ShortCutActivity", "onClickRight: setLauncherIcon = " + ApkUtils.setLauncherIcon(context));
                            }
                        }

                        @Override
                        public void onClickLeft(Dialog dialog) {

                        }
                    }).show(context);

            // If the builder returned a dialog that is not yet showing, it is marked, made
            // non-cancelable and shown. If it was already showing, updateDialogShowing stays
            // false.
            if (updateDialog != null && !updateDialog.isShowing()) {
                updateDialogShowing = true;
                updateDialog.setCancelable(false);
                updateDialog.show();
            }
            return;
        }

        // 获取数据
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        gameId = intent.getStringExtra("gameid");
        gameLib = intent.getStringExtra("gamelib");
        userId = intent.getIntExtra("user", 0);
        Log.d("ShortCutActivity", String.format("ShortCutActivity/onCreate:thread(%s) mGameId(%s) mGameLib(%s) mUser(%s) from(%s)",
                Thread.currentThread().getName(), gameId, gameLib,
                userId, from));
        // Skipped for launches coming back from SplashActivity, so the return trip is not
        // redirected again. Otherwise, with valid phone info, either due ad position sets timeIsOk
        // and sends the three launch extras to the splash. "position" comes from the insert time
        // checker, and "interstitial_position" needs both the time check and a loaded
        // interstitial.
        if (!TextUtils.equals(from, "SplashActivity")) {
            slValue = InitFactory.getPref("sl", 3);
            if (PhoneInfo.isValid(this)) {
                boolean insertTimeIsOk = InterstitialAdManager.getInstance().isTimeOk(this, 3);
                timeIsOk = InsertTimeChecker.isTimeOk(3, slValue, context);
                Log.d("ShortCutActivity", "onCreate: insertTimeIsOk=" + insertTimeIsOk + ", " + timeIsOk);
                Intent splashIntent = new Intent(this, SplashActivity.class);
                if (timeIsOk) {
                    splashIntent.putExtra("position", 3);
                    timeIsOk = true;
                }
                if (insertTimeIsOk && InterstitialAdManager.isLoaded(this)) {
                    splashIntent.putExtra("interstitial_position", 3);
                    timeIsOk = true;
                }
                if (timeIsOk) {
                    splashIntent.putExtra("gamelib", gameLib);
                    splashIntent.putExtra("user", userId);
                    splashIntent.putExtra("gameid", gameId);
                    startActivity(splashIntent);
                    Log.d("ShortCutActivity", "onCreate: start SplashActivity");
                    LogUtil.log("ShortCutActivity", "finish 002");
                    finish();
                    return;
                }
            }
        }
        // Launches from this source are passed to AppLauncher first. Any exception is printed and
        // the normal path continues.
        if (TextUtils.equals(from, ExtraKeys.LAUNCH_SOURCE)) {
            try {
                AppLauncher.handleLaunchFrom(this, gameLib, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initHelper = new InitHelper();

        // Paired with the unregister in onDestroy.
        InstallCallbackManager.getInstance().register(context);

        realOnCreate(this);
    }

    /**
     * Returns true only when the package has a launch intent; that intent is started and finish()
     * is requested. A false return leaves the caller to continue.
     */
    private boolean startLauncherActivity(Context context) {
        Log.d("ShortCutActivity", "startLauncherActivity: ");
        Intent intent = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * When the platform is not loaded yet, the launch overlay is prepared on the main thread and a
     * preload runs in the background. The resolving job runs on a background thread and then
     * through runSerial, the same queue mOnResumeRunnable uses. It checks the ABI, resolves
     * appInfo and posts startBackgroundTasks back to the main thread.
     */
    private void realOnCreate(final Context context) {
        Log.d("ShortCutActivity", "realOnCreate: ");
        if (!ApkUtils.isPltLoaded()) {
            EditState.pltLoading = true;
            BackgroundExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // appInfo is read when this runnable runs, so it may still be null if the
                    // resolving job below has not finished.
                    InstallCallbackManager.getInstance().setAppInfo(appInfo).setAnimating(true)
                            .setCancelable(false).setShowSkip(false).prepare(ShortcutActivity.this.context);
                }
            });
            BackgroundExecutor.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    ApkUtils.getInstance().preload(getContext());
                }
            });
        }
        BackgroundExecutor.runOnBackground(new Runnable() {
            @Override
            public void run() {
                //检测是否可用
                BackgroundExecutor.runSerial(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ShortCutActivity", "realOnCreate: context = " + String.valueOf(context));
                        boolean canUse = AbiHelper.checkAbiStatusCanUse(ShortcutActivity.this.context, false);
                        Log.d("ShortCutActivity", "realOnCreate: ");
                        // If the ABI status cannot be used, the user goes to MainActivity with no
                        // app extras and this activity finishes.
                        if (!canUse) {
                            startMainActivity(null);
                            LogUtil.log("ShortCutActivity", "finish 003");
                            finish();
                            return;
                        }

                        isRalArm64 = LaunchChecker.isRalArm64(context, gameLib);
                        CommonParams commonParams = CommonParams.getInstance();
                        commonParams.init(ShortcutActivity.this.context);
                        Log.d("ShortCutActivity", "run: mIsRalArm64 = " + isRalArm64
                                + ",  gamelib = " + gameLib + ", gameId = " + gameId + ", uid = " + userId);
                        // Example: isRalArm64 is true and no 64-bit entry exists.
                        // install64(gameLib, -1, 0, userId, false) is tried, and only if it
                        // returns true is the entry parsed again with the last argument false.
                        // Otherwise appInfo stays null, and the resume path shows the "already
                        // removed" toast.
                        if (isRalArm64) {
                            appInfo = commonParams.parseAppInfo(gameId, gameLib, userId, true);
                            Log.d("ShortCutActivity", "run: mAppInfo = " + String.valueOf(appInfo));

                            if (appInfo == null) {
                                toInstall64 = commonParams.install64(gameLib, -1, 0, userId, false);
                                Log.d("ShortCutActivity", "run: toInStall64 = " + toInstall64);
                                if (toInstall64) {
                                    appInfo = commonParams.parseAppInfo(gameId, gameLib, userId, false);
                                }
                            }
                        } else {
                            Log.d("ShortCutActivity", "run: parseExellianceAppInfo = ");
                            appInfo = commonParams.parseAppInfo(gameId, gameLib, userId, false);
                        }

                        if (appInfo != null) {
                            appInfo.setRalArm64(isRalArm64);
                        }
                        Log.d("ShortCutActivity", "run: mAppInfo = " + String.valueOf(appInfo));

                        BackgroundExecutor.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                startBackgroundTasks(context);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Starts four independent jobs. After 1000 ms, when idle, it starts the services and the
     * update check. At idle it pulls plugin updates. It runs a statistics readiness check. On the
     * IO thread it does rpid loading, companion setup, tracking, the login status request and the
     * access checks.
     */
    private void startBackgroundTasks(final Context context) {
        BackgroundExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.runOnIdle(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(context, DownloadCompService.class);
                            intent.setAction(context.getPackageName() + ".action.downloadcomp");
                            // setPackage keeps the service intent inside this package. An
                            // exception from startService is printed, and the config pulls and
                            // update check below still run.
                            intent.setPackage(context.getPackageName());
                            startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VmFlagManager.getInstance(ShortcutActivity.this.context).pullFlagConfig();
                        com.mibelor.maid.download.ObbUtil.getInstance().refreshObbConfig(ShortcutActivity.this.context);
                        Intent serverIntent = new Intent(ShortcutActivity.this.context,
                                SmtServService.class);
                        serverIntent.setAction(ShortcutActivity.this.context.getPackageName() + ".action.check_back_up_app");
                        ServiceHelper.startService(ShortcutActivity.this.context, serverIntent);

                        // 检查更新
                        AppUpdateChecker.getInstance(context)
                                .checkForUpdate(context, false);

                    }
                });
            }
        }, 1000);

        // 初始化插件
        BackgroundExecutor.runOnIdle(() -> initPlugin(context));

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A code that is present and ready reports at once. Otherwise a retry is queued
                // 2000 ms later, and the handler case takes over from there.
                StatisticsCode statisticsCode = StatisticsCode.load(ShortcutActivity.this.context, "com.mibelor.maid.vfd53ax20qzqc");
                if (statisticsCode != null) {
                    boolean result = statisticsCode.isReady();
                    if (result) {
                        //上报统计
                        reportStatistics();
                    } else {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
                    }
                } else {
                    handler.removeMessages(MSG_STATISTICS_CODE_START);
                    handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
                }
            }
        });
        // Created on the main thread; onDestroy unregisters receiverHolder.receiver.
        shortcutHelper = new GuideTarget(this);
        receiverHolder = new ReceiverRegistrar(this.context);
        BackgroundExecutor.runOnIo(new Runnable() {
            @Override
            public void run() {
                ApkUtils.getInstance().loadRpid(ShortcutActivity.this);
                // A missing rpid is only logged; loading runs again at the end of this job when no
                // early return happens.
                if (ApkUtils.getInstance().getRpid() <= 0) {
                    Log.d("ShortCutActivity", "onCreate: not exists rpid");
                }
                // Re-armed so the next mOnResumeRunnable pass performs a launch.
                firstResume = true;

                initExtAppInfo();
                //-=-=-=-=-=-统计
                EventTracker.getInstance()
                        .newBuilder()
                        .setDescription("创建桌面快捷方式成功")
                        .setEventId(10000)
                        .setParams(JsonParamsBuilder.getInstance()
                                .newBuilder()
                                .put("pkg", gameLib)
                                .put("uid", "" + userId)
                                .build())
                        .sendNow(context);

                // running is true only when the platform is loaded, AppCheckManager says the app
                // is not installed, and AppStarter reports the package and uid as running. It is
                // only logged.
                boolean running = false;

                ApkUtils.getInstance().setActivity(ShortcutActivity.this);
                boolean pltloaded = ApkUtils.isPltLoaded();
                if (appInfo != null) {
                    if (pltloaded) {
                        String pkg = appInfo.getAppPackageName();
                        int uid = appInfo.getUid();
                        if (appInfo != null && !AppCheckManager.getInstance().isInstalled(context, appInfo)
                                && AppStarter.getInstance().isRunning(ShortcutActivity.this.context, pkg, uid)) {
                            running = true;
                        }
                    }
                    ArmStatusReporter.getInstance().report(context);
                    if (appInfo != null) {
                        Log.d("ShortCutActivity", "arm64 = " + appInfo.isArm64() + ", running = " + running);
                    }
                } else {
                    Log.d("ShortCutActivity", "mAppInfo is null");
                }

                // Re-read on this IO thread before the login checks.
                userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
                boolean userStatus = ConfigHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
                boolean isConnected = NetworkUtil.isConnected(ShortcutActivity.this.context);
                boolean showOfflineNotice = userPrefs.getBoolean("OFFLINE_NOTICE", false);

                Log.d("ShortCutActivity", "是否请求");
                boolean userPayPreUseSuccess = ApkUtils.isPayPreUseSuccess(ShortcutActivity.this.context);
                Boolean isHasPay = SpManager.getBoolean(ShortcutActivity.this.context, "pay_pre_use_file", "user_pay_success", false);
                boolean isPreUseLogin = false;
                // A paid pre-use that succeeded, with no logged-in user and the stored pay flag
                // set, selects the pre-use login URL.
                if (userPayPreUseSuccess && !userStatus && isHasPay) {
                    isPreUseLogin = true;
                }
                // && binds tighter than ||, so this reads as (pre-use login with a nonzero uid) OR
                // (logged in, connected, no offline notice, nonzero uid). Example: logged in,
                // online, OFFLINE_NOTICE false and uid 3 gives a request with isPreUseLogin false,
                // which goes to switchDeviceUrl.
                if (isPreUseLogin && appInfo != null
                        && appInfo.getUid() != 0 || userStatus && isConnected
                        && !showOfflineNotice && appInfo != null && appInfo.getUid() != 0) {
                    Log.d("ShortCutActivity", "请求");
                    requestLoginStatus(isPreUseLogin);
                }

                // Only entries with a nonzero uid go through the access and download-availability
                // checks.
                if (appInfo != null && appInfo.getUid() != 0) {
                    // Denied access without a valid VIP posts dialog kind 137 to the main thread
                    // and ends the job, skipping the final rpid load. mOnResumeRunnable makes the
                    // same test and returns quietly.
                    if (!PackageAccessChecker.canAccess(context, appInfo.getAppPackageName(), appInfo.getUid())
                            && !NetworkUtil.isVipValid(ShortcutActivity.this.context)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                popShortcutDialog(context, 137, userStatus);
                            }
                        });
                        return;
                    }
                    if (appInfo == null) {
                        setLaunchApp(false);
                        LogUtil.log("ShortCutActivity", "finish 005");
                        finish();
                        return;
                    }

                    String ffhPkg = appInfo.getBelongFfhPkg();
                    Log.d("ShortCutActivity", "run: mAppInfo.getBelongFfhPkg()=" + ffhPkg);
                    // When the owning package is unavailable, a guide overlay may appear, but only
                    // if the guide feature is on and Wi-Fi is connected. The job then stops, and
                    // mOnResumeRunnable also stops on the same condition.
                    if (DownloadInfoLoader.isUnavailable(context, ffhPkg)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (FeatureSwitch.isGuideEnabled(context) && NetworkUtil.isWifiConnected(context)) {
                                    new GuideOverlayView().show(ShortcutActivity.this);
                                }
                            }
                        });
                        return;
                    }
                }
                ApkUtils.getInstance().loadRpid(ShortcutActivity.this);
            }
        });
    }

    /**
     * Catches Throwable, so errors as well as exceptions from the plugin update pull are only
     * printed.
     */
    private static void initPlugin(Context context) {
        try {
            VmLoader.pullUpdateInfo(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept apart from the handler codes 1 to 6 declared further down, since all share one handler.
     */
    private static final int MSG_STATISTICS_CODE_START = 7;

    /**
     * Reads the saved user JSON, encrypts it to Base64 with AES and posts it. Empty JSON sends
     * nothing. The response "flag" decides what is stored. Pre-use login only stores vip as
     * USER_V001. Otherwise 1 stores vip and svip, 2 sets OFFLINE_NOTICE for mOnResumeRunnable to
     * act on, and 3 clears the local user and shows a toast. A missing flag reads as 0 through
     * optInt and is only logged; other values are ignored.
     */
    private void requestLoginStatus(final boolean isPreUseLogin) {
        //判断是否弹出  提醒其他设备功能
        Log.d("ShortCutActivity", "start server");
        String json = UserUtil.getInstance().getSavedUserJson(userPrefs, context);
        if (TextUtils.isEmpty(json)) {
            Log.d("ShortCutActivity", "获取参数异常");
            return;
        }
        String encrypt = AES.encryptToBase64(json);
        String url = CommonData.switchDeviceUrl;
        if (isPreUseLogin) {
            url = CommonData.diffloginUidUrl;
        }
        HttpClient.getInstance().post(url, encrypt, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.optInt("flag");
                    Log.d("ShortCutActivity", "flag = " + errorCode);

                    int vip = jsonObject.optInt("vip");
                    int svip = jsonObject.optInt("svip");
                    Log.d("ShortCutActivity", "v_p_" + vip + ", svip=" + svip);
                    if (isPreUseLogin) {
                        ConfigHelper.getInstance().putInt(userPrefs, "USER_V001", vip);
                    } else {
                        switch (errorCode) {
                            case 0:
                                Log.d("ShortCutActivity", "缺少必要的参数没有上传");
                                break;
                            case 1:
                                ConfigHelper.getInstance().putInt(userPrefs, "USER_V001", vip);
                                ConfigHelper.getInstance().putInt(userPrefs, "USER_V002", svip);
                                Log.d("ShortCutActivity", "无其他设备登录该账号");
                                break;
                            case 2:
                                // Re-fetched if null so the OFFLINE_NOTICE write has a target.
                                if (userPrefs == null) {
                                    userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
                                }
                                Log.d("ShortCutActivity", "已下线，记录sp");
                                // A later resume sees this flag and shows the forced-offline
                                // dialog, which clears the local user.
                                userPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                                break;
                            case 3:
                                Log.d("ShortCutActivity", "clearLocalUserInfo3: ");
                                UserUtil.getInstance().clearLocalUserInfo(userPrefs, context);
                                String msg = context.getString(R.string.can_not_find_current_useing_account);
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(context, msg);
                                }

                                Log.d("ShortCutActivity", "未查到该账号登录的信息");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("ShortCutActivity", "json exception");
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("ShortCutActivity", "onFailed info = " + info);
            }
        });
    }

    /**
     * Main-package builds show the VIP rights overlay; others show the free-timeout dialog with
     * login and pay buttons.
     */
    private void popShortcutDialog(final Context context, final int what, boolean isLogin) {
        if (FeatureSwitch.isPackageMain()) {
            popVipRightsDialog(context, what, isLogin);
        } else {
            showFreeTimeoutDialog(context, what, isLogin);
        }
    }

    private void openLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Chooses the pay screen in this order: the Alipay activity by class name, then MainActivity
     * on tab 2, then PayMoreCountsActivity. All three get from=shortcut and
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void startPayActivity(Context context) {
        Intent intent = new Intent();
        if (FeatureSwitch.useAliPay(context)) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else if (AdModeSwitch.useMainPayTab()) {
            intent.setClass(context, MainActivity.class);
            intent.putExtra("tab_type", 2);
        } else {
            intent.setClass(context, PayMoreCountsActivity.class);
        }
        intent.putExtra("from", "shortcut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * When the user is already logged in, the login button text is null. The left button opens
     * login; the right button tracks event 112000 with action 2 and opens the pay screen. Showing
     * the dialog tracks action 1, and any dismissal finishes the activity.
     */
    private void showFreeTimeoutDialog(final Context context, final int what, boolean isLogin) {
        //弹窗提示
        String msg = context.getString(R.string.free_timeout_dialog);
        String payText = context.getString(R.string.add_dialog_sure);
        String loginText = isLogin ? null : context.getString(R.string.add_dialog_login);
        CustomNoticeDialogUtil.ClickListener clickListener = new CustomNoticeDialogUtil.ClickListener() {

            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openLoginActivity(context);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                EventTracker.getInstance()
                        .newBuilder()
                        .setDescription("快捷方式启动重复应用提示付费")
                        .setEventId(112000)
                        .setAction(2)
                        .build()
                        .send(ShortcutActivity.this.context);

                startPayActivity(context);
            }
        };
        Dialog noticeDialog = CustomNoticeDialogUtil.showSimpleDialog(ShortcutActivity.this.context, msg, isLogin, loginText, payText, clickListener);

        if (noticeDialog == null) {
            return;
        }

        // Returning false leaves key handling, including back, to the dialog's default behaviour.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return false;
            }
        };
        noticeDialog.setOnKeyListener(keyListener);

        // The dismiss listener is attached only after this point, so dismissing a dialog the
        // helper already showed does not finish the activity. The show below then records the show
        // event.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (noticeDialog != null) {
            noticeDialog.show();
            EventTracker.getInstance()
                    .newBuilder()
                    .setDescription("快捷方式启动重复应用提示付费")
                    .setEventId(112000)
                    .setAction(1)
                    .build()
                    .send(ShortcutActivity.this.context);

            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.log("ShortCutActivity", "finish 009");
                    finish();
                }
            });
        }
    }

    /**
     * isCanFreeTrial is only logged. Only when NetworkUtil reports no connection does the rights
     * info get loaded and passed to the overlay with an empty reward callback.
     */
    private void popVipRightsDialog(final Context context, final int what, boolean isLogin) {
        boolean isCanFreeTrial = VipManager.getInstance(context).canFreeTrial();
        RewardAdUtil.RewardCallback rewardCallback = new RewardAdUtil.RewardCallback() {
        };

        Log.d("ShortCutActivity", "popVipRightsDialogForShortcutForPackageMain: isCanFreeTrial = " + isCanFreeTrial);
        if (!NetworkUtil.isConnected(context)) {
            VipRightsLoader.load(context, new VipRightsLoader.VipRightsCallback() {
                @Override
                public void onLoaded(VipRightDialogInfo info) {
                    new GuideOverlayView().showVipRights(context, info, rewardCallback);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (handler != null) {
            // Clears every pending message and callback (finish, start app, stop animation,
            // statistics retry, overlay dismiss) so nothing queued for the old target acts on the
            // new one.
            handler.removeCallbacksAndMessages(null);
        }
        // setIntent is not called, so getIntent() still returns the intent that created the
        // activity, both here and in mOnResumeRunnable.
        Log.d("ShortCutActivity", "onNewIntent: from = " + getIntent().getStringExtra("from"));
        slValue = InitFactory.getPref("sl", 3);
        // 获取数据
        gameId = intent.getStringExtra("gameid");
        gameLib = intent.getStringExtra("gamelib");
        userId = intent.getIntExtra("user", 0);
        isRalArm64 = LaunchChecker.isRalArm64(context, gameLib);
        Log.d("ShortCutActivity", "onNewIntent: " + gameLib + ", " + userId + ", " + gameId);

        // A new intent without gamelib ends the activity.
        if (TextUtils.isEmpty(gameLib)) {
            LogUtil.log("ShortCutActivity", "finish 011");
            finish();
            return;
        }

        // Re-armed so the coming resume launches the new target.
        firstResume = true;
        CommonParams commonParams = CommonParams.getInstance();


        // Same resolution as realOnCreate, but it runs here on the main thread.
        if (isRalArm64) {
            appInfo = commonParams.parseAppInfo(gameId, gameLib, userId, true);

            if (appInfo == null) {
                toInstall64 = commonParams.install64(gameLib, -1, 0, userId, false);
                if (toInstall64) {
                    appInfo = commonParams.parseAppInfo(gameId, gameLib, userId, false);
                }
            }
        } else {
            appInfo = commonParams.parseAppInfo(gameId, gameLib, userId, false);
        }
        // An unresolvable target shows the "already removed" toast and finishes.
        if (appInfo == null) {
            showAlreadyRemoved();
            return;
        }
        initExtAppInfo();


        Log.d("ShortCutActivity", "new gameLib = " + gameLib + ", mAppInfo = " + appInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from a cancelled request, returns early and leaves any pending
        // callback in place.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (PermissionUtil.pendingCallback != null) {
            boolean permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (permissionGranted) {
                PermissionUtil.pendingCallback.onPermissionGranted();
            } else {
                PermissionUtil.pendingCallback.onPermissionDenied();
                if (requestCode == PermissionUtil.REQUEST_CODE_STORAGE) {
                    PermissionUtil.showPermissionResultDialog(context, permissions, grantResults, requestCode);
                }
            }
            PermissionUtil.pendingCallback = null;
        } else {
            if (requestCode == 4) {
                // Records that the one-time permission check for shortcuts has run.
                SpManager.putBoolean(context, "permission_file",
                        "check_once_permission_for_shortcut", true);

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.permissionGranted = true;
                } else {
                    // On the granted path, a saved start request (pkg, uid, apkPath, withPlugin,
                    // ignoreLimit) is replayed, its package is recorded as pendingAction, and the
                    // bundle is dropped. Without a saved request, the install flow resumes if its
                    // permission prompt was shown.
                    if (PermissionUtil.savedBundle != null) {
                        AppStarter mAppStarter = AppStarter.getInstance();
                        String pkg = PermissionUtil.savedBundle.getString("pkg");
                        int uid = PermissionUtil.savedBundle.getInt("uid");
                        String apkPath = PermissionUtil.savedBundle.getString("apkPath");
                        boolean withPlugin = PermissionUtil.savedBundle.getBoolean("withPlugin");
                        boolean ignoreLimit = PermissionUtil.savedBundle.getBoolean("ignoreLimit");
                        mAppStarter.startApp(context, apkPath, pkg, uid, withPlugin, ignoreLimit);
                        PermissionUtil.pendingAction = pkg;
                        PermissionUtil.savedBundle = null;
                    } else if (PermissionUtil.isInstallPermissionShown()) {
                        Log.d("ShortCutActivity", "onRequestPermissionsResult: from inner Handle");
                        AppInstallHandler.handleSelfAfterPermission(this);
                    }
                }
                PermissionUtil.permissionGranted = false;
            }
        }
    }

    @Override
    protected void onResume() {
        // Returns early in this order: update dialog showing in ad mode, a launch in progress, no
        // gameLib, or the app already started, which finishes. Otherwise the update check runs.
        super.onResume();
        Log.d("ShortCutActivity", "LifeCycleUtil onResume: " + gameLib + ", " + isLaunchApp()
                + ", " + this + ", " + updateDialogShowing
                + ", " + AppStarter.getInstance().isStarting() + ", " + startedApp);
        if (AdModeSwitch.isAdMode()) {
            if (updateDialogShowing) {
                return;
            }
        }

        if (isLaunchApp() || AppStarter.getInstance().isStarting()) {
            return;
        }

        if (TextUtils.isEmpty(gameLib)) {
            return;
        }
        if (startedApp) {
            finish();
            return;
        }
        checkUpdateOnResume();
    }

    /**
     * Records the resume, then skips everything if the system-app update time is within 1 second
     * of now. For example, an update 500 ms ago gives diffTime 500, which is under 1000, so it
     * returns. A pending, valid, uninstalled target update forces the update dialog. Otherwise, a
     * target that finished downloading while its plugin did not hands over to the launch activity,
     * and the remaining cases go to originalOnResume.
     */
    private void checkUpdateOnResume() {
        //SystemApp检测
        LaunchChecker.recordResume(this);
        long sysAppUpdateTime = SystemAppChecker.getInstance().getUpdateTime();
        long diffTime = System.currentTimeMillis() - sysAppUpdateTime;
        Log.d("ShortCutActivity", "onResume: diffTime = " + diffTime);
        if (Math.abs(diffTime) < 1000) {
            return;
        }

        //自动更新检测
        AppUpdateChecker updateChecker = AppUpdateChecker.getInstance(context);
        UpdateInfo updateInfo = updateChecker.getUpdateInfo();
        Log.d("ShortCutActivity", "onResume: updateInfo = " + updateInfo + ", " +
                "targetUpdateUserClickRefuse = " + targetUpdateRefused);
        if (updateInfo != null
                && updateChecker.isUpdateEnabled(context)
                && !TextUtils.isEmpty(updateInfo.getTarget())
                && updateChecker.isTargetValid(updateInfo.getTarget())
                && !updateChecker.isInstalled(context, updateInfo.getVersionCode())) {
            // The user already declined this update, so the shortcut closes instead of launching.
            if (targetUpdateRefused) {
                LogUtil.log("ShortCutActivity", "finish 012");
                finish();
                return;
            }
            updateChecker.setUpdateListener(new AppUpdateChecker.UpdateListener() {
                @Override
                public void onUpdate() {
                    ToastUtil.showToast(context, R.string.dialog_loading);
                    LogUtil.log("ShortCutActivity", "finish 013");
                    finish();
                }

                // Cancelling continues the normal launch and marks the update as refused for later
                // resumes.
                @Override
                public void onCancel() {
                    originalOnResume();
                    targetUpdateRefused = true;
                }
            });
            updateChecker.setForce(true);
            updateChecker.showUpdateDialog(context, true);
        } else {
            boolean targetDownFinish = VmLoader.isTargetDownloaded(context);
            boolean pluginDownFinish = VmLoader.isPluginDownloaded(context);
            if (targetDownFinish && !pluginDownFinish) {
                startLauncherActivity(context);
            } else {
                originalOnResume();
            }
        }
    }

    /**
     * A paid pre-use with no logged-in user, a working network and the stored pay flag goes to
     * login with payPreToLogin and form=main, then finishes. Otherwise the launch checks run in
     * mOnResumeRunnable through the serial background queue.
     */
    private void originalOnResume() {
        Log.d("ShortCutActivity", "OriginalOnResume: ");
        boolean userStatus = ConfigHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);

        if (ApkUtils.isPayPreUseSuccess(context) && !userStatus &&
                NetworkUtil.checkNetwork(context, true) &&
                SpManager.getBoolean(context, "pay_pre_use_file", "user_pay_success", false)) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("payPreToLogin", true);
            maps.put("form", "main");
            ApkUtils.startLogin(this, maps);
            LogUtil.log("ShortCutActivity", "finish 014");
            finish();
            return;
        }
        //减少阻塞
        BackgroundExecutor.runOnBackground(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.runSerial(mOnResumeRunnable);
            }
        });
    }

    /**
     * Hands the launch to the companion package through the "<package>.act.action.ext" action.
     * launchApp is set first, so finish() is ignored until onStop clears it. A failed
     * startActivity is only printed and leaves launchApp true.
     */
    public void callMultiAction(Context context, String path, String pkg, int uid, String aExtPackage) {
        setLaunchApp(true);
        multiActionStarted = true;
        LogUtil.log("ShortCutActivity", "callMultiAction: extPkg=" + aExtPackage + "pkg = " + pkg + ", uid = " + uid);

        Intent intent = new Intent(aExtPackage + ".act.action.ext");
        intent.setPackage(aExtPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String rid = ConfigHelper.getInstance().getRid(context);
        // rid fix-up examples. An empty rid with a supported engine becomes "1". "0" with an
        // unsupported engine but a restricted network also becomes "1". "0" with neither stays
        // "0".
        if ((TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) && EngineChecker.isSupported(context)) {
            rid = "1";
        }
        if (TextUtils.equals(rid, "0") && NetworkUtil.isNetworkRestricted(context, false)) {
            rid = "1";
        }
        LogUtil.log("ShortCutActivity", "rid = " + rid + ", path = " + path + ", pkg = " + pkg + ", uid = " + uid);
        intent.putExtra("pre_start", false);
        LogUtil.log("ShortCutActivity", "callMultiAction: ..........");
        intent.putExtra("dont_check", LaunchChecker.isDontCheck());
        intent.putExtra("type", 2);
        intent.putExtra("path", path);
        intent.putExtra("spkg", context.getPackageName());
        intent.putExtra("pkg", pkg);
        intent.putExtra("uid", uid);
        intent.putExtra("rid", rid);
        try {
            intent.putExtra("aid", PhoneInfo.getPhoneAid(context));
            LogUtil.log("ShortCutActivity", "callMultiAction: srvIntent = " + intent);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A toast failure is caught so the finish request still runs; finish() is still ignored while
     * launchApp is true.
     */
    private void showAlreadyRemoved() {
        try {
            Toast.makeText(ShortcutActivity.this,
                    getResources().getString(R.string.already_removed),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.log("ShortCutActivity", "finish 019");
        finish();
    }

    /**
     * A non-arm64 entry that needsArm64Handle reports as needing special handling gets a toast
     * with the app name and finishes. After the install-permission check, PermissionFlow runs:
     * success continues to launchAfterChecks and failure finishes.
     */
    private void afterCheckArm64(final CommonParams commonParams, final String gameLib,
                                 final int userId, final GameAppInfo appInfo) {
        Log.d("ShortCutActivity", "afterCheckImportLogin: " + appInfo);
        boolean canUse = appInfo.isArm64();
        if (!canUse) {
            canUse = LaunchChecker.needsArm64Handle(gameLib);
            Log.d("ShortCutActivity", "afterCheckImportLogin:not can use result = " + canUse);
            if (canUse) {
                String result = String.format(ShortcutActivity.this.context.getString(R.string.cry_cx_handle),
                        ShortcutActivity.this.context.getString(com.qq.e.R.string.app_name));
                ToastUtil.showToast(ShortcutActivity.this.context, result);
                LogUtil.log("ShortCutActivity", "finish 020");
                finish();
                return;
            }
        }

        // true means checkFreeFireInstallPermission is showing its own prompt. The first listener
        // continues the launch and the second ends the activity.
        if (PermissionUtil.checkFreeFireInstallPermission(context,
                appInfo.getAppPackageName(), new CustomNoticeDialogUtil.CancelListener() {
                    @Override
                    public void onCanceled() {
                        launchAfterChecks(commonParams, gameLib, userId, appInfo);
                    }
                }, new CustomNoticeDialogUtil.CancelListener() {
                    @Override
                    public void onCanceled() {
                        LogUtil.log("ShortCutActivity", "finish 021");
                        finish();
                    }
                })) {
            return;
        }

        // The first lambda is the continue path and the second is the stop path.
        PermissionFlow.check(context, appInfo, () -> checkAfterPermissionArm(commonParams, gameLib, userId, appInfo), this::finishActivity);
    }

    private void checkAfterPermissionArm(CommonParams commonParams, String gameLib, int userId, GameAppInfo appInfo) {
        launchAfterChecks(commonParams, gameLib, userId, appInfo);
    }

    private void finishActivity() {
        LogUtil.log("ShortCutActivity", "finish 022");
        finish();
    }

    /**
     * Only DataInstaller result 1 continues to proceedWork; any other result finishes the
     * activity.
     */
    private void launchAfterChecks(final CommonParams commonParams,
                                   final String gameLib, final int userId, final GameAppInfo appInfo) {
        Log.d("ShortCutActivity", "afterCheckNotice: " + gameLib + ", " + userId);
        DataInstaller.check(context, appInfo, new DataInstaller.DataInstallCallback() {
            @Override
            public void onResult(int result) {
                Log.d("ShortCutActivity", "afterCheckNotice onResult: " + result);
                if (result == 1) {
                    proceedWork(appInfo, gameLib, userId, commonParams);
                } else {
                    LogUtil.log("ShortCutActivity", "finish 023");
                    finish();
                }
            }
        });
    }

    /**
     * Does nothing when the entry has no path. Without an icon, it tries the icon path as a file,
     * then as a drawable resource name in this package, then the installed package's icon.
     * Example: iconPath "ic_game" with no such file is looked up as drawable "ic_game", and the
     * loader is used only if that id is above 0. If all three fail, the icon stays null.
     */
    private void proceedWork(final GameAppInfo appInfo, String gameLib, int userId, CommonParams commonParams) {
        final String apk = appInfo.getPath();
        Log.d("ShortCutActivity", "afterCheckImportLogin: " + apk);
        if (apk != null) {
            Log.d("ShortCutActivity", "afterCheckImportLogin: " + apk + ", " + ApkUtils.getInstance().isPathUpdated(gameLib) + ", updatePath = false");
            appInfo.setPath(apk);
            if (appInfo.getAppIcon() == null) {
                String iconPath = appInfo.getIconPath();
                // An icon path equal to this package's name is treated as no path.
                if (getPackageName().equalsIgnoreCase(iconPath)) {
                    iconPath = null;
                }

                // 从路径获取
                Bitmap image = null;
                if (iconPath != null) {
                    File file = new File(iconPath);
                    if (file.exists()) {
                        image = BitmapFactory.decodeFile(iconPath);
                    }
                }
                // 找不到从资源获取
                int id = -1;
                if (image == null && iconPath != null) {
                    id = context.getResources().getIdentifier(iconPath, "drawable",
                            context.getPackageName());
                    if (id > 0) {
                        try {
                            image = ApkUtils.drawableToBitmap(context.getResources().getDrawable(id));
                        } catch (Exception e) {
                            Log.d("ShortCutActivity", "Resources Not Found");
                        }

                    }
                }
                // 从安装包获取
                if (image == null) {
                    try {
                        Drawable drawable = getPackageManager().getApplicationInfo(
                                appInfo.getAppPackageName(),
                                0).loadIcon(getPackageManager());
                        BitmapDrawable bitmapDrawable =
                                ApkUtils.drawableToBitmapDrawable(drawable, context);
                        image = bitmapDrawable.getBitmap();
                        appInfo.setIcon(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    appInfo.setIcon(image);
                }
            }
            Log.d("ShortCutActivity", "afterCheckImportLogin: mIsRalArm64 = "
                    + isRalArm64 + ", " + appInfo.isArm64() + ", " + appInfo);
            Log.d("ShortCutActivity", "afterCheckImportLogin: " + appInfo.isRalArm64() + ", " + appInfo);

            // The flag is cleared before finish() because the override ignores finish while it is
            // true.
            if (isLaunchApp()) {
                setLaunchApp(false);
                LogUtil.log("ShortCutActivity", "finish 029");
                finish();
                return;
            }
            Log.d("ShortCutActivity", "proceedWork: checkHandleSelf");
            // Results 1001 and 1002 send the user to MainActivity with this entry and finish. When
            // handling is done, DelayedLaunchHelper may take over and call onLaunch later (it then
            // returns true). Otherwise the app starts now. The start is immediate for real arm64
            // entries or when assistantState is 1.
            AppInstallHandler.handleSelf(
                    getContext(), appInfo.getAppPackageName(), appInfo.getUid(),
                    new AppInstallHandler.HandleCallback() {

                        @Override
                        public void onResult(int flag) {
                            Log.d("ShortCutActivity", "handleUI: flag = " + flag);
                        }

                        @Override
                        public void onResultWithPkg(int result, String pkg) {
                            Log.d("ShortCutActivity", "handleUIWithPkg: " + result + ", " + pkg);
                            if (result == 1002 || result == 1001) {
                                startMainActivity(appInfo);
                                LogUtil.log("ShortCutActivity", "finish 030");
                                finish();
                            }
                        }

                    }, new AppInstallHandler.DoneCallback() {
                        @Override
                        public void onComplete() {
                            Log.d("ShortCutActivity", "handleLaunch: " + isLaunchApp());
                            if (DelayedLaunchHelper.delayLaunch(context, appInfo, new DelayedLaunchHelper.DelayCallback() {
                                @Override
                                public void onLaunch() {
                                    setLaunchApp(false);
                                    startApp(appInfo, apk, false, isRalArm64 || assistantState == 1);
                                }
                            })) {
                                return;
                            }
                            setLaunchApp(false);
                            startApp(appInfo, apk, false, isRalArm64 || assistantState == 1);
                        }
                    }
            );
        }
    }

    /**
     * With a null entry MainActivity opens plainly; otherwise it gets from, uid and pkgName
     * extras.
     */
    private void startMainActivity(GameAppInfo appInfo) {
        Log.d("ShortCutActivity", "startMainActivity: " + appInfo);
        Intent intent = new Intent(context, MainActivity.class);
        if (appInfo != null) {
            intent.putExtra("from", "UIWrapperProvider");
            intent.putExtra("uid", appInfo.getUid());
            intent.putExtra("pkgName", appInfo.getAppPackageName());
        }
        startActivity(intent);
    }

    /**
     * Handler message codes; 5 and 6 are declared next to the handler and 7 with the statistics
     * code, all distinct.
     */
    private static final int MSG_INSTALL_APK = 1;
    private static final int MSG_START_ACTIVITY = 2;
    private static final int MSG_START_APP = 3;
    private static final int MSG_STOP_ANIMATION = 4;

    /**
     * On the IO thread, condition1 is false only when the app is already running and no ad time
     * was granted. In that case startMultiApp runs directly with no overlay. Otherwise a
     * stop-animation message is set for 100 seconds (5 minutes for long-delay packages), and
     * MSG_START_APP carries [appInfo, self, apk] after 0 ms when immediate or 200 ms otherwise.
     */
    private void startApp(final GameAppInfo appInfo, final String apk, final boolean self, final boolean immediately) {
        Log.d("ShortCutActivity", "aftercheckNeedInstall32Wx: " + appInfo);
        if (appInfo == null) {
            Log.e("ShortCutActivity", "aftercheckNeedInstall32Wx: appInfo is null");
            return;
        }
        Log.d("ShortCutActivity", "aftercheckNeedInstall32Wx: mIsRalArm64 = " + isRalArm64 + ", " + appInfo.isArm64() + ", " + timeIsOk);
        BackgroundExecutor.runOnIo(new Runnable() {
            @Override
            public void run() {
                boolean condition1 = !(AppStarter.getInstance().isRunning(context, appInfo.getAppPackageName(), appInfo.getUid())
                        && !timeIsOk);
                Log.d("ShortCutActivity", "aftercheckNeedInstall32Wx: condition1 = " + condition1);
                if (condition1) {
                    handler.removeMessages(MSG_STOP_ANIMATION);
                    handler.sendEmptyMessageDelayed(MSG_STOP_ANIMATION, DelayedLaunchHelper.isLongDelay(appInfo.getAppPackageName()) ?
                            TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
                    handler.removeMessages(MSG_START_APP);
                    Message message = handler.obtainMessage(MSG_START_APP);
                    message.obj = new Object[]{appInfo, self, apk};
                    handler.sendMessageDelayed(message, immediately ? 0 : 200);
                } else {
                    startMultiApp(appInfo, self, apk);
                }
            }
        });
    }

    /**
     * A loaded platform starts the app at once. Otherwise one MSG_LOAD_PLT is queued, and its obj
     * type picks the next step: the apk path string when self is true leads to install, the entry
     * leads to start. Calls made while loading is true are dropped.
     */
    private void startMultiApp(GameAppInfo appInfo, boolean self, String apk) {
        Log.d("ShortCutActivity", "startMultiApp: mLoading = " + loading + ", " + ApkUtils.isPltLoaded() + ", " + appInfo);
        if (ApkUtils.isPltLoaded()) {
            startAppWithAssistant(appInfo);
        } else if (!loading) {
            loading = true;
            handler.removeMessages(MSG_LOAD_PLT);
            Message msg = handler.obtainMessage(MSG_LOAD_PLT);
            msg.obj = self ? apk : appInfo;
            handler.sendMessageDelayed(msg, 10);
        }
    }

    private void startAppWithAssistant(final GameAppInfo appInfo) {
        // Read on the calling thread; the dialog decision itself runs on the main thread.
        final boolean notRemind = SpManager.getBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", false);
        BackgroundExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                startApp(appInfo, appInfo.isInAssistant() && !notRemind);
            }
        });
    }

    /**
     * When b is true, the companion-start dialog is shown instead of starting. The left button
     * finishes. The right button allows the start, saves "not remind" if the checkbox was ticked,
     * and calls this method again with false. The false path runs on the IO thread: it checks the
     * ABI, starts through AppStartupManager and sets startedApp so the next onResume finishes.
     */
    private void startApp(final GameAppInfo appInfo, boolean b) {
        boolean showStartAssistantPkgPermissionDialog = b;

        Log.d("ShortCutActivity", "startApp: " + appInfo.isInAssistant());
        if (showStartAssistantPkgPermissionDialog) {
            Dialog permissionDialog = AbiHelper.showDialogForStartAssistantPkg(context, appInfo, new CustomNoticeDialogUtil.ClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    AppLauncher.allowAssistantStart(context, appInfo.getAppPackageName(), appInfo.getUid());
                    Log.d("ShortCutActivity", "onClickRight: mStartAssistantPkgPermissionNotRemind=" + AbiHelper.mStartAssistantPkgPermissionNotRemind);
                    if (AbiHelper.mStartAssistantPkgPermissionNotRemind) {
                        SpManager.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", true);
                    }
                    startApp(appInfo, false);
                }
            }, new CustomNoticeDialogUtil.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    // The checkbox state lives in a static AbiHelper field until the right button
                    // reads it.
                    AbiHelper.mStartAssistantPkgPermissionNotRemind = checked;
                }
            });
            // Kept so onStop can dismiss the dialog.
            noticeDialog = permissionDialog;
            if (permissionDialog != null) {
                permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // A back press finishes the activity; returning false lets the dialog
                        // handle the key as well.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            Log.d("ShortCutActivity", "onKey: finish");
                            finish();
                        }
                        return false;
                    }
                });
            }
            return;
        }
        if (context == null) {
            Log.e("ShortCutActivity", "mContext==null");
            return;
        }

        BackgroundExecutor.runOnIo(new Runnable() {
            @Override
            public void run() {
                //ABI 检查是否可用
                if (AbiHelper.checkAbiStatusCanUse(context, false)) {
                    Log.d("ShortCutActivity", "mAdapter: startApp");
                    AppStartupManager asm = new AppStartupManager(context);
                    asm.startApp(appInfo, true);
                    startedApp = true;
                }
            }
        });
    }

    /**
     * Unless a launch is in progress, the resume record is cleared and a finish is scheduled 2 s
     * out. This happens when the platform is not loaded, or when it is loaded and the entry is
     * null or in the companion package. Loaded entries outside the companion are finished by
     * onStop instead.
     */
    @Override
    protected void onPause() {
        Log.d("ShortCutActivity", "LifeCycleUtil onPause " + isLaunchApp() + ", " + ApkUtils.isPltLoaded() + ", " + ((appInfo != null) ? appInfo.isInAssistant() : null));
        super.onPause();
        if (isLaunchApp()) {
            return;
        }
        LaunchChecker.clearResume();
        if (ApkUtils.isPltLoaded()) {
            if (appInfo == null || appInfo.isInAssistant()) {
                LogUtil.log("ShortCutActivity", "finish 031 ");
                handler.removeMessages(MSG_FINISH);
                handler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
            }
        } else {
            handler.removeMessages(MSG_FINISH);
            handler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("ShortCutActivity", "LifeCycleUtil onStart: ");
        if (isLaunchApp()) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ShortCutActivity", "LifeCycleUtil onStop " + needsStopCheck + ", " + isLaunchApp()
                + ", " + ApkUtils.isPltLoaded() + ", " + multiActionStarted);
        // Clearing launchApp first lets the finish below take effect once the companion package
        // has taken over.
        if (multiActionStarted) {
            setLaunchApp(false);
            finish();
        }
        if (isLaunchApp()) {
            return;
        }
        ApkUtils.onShortcutStop(this);
        // Dismisses the companion-start dialog so it does not stay attached to a stopping
        // activity.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }

        PrivacyHelper.getInstance().clear();

        // With the platform loaded, an entry outside the companion finishes now; a null entry or a
        // companion entry finishes after 2 s. With the platform not loaded nothing happens here,
        // since onPause already scheduled MSG_FINISH.
        if (needsStopCheck) {
            if (ApkUtils.isPltLoaded()) {
                if (appInfo != null && !appInfo.isInAssistant()) {
                    clearAnimation();
                    LogUtil.log("ShortCutActivity", "finish 033");
                    finish();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearAnimation();
                            LogUtil.log("ShortCutActivity", "finish 032");
                            finish();
                        }
                    }, 2000);
                }
            }

        } else {
            needsStopCheck = true;
        }
    }

    @Override
    protected void onDestroy() {
        Log.v("ShortCutActivity", "LifeCycleUtil ondestroy");
        // Dialog and overlay teardown exceptions are caught; receiver unregistering runs after
        // that, outside the try.
        try {
            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
            InstallCallbackManager.getInstance().dismiss();
            InstallCallbackManager.getInstance().unregister(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (receiverHolder != null) {
            unregisterReceiver(receiverHolder.receiver);
        }
        AppUpdateChecker.getInstance(context).release();
        // Pending messages are removed so no delayed step runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Cancels background work tagged with this activity's tag and any pending executor jobs.
        BackgroundExecutor.cancelByTag("ShortCutActivity");
        BackgroundExecutor.cancelPending();
    }

    @Override
    public void onBackPressed() {
        Log.d("ShortCutActivity", "LifeCycleUtil onBackPressed: ");
        if (isFinishing()) {
            return;
        }
        // Only on API 24 is the task moved back and a finish scheduled after 100 ms;
        // super.onBackPressed still runs on every version.
        if (Build.VERSION.SDK_INT == 24) {
            try {
                moveTaskToBack(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.removeMessages(MSG_FINISH);
            LogUtil.log("ShortCutActivity", "finish 102");
            handler.sendEmptyMessageDelayed(MSG_FINISH, 100);
        }
        super.onBackPressed();
    }

    private static final int MSG_FINISH = 5;
    private static final int MSG_LOAD_PLT = 6;

    /**
     * Bound to the main looper, so every message step runs on the UI thread even when a background
     * thread sent it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("ShortCutActivity", "handleMessage  msg = " + msg.what);
            switch (msg.what) {
                case MSG_INSTALL_APK: {
                    String path = (String) msg.obj;
                    if (path != null) {
                        installApk(path);
                    }
                    break;
                }
                case MSG_START_ACTIVITY: {
                    // Re-parses from the static fields, using isRalArm64 as the 64-bit flag, after
                    // an install or platform load.
                    GameAppInfo info = CommonParams.getInstance().parseAppInfo(gameId, gameLib, userId, isRalArm64);
                    if (info != null) {
                        startAppWithAssistant(info);
                    }
                    break;
                }
                // obj must be an Object[] of {GameAppInfo, Boolean self, String path}; anything
                // else ends the message. The overlay is shown before the start.
                case MSG_START_APP: {
                    frameLayout = findViewById(R.id.fram_layout);
                    final Object obj = msg.obj;
                    Object[] os = null;
                    if (obj != null && obj instanceof Object[]) {
                        os = (Object[]) obj;
                    }
                    if (os != null && os.length != 0) {
                        GameAppInfo appInfo = (GameAppInfo) os[0];
                        boolean selfInstall = (Boolean) os[1];
                        String path = (String) os[2];
                        if (appInfo != null) {
                            launchAnimationForApp(appInfo);
                            startMultiApp(appInfo, selfInstall, path);
                        }
                        break;
                    }
                    return;
                }
                case MSG_STOP_ANIMATION:
                    clearAnimation();
                    InstallCallbackManager.getInstance().setAnimating(false).dismiss();
                    break;
                case MSG_FINISH:
                    LogUtil.log("ShortCutActivity", "finish 001");
                    finish();
                    break;
                case MSG_LOAD_PLT:
                    // Loads the platform once on a background thread with the application context,
                    // then marks it loaded. A String obj goes on to MSG_INSTALL_APK; anything
                    // else, such as a GameAppInfo or null, goes to MSG_START_ACTIVITY after 10 ms.
                    // loading is cleared at the end even if an exception was printed.
                    final Object data = msg.obj;
                    BackgroundExecutor.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean isOk = ApkUtils.isPltLoaded();
                                Log.d("ShortCutActivity", "MSG_LOAD_PLT = " + isOk);
                                if (!isOk) {
                                    AppInfoProvider provider = AppInfoProvider.getInstance();
                                    provider.init(
                                            (Application) getApplicationContext(),
                                            (Application) getApplicationContext());
                                    provider.load(
                                            (Application) getApplicationContext()
                                    );
                                    ApkUtils.setPltLoaded(true);
                                }

                                if (data != null && data instanceof String) {
                                    handler.removeMessages(MSG_INSTALL_APK);
                                    Message message = handler.obtainMessage(MSG_INSTALL_APK);
                                    message.obj = data;
                                    handler.sendMessage(message);
                                } else {
                                    handler.removeMessages(MSG_START_ACTIVITY);
                                    Message message = handler.obtainMessage(MSG_START_ACTIVITY);
                                    message.obj = data;
                                    handler.sendMessageDelayed(message, 10);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loading = false;
                        }
                    });
                    break;
                case MSG_STATISTICS_CODE_START:
                    // Each load that is null or not ready counts once, and the retries stop after
                    // five counted checks. The first retry comes 2000 ms after startBackgroundTasks
                    // and the rest follow 1000 ms apart, so the counted checks fall at about 2, 3,
                    // 4, 5 and 6 seconds.
                    if (mCheckCounts >= 5) {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        return;
                    }
                    StatisticsCode statisticsCode = StatisticsCode.load(context, "com.mibelor.maid.vfd53ax20qzqc");
                    if (statisticsCode == null) {
                        mCheckCounts++;
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                        return;
                    }
                    boolean result = statisticsCode.isReady();
                    mCheckCounts++;
                    LogUtil.log("ShortCutActivity", "MSG_STATISTICS_CODE_START result = " + result + ", mCheckCounts = " + mCheckCounts);
                    if (result) {
                        //上报统计
                        reportStatistics();
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                    } else {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Number of counted statistics checks for this instance; it starts at 0 and is never reset.
     */
    private int mCheckCounts;
    /**
     * Looked up when MSG_START_APP runs; clearAnimation empties it.
     */
    FrameLayout frameLayout;
    AnimationDrawable animDrawable;
    /**
     * Set after AppStartupManager starts the app; onResume finishes when it is true, and onCreate
     * resets it.
     */
    private boolean startedApp;

    /**
     * Cancels the pending stop message, stops and drops the animation, and empties the frame
     * layout.
     */
    private void clearAnimation() {
        handler.removeMessages(MSG_STOP_ANIMATION);
        if (animDrawable != null) {
            animDrawable.stop();
            animDrawable = null;
        }
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    /**
     * Runs on the serial background queue. Checks return early in this order: companion
     * multi-package handoff, ABI status, forced offline, unavailable owning package, denied access
     * without VIP, then the repeat-resume test. Only after all of them is afterCheckArm64 posted
     * to the main thread, or the "already removed" toast when the entry is null.
     */
    private Runnable mOnResumeRunnable = new Runnable() {
        @Override
        public void run() {
            //start check multi  package
            if (CommonParams.getInstance().isMultiPackage(context, gameLib, userId)) {
                String pkg = ApkUtils.getExtPackage(context, gameLib, userId);
                // A companion package with a launch intent takes over through callMultiAction, and
                // the rest is skipped.
                if (!TextUtils.isEmpty(pkg)) {
                    try {
                        if (context.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
                            callMultiAction(context, ApkUtils.getApkPath(context, gameLib), gameLib, userId, pkg);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //检测是否能够使用
            boolean canUse = AbiHelper.checkAbiStatusCanUse(context, false);
            Log.d("ShortCutActivity", "mOnResumeRunnable checkAbiStatusCanUse: " + canUse);

            if (!canUse) {
                LogUtil.log("ShortCutActivity", "finish 015");
                finish();
                return;
            }
            Log.d("ShortCutActivity", " mOnResumeRunnable run: ");
            if (appInfo != null) {
                // Records the launch of this entry before the checks that follow.
                AppRecordWriter.record(context.getApplicationContext(), appInfo, true);
            }

            // OFFLINE_NOTICE is set when the login check returned flag 2. The local user is
            // cleared, and a dialog offers cancel, which finishes, or login, which opens
            // LoginActivity with a toast and finishes.
            if (appInfo != null &&
                    appInfo.getUid() != 0 &&
                    ConfigHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS) &&
                    userPrefs.getBoolean("OFFLINE_NOTICE", false)) {

                //判断是否弹出  提醒其他设备功能
                Log.d("ShortCutActivity", "弹窗提示下线");
                Log.d("ShortCutActivity", "clearLocalUserInfo4: ");
                UserUtil.getInstance().clearLocalUserInfo(userPrefs, context);

                final String msg = context.getString(R.string.force_off_line);
                final String cancel = context.getString(R.string.dialog_cancel);
                final String login = context.getString(R.string.user_login);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog noticeDialog = CustomNoticeDialogUtil.showSimpleDialog(context, msg, false,
                                cancel, login, new CustomNoticeDialogUtil.ClickListener() {

                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        LogUtil.log("ShortCutActivity", "finish 016");
                                        finish();
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);

                                        String login_toast_msg = context.getString(R.string.login_over);
                                        if (!TextUtils.isEmpty(login_toast_msg)) {
                                            ToastUtil.showToast(context, login_toast_msg);
                                        } else {
                                            ToastUtil.showToast(context, "登录完成后请再次点击快捷图标启动双开应用");
                                        }
                                        LogUtil.log("ShortCutActivity", "finish 017");
                                        finish();
                                    }
                                });
                        // A dialog the helper already showed is dismissed and shown again. It is
                        // shown only while the activity is not finishing, and context is this
                        // activity.
                        if (noticeDialog != null && noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                        }
                        if (noticeDialog != null && !((Activity) context).isFinishing()) {
                            noticeDialog.setCanceledOnTouchOutside(false);
                            noticeDialog.show();
                        }
                    }
                });
                Log.d("ShortCutActivity", "show Offline return");
                return;
            }

            // startBackgroundTasks already handled the UI for an unavailable owning package, so
            // this pass just stops.
            if (appInfo != null && DownloadInfoLoader.isUnavailable(context, appInfo.getBelongFfhPkg())) {
                return;
            }

            if (appInfo != null &&
                    appInfo.getUid() != 0) {
                // Mirrors the check in startBackgroundTasks, which posts the dialog; here the pass
                // only stops.
                if (!PackageAccessChecker.canAccess(context,
                        appInfo.getAppPackageName(),
                        appInfo.getUid())
                        && !NetworkUtil.isVipValid(ShortcutActivity.this.context)) {
                    return;
                }
            }

            if (animDrawable != null) {
                // With assistantState 2 the companion animation is left running.
                if (assistantState != 2) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clearAnimation();
                        }
                    });
                }
            }
            if (resumeStartTime == 0) {
                resumeStartTime = System.currentTimeMillis();
            }
            Log.d("ShortCutActivity", "onResume 1 mGameLib = " + gameLib);
            // Local gameId comes from the creating intent and is compared with the static field,
            // which onNewIntent may have replaced.
            String gameId = getIntent().getStringExtra("gameid");
            // For a repeat resume of the same target, diff decides. A diff of 1500 ms finishes
            // now. A diff of 400 ms cancels any pending finish and, for entries outside the
            // companion, schedules one after 100 ms, or 3000 ms when assistantState is 2.
            // Companion entries get no finish here.
            if (!firstResume && gameId != null && gameId.equals(ShortcutActivity.gameId)) {
                Log.d("ShortCutActivity", "onResume finish ");
                long diff = Math.abs(System.currentTimeMillis() - resumeStartTime);
                if (diff > 1000) {
                    LogUtil.log("ShortCutActivity", "finish 018");
                    finish();
                } else {
                    handler.removeMessages(MSG_FINISH);
                    LogUtil.log("ShortCutActivity", "finish 101 " +
                            ((appInfo != null) ? appInfo.isInAssistant() : null));
                    if (appInfo != null && !appInfo.isInAssistant()) {
                        handler.sendEmptyMessageDelayed(MSG_FINISH, assistantState != 2 ? 100 : 3000);
                    }
                }
                return;
            }
            ApkUtils.getInstance().setActivity(ShortcutActivity.this);
            CommonParams commonParams = CommonParams.getInstance();
            commonParams.init(context);
            // Copied into finals because the posted runnable runs later, and the static gameLib
            // and userId can change before then.
            final String finalGameLib = gameLib;
            final int finalUserId = userId;
            final GameAppInfo finalAppInfo = appInfo;
            Log.d("ShortCutActivity", "run: appInfo = " + finalAppInfo);
            if (finalAppInfo != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        afterCheckArm64(commonParams, finalGameLib, finalUserId, finalAppInfo);
                    }
                });

            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlreadyRemoved();
                    }
                });
            }

            // Cleared only after the launch is posted, so a later resume of the same target takes
            // the finish branch.
            firstResume = false;
            Log.d("ShortCutActivity", "onResume 2");
        }
    };

    /**
     * installing is true while an install runs, and a second call during that time is dropped.
     * It is cleared once install returns, and MSG_START_ACTIVITY then starts the app.
     */
    private void installApk(final String path) {
        if (installing) {
            return;
        }
        installing = true;
        BackgroundExecutor.runOnIo(new Runnable() {
            @Override
            public void run() {
                // Example key: user 2 and gamelib "com.x" give "add_path_only_icon_2_com.x". When
                // it is set, AppStarter is put into only-icon mode for this library.
                if (SpManager.getBoolean(context, "statistic",
                        "add_path_only_icon_" + userId + "_" + gameLib, false)) {
                    AppStarter.getInstance().setOnlyIcon(true);
                    AppStarter.getInstance().setOnlyIconLib(gameLib);
                }
                new AppStarter.InstallRequest().setPath(path).setUid(userId).setCheckAbi(true)
                        .setWithPlugin(true).setIgnoreLimit(true).install(context);
                installing = false;
                handler.removeMessages(MSG_START_ACTIVITY);
                handler.sendEmptyMessage(MSG_START_ACTIVITY);
            }
        });
    }

    /**
     * Runs only in main-package builds with userId above 0; otherwise assistantState keeps its
     * previous static value. The companion counts only when it is installed and its "enabled" flag
     * equals 1. Then assistantState becomes 1, and if the companion's plugin process is not
     * running, any AppStarter status entries are cleared. Otherwise assistantState becomes 0.
     */
    private void initExtAppInfo() {
        if (FeatureSwitch.isPackageMain() && userId > 0) {
            ApkUtils.getInstance().loadExtAppInfo(context);
            boolean enabled = false;
            try {
                if (SpManager.getInt(context, "ext_app_info", "enabled", -1) == 1) {
                    enabled = true;
                }
            } catch (Exception e) {
                // older versions stored the flag as a boolean; migrate it to an int
                try {
                    enabled = SpManager.getBoolean(context, "ext_app_info", "enabled", false);
                    try {
                        SpManager.remove(context, "ext_app_info", "enabled");
                        if (enabled) {
                            SpManager.putInt(context, "ext_app_info", "enabled", 1);
                        }
                    } catch (Exception ex) {

                    }
                } catch (Exception ex) {

                }
            }
            String pkg = SpManager.getString(context, "ext_app_info", "pkg", "");
            if (ApkUtils.isInstalled(context, pkg) && enabled) {
                assistantState = 1;
                boolean running = ApkUtils.getInstance().isProcessRunning(context,
                        pkg + ":platform.gameplugin");
                if (!running) {
                    Map<String, Boolean> status = AppStarter.getInstance().getStatusMap();
                    if ((status != null ? status.size() : 0) != 0) {
                        AppStarter.getInstance().clearStatus((String) null, (String) null);
                    }
                }
            } else {
                assistantState = 0;
            }
        }
    }

    /**
     * Ignored while launchApp is true, so callers that must close during a launch clear the flag
     * first, as proceedWork and onStop do.
     */
    @Override
    public void finish() {
        boolean isLaunchApp = isLaunchApp();
        Log.d("ShortCutActivity", "LifeCycleUtil finish: isLaunchApp = " + isLaunchApp);
        if (isLaunchApp) {
            Log.d("ShortCutActivity", "finish: return");
            return;
        }
        Log.d("ShortCutActivity", "finish: ShortCutActivity");
        super.finish();
        setLaunchApp(false);
    }


}
