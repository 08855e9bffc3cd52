package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.download.AdvStatisticsTask;
import com.mibelor.maid.download.BaseTask;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up helpers of the host app: consent, new-user time, the installed-package list, the
 * app's own processes and file checksums.
 */
public class GameUtilBuild {
    private static final GameUtilBuild INSTANCE = new GameUtilBuild();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean statisticsStarted;

    public static GameUtilBuild getIntance() {
        return INSTANCE;
    }

    public static boolean isUserAgree(Context context) {
        return PrivacyHelper.isPrivacyAgreed(context);
    }

    /** This build has a single platform type. */
    public static int getPlatformType() {
        return 1;
    }

    public static String getAppRootDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /** On first consent, records the user as new, with the time and the first APK version. */
    public static void initNewUserTime(Context context) {
        SharedPreferences hello = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        if (hello.contains("new_usr_time")) {
            return;
        }
        SharedPreferences.Editor editor = hello.edit().putBoolean("new_usr", true)
                .putLong("new_usr_time", System.currentTimeMillis());
        if (hello.getInt(DualaidApkInfoUser.FIRST_APK_VERSION, 0) == 0) {
            editor.putInt(DualaidApkInfoUser.FIRST_APK_VERSION, DualaidApkInfoUser.getApkVersion(context));
        }
        editor.commit();
    }

    /** Fills CommonData.installAppList with the user-installed packages. */
    public static void initPkgList(Context context) {
        List<String> packages = new ArrayList<>();
        try {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.add(info.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonData.installAppList = packages;
    }

    /** Reads the local app list again, once the installed-apps permission is granted. */
    public static void initLocalAppInfo(Context context) {
        initPkgList(context);
    }

    /** No launch image is configured in this build, so nothing is preloaded. */
    public static void checkNeddPreLoadImg(Context context) {
    }

    /**
     * Once per process, after consent: asks the statistics server which ad functions to report
     * ({"data":[{"funid", "interval" in ms, "timespan" in 10 s units}]}) and runs an
     * AdvStatisticsTask for each, whose every run sends an "adv" event with its fun id.
     */
    public static synchronized void initStatitics(final Context context) {
        if (statisticsStarted || !PrivacyHelper.isAgreed(context)) {
            return;
        }
        statisticsStarted = true;
        HttpClient.getInstance().post(CommonData.ADV_CTRLINFO_URL, ServiceHelper.buildBaseJson(context).toString(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray items = new JSONObject(response).getJSONArray("data");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                AdvStatisticsTask task = new AdvStatisticsTask(context, item.getLong("interval"),
                                        item.getString("funid"), item.optInt("timespan"));
                                task.setListener((tag, funId) -> EventTracker.getInstance().newEvent()
                                        .setName("adv").setDescription(funId).build().send(context));
                                schedule(task);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                    }
                });
    }

    /** Runs the task at its next time, then every interval. */
    private static void schedule(final BaseTask task) {
        MAIN.postDelayed(() -> {
            task.execute();
            task.setNextTime(System.currentTimeMillis() + task.getInterval());
            schedule(task);
        }, Math.max(0, task.getNextTime() - System.currentTimeMillis()));
    }

    /** This build talks to the release servers only; no debug server is switched in. */
    public static void checkDebugSever() {
    }

    /** Reports the A/B group once per group. */
    public static void checkSent(Context context, String abType) {
        SharedPreferences hello = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        if (TextUtils.equals(hello.getString("ab_sent", null), abType)) {
            return;
        }
        EventTracker.getInstance().newEvent().setName("abTest").setDescription(abType).build().send(context);
        hello.edit().putString("ab_sent", abType).apply();
    }

    private static List<ActivityManager.RunningAppProcessInfo> ownProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> own = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> all = am == null ? null : am.getRunningAppProcesses();
        if (all != null) {
            for (ActivityManager.RunningAppProcessInfo info : all) {
                if (info.uid == Process.myUid()) {
                    own.add(info);
                }
            }
        }
        return own;
    }

    /** Pids of the app's processes other than the main one. */
    public static List<Integer> allSelfRunningPid(Context context) {
        List<Integer> pids = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : ownProcesses(context)) {
            if (!context.getPackageName().equals(info.processName)) {
                pids.add(info.pid);
            }
        }
        return pids;
    }

    /** Pid of the main process, 0 when it is not running. */
    public static int mainRunningPid(Context context) {
        return pidOf(context, context.getPackageName());
    }

    /** Pid of the engine process (":lbcore"), 0 when it is not running. */
    public static int remoteRunningPid(Context context) {
        return pidOf(context, context.getPackageName() + ":lbcore");
    }

    private static int pidOf(Context context, String processName) {
        for (ActivityManager.RunningAppProcessInfo info : ownProcesses(context)) {
            if (processName.equals(info.processName)) {
                return info.pid;
            }
        }
        return 0;
    }

    /** The main process is in the foreground. */
    public static boolean isTop(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : ownProcesses(context)) {
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Lower-case hex MD5 of a file, null when it cannot be read. */
    public static String computeFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
