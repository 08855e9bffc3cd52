package com.mibelor.maid.download;

// Stands in for the virtual engine (the host program that installs APKs into the app's virtual
// space and runs them there): its in-process facade. It keeps, per virtual uid, the packages
// installed into it with their APK path in files/vm_engine_apps.properties, so the record
// outlives a restart, and answers the engine queries from that record.

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.util.SparseArray;

import com.mibelor.maid.AppStarter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppInfoProvider {
    private static final String TAG = "VmEngine";
    private static final String FILE_NAME = "vm_engine_apps.properties";
    private static AppInfoProvider instance;

    private Context context;
    // "uid|pkg" -> APK path; null until read from the file
    private Properties apps;
    private final Map<String, Long> flags = new HashMap<>();
    private final Map<String, Integer> sandboxTypes = new HashMap<>();

    public static synchronized AppInfoProvider getInstance() {
        if (instance == null) {
            instance = new AppInfoProvider();
        }
        return instance;
    }

    /** Keeps the application context the record file is read from. */
    public synchronized void bind(Context ctx) {
        if (context == null && ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    private synchronized Properties apps() {
        if (apps == null) {
            bind(AppGlobal.getAppContext());
            apps = new Properties();
            File file = recordFile();
            if (file != null && file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    apps.load(in);
                } catch (IOException e) {
                    Log.e(TAG, "read record: " + e);
                }
            }
        }
        return apps;
    }

    private File recordFile() {
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    private void save() {
        File file = recordFile();
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            apps.store(out, null);
        } catch (IOException e) {
            Log.e(TAG, "write record: " + e);
        }
    }

    private static String key(int uid, String pkg) {
        return uid + "|" + pkg;
    }

    /** Records pkg as installed for uid from the APK at path. */
    public synchronized void add(int uid, String pkg, String path) {
        apps().setProperty(key(uid, pkg), path);
        save();
        Log.d(TAG, "installed " + pkg + " for uid " + uid + " from " + path);
    }

    public synchronized void remove(int uid, String pkg) {
        stopApp(uid, pkg);
        if (apps().remove(key(uid, pkg)) != null) {
            save();
        }
    }

    /** The highest virtual uid that holds a package, 0 when none does. */
    public synchronized int getMaxUid() {
        int max = 0;
        for (String k : apps().stringPropertyNames()) {
            max = Math.max(max, Integer.parseInt(k.substring(0, k.indexOf('|'))));
        }
        return max;
    }

    public synchronized ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        String path = apps().getProperty(key(uid, pkg));
        if (path == null) {
            return null;
        }
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.sourceDir = path;
        info.publicSourceDir = path;
        if (context != null) {
            info.dataDir = AppStarter.getGamePluginDir(context, pkg, uid);
        }
        return info;
    }

    /** The packages of one uid, each as a map with "pkg" and "path". */
    public synchronized SparseArray<HashMap<String, Object>> getAppsForUid(int uid) {
        SparseArray<HashMap<String, Object>> result = new SparseArray<>();
        String prefix = uid + "|";
        for (String k : apps().stringPropertyNames()) {
            if (k.startsWith(prefix)) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("pkg", k.substring(prefix.length()));
                item.put("path", apps.getProperty(k));
                result.put(result.size(), item);
            }
        }
        return result;
    }

    public void attachBaseContext(Application application, Context base) {
        bind(application);
    }

    public void onCreate(Application application) {
        bind(application);
    }

    /** No cloned app's own Application runs in this stand-in. */
    public Application getVmApplication() {
        return null;
    }

    public void init(Application application, Application host) {
        bind(application);
    }

    public void load(Application application) {
        bind(application);
        Log.d(TAG, "platform loaded");
    }

    /** 0: no packages are installed automatically for a new virtual user. */
    public Integer getAutoInstallStatus() {
        return 0;
    }

    public void installAutoPackagesForVuid(int uid) {
    }

    public void notifyPackages(Intent intent, List<String> packages) {
        Log.d(TAG, "notifyPackages " + intent.getAction() + " " + packages);
    }

    public void stopApp(int uid, String pkg) {
        AppStarter.getInstance().clearStatus(pkg, String.valueOf(uid));
    }

    public void forceStopApp(int uid, String pkg) {
        stopApp(uid, pkg);
    }

    /** No fake location is set for any app. */
    public Object getFakeLocationInfo(int uid, String pkg, boolean check) {
        return null;
    }

    public void applyFlags(int uid, String pkg) {
    }

    /** Stores the capability flag of an installed app; false when the app is not installed. */
    public synchronized boolean updateFlags(int uid, String pkg, long flag, boolean apply) {
        if (getApplicationInfo(uid, pkg, 0) == null) {
            return false;
        }
        flags.put(key(uid, pkg), flag);
        return true;
    }

    public synchronized int getSandboxType(int uid, String pkg) {
        Integer type = sandboxTypes.get(key(uid, pkg));
        return type == null ? 0 : type;
    }

    public synchronized void setSandboxType(int uid, String pkg, int type) {
        sandboxTypes.put(key(uid, pkg), type);
    }
}
