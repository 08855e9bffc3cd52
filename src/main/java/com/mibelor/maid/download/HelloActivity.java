/*
 * Decides, on each launch, whether to show a privacy consent dialog, a low-storage notice or an
 * update prompt, or to go straight to the main or guide screen, and then closes itself. onCreate
 * opens the shared preference files, registers the download and system-dialog receivers, and
 * forwards launch extras to SmtServService. It may also pass an update bundle to AppUpdateChecker.
 * It then shows the privacy dialog or calls startCreateFlow, whose only step is initAndNavigate. A
 * main-looper Handler runs the deferred steps (service init, starting main, dismissing the waiting
 * dialog, polling for a new main version, a countdown), and broadcasts from services feed it. Many
 * flags are static, so their values carry over when the activity is created again in the same
 * process.
 */
package com.mibelor.maid.download;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.BaseActivity;
import com.mibelor.maid.ServiceHelper;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.AdReportUtil;
import com.galtenor.kxqp.util.StartupHelper;
import com.galtenor.kxqp.util.permission.PermissionCallback;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.galtenor.kxqp.util.GuideManager;
import com.galtenor.kxqp.util.StyleConfig;
import com.example.bytedancebi.BiConfig;
import com.example.bytedancebi.BiManager;
import com.github.nativehandler.fsz12ve65izoi;
import com.nxkj.bb18.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back key events are swallowed in dispatchKeyEvent, so this screen is left only through the
 * finish() calls spread through the flow or by starting another activity.
 */
public class HelloActivity extends BaseActivity {

    private static final String TAG = "HelloActivity";

    /**
     * Set instead of calling finish() when keepAlive is true, in the MSG_START_MAIN,
     * COMPLETE_DELAYED and COMPLETE_IMMEDIATE cases of the handler.
     */
    private static boolean pendingFinish = false;

    /**
     * When true, the nav-off branch of initAndNavigate does not post MSG_INIT; being static, it
     * applies to every instance in the process.
     */
    private static boolean mainStarted = false;
    /**
     * Static guard for finishReceiver: set after onCreate registers it, and checked and cleared in
     * onDestroy so that unregisterReceiver is attempted only once.
     */
    private static boolean receiverRegistered;

    /**
     * Holds the same array reference as AppGlobal.defaultTable, so writes through either name are
     * seen by both.
     */
    public static String[][] defaultAppTable = AppGlobal.defaultTable;
    /**
     * The "platform" file holds "ptype" (last platform type) and "new_main_version", which the
     * COMPLETE_IMMEDIATE poll reads.
     */
    private SharedPreferences platformPrefs;
    /**
     * The "hello" file is private to this process and holds "guide_viewed", "nav" and "add_game".
     */
    private SharedPreferences helloPrefs;
    /**
     * The "global_config" file holds the style values and the persisted "abTestType".
     */
    private SharedPreferences globalConfigPrefs;
    /**
     * Captures !guideViewed in initAndNavigate just before guideViewed is forced to true, so it
     * keeps whether the guide still had to be shown.
     */
    private static boolean guideNeeded = false;
    /**
     * onResume sets this to true, clears useageCounter and clears firstResume, but only in nav
     * mode and only while guideViewed is still false.
     */
    private static boolean usagePermEnabled = false;
    private static int useageCounter = 0;
    private static boolean firstResume = true;
    private static boolean isDefaultEnabled = true;
    /**
     * Derived in the nav-off branch: defDisplayStyle 7 gives true/true for these two flags, 9
     * gives false/false, and the default -1 gives false/true.
     */
    public static boolean displayStyle7 = false;
    public static boolean displayStyleNot9 = false;
    /**
     * Bundle from the launch intent's "fromCkService" extra. While it is non-null, onCreate shows
     * the splash and hands it to AppUpdateChecker, startMainActivity skips starting MainActivity,
     * and initAndNavigate does not finish at its end. Because it is static, it survives into later
     * instances until the update listener's onCancel clears it.
     */
    public static Bundle ckServiceExtras = null;
    /**
     * When true, the handler's finishing cases record pendingFinish instead of closing the
     * activity.
     */
    public static boolean keepAlive = false;
    private static boolean hasPendingWork = false;
    private static int pendingStyle = -1;
    /**
     * The nav-on branch of initAndNavigate sets this to 0 and defBannerStyle to 1, whatever
     * global_config holds.
     */
    private static int defStyle = -1;
    private static int defBannerStyle = -1;
    /**
     * Starts at -1. It is reloaded from global_config in initAndNavigate and also assigned by the
     * background runnable in initAgreedServices.
     */
    private static int defDisplayStyle = -1;
    /**
     * Fallback for the "defDisplayStyle2" read in initAndNavigate. With nothing stored,
     * StyleConfig receives 7 on the first run.
     */
    private static int defDisplayStyle2 = 7;
    private static int bannerMode = 1;
    private static ArrayList<View> views = new ArrayList<>();
    private static boolean isLoaded = false;
    /**
     * Once true, MSG_INIT returns without starting SmtServService. The nav-off branch of
     * initAndNavigate sets it after starting the next screen.
     */
    private static boolean initSent = false;
    /**
     * Set by the ".action.init.done" broadcast. startMainActivity adds FLAG_ACTIVITY_CLEAR_TASK
     * only while this is still false and the caller asked for the pending style.
     */
    private static boolean initDone = false;
    /**
     * Static, so the inflate-service request in onCreate happens at most once per process, and
     * only after consent.
     */
    private static boolean firstCreate = true; //判断是否第一次启动
    private Context context;
    private HomeReceiver homeReceiver;
    private SharedPreferences extractInfoPrefs;
    private SystemDialogReceiver systemDialogReceiver;

    /**
     * Read once in onCreate from GameUtilBuild; it gates the service starts in onCreate and in
     * initAndNavigate.
     */
    private boolean userAgreed; //记录用户是否同意隐私政策

    /**
     * Kept so that showLowMemoryDialog returns early instead of stacking a second dialog while one
     * is showing.
     */
    private Dialog alertDialog; //低内存提示弹框

    private Dialog noticeDialog;

    private final int initialState = 1;
    private final int requestCode = 314;

    /**
     * MSG_UPLOAD sends this buffer's text to SmtServService only when it is non-empty.
     */
    StringBuffer uploadAppNames = new StringBuffer();

    /**
     * This flag and isAdding_64 must both be false before actionReceiver dismisses the waiting
     * dialog and starts main. For example, if the 32-bit done broadcast arrives while isAdding_64
     * is true, nothing happens; the later 64-bit broadcast then finds isAdding_32 false and posts
     * both messages. With both flags at their default false, either broadcast posts at once.
     */
    private boolean isAdding_32;
    private boolean isAdding_64;

    int uploadCount = 0;
    /**
     * Tick budget for COUNTDOWN_CHECK. Starting at 2, the first tick leaves 1 and re-posts after 1
     * s; the second tick reaches 0 and calls initAndNavigate.
     */
    int countdown = 2;

    private RelativeLayout splashLayout;
    private String[] pendingPermissions = new String[4];
    private boolean navEnabled = false;

    /**
     * Read from "guide_viewed" and then forced to true in the nav-on branch. While it is true, the
     * upgrade.done and mainactivity.finish broadcasts may close this activity, and onResume
     * returns early.
     */
    private boolean guideViewed = false;

    private Dialog pendingDialog = null;
    /**
     * Poll budget for COMPLETE_IMMEDIATE. Each poll decrements it first, so with new_main_version
     * staying positive the 30th poll, about 29 s after the first, launches main anyway.
     */
    private int retryRemaining = 30;
    /**
     * When true, the ".action.mainactivity.finish" broadcast leaves this activity open.
     */
    private boolean keepMainOpen = false;
    private boolean isGameCenterFirstStart;
    private PrivacyHelper privacyHelper = null;
    /**
     * Makes registerActionReceiver run once per instance and tells onDestroy whether
     * actionReceiver needs unregistering.
     */
    private boolean navReceiverRegistered = false;
    private DownloadDialogUtil downloadHelper;

    /**
     * Registered only from registerActionReceiver, on the nav-on path, for five package-prefixed
     * actions. The two addList.done actions coordinate through the isAdding flags, init.done
     * records initDone, and upgrade.done and mainactivity.finish close the activity once the guide
     * step has passed.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.log(TAG, "onReceive: " + (intent != null ? " intent = " + intent.getAction() : ""));
            if (intent.getAction().equals(context.getPackageName() + ".action.addList.done")) {
                isAdding_32 = false;
                LogUtil.log(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + isAdding_32 + " isAdding_64=" + isAdding_64);
                if (!isAdding_64) {
                    // Removing before sending keeps at most one MSG_DISMISS_DIALOG and one
                    // MSG_START_MAIN queued. obtainMessage(what) leaves arg1 at 0, so
                    // MSG_START_MAIN calls startMainActivity(false) here.
                    handler.removeMessages(MSG_DISMISS_DIALOG);
                    Message message = handler.obtainMessage(MSG_DISMISS_DIALOG);
                    handler.sendMessage(message);
                    handler.removeMessages(MSG_START_MAIN);
                    message = handler.obtainMessage(MSG_START_MAIN);
                    handler.sendMessage(message);
                }
            } else {
                if (intent.getAction().equals(context.getPackageName() + ".b64.action.addList.done")) {
                    isAdding_64 = false;
                    LogUtil.log(TAG, "mReceiver ACTION_ADD_LIST_DONE 64位 isAdding_32=" + isAdding_32 + " isAdding_64=" + isAdding_64);
                    // Mirror of the 32-bit case: the 64-bit done broadcast posts only when the
                    // 32-bit side is already finished.
                    if (!isAdding_32) {
                        handler.removeMessages(MSG_DISMISS_DIALOG);
                        Message message = handler.obtainMessage(MSG_DISMISS_DIALOG);
                        handler.sendMessage(message);
                        handler.removeMessages(MSG_START_MAIN);
                        message = handler.obtainMessage(MSG_START_MAIN);
                        handler.sendMessage(message);
                    }
                } else {
                    if (intent.getAction().equals(context.getPackageName() + ".action.init.done")) {
                        initDone = true;
                    } else {
                        if (intent.getAction().equals(context.getPackageName() + ".action.upgrade.done")) {
                            // Closes only after initAndNavigate has passed the guide step, which
                            // sets guideViewed.
                            if (guideViewed) {
                                Log.e(TAG, "finish0002");
                                finish();
                            }
                        } else {
                            if (intent.getAction().equals(context.getPackageName() + ".action.mainactivity.finish")) {
                                LogUtil.log(TAG, "onReceive: .action.mainactivity.finish = "
                                        + guideViewed + ", " + keepMainOpen);
                                if (guideViewed && !keepMainOpen) {
                                    Log.e(TAG, "finish0003");
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 主Handler
     * <p>
     * 消息队列：
     * <p>
     * MSG_INIT → 尚未发送初始化时，发送初始化Intent给SmtServService
     * MSG_START_MAIN → startMainActivity 后 finish（keepAlive时只标记pendingFinish）
     * MSG_DISMISS_DIALOG → dismissPendingDialog
     * MSG_UPLOAD → 上报应用列表到SmtServService
     * COMPLETE_DELAYED → finish（keepAlive时只标记pendingFinish）
     * COMPLETE_IMMEDIATE → 轮询 new_main_version > 0，超时或无新版本时 launchMain + finish
     * COUNTDOWN_CHECK → 倒计时结束后 initAndNavigate
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the step. The constants are declared near the end of the class and
            // must stay distinct.
            switch (msg.what) {
                case MSG_INIT:
                    // In the nav-off branch of initAndNavigate, initSent becomes true
                    // synchronously before this 100 ms message runs. There, this case returns and
                    // the service start comes from initAndNavigate itself.
                    if (!initSent) {
                        Intent startIntent = new Intent("com.galtenor.kxqp.action.init");
                        startIntent.setComponent(new ComponentName(context.getPackageName(),
                                SmtServService.class.getName()));
                        ServiceHelper.startService(context, startIntent);
                        break;
                    }
                    return;
                case MSG_START_MAIN:
                    // arg1 == 1 selects the pending-style launch, which clears the task if the
                    // init-done broadcast has not yet arrived.
                    int mSpeacil = msg.arg1;
                    LogUtil.log(TAG, "startMain>>>3");
                    startMainActivity(mSpeacil == 1);
                    if (!keepAlive) {
                        // Returns when the activity is already finishing, so finish() is reached
                        // here only once.
                        if (!(!HelloActivity.this.isFinishing())) {
                            return;
                        }
                        Log.e(TAG, "finish0005");
                        finish();
                        return;
                    }
                    pendingFinish = true;
                    return;
                case MSG_DISMISS_DIALOG:
                    dismissPendingDialog();
                    return;

                case MSG_UPLOAD:
                    if (uploadAppNames != null && !"".equals(uploadAppNames.toString()) && uploadAppNames.length() > 0) {
                        Intent intent = new Intent(SmtServService.ACTION_UPLOAD_INFO);
                        intent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                        LogUtil.log(TAG, "upload: " + uploadAppNames.toString());
                        intent.putExtra("comApkNames", uploadAppNames.toString());
                        ServiceHelper.startService(context, intent);
                    }
                    return;

                case COMPLETE_DELAYED:
                    if (!keepAlive) {
                        if (!(!HelloActivity.this.isFinishing())) {
                            return;
                        }
                        Log.e(TAG, "finish0006");
                        finish();
                        return;
                    }
                    pendingFinish = true;
                    return;

                case COMPLETE_IMMEDIATE:
                    // Defaults to -1 when the key is absent. For example, a stored 3 with
                    // retryRemaining at 30 drops the budget to 29 and re-polls in 1 s; once the
                    // value reads 0 or less, main launches at once.
                    int nMainVersion = platformPrefs.getInt("new_main_version", -1);

                    retryRemaining--;
                    if (nMainVersion <= 0 || retryRemaining <= 0) {
                        LogUtil.log(TAG, "startMain>>>4");
                        launchMain();
                        if (!keepAlive) {
                            if (!(!HelloActivity.this.isFinishing())) {
                                return;
                            }
                            Log.e(TAG, "finish0007");
                            finish();
                            return;
                        }
                        pendingFinish = true;
                        return;
                    }
                    // Removing first keeps only one poll pending, even if another
                    // COMPLETE_IMMEDIATE was posted elsewhere.
                    handler.removeMessages(COMPLETE_IMMEDIATE);
                    handler.sendEmptyMessageDelayed(COMPLETE_IMMEDIATE, 1000L);
                    return;

                case COUNTDOWN_CHECK:
                    // When the count is still positive, the message is re-posted and control falls
                    // through to the empty default, which has no effect.
                    countdown--;
                    if (countdown <= 0) {
                        handler.removeMessages(COUNTDOWN_CHECK);
                        initAndNavigate();
                        break;
                    }
                    handler.sendEmptyMessageDelayed(COUNTDOWN_CHECK, 1000L);
                default:

            }
        }
    };

    /**
     * Read in onCreate from "process_check_version" under a key suffixed with the current app
     * version code. While true, startMainActivity does not start MainActivity; the update
     * listener's onCancel clears it.
     */
    boolean hasNewVersion = false;
    /**
     * Registered in onCreate only after the low-storage check passes. It closes the activity
     * unless it is already finishing.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getPackageName() + "action.finish.hello") &&
                    !HelloActivity.this.isFinishing()) {
                Log.e(TAG, "finish00018");
                finish();
            }
        }
    };

    private static final int MSG_INIT = 0;

    /**
     * Shared entry point after consent: it is called from onCreate, from both privacy-dialog agree
     * paths and from the update listener's onCancel. initAndNavigate returns true on every path.
     */
    private void startCreateFlow() {
        LogUtil.log(TAG, "onCreateMethod: ");
        boolean done = initAndNavigate();
        if (!done) {
        }
    }

    /**
     * Two branches keyed on navEnabled. When it is off, the method clears old data, starts
     * MainActivity or GuideActivity directly and finishes. When it is on, it reconciles the stored
     * platform type with the guide flags, loads style and AB settings, launches main, registers
     * actionReceiver and finishes unless an update bundle is pending.
     */
    private boolean initAndNavigate() {
        LogUtil.log(TAG, "mIsNav = " + navEnabled + ", " + mainStarted);
        if (!navEnabled) {
            // The 100 ms delay lets the rest of this branch run first; see the MSG_INIT case.
            if (userAgreed && !mainStarted) {
                handler.removeMessages(MSG_INIT);
                Message msg = handler.obtainMessage(MSG_INIT);
                handler.sendMessageDelayed(msg, 100);
            }

            // getStorageDirPath always returns a path, and the whole tree there is deleted each
            // time this branch runs.
            String dirPath = getStorageDirPath();
            if (dirPath != null) {
                File dirFile = new File(dirPath);
                if (dirFile.exists()) {
                    deleteRecursively(dirFile);
                }
            }

            readCustomizedPkg();
            guideViewed = helloPrefs.getBoolean("guide_viewed", false);
            if (!guideViewed) {
                GuideManager.getInstance().showGuide(context);
            }
            displayStyle7 = defDisplayStyle == 7;
            displayStyleNot9 = defDisplayStyle != 9;
            defBannerStyle = 1;
            defStyle = 0;
            Intent intent = new Intent();
            // New users and ad modes one and two go to MainActivity, with service init and a
            // version check. Everyone else goes to GuideActivity after an image preload.
            if (AppGlobal.isNewUser(context) || (AdModeSwitch.isModeOne() || AdModeSwitch.isModeTwo())) {
                intent.setClassName(this, MainActivity.class.getName());
                ServiceInitializer.init(context);
                startCheckNewVersionService();
            } else {
                // Warms Glide's cache so the guide screen can show this image without waiting for
                // the network.
                Glide.with(context).load(com.mibelor.maid.net.ServerUrl.local("https://img.cdn.example/app_img/32/1601264913893635.png")).preload();
                intent.setClassName(this, GuideActivity.class.getName());
            }
            intent.setPackage(getPackageName());
            intent.putExtra("defDisplayStyle", defDisplayStyle);
            LogUtil.log(TAG, "enter Nav2");
            startActivity(intent);
            deleteAdverInfo();
            // Marked before the explicit service start below, so a queued MSG_INIT becomes a
            // no-op.
            initSent = true;
            if (userAgreed) {
                intent = new Intent("com.galtenor.kxqp.action.init");
                intent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                intent.putExtra("defDisplayStyle", defDisplayStyle);
                ServiceHelper.startService(context, intent);
            }
            Log.e(TAG, "finish00011");
            finish();
            return true;
        }

        // Nav-on branch: the stored guide flag may be reset below when the platform type changes.
        guideViewed = helloPrefs.getBoolean("guide_viewed", false);
        LogUtil.log(TAG, "initStart: mGuided = " + guideViewed);

        int mCurType = GameUtilBuild.getPlatformType();
        int mLastType = platformPrefs.getInt("ptype", -1);
        // Read before the removals below, so later checks in this call use the old value even if
        // the key is deleted.
        boolean mFirstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.log(TAG, "initStart: mFirstStart = " + mFirstStart);

        // Resets the guide on a first run or a platform change. For example, stored -1 clears both
        // flags; stored 2 with current 3 clears them; stored 0 with current 3 keeps them, but
        // ptype is still rewritten below.
        if (mLastType == -1 || (mLastType > 0 && mCurType != mLastType)) {
            guideViewed = false;
            helloPrefs.edit().remove("guide_viewed").apply();
            extractInfoPrefs.edit().remove("gameCenterFirstStart").apply();
        }
        if (mLastType < 0 || mCurType != mLastType) {
            // commit() writes synchronously, so the new type is on disk before the launch
            // continues.
            platformPrefs.edit().putInt("ptype", mCurType).commit();
        }

        // Only entries whose names end with none of the four listed suffixes count as game
        // plugins. If one exists, guideViewed becomes !mFirstStart; otherwise it stays false. For
        // example, a plugin is present and gameCenterFirstStart is true, so the guide is still
        // shown.
        if (!guideViewed && new File(getApplicationInfo().dataDir + File.separator + "gameplugins").exists()) {
            File srcFile = new File(getApplicationInfo().dataDir + File.separator + "gameplugins");
            File[] fileArray = srcFile.listFiles();
            boolean hasGamePlugin = false;
            if (fileArray != null) {
                int len = fileArray.length;

                for (int i = 0; i < len; i++) {
                    File item = fileArray[i];
                    if (item != null) {
                        String name = item.getName();
                        if (name != null && !name.endsWith("com.google.android.gsf")
                                && !name.endsWith("com.google.android.gsf.login")
                                && !name.endsWith("com.google.android.gms")
                                && !name.endsWith("lb_packages")) {
                            hasGamePlugin = true;
                            break;
                        }
                    }
                }
            }
            if (hasGamePlugin) {
                guideViewed = true;
            }
            if (guideViewed) {
                guideViewed = !mFirstStart;
            }
        }

        LogUtil.log(TAG, "initStart: mGuided = " + guideViewed);
        guideNeeded = !guideViewed;
        // Forced true after guideNeeded captures the real answer, so the receivers and onResume
        // treat the guide step as passed from here on.
        guideViewed = true;

        // 读取AB测试配置
        defStyle = globalConfigPrefs.getInt("defStyle", -1);
        defStyle = 0;
        defBannerStyle = globalConfigPrefs.getInt("defBannerStyle", -1);
        defBannerStyle = 1;
        // defDisplayStyle2 falls back to its current static value, 7 on a first run, when
        // global_config lacks the key.
        defDisplayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
        defDisplayStyle2 = globalConfigPrefs.getInt("defDisplayStyle2", defDisplayStyle2);
        StyleConfig.setStyle(defDisplayStyle2);
        String abType = globalConfigPrefs.getString("abTestType", null);
        Log.d(TAG, "initStart: abtype = " + abType);
        // Computed from defDisplayStyle only once and then persisted, so later launches reuse the
        // stored type.
        if (abType == null) {
            abType = AppGlobal.getAbTestType(defDisplayStyle);
            globalConfigPrefs.edit().putString("abTestType", abType).apply();
        }
        int nMainVersion = platformPrefs.getInt("new_main_version", -1);
        LogUtil.log(TAG, "startMain>>>1 : " + nMainVersion);
        // Starts MainActivity right away unless ckServiceExtras or hasNewVersion holds it back.
        launchMain();


        registerActionReceiver();

        updateBaseState(false);

        // guideViewed is always true at this point, so the test reduces to ckServiceExtras ==
        // null; with an update bundle present the activity stays to host the update prompt.
        if (guideViewed && ckServiceExtras == null) {
            Log.e(TAG, "finish00012");
            finish();
        }
        return true;
    }

    /**
     * Reads an encoded string from the app's own APK file through ApkInfoReader, Base64-decodes
     * it, parses it as JSON and passes its "pkg" value on. Empty input does nothing; bad Base64 or
     * bad JSON is printed and stops here.
     */
    private void readCustomizedPkg() {
        //读取APK中的customized_pkg
        String sourceDir = getApplicationInfo().sourceDir;
        LogUtil.log(TAG, "searchLocalApp: sourceDir=" + sourceDir);
        File apk = new File(sourceDir);
        String info = ApkInfoReader.readEncoded(context, apk);
        if (!TextUtils.isEmpty(info)) {
            String decode = null;
            try {
                decode = new String(Base64.decode(info, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (decode == null) {
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(decode);
                String pkg = json.optString("pkg");
                startCustomizedInfoService(pkg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception from startService is logged rather than thrown, so launch continues.
     */
    private void startCustomizedInfoService(String pkg) {
        LogUtil.log(TAG, "startServiceForCustomizedInfo: " + pkg);
        try {
            Intent serviceIntent = new Intent("action.get.custom.info");
            serviceIntent.putExtra("customized_pkg", pkg);
            serviceIntent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
            context.startService(serviceIntent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCustomizedInfo: " + e.getMessage());
        }

    }

    /**
     * Explicit intent to CheckVersionService with the check-new-version action; failures are
     * logged only.
     */
    private void startCheckNewVersionService() {
        try {
            Intent intent = new Intent(context, CheckVersionService.class);
            intent.setAction(context.getPackageName() + ".action_check_new_version");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    /**
     * Called on every focus change. When the activity was launched with a non-empty "hello" extra,
     * it broadcasts the package-prefixed "action.finish.self" for any listener to close itself.
     */
    private void finishNavActivity(Intent intent) {
        String hello = null;
        try {
            hello = intent.getStringExtra("hello");
            LogUtil.log(TAG, "finishNavActivity: hello = " + hello);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(hello)) {
            String packageName = context.getPackageName();
            Intent finishActivity = new Intent(packageName + "action.finish.self");
            context.sendBroadcast(finishActivity);
        }
    }

    /**
     * Removes the file only when it exists as a regular file, leaving a directory of that name
     * untouched.
     */
    private void deleteAdverInfo() {
        String dir = GameUtilBuild.getAppRootDir(this);
        File file = new File(dir, "game_res/adverinfo.cfg");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * <p>
     * 首次创建Activity，初始化界面和逻辑。
     */
    @Override
    public void onCreate(Bundle bundle) {
        baseInitDone = false;
        super.onCreate(bundle);
        context = this;

        // MODE_MULTI_PROCESS makes these files reload when another process has changed them. It is
        // dropped below API 11, where the flag is not defined.
        int mode = MODE_MULTI_PROCESS;
        if (Build.VERSION.SDK_INT < 11) {
            mode = 0;
        }
        platformPrefs = getSharedPreferences("platform", mode);
        extractInfoPrefs = getSharedPreferences("extractInfo", mode);
        globalConfigPrefs = getSharedPreferences("global_config", mode);
        helloPrefs = getSharedPreferences("hello", MODE_PRIVATE);
        SharedPreferences processCheckSp = getSharedPreferences("process_check_version", mode);

        // 初始化基本组件
        registerDownloadReceiver();
        if (systemDialogReceiver == null) {
            systemDialogReceiver = new SystemDialogReceiver();
        }
        registerReceiver(systemDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        userAgreed = GameUtilBuild.isUserAgree(context);
        LogUtil.log(TAG, "onCreate: userAgree = " + userAgreed);
        // 延迟加载主界面布局
        if (userAgreed && firstCreate) {
            firstCreate = false;
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), InflateService.class.getName()));
                intent.setAction("action.inflate.main.layout");
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String fromExternal = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            if (userAgreed) {
                String belongPkgFile = intent.getStringExtra("belongPkgFile");
                String belongPkg = intent.getStringExtra("belongPkg");
                LogUtil.log(TAG, "onCreate: belongPkgFile = " + belongPkgFile + ", " + belongPkg);
                // Forwards the owning-package hints to SmtServService as a type 9 write when
                // either extra is non-empty.
                if (!TextUtils.isEmpty(belongPkgFile) || !TextUtils.isEmpty(belongPkg)) {
                    Intent wirteIntent = new Intent();
                    wirteIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(), SmtServService.class.getName()));
                    wirteIntent.setAction(context.getPackageName() + ".action.write.info");
                    wirteIntent.putExtra("type", 9);
                    wirteIntent.putExtra("belongPkgFile", belongPkgFile);
                    wirteIntent.putExtra("belongPkg", belongPkg);
                    wirteIntent.setPackage(context.getPackageName());
                    try {
                        startService(wirteIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            fromExternal = intent.getStringExtra("hello");
            // The update bundle is taken only when "hello" is not "hello". Otherwise any bundle
            // left in the static field by an earlier instance stays as it was.
            if (!TextUtils.equals(fromExternal, "hello")) {
                ckServiceExtras = intent.getBundleExtra("fromCkService");
            }
        }
        hasNewVersion = processCheckSp.getBoolean("hasNewVersion_" + AppUpdateChecker.getInstance(context).getAppVersionCode(), false);
        // An earlier instance left an update bundle and this launch comes back with "hello", so
        // this instance closes at once.
        if (ckServiceExtras != null && TextUtils.equals(fromExternal, "hello")) {
            LogUtil.log(TAG, "onCreate: from nav finish");
            Log.e(TAG, "finish00010");
            finish();
            return;
        }
        LogUtil.log(TAG, "onCreate: fromCkService = " + ckServiceExtras + ", " + hasNewVersion);

        if (ckServiceExtras != null) {
            setupSplashLayout();
            // The ignore-not-remind flag is held true only while the bundle is handled, then
            // restored to false.
            AppUpdateChecker.getInstance(context).setIgnoreNotRemind(true);
            AppUpdateChecker.getInstance(context).handleServerUpdateBundle(context, ckServiceExtras);
            AppUpdateChecker.getInstance(context).setIgnoreNotRemind(false);
            // onUpdate closes the activity; onCancel drops the bundle and the new-version flag and
            // resumes the normal flow. onCreate continues past this block, so the later checks
            // still run.
            AppUpdateChecker.getInstance(context).setUpdateListener(new AppUpdateChecker.UpdateListener() {
                @Override
                public void onUpdate() {
                    finish();
                }

                @Override
                public void onCancel() {
                    ckServiceExtras = null;
                    hasNewVersion = false;
                    startCreateFlow();
                }
            });
        }

        String strLowMemory = context.getString(R.string.low_memory);
        String strKnow = context.getString(R.string.dialog_i_know);
        // With low storage, onCreate stops here, before finishReceiver is registered and before
        // any navigation; the dialog's button finishes the activity.
        if (isLowMemory()) {
            showLowMemoryDialog(strLowMemory, strKnow);
            return;
        }
        isGameCenterFirstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.log(TAG, "onCreate: " + isGameCenterFirstStart);

        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + "action.finish.hello");
        context.registerReceiver(finishReceiver, filter);
        receiverRegistered = true;
        Intent srcIntent = getIntent();

        fromExternal = srcIntent.getStringExtra("hello");
        if (userAgreed) {
            // Launches the app and reports a start unless the activity was opened with "hello" set
            // to "hello" or "update".
            if (!(TextUtils.equals(fromExternal, "hello")
                    || TextUtils.equals(fromExternal, "update"))) {
                AppLauncher.launchApp(context.getApplicationContext());
                AdReportUtil.reportStart(context);
            }
        }
        // The default for "nav" is false on a first game-center start and true otherwise. For
        // example, a fresh install without the key defaults nav to false, which sends onCreate to
        // the privacy dialog below.
        boolean abc = isGameCenterFirstStart;
        boolean istrue = true;
        if (abc) {
            istrue = false;
        }
        LogUtil.log(TAG, "onCreate: defValue=" + istrue);
        navEnabled = helloPrefs.getBoolean("nav", istrue);
        if (userAgreed) {
            try {
                Intent ckService = new Intent(context, CheckVersionService.class);
                context.startService(ckService);
                // The check-new-version action is skipped while an update bundle is already being
                // handled.
                if (ckServiceExtras == null) {
                    startCheckNewVersionService();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A second consent check from PrivacyHelper. Either nav being off or this being false
        // routes through the privacy dialog.
        boolean userAgree = PrivacyHelper.isPrivacyAgreed(context);
        LogUtil.log(TAG, "onCreate: nav = " + navEnabled + ", userAgree = " + userAgree);
        if (!navEnabled || !userAgree) {
            showPrivacyDialog();
            return;
        }

        startCreateFlow();
    }

    /**
     * Only the first grant result decides the outcome. The pending callback is cleared after use
     * so it fires once, and an empty result array counts as a denial and shows the result dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        LogUtil.log(TAG, "onRequestPermissionsResult");

        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PermissionUtil.pendingCallback != null) {
                PermissionUtil.pendingCallback.onPermissionGranted();
                PermissionUtil.pendingCallback = null;
            }
        } else {
            if (PermissionUtil.pendingCallback != null) {
                PermissionUtil.pendingCallback.onPermissionDenied();
                PermissionUtil.pendingCallback = null;
            }
            PermissionUtil.showPermissionResultDialog(context, permissions, grantResults, requestCode);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 捕获返回按键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consumes both the down and up events of the back key.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        LogUtil.log(TAG, "onWindowFocusChanged: " + intent);
        if (intent == null) {
            Log.e(TAG, "finish00017");
            finish();
            return;
        }
        finishNavActivity(intent);
    }


    /**
     * 新的Intent到达时重新触发初始化流程。
     *
     * @param newIntent 新Intent
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        // setIntent is not called, so getIntent() in later steps, such as startMainActivity, still
        // returns the intent that created the activity.
        super.onNewIntent(newIntent);
        if (!navEnabled) {
            return;
        }
        newIntentReceived = true;
        initAndNavigate();
    }

    /**
     * Activity 销毁时清理资源
     */
    @Override
    protected void onDestroy() {
        // Dismisses dialogs, clears "add_game" with a synchronous commit, unregisters receivers
        // inside try blocks so a not-registered error does not crash, and drops queued countdown
        // messages.
        super.onDestroy();
        LogUtil.log(TAG, "onDestroy: ");
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (privacyHelper != null) {
            privacyHelper.dismiss();
        }
        helloPrefs.edit().putString("add_game", "").commit();

        if (navReceiverRegistered) {
            try {
                unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy exception: " + e.getMessage());
            }
            navReceiverRegistered = false;
        }
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            if (systemDialogReceiver != null) {
                unregisterReceiver(systemDialogReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (homeReceiver != null) {
                unregisterReceiver(homeReceiver);
                homeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mainDialog != null) {
            mainDialog.dismiss();
            mainDialog = null;
        }
        if (subDialog != null) {
            subDialog.dismiss();
            subDialog = null;
        }

        if (pendingDialog != null) {
            pendingDialog.cancel();
            pendingDialog = null;
        }
        handler.removeMessages(5);
        handler.removeMessages(COUNTDOWN_CHECK);
        if (finishReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception e) {
            }
            receiverRegistered = false;
        }
    }

    private Dialog mainDialog;
    private Dialog subDialog;

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes of free space on /data.
     */
    private final long minFreeSpace = 50 * 1024 * 1024;

    private void launchMain() {
        startMainActivity(false);
    }

    /**
     * Starts MainActivity in a new task, with no transition. The "from" extra of the launching
     * intent is forwarded, and queued preference writes are flushed first. MainActivity is not
     * started while an update bundle or a pending new version exists.
     */
    private void startMainActivity(boolean usePendingStyle) {
        handler.removeMessages(10);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (usePendingStyle && !initDone) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        Intent hiddenIntent = getIntent();
        if (hiddenIntent != null) {
            String fromValue = hiddenIntent.getStringExtra("from");
            LogUtil.log(TAG, "startMainActivity: from = " + fromValue);
            if (!TextUtils.isEmpty(fromValue)) {
                intent.putExtra("from", fromValue);
            }
        }
        // Waits for queued SharedPreferences apply() writes, so MainActivity reads the values this
        // flow just stored.
        waitForQueuedWork();
        intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
        LogUtil.log(TAG, "startMainActivity: mFromCkService = " + ckServiceExtras + ", hasNewVersion = " + hasNewVersion);
        if (ckServiceExtras == null && !hasNewVersion) {
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            LogUtil.log(TAG, "startMainActivity: mFromCkService has value");
        }
    }

    /**
     * Calls the hidden QueuedWork.waitToFinish through reflection, skipped for apps targeting
     * below API 11. Any failure, such as a missing class or method, is logged and ignored.
     */
    private void waitForQueuedWork() {
        if (!isTargetBelowHoneycomb()) {
            try {
                Class cls = Class.forName("android.app.QueuedWork");
                Method waitToFinishMethod = cls.getMethod("waitToFinish", new Class[0]);
                LogUtil.log(TAG, String.format("HelloActivity/waitForSp:thread(%s) queuedWorkClass(%s) waitToFinishMethod(%s)", Thread.currentThread().getName(), cls, waitToFinishMethod));
                waitToFinishMethod.invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "HelloActivity/waitForSp:" + e.toString());
            }
        }
    }

    public boolean isTargetBelowHoneycomb() {
        return getApplicationInfo().targetSdkVersion < 11;
    }

    /**
     * Cancels only a showing dialog and only while the activity is not finishing, then drops the
     * reference.
     */
    private void dismissPendingDialog() {
        if (pendingDialog != null && pendingDialog.isShowing() &&
                !isFinishing()) {
            pendingDialog.cancel();
            pendingDialog = null;
        }
    }

    private boolean newIntentReceived = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only in nav mode and only before initAndNavigate has set guideViewed, for example
        // while the privacy dialog is up.
        if (!navEnabled) {
            return;
        }
        if (guideViewed == true) {
            return;
        }
        LogUtil.log(TAG, "onResume: defStyle = " + defStyle + ", " + defBannerStyle + ", mUseagePermEnable = " + usagePermEnabled);
        usagePermEnabled = true;
        firstResume = false;
        useageCounter = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        LogUtil.log(TAG, "finish: " + guideViewed);
        super.finish();
    }

    /**
     * Handles download progress for ".apk" files only. A name that resolves outside the download
     * directory, such as "../x.apk", is ignored. At progress 100 it installs the file and
     * finishes, 500 ms later if installApk reports success. When downloadHelper is null, filePath
     * stays null and the else branch finishes the activity.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                String filename = intent.getStringExtra("filename");
                String apppkg = intent.getStringExtra("pkg");
                String urlpath = intent.getStringExtra("urlpath");
                int progress = intent.getIntExtra("progress", 0);

                if (TextUtils.isEmpty(filename) || !filename.endsWith(".apk")) {
                    return;
                }

                String filePath = null;
                if (downloadHelper != null && !TextUtils.isEmpty(filename)) {
                    String downloadDir = DownloadDialogUtil.getDownloadDir(HelloActivity.this.context);
                    filePath = downloadDir + File.separator + filename;
                    if (!isInsideDir(new File(downloadDir), new File(filePath))) {
                        return;
                    }
                }

                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);

                    if (downloadHelper != null) {
                        downloadHelper.updateProgress(context, progress);

                        if (progress == 100) { // 下载完成
                            LogUtil.log(TAG, "onReceive: progress 100");
                            boolean installed = downloadHelper.installApk(context, filePath);
                            if (!installed) {
                                finish();
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 500);
                            }
                        }
                    }

                } else {
                    finish();
                }
            }
        }
    };

    /**
     * Adds a trailing separator before the prefix test, so a sibling is rejected. For example, the
     * file "/a/dlx/f.apk" does not start with "/a/dl/". Canonical paths resolve "..", and an
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private RelativeLayout findSplashLayout() {
        splashLayout = (RelativeLayout) findViewById(R.id.rl_splash);
        return splashLayout;
    }

    /**
     * Created non-cancelable, so only the right button closes it, and that button also finishes
     * the activity. The left button does nothing.
     */
    private void showLowMemoryDialog(String msg, String prompt) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        Dialog dialog = com.mibelor.maid.main.CustomNoticeDialogUtil.createNoticeDialog(context, msg, true, "",
                prompt, new com.mibelor.maid.main.CustomNoticeDialogUtil.NoticeButtonListener() {
                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            Log.e(TAG, "finish00030");
                            finish();
                        }
                    }

                    @Override
                    public void onLeftClick(Dialog dialog) {
                        //暂无逻辑
                    }
                });
        alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.setCancelable(false);
        }
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * 检查 /data 的剩余空间是否不足
     */
    private boolean isLowMemory() {
        // Multiplies available blocks by block size. From API 18 it uses the long getters; below
        // that the block size is cast to long so the product does not overflow int. For example,
        // 100,000 blocks × 4096 bytes is 409,600,000 bytes, which is not low. Any exception leaves
        // the result false, so launch continues.
        boolean isLow = false;
        try {
            StatFs statFs = new StatFs("/data");
            statFs.restat("/data");
            long available;
            if (Build.VERSION.SDK_INT >= 18) {
                available = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            } else {
                available = (statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
            }
            LogUtil.log(TAG, "Memory:" + ((available / 1024) / 1024) + "M");
            isLow = available < minFreeSpace;
        } catch (Exception e) {
            LogUtil.log(TAG, "checkMemory" + e.getMessage());
        }
        return isLow;
    }

    /**
     * 获取配置目录路径，外部存储未挂载时使用应用数据目录
     */
    public String getStorageDirPath() {
        String[] parts = {"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        String subPath = sb.toString();

        String storagePath = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storagePath = Environment.getExternalStorageDirectory().toString() + subPath;
        }
        if (TextUtils.isEmpty(storagePath)) {
            storagePath = getApplicationInfo().dataDir + subPath;
        }

        return storagePath;
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. A null from
     * listFiles is skipped, and failed deletes are ignored.
     */
    public void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File f : subFiles) {
                    deleteRecursively(f);
                }
            }
            file.delete();
        }
    }


    /**
     * Keys and values matched against the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";

    class SystemDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    //短按HOME键
                } else if (TextUtils.equals(reason, recentAppsValue)) {
                    //短按任务键
                }
            }
        }
    }

    /**
     * Message.what codes for the handler. They must stay distinct from one another and from the
     * raw codes removed elsewhere.
     */
    private static final int MSG_START_MAIN = 1;             // 启动主应用

    private static final int MSG_DISMISS_DIALOG = 2;         // 关闭等待弹框

    private static final int MSG_UPLOAD = 4;                 // 上报应用列表

    /**
     * Note the order: 11 is the polling finisher and 9 the plain finisher.
     */
    private static final int COMPLETE_IMMEDIATE = 11;    // 轮询新版本后完成主流程
    private static final int COMPLETE_DELAYED = 9;    // 结束主流程

    private static final int COUNTDOWN_CHECK = 20;            // 倒计时

    /**
     * The flag is set before registering, so repeated calls from onNewIntent reruns register
     * actionReceiver only once.
     */
    private void registerActionReceiver() {
        if (navReceiverRegistered) {
            return;
        }
        navReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.init.done");
        filter.addAction(getPackageName() + ".action.addList.done");
        filter.addAction(getPackageName() + ".b64.action.addList.done");
        filter.addAction(getPackageName() + ".action.upgrade.done");
        filter.addAction(getPackageName() + ".action.mainactivity.finish");
        registerReceiver(actionReceiver, filter);
        IntentFilter addGameFilter = new IntentFilter();
        addGameFilter.addAction(getPackageName() + "add_game");
    }

    /**
     * Covers both progress and finished actions with one receiver; any registration error is
     * printed only.
     */
    private void registerDownloadReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + ".download.progress");
            filter.addAction(context.getPackageName() + ".download.finished");
            context.registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the splash and then the consent dialog. Rejecting once finishes the activity unless an
     * ad mode or AB flag is on; in that case the dialog is shown once more, and a second rejection
     * finishes. Agreeing initializes services and then asks for installed-app-list permission.
     * Both the grant and denial paths continue into startCreateFlow.
     */
    private void showPrivacyDialog() {
        setupSplashLayout();
        privacyHelper = new PrivacyHelper();
        privacyHelper.show(context, new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onReject() {
                boolean bReq = AdModeSwitch.isModeOne();
                if (!bReq) {
                    bReq = AdModeSwitch.isModeTwo();
                }
                if (bReq || AdModeSwitch.isModeThree()
                        || AdModeSwitch.isModeFour()
                        || AppGlobal.isAbEnabled()) {
                    privacyHelper.show(context, new PrivacyHelper.PrivacyCallback() {
                        @Override
                        public void onReject() {
                            finish();
                        }

                        @Override
                        public void onAgree() {
                            initAgreedServices();
                            PermissionUtil.requestInstalledAppListPermission(context, new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    startCreateFlow();
                                }

                                @Override
                                public void onPermissionDenied() {
                                    startCreateFlow();
                                }
                            });
                        }
                    });
                } else {
                    finish();
                }
            }

            @Override
            public void onAgree() {
                initAgreedServices();
                PrivacyHelper.showTip(context,
                        "同意并继续按钮的点击次数", 84000, 1);
                PermissionUtil.requestInstalledAppListPermission(context, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        startCreateFlow();
                    }

                    @Override
                    public void onPermissionDenied() {
                        startCreateFlow();
                    }
                });
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves key handling to the dialog's defaults.
                return false;
            }
        });
    }

    /**
     * Turns on translucent navigation from API 19 and inflates the hello layout. The splash view
     * must exist in it, since findSplashLayout's result is used without a null check.
     */
    private void setupSplashLayout() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setIgnoreNotRemindFlag(true);
        setContentView(R.layout.activity_hello);
        RelativeLayout layout = findSplashLayout();
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Persists consent, records the new-user time and starts the service and analytics stacks.
     * ServiceHelper.getVersionCode must return a decimal integer string, because Integer.parseInt
     * throws otherwise.
     */
    private void initAgreedServices() {
        SpManager.putBoolean3(context, "user_phone_info", "user_agree_privacy", true);
        GameUtilBuild.initNewUserTime(context);
        ServiceInitializer.init(context);

        DualaidApkInfoUser.setOAID(context);
        String abFieldValue = AppGlobal.getAbField(context);
        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        int currentApkVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        int mainChId = DualaidApkInfoUser.getMainChId(context);
        int subChId = DualaidApkInfoUser.getSubChId(context);
        String oaid = DualaidApkInfoUser.getOAID(context);
        String abi = AbiHelper.getMainPkgABI();

        BiConfig config = new BiConfig.Builder()
                .setAbField(abFieldValue)
                .setFirstApkVersion(firstApkVersion)
                .setCurrentApkVersion(currentApkVersion)
                .setCompVersion(Integer.parseInt(ServiceHelper.getVersionCode(context)))
                .setMainChannelId(mainChId)
                .setSubChannelId(subChId)
                .setOaid(oaid)
                .setAbi(abi)
                .build();
        BiManager.init(AppGlobal.getAppContext(), config, this);

        GameUtilBuild.initPkgList(context.getApplicationContext());
        GameUtilBuild.checkNeddPreLoadImg(context.getApplicationContext());
        fsz12ve65izoi.a().a(context);

        NetworkReceiver.registerReceiver(context.getApplicationContext());

        AnalyticsInitializer.init(((Application) context.getApplicationContext()), AnalyticsConfig.getDefault());

        // defDisplayStyle is assigned on this background thread, so whether initAndNavigate sees
        // the new value depends on whether this runnable has run first. Exceptions from checkSent
        // or startService are swallowed.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                defDisplayStyle = AppGlobal.getDisplayStyle(context);
                Log.d(TAG, "run: agreePrivacy defDisplayStyle=" + defDisplayStyle);
                GameUtilBuild.initStatitics(context);
                EventTracker.getInstance().newEvent().setName("激活统计-同意隐私政策").setEventId(125000).setValue(1).build().send(context);
                try {
                    GameUtilBuild.checkSent(context, AppGlobal.getAbTestType(defDisplayStyle));
                    Intent intent = new Intent(SmtServService.ACTION_UPLOAD_INFO);
                    intent.setComponent(new ComponentName(context.getPackageName(),
                            SmtServService.class.getName()));
                    startService(intent);
                } catch (Exception e) {
                }
            }
        });

        StartupHelper.init(context);
    }


}
