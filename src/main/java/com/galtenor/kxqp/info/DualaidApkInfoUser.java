/*
 * Records install and upgrade history and per-user flags in shared preferences, reads channel ids
 * with a fallback to manifest meta-data, and fetches the OAID and starts an SDK by reflection.
 * Version history sits in the "hello" preference file, which each accessor opens lazily into a
 * static field on first use. New-user values are read from both "hello" and "main_process" and
 * merged: the smaller non-zero first version, the later time, and OR for the flag. Main and
 * compatibility library versions go in a separate "platform" file. getCurrentApkVersion moves the
 * saved version into the last-version slot on upgrade, so the last-version and upgrade checks call
 * it first.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.helper.IOAIDCallback;
import com.bun.miitmdid.helper.OAIDHelper;
import com.mibelor.maid.download.SpManager;
import com.galtenor.kxqp.util.AdReportUtil;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.base.AppInfoUtil;

import java.lang.reflect.Method;

public class DualaidApkInfoUser extends AppInfoUtil {

    private static final String TAG = "DualaidApkInfoUser";

    /**
     * Opened on first use by whichever accessor runs first and then shared by all of them; holds
     * the current, last and first version keys.
     */
    private static SharedPreferences sHelloSP;
    /**
     * Opened only through checkSpObjectStatus, so any method reading it must call that first.
     */
    private static SharedPreferences sMainSp;

    public static final String CURRENT_APK_VERSION = "currentApkVersion";
    public static final String LAST_APK_VERSION = "lastApkVersion";
    public static final String FIRST_APK_VERSION = "new_user_version";
    public static final String FIRST_MAIN_VERSION = "firstMainVersion";
    public static final String FIRST_COMP_VERSION = "firstCompVersion";

    /*
     * 获取当前最新的commonver （实时）
     * */
    public static int getCurrentCommonVersion(Context context) {
        // Asks the superclass to reload its info map so the value is current rather than cached.
        boolean refresh = true;
        getAllInfos(context, refresh);
        String str = null;
        if (infoMaps != null) {
            str = infoMaps.get("currcommonver");
        } else {
            str = "0";
        }
        return Integer.parseInt(str);
    }

    /**
     * 获取当前apk版本号
     *
     * @param context
     */
    public static int getCurrentApkVersion(Context context) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        // Installed version is compared against the saved one so an upgrade is detected once, on
        // the first call after the install.
        int currLaunchApkVersion = getApkVersion(context);

        int saved = sHelloSP.getInt(CURRENT_APK_VERSION, 0);
        // Example: saved 40, installed 50 gives last = 40, saved current = 50, returns 50. Saved 0
        // (fresh install) skips the last-version write, so a new user has no last version.
        if (saved < currLaunchApkVersion) {
            if (saved > 0) { //new user saved = 0
                setLastApkVersion(context, saved); //上次版本
            }
            setCurrentApkVersion(context);
        } else {
            // When nothing newer is installed, the saved value is returned even if it is higher
            // than the installed one.
            currLaunchApkVersion = saved;
        }
        return currLaunchApkVersion;
    }

    public static void setCurrentApkVersion(Context context) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        int version = getApkVersion(context);
        // commit() writes synchronously, so the value is on disk before getCurrentApkVersion
        // returns.
        sHelloSP.edit().putInt(CURRENT_APK_VERSION, version).commit();

    }

    /**
     * 上一次覆盖安装的版本
     * @param context
     * @return
     */
    public static int getLastApkVersion(Context context) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        // The default argument is evaluated before the lookup, so getCurrentApkVersion runs on
        // every call and may record an upgrade as a side effect. Without a stored last version the
        // current version is returned.
        return sHelloSP.getInt(LAST_APK_VERSION, getCurrentApkVersion(context));
    }

    public static void setLastApkVersion(Context context, int lastVersion) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        sHelloSP.edit().putInt(LAST_APK_VERSION, lastVersion).commit();
    }

    /**
     * 首次安装的版本
     * @param context
     * @return
     */
    public static int getFirstApkVersion(Context context) {
        checkSpObjectStatus(context);
        int first = sHelloSP.getInt(FIRST_APK_VERSION, 0);
        int main = sMainSp.getInt(FIRST_APK_VERSION, 0);
        LogUtil.logWithTag(TAG, "getFirstApkVersion main = " + main + ", firstVer = " + first);
        // Takes the smaller version from the two files but ignores a 0. Example: first 3, main 5
        // gives 3; first 5, main 0 gives 5; first 0, main 5 gives 0 here and becomes 5 below.
        int tempVer = Math.min(first, main);
        int versionVal = tempVer == 0 ? first : tempVer; //防止其中一个为0
        LogUtil.log("1" + "getFirstApkVersion = " + versionVal);
        if (versionVal == 0) {
            if (main > 0) {
                versionVal = main;
            }
        }
        LogUtil.log("2" + "getFirstApkVersion = " + versionVal);

        return versionVal;
    }


    /** hello sp */
    public static int getFirstMainVersion(Context context) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        return sHelloSP.getInt(FIRST_MAIN_VERSION, 0);
    }

    /** hello sp */
    public static int getFirstCompVersion(Context context) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        return sHelloSP.getInt(FIRST_COMP_VERSION, 0);
    }

    public static void setMultiAppList(Context context, String packageName) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        sHelloSP.edit().putString("multiAppList", packageName).commit();
    }

    public static void setVipType(Context context, int vipType) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        sHelloSP.edit().putInt("vipType", vipType).commit();
    }

    public static long getRecomNewUserTime(Context context) {
        //默认值0
        checkSpObjectStatus(context);
        long hello = sHelloSP.getLong("recomm_new_usr_time", 0);
        long main = sMainSp.getLong("recomm_new_usr_time", 0);
        // The later of the two stored times wins; both default to 0, so 0 means neither file has
        // one.
        return Math.max(hello, main);
    }

    public static boolean checkIsNewUser(Context context) {
        // false=老用户
        checkSpObjectStatus(context);
        // Non-short-circuit OR reads both files; either one marking the user new is enough.
        return sHelloSP.getBoolean("new_usr", false) | sMainSp.getBoolean("new_usr", false);
    }

    public static long getNewUserTime(Context context) {
        //默认值0
        checkSpObjectStatus(context);
        long hello = sHelloSP.getLong("new_usr_time", 0);
        long main = sMainSp.getLong("new_usr_time", 0);
        return Math.max(hello, main);
    }

    /**
     * Must run before any read of sMainSp; also opens sHelloSP if no accessor has yet.
     */
    private static void checkSpObjectStatus(Context context) {
        if (sHelloSP == null) {
            sHelloSP = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        if (sMainSp == null) {
            sMainSp = context.getSharedPreferences("main_process", Context.MODE_PRIVATE);
        }
    }

    public static int getTargetSdkVersion(Context context) {
        if (context == null) {
            return 0;
        }
        // A null context gives 0 instead of throwing.
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static ApplicationInfo getMetaDataAppInfo(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled in; a missing package gives null,
            // which callers check.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    /**
     * 获取AndroidManifest的参数
     * @param context
     * @param metaDataName
     * @return
     */
    public static int getIntMetaData(Context context, String metaDataName) {
        Log.d(TAG, "getIntMetaData: " + context + ", " + metaDataName);
        if (context == null || TextUtils.isEmpty(metaDataName)) {
            return 0;
        }
        ApplicationInfo appInfo = getMetaDataAppInfo(context);
        if (appInfo != null && appInfo.metaData != null) {
            // Bundle.getInt returns 0 when the key is absent or holds another type, so 0 covers
            // every failure here.
            return appInfo.metaData.getInt(metaDataName);
        }
        return 0;
    }

    public static int getMainChId(Context context) {
        // A non-zero id from the superclass takes precedence; only 0 falls back to the manifest
        // "MainChId" entry.
        int mainChId = AppInfoUtil.getMainChId(context);
        if (mainChId == 0) {
            int mainChIdFromConfig = getIntMetaData(context, "MainChId");
            Log.d(TAG, "getMainChId: mainChIdFromConfig = " + mainChIdFromConfig);
            return mainChIdFromConfig;
        }
        Log.d(TAG, "getMainChId: " + mainChId);
        return mainChId;
    }

    public static int getSubChId(Context context) {
        // Same precedence as getMainChId, with the manifest key "SubChId".
        int subChId = AppInfoUtil.getSubChId(context);
        if (subChId == 0) {
            int subChIdFromConfig = getIntMetaData(context, "SubChId");
            Log.d(TAG, "getSubChId: subChIdFromConfig = " + subChIdFromConfig);
            return subChIdFromConfig;
        }
        Log.d(TAG, "getSubChId: " + subChId);
        return subChId;
    }

    public static void setOAID(Context context) {
        Log.d(TAG, "setOAID: context=" + context);
        // Runs off the calling thread; the OAID arrives later through the callback, so getOAID
        // returns "" until then.
        BackgroundExecutor.execute(() -> {
            try {
                // The helper needs this native library; if loading fails the report is still sent,
                // just without a stored OAID.
                System.loadLibrary("msaoaidsec");
            } catch (Throwable e) {
                e.printStackTrace();
                AdReportUtil.report(context);
                return;
            }
            OAIDHelper helper = new OAIDHelper(CommonData.OAID_CERT_URL);
            helper.getOAID(context, new IOAIDCallback() {
                @Override
                public void onSupport(boolean isSupport, String oaid) {
                    Log.d(TAG, "setOAID OnSupport: isSupport=" + isSupport + ", " + oaid);
                    // Stored before reporting so the report can read the new value back through
                    // getOAID.
                    SpManager.putString(context, "user_phone_info", "phone_oaid", oaid);
                    AdReportUtil.report(context);
                }
            });
        });
    }

    /**
     * 加载mysdk
     * @param context
     */
    public static void loadSdk(Context context, String orgin, String oaid) {
        Log.d(TAG, "loadMySdk start " + context.getPackageName());
        try {
            ClassLoader mainClassLoader = context.getClassLoader();
            Log.d(TAG, "loadMySdk getClassLoader() " + mainClassLoader.getParent());
            // Passing false loads the class without running its static initializers; those run on
            // the first invoke below.
            Class clazz = Class.forName("com.galtenor.kxqp.sdk.MySdk", false, mainClassLoader);
            Method initMySdk = clazz.getDeclaredMethod("initMySdk", String.class, String.class);
            Method getInstance = clazz.getDeclaredMethod("getInstance", Context.class);
            // getInstance is used as a static method, so the receiver argument is ignored.
            Object instance = getInstance.invoke(clazz, context);
            initMySdk.invoke(instance, orgin, oaid);
        } catch (Exception e) {
            // Any lookup or invocation failure is only logged; the caller continues as if the SDK
            // had started.
            e.printStackTrace();
        }
        Log.d(TAG, "loadMySdk end");
    }

    public static String getOAID(Context context) {
        return SpManager.getString(context, "user_phone_info", "phone_oaid", "");
    }

    public static int getApkCompVersion() {
        int compVersion = 88603;
        Log.d(TAG, "getApkCompVersion: " + compVersion);
        return compVersion;
    }

    /**
     * 当前使用的兼容库版本号
     * @param context
     * @param version
     */
    public static void setCurrentUseCompVersion(Context context, int version) {
        Log.d(TAG, "setCurrentUseCompVersion: " + version);
        // MODE_MULTI_PROCESS makes the file be reloaded from disk when opened, so values written
        // in one process are seen by others; below SDK 11 plain private mode is used.
        context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
                .putInt("current_use_compversion", version).commit();
    }

    public static int getCurrentUseCompVersion(Context context) {
        // Returns 0 until setCurrentUseCompVersion has stored a value.
        int compVersion =
                context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .getInt("current_use_compversion", 0);
        Log.d(TAG, "getCurrentUseCompVersion: " + compVersion);
        return compVersion;
    }

    /**
     * 云端兼容库版本号
     * @param context
     * @param version
     */
    public static void setSeverCompVersion(Context context, int version) {
        Log.d(TAG, "setSeverCompVersion: " + version);
        context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
                .putInt("server_compversion", version).commit();
    }

    public static int getSeverCompVersion(Context context) {
        Log.d(TAG, "getSeverCompVersion: ");
        // 0 means no server version has been stored.
        return context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getInt("server_compversion", 0);
    }

    public static int getApkMainVersion(Context context) {
        int mainVersion = 284400;
        Log.d(TAG, "getApkMainVersion: " + mainVersion);
        return mainVersion;
    }

    /**
     * 当前使用的主库版本号
     * @param context
     * @param version
     */
    public static void setCurrentUseMainVersion(Context context, int version) {
        Log.d(TAG, "setCurrentUseMainVersion: " + version);
        context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
                .putInt("current_use_mainversion", version).commit();
    }

    public static int getCurrentUseMainVersion(Context context) {
        int mainVersion =
                context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .getInt("current_use_mainversion", 0);
        Log.d(TAG, "getCurrentUseCompVersion: " + mainVersion);
        return mainVersion;
    }

    /**
     * 云端主库版本号
     * @param context
     * @param version
     */
    public static void setSeverMainVersion(Context context, int version) {
        Log.d(TAG, "setSeverCompVersion: " + version);
        context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
                .putInt("server_mainversion", version).commit();
    }

    public static int getSeverMainVersion(Context context) {
        Log.d(TAG, "getSeverCompVersion: ");
        // Same "platform" file and mode as the setter, so a value written in another process is
        // read back.
        return context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getInt("server_mainversion", 0);
    }

    public static boolean checkHasUpgradeApk(Context context) {
        // Current is read second, after first, and its call can record an upgrade in the "hello"
        // file.
        int firstVersion = getFirstApkVersion(context);
        int currVersion = getCurrentApkVersion(context);
        // Needs a known first version: first 100 and current 120 give true; first 0 gives false
        // whatever the current version is.
        return firstVersion > 0 && currVersion > firstVersion;
    }
}
