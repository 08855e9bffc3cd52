package com.mibelor.maid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.base.AppInfoUtil;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.download.AppGlobal;
import com.mibelor.maid.download.AppInfoProvider;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.GameAppInfo;
import com.mibelor.maid.download.LoginActivity;
import com.mibelor.maid.download.SearchGameListUtil;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's package helpers: APK and installed-package facts, app icons, the state of the virtual
 * engine (loaded or not) and the saved versions of the app's dynamic jars.
 */
public class ApkUtils {
    private static final String TAG = "ApkUtils";
    private static ApkUtils instance;
    private static volatile boolean pltLoaded;
    private static volatile boolean foreground;
    private static long lastClickTime;
    private static String platformDir;
    private static final LruCache<String, Bitmap> iconCache = new LruCache<>(64);
    private Context context;
    private int rpid;
    private java.lang.ref.WeakReference<Activity> activity;

    public static synchronized ApkUtils getInstance() {
        if (instance == null) {
            instance = new ApkUtils();
        }
        return instance;
    }

    public static ApkUtils init() {
        return getInstance();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private Context ctx() {
        return context != null ? context : AppGlobal.getAppContext();
    }

    // ---- the virtual engine's state ----

    /** True once the virtual engine (the platform) is loaded in this process. */
    public static boolean isPltLoaded() {
        return pltLoaded;
    }

    public static boolean isPtLoaded() {
        return pltLoaded;
    }

    public static void setPltLoaded(boolean loaded) {
        pltLoaded = loaded;
    }

    public static boolean isSupported() {
        return pltLoaded;
    }

    public static void setPlatformDir(String dir) {
        platformDir = dir;
    }

    /** True while the app's package is still being put in place (its partial file exists). */
    public static boolean isApkCopying(String path) {
        return !TextUtils.isEmpty(path) && new File(path + ".tmp").exists();
    }

    /** Installs an added app into its virtual user id's space. */
    public static boolean installRecord(Context context, GameAppInfo app, boolean background) {
        return new AppStarter.AppStartBuilder().setUid(app.getUid()).setApkPath(app.getPath())
                .setInstallInBackground(background).build(context);
    }

    /** Installs the app again into its space, over a broken copy. */
    public static boolean repairApp(Context context, GameAppInfo app) {
        AppInfoProvider.getInstance().remove(app.getUid(), app.getAppPackageName());
        return installRecord(context, app, false);
    }

    /** The companion package ("ext") that runs this app, when one is installed. */
    public static String getExtPackage(Context context, String lib, int uid) {
        String pkg = SpManager.getString(context, "ext_app_info", "pkg", "");
        return !TextUtils.isEmpty(pkg) && isInstalled(context, pkg) ? pkg : null;
    }

    /** Remembers the screen that is starting an app. */
    public void setActivity(Activity activity) {
        this.activity = new java.lang.ref.WeakReference<>(activity);
    }

    /** The pid of the engine's process, read when the shortcut screen starts; 0 when it is not running. */
    public void loadRpid(Context context) {
        rpid = findPid(context, context.getPackageName() + ":lbcore");
    }

    public int getRpid() {
        return rpid;
    }

    public int getMainPid() {
        return findPid(ctx(), ctx().getPackageName());
    }

    /** The pid of the engine's plugin ("shell") process. */
    public int getShellPid() {
        return findPid(ctx(), ctx().getPackageName() + ":platform.gameplugin");
    }

    public boolean isProcessRunning(Context context, String processName) {
        return findPid(context, processName) > 0;
    }

    private static int findPid(Context context, String processName) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : list) {
                if (processName.equals(info.processName)) {
                    return info.pid;
                }
            }
        }
        return 0;
    }

    /** After an update of the app itself: it is started again only when the user had it open. */
    public boolean shouldStartApp(Context context) {
        return foreground;
    }

    /** Forgets the companion package when it is no longer installed. */
    public void loadExtAppInfo(Context context) {
        String pkg = SpManager.getString(context, "ext_app_info", "pkg", "");
        if (!TextUtils.isEmpty(pkg) && !isInstalled(context, pkg)) {
            SpManager.remove(context, "ext_app_info", "pkg");
        }
    }

    /** Reads the installed packages once, so the first screens find them at hand. */
    public void preload(Context context) {
        init(context);
        com.mibelor.maid.download.PackageListUtil.getInstalledApps(context);
    }

    /** True when a downloaded update of the package waits to be applied. */
    public boolean isPathUpdated(String lib) {
        return !TextUtils.isEmpty(SpManager.getString(ctx(), "platform", lib + "_update", ""));
    }

    /**
     * Copies an installed app's package into the app's own package store, through a partial file
     * (see isApkCopying), so the engine starts it from there.
     */
    public void prepareApk(String pkg) {
        String src = getApkPath(ctx(), pkg);
        if (src == null) {
            return;
        }
        File target = new File(CommonParams.getInstance().getPkgPath(pkg));
        File tmp = new File(target.getPath() + ".tmp");
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "prepareApk " + pkg + ": " + e);
            tmp.delete();
            return;
        }
        tmp.renameTo(target);
    }

    // ---- packages ----

    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (Exception e) {
            return pkg;
        }
    }

    public static String getInstalledApkPath(Context context, String pkg) {
        return getApkPath(context, pkg);
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    public String getApkPath(String pkg) {
        return getApkPath(ctx(), pkg);
    }

    public String getInstalledPath(String pkg) {
        return getApkPath(ctx(), pkg);
    }

    /** Where an app to add is taken from: its installed APK. */
    public String getSavePath(String pkg) {
        return getApkPath(ctx(), pkg);
    }

    /** An installed app has no download address. */
    public String getDownloadUrl(String pkg) {
        return "";
    }

    /** Split APKs cannot be copied as one file. */
    public static boolean isMultiApk(Context context, String pkg) {
        try {
            String[] splits = context.getPackageManager().getApplicationInfo(pkg, 0).splitSourceDirs;
            return splits != null && splits.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static PackageInfo archiveInfo(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    public static int getApkVersion(Context context, String path) {
        return getApkVersionCode(context, path);
    }

    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = archiveInfo(context, path);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context, String path) {
        PackageInfo info = archiveInfo(context, path);
        return info == null ? "" : info.versionName;
    }

    public static int getInstalledVersion(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The version of an installed package, or of an APK file when a path is given. */
    public static int getVersionCode(Context context, String pkgOrPath) {
        return pkgOrPath != null && pkgOrPath.contains(File.separator)
                ? getApkVersionCode(context, pkgOrPath) : getInstalledVersion(context, pkgOrPath);
    }

    /** The serial number of the package's signing certificate, in hex. */
    public static String getSignatureSn(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray()));
            return cert.getSerialNumber().toString(16);
        } catch (Exception e) {
            return "";
        }
    }

    public String getRealPackageName(Context context, String pkg) {
        return pkg;
    }

    /** The app is not yet in its space: the install dialog is shown while it goes in. */
    public static boolean needsInstallDialog(Context context, GameAppInfo app) {
        return AppInfoProvider.getInstance().getApplicationInfo(app.getUid(), app.getAppPackageName(), 0) == null;
    }

    /** Drops the apps that must not be added (black list, hidden 32-bit apps). */
    public static void filterList(Context context, List<GameInfo> list) {
        Iterator<GameInfo> it = list.iterator();
        while (it.hasNext()) {
            String pkg = it.next().packageName;
            if (SearchGameListUtil.isInBlackList(context, pkg) || SearchGameListUtil.isHidden32BitApp(context, pkg)) {
                it.remove();
            }
        }
    }

    /** Packages already in the main space, which start at once. */
    public static ArrayList<String> getQuickPlayGameList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        for (GameAppInfo app : InitialData.getInstance(context).getDownloadedAppList(-1, 0)) {
            list.add(app.getAppPackageName());
        }
        return list;
    }

    // ---- dynamic jars ----

    public static String getBaseDir(Context context) {
        return CommonParams.getInstance().getBasePath();
    }

    /** The version of a dynamic jar that was last loaded, as kept in the "platform" preferences. */
    public static int getLoadedJarVersion(Context context, String id) {
        return context.getSharedPreferences("platform", Context.MODE_PRIVATE).getInt(id + "_version", 0);
    }

    public String getJarVersion(String id) {
        return String.valueOf(getLoadedJarVersion(ctx(), id));
    }

    /** Asks the download service for a newer copy of a dynamic jar. */
    public static void requestJarDownload(Context context, String version, String id) {
        Intent intent = new Intent(context.getPackageName() + ".action.dcomp");
        intent.setPackage(context.getPackageName());
        intent.putExtra("jarname", id);
        intent.putExtra("version", version);
        ServiceHelper.startService(context, intent);
    }

    /** Remembers a downloaded update of a jar or plugin until it is applied. */
    public static void recordUpdate(Context context, String pkg, String jar) {
        SpManager.putString(context, "platform", pkg + "_update", jar);
    }

    /** Makes a downloaded jar the one that loads next. */
    public static void applyUpdate(Context context, String jar, String pkg) {
        File file = new File(jar);
        if (file.exists()) {
            File target = new File(CommonParams.getInstance().getBasePath() + ".platformcache/" + pkg + ".jar");
            target.getParentFile().mkdirs();
            file.renameTo(target);
        }
        SpManager.remove(context, "platform", pkg + "_update");
    }

    public String getMd5(String path) {
        return getFileMd5(path);
    }

    public String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- icons ----

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static BitmapDrawable drawableToBitmapDrawable(Drawable drawable, Context context) {
        return new BitmapDrawable(context.getResources(), drawableToBitmap(drawable));
    }

    /** An icon the user picked, at the size of app icons. */
    public static Bitmap processIcon(BitmapDrawable drawable) {
        int size = (int) (48 * AppGlobal.getAppContext().getResources().getDisplayMetrics().density);
        return Bitmap.createScaledBitmap(drawable.getBitmap(), size, size, true);
    }

    public static Bitmap processIcon(Context context, BitmapDrawable drawable, String pkg, int uid) {
        Bitmap icon = processIcon(drawable);
        iconCache.put(pkg + "_" + uid, icon);
        return icon;
    }

    public static LruCache<String, Bitmap> getIconCache() {
        return iconCache;
    }

    /**
     * Saves a renamed or re-iconed app: its name and icon file go into its list entry, and its
     * home-screen shortcut (gameid, gamelib, user to ShortcutActivity) is made or updated.
     */
    public void saveAppInfo(Context context, GameAppInfo app) {
        Map<String, String> values = new HashMap<>();
        values.put("gname", app.getAppName());
        Bitmap icon = app.getAppIcon();
        if (icon != null) {
            File file = new File(CommonParams.getInstance().getResDir() + "game_res/3rd/icon/"
                    + app.getAppPackageName() + "_" + app.getUid() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                values.put("ppath", file.getAbsolutePath());
            } catch (Exception e) {
                LogUtil.e(TAG, "saveAppInfo: " + e);
            }
        }
        CommonParams.getInstance().update(app.getGameId(), app.getAppPackageName(), values, app.getUid(), app.isArm64());
        ShortcutManager manager = Build.VERSION.SDK_INT >= 26 ? context.getSystemService(ShortcutManager.class) : null;
        if (manager != null && manager.isRequestPinShortcutSupported()) {
            Intent launch = new Intent(Intent.ACTION_MAIN).setClass(context, ShortcutActivity.class).putExtra("gameid", app.getGameId())
                    .putExtra("gamelib", app.getAppPackageName()).putExtra("user", app.getUid());
            ShortcutInfo.Builder shortcut = new ShortcutInfo.Builder(context, app.getAppPackageName() + "_" + app.getUid())
                    .setShortLabel(TextUtils.isEmpty(app.getAppName()) ? app.getAppPackageName() : app.getAppName()).setIntent(launch);
            if (icon != null) {
                shortcut.setIcon(Icon.createWithBitmap(icon));
            }
            manager.requestPinShortcut(shortcut.build(), null);
        }
    }

    public static void setGray(ImageView view, boolean gray) {
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            view.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            view.clearColorFilter();
        }
    }

    // ---- screens and UI state ----

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    /** True when a second click comes within the given time of the last one. */
    public static boolean isFastClick(int millis) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < millis;
        lastClickTime = now;
        return fast;
    }

    /** A tall screen (18:9 or longer). */
    public static boolean isFullScreenPhone(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        return longSide * 9 >= shortSide * 18;
    }

    /** The app-lock row is hidden when the engine cannot lock apps. */
    public static boolean shouldHideLockManager(Context context) {
        return !EngineChecker.isLockSupported(context);
    }

    /** The pay-before-login mode the server switched on. */
    public static boolean isPayPreUseSuccess(Context context) {
        return SpManager.getBoolean(context, "pay_pre_use_file", "pay_pre_use", false);
    }

    /** The pay-before-login mode, under the name the personal-info screen uses. */
    public static boolean isUserMode(Context context) {
        return isPayPreUseSuccess(context);
    }

    /** A content Uri of this app's FileProvider (authority "<pkg>.fileprovider") for the file. */
    public static android.net.Uri getUriForFile(Context context, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void startLogin(Activity activity, Map<String, Object> extras) {
        Intent intent = new Intent(activity, LoginActivity.class);
        putExtras(intent, extras);
        activity.startActivity(intent);
    }

    /** Opens the login screen from the pay screen with its extras. */
    public static void navigate(Activity activity, Map<String, Object> extras) {
        startLogin(activity, extras);
    }

    public static void openVipPage(Activity activity) {
        activity.startActivity(new Intent(activity, PayMoreCountsActivity.class).putExtra("from", "vip"));
    }

    private static void putExtras(Intent intent, Map<String, Object> extras) {
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                intent.putExtra(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) v);
            } else if (v != null) {
                intent.putExtra(e.getKey(), String.valueOf(v));
            }
        }
    }

    /** Records that a pushed message was opened from its notification. */
    public static void handleNotificationOpened(Context context, String type, int index) {
        EventTracker.getInstance().newEvent().setName(type).setEventId(index).build().send(context);
    }

    /** The launch flag: set while the shortcut screen starts an app. */
    public static void setLaunchFlag(Context context, boolean launching) {
        SpManager.putBoolean(context, "platform", "launching", launching);
    }

    /** Home-screen shortcuts made with an older launcher icon need to be made again. */
    public static boolean needUpdateShortcut(Context context) {
        return SpManager.getInt(context, "platform", "shortcut_icon_version", 0) < AppInfoUtil.getApkVersion(context);
    }

    /** Records that the shortcuts now carry the current launcher icon. */
    public static boolean setLauncherIcon(Context context) {
        SpManager.putInt(context, "platform", "shortcut_icon_version", AppInfoUtil.getApkVersion(context));
        return true;
    }

    /** The shortcut screen stops without having started an app: the launch flag is cleared. */
    public static void onShortcutStop(Activity activity) {
        setLaunchFlag(activity, false);
    }
}
