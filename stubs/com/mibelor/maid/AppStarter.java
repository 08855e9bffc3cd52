package com.mibelor.maid;

// Stands in for the virtual engine (the host program that installs APKs into the app's virtual
// space and runs them there): its install and start API. An install records the APK's package
// for the virtual uid in the engine record (AppInfoProvider); a start launches the package's
// launch intent on Android and marks it running.

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.download.AppInfoProvider;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStarter {
    private static final String TAG = "VmEngine";
    private static AppStarter instance;

    // "pkg|uid" -> true while the app runs
    private final Map<String, Boolean> statusMap = new ConcurrentHashMap<>();
    private volatile boolean starting;
    // recorded only: the stand-in installs the whole app either way
    private boolean onlyIcon;
    private String onlyIconLib;

    public static synchronized AppStarter getInstance() {
        if (instance == null) {
            instance = new AppStarter();
        }
        return instance;
    }

    public static int getMaxUid(Context context) {
        AppInfoProvider.getInstance().bind(context);
        return AppInfoProvider.getInstance().getMaxUid();
    }

    /** The data directory of a cloned app inside the virtual space. */
    public static String getGamePluginDir(Context context, String pkg, int uid) {
        return new File(context.getFilesDir(), "vm/" + uid + "/" + pkg).getAbsolutePath();
    }

    public boolean isRunning(Context context, String pkg, int uid) {
        return Boolean.TRUE.equals(statusMap.get(pkg + "|" + uid));
    }

    public boolean isStarting() {
        return starting;
    }

    public Map<String, Boolean> getStatusMap() {
        return statusMap;
    }

    /** Clears the start status of pkg for uid; a null argument matches any. */
    public void clearStatus(String pkg, String uid) {
        for (String k : statusMap.keySet()) {
            String[] parts = k.split("\\|");
            if ((pkg == null || pkg.equals(parts[0])) && (uid == null || uid.equals(parts[1]))) {
                statusMap.remove(k);
            }
        }
    }

    public void setOnlyIcon(boolean onlyIcon) {
        this.onlyIcon = onlyIcon;
    }

    public void setOnlyIconLib(String lib) {
        this.onlyIconLib = lib;
    }

    public boolean startApp(Context context, String apkPath, String pkg, int uid) {
        return startApp(context, apkPath, pkg, uid, false, false);
    }

    /** Installs the APK first when pkg is not yet in the virtual space of uid. */
    public boolean startApp(Context context, String apkPath, String pkg, int uid, boolean withPlugin, boolean ignoreLimit) {
        AppInfoProvider.getInstance().bind(context);
        if (AppInfoProvider.getInstance().getApplicationInfo(uid, pkg, 0) == null
                && !install(context, apkPath, uid)) {
            Log.e(TAG, "startApp: " + pkg + " is not installed for uid " + uid);
            return false;
        }
        starting = true;
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                Log.e(TAG, "startApp: no launch intent for " + pkg);
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            statusMap.put(pkg + "|" + uid, true);
            Log.d(TAG, "started " + pkg + " for uid " + uid);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startApp: " + e);
            return false;
        } finally {
            starting = false;
        }
    }

    /** Records the package of the APK at apkPath as installed for uid. */
    boolean install(Context context, String apkPath, int uid) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        String pkg = packageOf(context, apkPath);
        if (pkg == null) {
            Log.e(TAG, "install: no package for " + apkPath);
            return false;
        }
        AppInfoProvider.getInstance().bind(context);
        AppInfoProvider.getInstance().add(uid, pkg, apkPath);
        return true;
    }

    /** The package of an APK file, or of the installed app whose APK it is. */
    private static String packageOf(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        if (new File(apkPath).isFile()) {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info != null) {
                return info.packageName;
            }
        }
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (apkPath.equals(app.sourceDir)) {
                return app.packageName;
            }
        }
        return null;
    }

    /** Installs an APK into the virtual space; the stand-in keeps no install modes. */
    public static class AppStartBuilder {
        private int uid;
        private String apkPath;

        public AppStartBuilder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public AppStartBuilder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public AppStartBuilder setStandby(boolean standby) {
            return this;
        }

        public AppStartBuilder setInstall(boolean install) {
            return this;
        }

        public AppStartBuilder setPreStart(boolean preStart) {
            return this;
        }

        public AppStartBuilder setMulti(boolean multi) {
            return this;
        }

        public AppStartBuilder setVmFlagEnabled(boolean enabled) {
            return this;
        }

        public AppStartBuilder setInstallToAssistant(boolean toAssistant) {
            return this;
        }

        public AppStartBuilder setInstallInBackground(boolean background) {
            return this;
        }

        public AppStartBuilder setUseDefaultSpeed(boolean defaultSpeed) {
            return this;
        }

        /** true when the APK was installed for the uid. */
        public boolean build(Context context) {
            return getInstance().install(context, apkPath, uid);
        }
    }

    /** Installs an APK for a uid, as the shortcut's own install path asks. */
    public static class InstallRequest {
        private String path;
        private int uid;

        public InstallRequest setPath(String path) {
            this.path = path;
            return this;
        }

        public InstallRequest setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public InstallRequest setCheckAbi(boolean checkAbi) {
            return this;
        }

        public InstallRequest setWithPlugin(boolean withPlugin) {
            return this;
        }

        public InstallRequest setIgnoreLimit(boolean ignoreLimit) {
            return this;
        }

        public boolean install(Context context) {
            return getInstance().install(context, path, uid);
        }
    }
}
