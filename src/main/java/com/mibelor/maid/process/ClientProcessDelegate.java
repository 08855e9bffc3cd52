/*
 * Drives application startup for the main package process and for the app's other processes,
 * splitting work between attachBaseContext and onCreate. In the main process, attachBaseContext
 * records the process name and loads the VM, the aab and each enabled dynamic jar. In every
 * process it then initializes the process manager and requests the common URLs. onCreate relies on
 * the process name recorded earlier: in the main process it sets up statistics, first-launch
 * reporting, services and libraries, gates privacy-sensitive work on user consent, and later
 * initializes the SDKs of the loaded jars. Much of this work is handed to BackgroundExecutor, so
 * it may finish after the lifecycle callback returns.
 */
package com.mibelor.maid.process;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.InitFactory;
import com.example.bytedancebi.BiConfig;
import com.example.bytedancebi.BiManager;
import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.download.AabLoader;
import com.mibelor.maid.download.LegacyInitializer;
import com.mibelor.maid.download.AbiHelper;
import com.mibelor.maid.download.ActivityMonitor;
import com.mibelor.maid.download.AppGlobal;
import com.mibelor.maid.download.ServiceInitializer;
import com.mibelor.maid.download.StartupPreloader;
import com.mibelor.maid.download.AdModeSwitch;
import com.mibelor.maid.download.GuideAddUtil;
import com.mibelor.maid.download.LaunchImageCache;
import com.mibelor.maid.download.NetworkReceiver;
import com.mibelor.maid.ProcessManager;
import com.mibelor.maid.ServiceHelper;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.StartupHelper;
import com.galtenor.kxqp.util.JarLoader;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.github.nativehandler.fsz12ve65izoi;

import java.io.File;

/**
 * Application 流程生命周期 委托
 * 主进程流程
 */
public class ClientProcessDelegate extends ProcessLifecycle {

    /**
     * Guards initLibraries so the user-manager background task is queued at most once per
     * instance.
     */
    boolean userManagerInited = false;
    private final Application application;
    /**
     * Set in attachBaseContext; onCreate and initLibraries read it to decide whether they run in
     * the main process, so attachBaseContext must run first.
     */
    private String processName;

    public ClientProcessDelegate(Application application) {
        this.application = application;
    }

    @Override
    public void attachBaseContext(Context context) {
        Log.d("ClientProcess", "attachBaseContext: " + AnalyticsConfig.getProcessName());

        //初始化全局上下文引用
        AppGlobal.init(this.application);

        com.galtenor.kxqp.util.ad.AdSwitch.enabled = false;

        processName = AnalyticsConfig.getProcessName();

        /**
         * android P 及以上，只在非主进程下调用
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final int targetSdkVersion  = context.getApplicationInfo().targetSdkVersion;
            if(targetSdkVersion >= 28 && !isMainProcess(context, processName)) {
                AppGlobal.applyProcessName(processName);
            }
        }

        // 设置外部包进程标志
        if (TextUtils.equals(processName, context.getPackageName())) {
            AppGlobal.isOuterProcess = true;
        }

        // *******************Jar包加载************************************
        if (isMainProcess(context, processName)) {
            // 初始化开屏图
            if (AdModeSwitch.isEnabled()){
                // With ad mode on, the launch image decode and the startup preload go to serial
                // background work, with the preload queued 200 ms later, and the VM loads on a
                // background thread. With ad mode off, the VM loads synchronously before
                // attachBaseContext continues.
                initLaunchImage(context);
                BackgroundExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //初始化启动预加载数据
                        initAppData(context);
                    }
                }, 200);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        VmLoader.getInstance(application).loadVm(context);
                    }
                });
            } else{
                VmLoader.getInstance(application).loadVm(context);
            }


            //加载aab
            AabLoader.getInstance().load(context);


            LogUtil.d("ClientProcess", "attachBaseContext: loadJar start");
            // launchCount is reset here and counts each enabled jar that canLoadJar rejects; the
            // final count is logged after the loop.
            InitialData.launchCount = 0;
            // Each entry is read as a pair: index 0 is the jar name and index 1 a string parsed as
            // a boolean. Any value other than "true", ignoring case, leaves the jar disabled.
            for (String[] strings : InitFactory.DYNAMIC_JARS) {
                Boolean isSdkEnabled = Boolean.valueOf(strings[1]);
                LogUtil.d("ClientProcess", "attachBaseContext: sdkEnable = " + isSdkEnabled + ", " + strings[0]);
                if (isSdkEnabled) {
                    boolean check = InitialData.canLoadJar(context, strings[0]);
                    LogUtil.d("ClientProcess", "attachBaseContext: loadDynamicJar start = " + strings[0] + ", checkNeedLoadJar = " + check);
                    if (check) {
                        // The jar is loaded from the path resolveJarPath gives for its name;
                        // onCreate later initializes its SDK from the same resolved path.
                        JarLoader.load(context, strings[0], InitialData.resolveJarPath(context, strings[0], null));
                    } else {
                        InitialData.launchCount++;
                    }
                    LogUtil.d("ClientProcess", "attachBaseContext: loadDynamicJar end = " + strings[0]);
                }
            }
            LogUtil.d("ClientProcess", "attachBaseContext: loadJar end, " + InitialData.launchCount);

            if ((com.mibelor.maid.common.PackageUtil.hasAdConfig(context) || com.mibelor.maid.common.PackageUtil.hasLocalAdConfig(context)) && AdModeSwitch.isEnabled()) {
                com.mibelor.maid.extra.ExtraInitializer.init(context);
            }
        }
        // initProcess and the URL requests run in every process, not only the main one.
        initProcess();

        /**
         * 请求公共的配置
         */
        requestCommonUrls();
    }

    @Override
    public void onCreate(final Context context) {
        Log.d("ClientProcess", "onCreate: " + AnalyticsConfig.getProcessName());


        AppGlobal.init(context.getApplicationContext());

        StartupHelper.increaseLaunchCount(context);//每次启动累计+1

        StartupHelper.init(context);

        if (isMainProcess(context, processName)) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    GameUtilBuild.initStatitics(context);
                }
            });

            //上报首次打开的数据
            reportFirstLaunch(context);
            /*检测是否是debug 服务器*/
            GameUtilBuild.checkDebugSever();
            ServiceInitializer.init(context);
            // The package list, the image preload check and the network receiver start only once
            // the user has agreed to the privacy terms; without consent none of them run in this
            // launch.
            if (PrivacyHelper.isAgreed(context)) {
                /*初始化包名列表*/
                GameUtilBuild.initPkgList(context);
                /*检测是否需要预加载图片*/
                GameUtilBuild.checkNeddPreLoadImg(context);
                /*注册监听网络状态*/
                NetworkReceiver.registerReceiver(context.getApplicationContext());
            }
            //初始化类库
            if (AdModeSwitch.isEnabled()) {
                // With ad mode on, library setup runs on a background thread and may still be
                // running when onCreate returns; otherwise it completes before the consent-gated
                // BI setup below.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                    initLibraries(context);
                    }
                });}else{
                initLibraries(context);
            }


            if (PrivacyHelper.isAgreed(context)) {
                // setOAID is called before the config below reads getOAID. Integer.parseInt needs
                // the component version to be a decimal integer; otherwise it throws and the rest
                // of onCreate is skipped.
                DualaidApkInfoUser.setOAID(context);
                BiConfig biConfig = new BiConfig.Builder()
                        .setAbField(AppGlobal.getAbField(context))
                        .setFirstApkVersion(DualaidApkInfoUser.getFirstApkVersion(context))
                        .setCurrentApkVersion(DualaidApkInfoUser.getCurrentApkVersion(context))
                        .setCompVersion(Integer.parseInt(ServiceHelper.getCompVersion(context)))
                        .setMainChannelId(DualaidApkInfoUser.getMainChId(context))
                        .setSubChannelId(DualaidApkInfoUser.getSubChId(context))
                        .setOaid(DualaidApkInfoUser.getOAID(context))
                        .setAbi(AbiHelper.getMainPkgABI())
                        .build();
                BiManager.init(application, biConfig);
            }
            /* 在子线程中初始化动态加载的 jar 包 */
            BackgroundExecutor.executeLater(new Runnable() {
                @Override
                public void run() {
                    for (String[] strings : InitFactory.DYNAMIC_JARS) {
                        Boolean isSdkEnabled = Boolean.valueOf(strings[1]);
                        if (isSdkEnabled) {
                            boolean check = InitialData.canLoadJar(context, strings[0]);
                            if (check) {
                                File dir = new File(InitialData.resolveJarPath(context, strings[0], null));
                                JarLoader.initSdk(context, strings[0], dir, InitFactory.getSdkAssetFileName(strings[0]));
                            }
                        }
                    }

                }
            });
        } else {
            // Non-main processes skip reporting, BI and SDK setup, and only initialize libraries
            // on the calling thread.
            initLibraries(context);
        }

    }

    /**
     * True only when the process name is known and equals the package name; a null name counts as
     * not main.
     */
    private boolean isMainProcess(Context context, String processName) {
        return processName != null &&
                processName.equals(context.getPackageName());
    }

    private void initLaunchImage(final Context context) {
        BackgroundExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                // Decoding runs on the serial executor and any exception is logged there, so a
                // failed decode does not stop startup.
                try {
                    //初始化启动图片,耗时
                    LaunchImageCache.getInstance(context).decodeBitmap("share");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ClientProcess", "KXQPApplication/initLaunchImage run:" + e.toString());
                }
            }
        });
    }

    private void initAppData(final Context context) {
        BackgroundExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                StartupPreloader.preload(context);
            }
        });
    }

    private void initProcess() {
        //初始化虚拟机
        try {
            LogUtil.d("ClientProcess", "it's ok1 initProcess");
            ProcessManager.getInstance().initProcess(application);
            LogUtil.d("ClientProcess", "it's ok2 initProcess");
        } catch (Exception e) {
            Log.e("ClientProcess", "error2...: initProcess" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void reportFirstLaunch(final Context context) {
        // The nav flag in the "hello" preferences is only read here; when it is true, nothing is
        // reported.
        SharedPreferences preferences = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        boolean isNav = preferences.getBoolean("nav", false);
        LogUtil.d("ClientProcess", "attachWork: isNav=" + isNav + ", mProcessName=" + processName);
        if (!isNav) {
            //曾安装过客户端，不用从头上报
            int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
            int currentApkVer = DualaidApkInfoUser.getCurrentApkVersion(context);
            Log.d("ClientProcess", "initNewReport firstApkVersion: " + firstApkVersion + ", " + currentApkVer);
            // A recorded first version no newer than the current one, e.g. first 5 and current 7,
            // counts as a previous install and is not reported as a first open. A first version of
            // 0 or below, or one above the current version, is reported.
            if (firstApkVersion > 0 && firstApkVersion <= currentApkVer) {
                Log.d("ClientProcess", "initNewReport initNewReport: return");
                return;
            }
            AppGlobal.reportFirstOpen(context);
        }
    }

    private void requestCommonUrls() {
        // The two requests are independent: each runs when its own switch is on, so zero, one or
        // both may be sent.
        if (AdModeSwitch.isEnabled()) {
            CommonData.requestUrl();
        }
        if (AdModeSwitch.isUrl25Enabled()) {
            CommonData.request25Url();
        }
    }

    private void initLibraries(final Context context) {
        if (!userManagerInited) {
            userManagerInited = true;
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    initUserManager(context);
                    LogUtil.d("ClientProcess", "run: initUserManager");
                }
            });
        }
        // This call is made only after privacy consent, in both the main process and other
        // processes.
        if (PrivacyHelper.isAgreed(context)) {
            fsz12ve65izoi.a()
                    .a(context);
        }
        // Legacy initialization runs only below API 21, and its exceptions are caught so they do
        // not stop library setup.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                LegacyInitializer.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isMainProcess(context, processName)) {
            /* 更新默认黑名单*/
            GuideAddUtil.updateDefaultBlackList(context);
        }

        /*初始化 actived监听*/
        ActivityMonitor.init(application, processName);

    }

    /**
     * 通过反射提前初始化 UserManager
     */
    private void initUserManager(Context context) {
        // Limited to API 17 through 23; UserManager.get is invoked by reflection, and any failure,
        // including a missing method, is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                UserManager.class.getMethod("get", Context.class)
                        .invoke(UserManager.class, context.getApplicationContext());
            } catch (Exception e) {
                Log.e("ClientProcess", "initUserManager: has exception = " + e.getMessage());
            }
        }
    }

}
