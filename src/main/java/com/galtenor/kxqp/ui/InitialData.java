/*
 * Builds the lists of games and apps shown to the user, and prepares extra jars that are loaded
 * into the class loader at run time. The lists come from XML "glist" entries in app_list*.config
 * files. DownloadListStore is asked first, and the file is parsed only when it returns null. Each
 * entry goes through visibility rules and icon lookup, then duplicate removal, and is finally
 * ordered by a shortcut-priority preference. For jars, resolveJarPath picks a cached, asset or
 * downloaded copy by comparing version numbers, and prepareJar then hands it to JarInstaller.
 * loadJar injects it into the class loader through HackUtil, but only after canLoadJar or
 * canLoadPayJar allows it. All instance work reads the static sAppContext, which is set only when
 * getInstance is first called with a non-null context. The constructor also starts a background
 * parse of cache_list.config that fills cacheEntries, so early list parses may see that map still
 * empty.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.app.content.avds.InitFactory;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.download.DownloadListStore;
import com.mibelor.maid.download.AdModeSwitch;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.ad.banner.AppIconLoader;
import com.mibelor.maid.download.DownloadPathHelper;
import com.mibelor.maid.download.GameAppInfo;
import com.mibelor.maid.download.AppInfoConverter;
import com.mibelor.maid.PluginAppInfo;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.PlatformDirProvider;
import com.mibelor.maid.ServiceHelper;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.HackUtil;
import com.galtenor.kxqp.util.Reflecting;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.JarInstaller;
import com.galtenor.kxqp.util.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance per process, obtained through getInstance. The static fields sAppContext and
 * sPlatformPrefs are shared with the static jar helpers, so a context stored by one path is seen
 * by the other.
 */
public class InitialData {

    /**
     * Application context stored by the first successful construction. It stays null if
     * getInstance was first called with a null context, and every instance method that parses a
     * file would then fail on it.
     */
    private static Context sAppContext;
    /**
     * Created lazily by the first resolveJarPath call and kept for later calls. It holds
     * "<identifier>_version" strings, and is opened with MODE_MULTI_PROCESS from SDK 11 upward so
     * other processes can see the same versions.
     */
    private static SharedPreferences sPlatformPrefs;

    List<PluginAppInfo> appList = null;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a reference to an
     * instance whose construction is not yet visible to another thread.
     */
    private static volatile InitialData sInstance = null;
    private boolean loaded = false;
    public static int launchCount = 0;

    private long startTime = 0;
    private boolean sortEnabled = false;

    private int pendingCount = 0;
    /**
     * Guard flag for parseCacheListConfig that stops a second call from starting while one is
     * running. It is a plain boolean, so it only stops calls that see the flag already set.
     */
    private boolean cacheParsing = false;

    /**
     * Cache-list entries keyed by the glib attribute. The map is filled on the background thread
     * started in the constructor and read or trimmed by the list parsers on other threads. For
     * that reason it is wrapped with Collections.synchronizedMap. parseDownloadedAppList removes a
     * key when that app's custom icon is reset to "0".
     */
    private Map<String, CacheEntry> cacheEntries = Collections.synchronizedMap(new HashMap<String, CacheEntry>());

    /**
     * A null context returns at once and leaves every field at its default, including sAppContext.
     * The cache-list parse is then not started either.
     */
    private InitialData(Context context) {
        if (context == null) {
            return;
        }
        // Falls back to the given context when getApplicationContext yields null, so sAppContext
        // is non-null whenever the argument was.
        sAppContext = context.getApplicationContext();
        if (sAppContext == null) {
            sAppContext = context;
        }
        ApkUtils.getInstance().init(sAppContext);
        // Records when this instance was built, right after ApkUtils has been initialised with the
        // same context.
        startTime = System.currentTimeMillis();
        // The cache list is parsed off the calling thread. Callers that parse app lists right
        // after getInstance may therefore run before cacheEntries is filled.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                parseCacheListConfig();
            }

        });

    }

    /**
     * Double-checked lazy creation. The context only matters on the first call that actually
     * builds the instance; later calls ignore their argument and return the same object.
     */
    public static InitialData getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InitialData.class) {
                if (sInstance == null) {
                    sInstance = new InitialData(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Moves the item at index moved to index loc and publishes the new list. Trace [A,B,C,D] with
     * moved=1 and loc=2: add(3,B) gives [A,B,C,B,D], then remove(1) gives [A,C,B,D]. Trace
     * [A,B,C,D] with moved=2 and loc=0: add(0,C) gives [C,A,B,C,D], then remove(3) gives
     * [C,A,B,D]. An index outside the list throws IndexOutOfBoundsException. Returns true only
     * when the converted list is non-empty.
     */
    public boolean reorderApps(int moved, int loc, int uid) {
        ArrayList<GameAppInfo> sourceList = null;
        List<GameAppInfo> defaultList = null;
        ArrayList<GameAppInfo> typeAppList = null;
        // For uid 0 the main list is reordered, and the default list and the type-1 apps are
        // gathered to be appended later. Any other uid reorders only its own downloaded list, read
        // from app_list<uid>.config with type -1.
        if (uid == 0) {
            sourceList = getAllApps();
            defaultList = getDefaultAppList();
            typeAppList = getAppsByType(1);
        } else {
            sourceList = getDownloadedAppList(-1, uid);
        }
        if (sourceList != null && sourceList.size() > 0) {
            GameAppInfo ga = sourceList.get(moved);
            if (moved < loc) {
                sourceList.add(loc + 1, ga);
                sourceList.remove(moved);
            } else {
                sourceList.add(loc, ga);
                sourceList.remove(moved + 1);
            }
            List<GameAppInfo> allList = null;
            if (uid == 0) {
                // The order is stored only for uid 0, and before the default and type-1 lists are
                // appended. The saved order therefore holds just the reordered entries.
                // saveAppOrder takes its gid from the first entry's uid.
                saveAppOrder(sAppContext, sourceList);
            }

            // The extra lists are appended after the move, so they always follow the user-ordered
            // entries in what CommonParams receives.
            if (defaultList != null && defaultList.size() > 0) {
                sourceList.addAll(defaultList);
            }
            if (typeAppList != null && typeAppList.size() > 0) {
                sourceList.addAll(typeAppList);
            }
            allList = sourceList;

            // The combined list is converted to plugin form and pushed to CommonParams under the
            // same uid. An empty conversion leaves CommonParams untouched and the method returns
            // false.
            List<PluginAppInfo> pluginAppInfoList = AppInfoConverter.convert(allList);
            if (pluginAppInfoList != null && pluginAppInfoList.size() > 0) {
                CommonParams.getInstance().updateAppList(pluginAppInfoList, uid);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as getAppInfoForArch with isArm64 false, so the lookup uses the non-arm64 base
     * directory.
     */
    public GameAppInfo getAppInfo(int uid, int gid, String appPackName) {
        return getAppInfoForArch(uid, gid, appPackName, false);
    }

    /**
     * Builds the config path as base dir + "game_res/3rd/config/app_list" + gid + ".config". A gid
     * of 0 or below leaves out the number, so gid 0 reads app_list.config and gid 2 reads
     * app_list2.config. The uid argument is passed in loadAppList's type position and gid in its
     * uid position.
     */
    public GameAppInfo getAppInfoForArch(int uid, int gid, String appPackName, boolean isArm64) {
        CommonParams mCommonParams = CommonParams.getInstance();
        mCommonParams.init(sAppContext);

        String configFileName = "app_list";
        if (gid > 0) {
            configFileName += gid;
        }

        configFileName += ".config";

        configFileName = mCommonParams.getBaseDir(isArm64) + "game_res/3rd/config/" + configFileName;
        LogUtil.d("InitialData", "getGaltenorAppInfo: configFileName = " + configFileName);
        List<GameAppInfo> tempList = null;
        // An empty or null package name returns null without reading anything, because a null name
        // would make the parser return every entry.
        if (TextUtils.isEmpty(appPackName)) {
            tempList = null;
        } else {
            tempList = loadAppList(configFileName, uid, gid, appPackName, isArm64);
        }
        if (tempList == null || tempList.isEmpty()) {
            return null;
        }

        // Returns the first entry whose package name equals appPackName exactly. Returns null when
        // none matches or the list is empty.
        for (GameAppInfo info : tempList) {
            String exName = info.getAppPackageName();
            boolean isContained = TextUtils.equals(exName, appPackName);
            if (isContained) {
                return info;
            }
        }
        return null;
    }

    /**
     * Type -1 with gid 0. In parseDownloadedAppList, type -1 hides most entries whose gtype is not
     * 5.
     */
    public ArrayList<GameAppInfo> getAllApps() {
        return getAppsByType(-1);
    }

    /**
     * Always reads gid 0, the plain app_list.config, filtered by the given gtype.
     */
    public ArrayList<GameAppInfo> getAppsByType(int type) {
        return getDownloadedAppList(type, 0);
    }

    /**
     * Copies the loaded entries into a new ArrayList so the caller can reorder it freely, as
     * reorderApps does with the result. Always uses the non-arm64 directory.
     */
    public ArrayList<GameAppInfo> getDownloadedAppList(int type, int gid) {
        ArrayList<GameAppInfo> tempList = null;
        tempList = new ArrayList<GameAppInfo>();
        List<GameAppInfo> tempDownloadList = getDownloadedAppList(type, gid, false);
        tempList.addAll(tempDownloadList);
        LogUtil.d("InitialData", "getMDownloadedAppList: " + tempList.size() + ", uid = " + gid);
        return tempList;
    }

    /**
     * Path rule as in getAppInfoForArch, with the gid appended only when above 0. loadAppList
     * never returns null here, because the store result is used only when non-null and the parser
     * always returns a list. That makes the size call in the log safe to evaluate.
     */
    public ArrayList<GameAppInfo> getDownloadedAppList(int type, int gid, boolean isArm64) {
        ArrayList<GameAppInfo> tempList = null;
        CommonParams mCommonParams = CommonParams.getInstance();
        mCommonParams.init(sAppContext);
        String configFileName = "app_list";
        if (gid > 0) {
            configFileName += gid;
        }

        configFileName += ".config";

        configFileName = mCommonParams.getBaseDir(isArm64) + "game_res/3rd/config/" + configFileName;

        tempList = loadAppList(configFileName, type, gid, isArm64);
        LogUtil.d("InitialData", "getMDownloadedAppList: " + configFileName + ", exits = "
            + new File(configFileName).exists() + ", size = " + tempList.size()
            + ", arm64 = " + isArm64);
        return tempList;
    }

    /**
     * Stores package names joined with a trailing ";" under key "app_position_string_64_<gid>" in
     * the "app_position" store. For example [com.a, com.b] becomes "com.a;com.b;". An empty list
     * stores "". A null context or negative gid writes nothing, and a null list throws.
     */
    public static void saveAppPositions(Context context, List<GameAppInfo> gamelist, int gid) {
        if (context == null || gid < 0) {
            return;
        }
        String appOrderString = "";
        for (GameAppInfo ga : gamelist) {
            appOrderString += ga.getAppPackageName() + ";";
        }
        SpManager.putString(context, "app_position", "app_position_string_64_" + gid, appOrderString);
    }

    /**
     * The gid comes from the first entry's uid. A null or empty list writes nothing, so an
     * existing stored order is left unchanged.
     */
    public static void saveAppOrder(Context context, List<GameAppInfo> gamelist) {
        if (gamelist != null && gamelist.size() > 0) {
            int gid = gamelist.get(0).getUid();
            saveAppPositions(context, gamelist, gid);
        }
    }

    /**
     * Unlike the downloaded lists, this reads from CommonParams.getCurrentDir and always uses
     * app_list.config, whatever the gid.
     */
    public ArrayList<GameAppInfo> getDefaultAppList() {
        CommonParams mCommonParams = CommonParams.getInstance();
        mCommonParams.init(sAppContext);
        String configFileName = "app_list.config";
        String currDirPath = mCommonParams.getCurrentDir();
        configFileName = currDirPath + "game_res/3rd/config/" + configFileName;

        ArrayList<GameAppInfo> tempList = parseAppListConfig(configFileName);
        return tempList;
    }

    /**
     * Parses the default list. A missing file, an empty file or an open failure returns an empty
     * list. Only gtype 1 and 3 entries that are not hidden become GameAppInfo objects, and a final
     * pass drops downloaded apk entries. A non-numeric dstatus, gsize, gsid, gfup or gtype value
     * reached during building throws NumberFormatException out of the method, because only
     * XmlPullParserException is caught around the loop.
     */
    private ArrayList<GameAppInfo> parseAppListConfig(String configFileName) {
        Context mContext = sAppContext;
        CommonParams mCommonParams = CommonParams.getInstance();
        mCommonParams.init(sAppContext);
        File diyFile = new File(configFileName);
        ByteArrayInputStream tInStringStream = null;
        ArrayList<GameAppInfo> result = new ArrayList<GameAppInfo>();
        if (diyFile.exists()) {
            String localStringConfig = "";
            InputStreamReader localInputStreamReader = null;
            BufferedReader localBufferedReader = null;
            try {
                localInputStreamReader = new InputStreamReader(new FileInputStream(diyFile), "UTF-8");
                localBufferedReader = new BufferedReader(localInputStreamReader);
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            try {
                String line = null;
                // Lines are joined with no separator, so an attribute value split across lines
                // loses its line break.
                while ((line = localBufferedReader.readLine()) != null) {
                    localStringConfig += line;
                }
                localInputStreamReader.close();
            } catch (IOException localIOException2) {
                localIOException2.printStackTrace();
            }

            if (localStringConfig == null) {
                return result;
            }
            try {
                if (localStringConfig.trim().equals("")) {
                    return result;
                }
                // Same escaping rule as the downloaded-list parser: ampersands are escaped only
                // when no "&amp;" is present. gpath is unescaped again below.
                boolean hasAnd = localStringConfig.contains("&amp;");
                if (!hasAnd) {
                    localStringConfig = localStringConfig.replaceAll("&", "&amp;");
                }
                tInStringStream = new ByteArrayInputStream(localStringConfig.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }

            // The escaped text is parsed from an in-memory byte stream using the platform default
            // charset for getBytes, while the parser is told UTF-8.
            XmlPullParser tParser = Xml.newPullParser();
            mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            try {
                tParser.setInput(tInStringStream, "UTF-8");
                // 资源中的默认图标只要读取失败一次就不再尝试
                boolean defaultIcon = true;
                int tEvent = tParser.getEventType();
                while (tEvent != XmlPullParser.END_DOCUMENT) {
                    // Only "glist" start tags, matched without regard to case, produce entries.
                    // All other events just advance the parser.
                    if (tEvent == XmlPullParser.START_TAG && tParser.getName().equalsIgnoreCase("glist")) {
                        String tgameId = tParser.getAttributeValue(null, "gid");

                        // 游戏版本号
                        tParser.getAttributeValue(null, "gver");

                        // 游戏名称
                        String tgameName = tParser.getAttributeValue(null, "gname");

                        // 游戏包名
                        String tgameLib = tParser.getAttributeValue(null, "glib");

                        String savePath = tParser.getAttributeValue(null, "savepath");

                        String tgamePath = tParser.getAttributeValue(null, "gpath");
                        if (TextUtils.isEmpty(tgamePath)) {
                            tgamePath = "";
                        }
                        // gpath is unescaped back from "&amp;" to "&", undoing the pre-parse
                        // escaping, and a missing gpath becomes "". The result is what setUrl
                        // receives below.
                        tgamePath = tgamePath.replaceAll("&amp;", "&");

                        String tgametype = tParser.getAttributeValue(null, "gtype");

                        String tPatch = tParser.getAttributeValue(null, "patch");
                        if (TextUtils.isEmpty(tPatch)) {
                            tPatch = "";
                        }

                        // 游戏大小
                        String tGsize = tParser.getAttributeValue(null, "gsize");

                        String tOMD5 = tParser.getAttributeValue(null, "omd5");
                        if (TextUtils.isEmpty(tOMD5)) {
                            tOMD5 = "";
                        }

                        String tDMD5 = tParser.getAttributeValue(null, "dmd5");
                        if (TextUtils.isEmpty(tDMD5)) {
                            tDMD5 = "";
                        }

                        // 游戏下载状态
                        String tDStatus = tParser.getAttributeValue(null, "dstatus");

                        // 游戏标志
                        String tGFlag = tParser.getAttributeValue(null, "flag");

                        String tGTime = tParser.getAttributeValue(null, "gtime");

                        String tGsid = tParser.getAttributeValue(null, "gsid");

                        // 游戏是否强更
                        String tGfup = tParser.getAttributeValue(null, "gfup");

                        String tApplicationType = tParser.getAttributeValue(null, "adt");

                        String tAdp = tParser.getAttributeValue(null, "adp");
                        String tGetime = tParser.getAttributeValue(null, "getime");
                        String tProMsg = tParser.getAttributeValue(null, "promsg");
                        String tProIc = tParser.getAttributeValue(null, "proic");
                        String tGcid = tParser.getAttributeValue(null, "gcid");

                        String tprobabity = tParser.getAttributeValue(null, "probabity");
                        if (TextUtils.isEmpty(tprobabity)) {
                            tprobabity = "";
                        }
                        String ttm = tParser.getAttributeValue(null, "tm");
                        if (TextUtils.isEmpty(ttm)) {
                            ttm = "";
                        }
                        String tnotifymsg = tParser.getAttributeValue(null, "notifymsg");
                        if (TextUtils.isEmpty(tnotifymsg)) {
                            tnotifymsg = "";
                        }
                        String tnotifytitle = tParser.getAttributeValue(null, "notifytitle");
                        if (TextUtils.isEmpty(tnotifytitle)) {
                            tnotifytitle = "";
                        }

                        String tNMD5 = tParser.getAttributeValue(null, "nmd5");

                        // A non-numeric gtype is replaced with "4", which is later treated like an
                        // installed-platform type and never yields an entry. A missing gtype stays
                        // null and also yields no entry.
                        if (tgametype != null) {
                            try {
                                Integer.parseInt(tgametype);
                            } catch (Exception e) {
                                tgametype = String.valueOf(4);
                            }
                        }

                        // gcid defaults to 3 when the attribute is missing or not a number.
                        int tgcid = 3;
                        try {
                            tgcid = Integer.parseInt(tGcid);
                        } catch (Exception e) {
                        }

                        // A missing or empty gfup becomes "0", so the later setForceUpdate check
                        // sees false.
                        if (tGfup != null) {
                            int length = tGfup.length();
                            if (length == 0) {
                                tGfup = "0";
                            }
                        } else {
                            tGfup = "0";
                        }

                        // gsid falls back to gid. One of them must be numeric, because
                        // Long.parseLong is applied to it when the entry is built.
                        if (tGsid == null) {
                            tGsid = tgameId;
                        }

                        if (tgameName != null) {
                            tgameName.replaceAll("&amp;", "&");
                        }

                        // flag defaults to 259 when missing or not a number. An entry is hidden
                        // only when the flag attribute exists and bit 16 is clear. With "259"
                        // (256+2+1), 259 & 16 is 0, so the entry is hidden. With "16" it is shown.
                        // With the attribute absent it is shown. A present but non-numeric flag
                        // keeps 259 and is hidden.
                        int flag = 259;
                        if (tGFlag != null) {
                            try {
                                flag = Integer.parseInt(tGFlag);
                            } catch (Exception e) {
                            }
                        }

                        boolean hide = tGFlag != null && 16 != (flag & 16);

                        String currDirPath = configFileName.substring(0, configFileName.lastIndexOf("/"));
                        // An empty savepath is replaced by ApkUtils' base dir +
                        // "game_res/3rd/jar/<glib>.jar". For glib "com.g" that ends in
                        // ".../game_res/3rd/jar/com.g.jar".
                        if (savePath == null || savePath.length() == 0) {
                            currDirPath.substring(0, currDirPath.lastIndexOf("/"));
                            savePath = ApkUtils.getBaseDir(mContext) + "game_res/3rd/jar/" + tgameLib + ".jar";
                            if (savePath != null) {
                                new File(savePath).exists();
                            }
                        }

                        // dstatus defaults to 3 when missing. A non-numeric value throws out of
                        // the method.
                        int dStatus;
                        if (tDStatus != null) {
                            dStatus = Integer.parseInt(tDStatus);
                        } else {
                            dStatus = 3;
                        }

                        // When the jar exists and the status is downloaded, the flag rule is
                        // replaced. The entry is then hidden exactly when the adt attribute is
                        // absent.
                        if (savePath != null) {
                            boolean exits = new File(savePath).exists();
                            if (exits && dStatus == DOWNLOAD_STATUS_DOWNLOADED) {
                                hide = tApplicationType == null;
                            }
                        }

                        if (!hide) {
                            String ppath = tParser.getAttributeValue(null, "ppath");
                            if (ppath != null) {
                                new File(ppath).exists();
                            }
                            // Looks up this app's cache-list entry, which may still be missing if
                            // the background cache parse has not finished.
                            if (cacheEntries.containsKey(tgameLib)) {
                                CacheEntry entry = cacheEntries.get(tgameLib);
                                if (entry != null && entry.iconPath != null) {
                                    new File(entry.iconPath).exists();
                                }
                            }

                            Bitmap bmp = null;
                            // The bundled asset icon is tried only when the jar file is missing.
                            // Its name is glib plus whatever follows the last dot anywhere in
                            // ppath. For example, glib "com.g" with ppath "/i/x.webp" opens
                            // "icon/com.g.webp", and with no ppath it opens "icon/com.g.png".
                            if (savePath == null || !new File(savePath).exists()) {
                                if (defaultIcon) {
                                    String filename = tgameLib + ".png";
                                    if (ppath != null && ppath.lastIndexOf(".") >= 0) {
                                        filename = tgameLib + ppath.substring(ppath.lastIndexOf("."));
                                    }
                                    try {
                                        InputStream bis = mContext.getResources().getAssets().open("icon/" + filename);
                                        bmp = BitmapFactory.decodeStream(bis);
                                        bis.close();
                                    } catch (IOException tEventEorr) {
                                        // After one asset open fails, defaultIcon stays false for
                                        // the rest of this parse, so later entries skip the asset
                                        // lookup.
                                        defaultIcon = false;
                                    }
                                }
                            }

                            String tipath1 = tParser.getAttributeValue(null, "ppath1");
                            if (tipath1 != null) {
                                new File(tipath1).exists();
                            }

                            // Types 2 and 4 consult the package manager here but are never added
                            // to the result, since only types 1 and 3 build entries below.
                            if (tgametype != null
                                && (Integer.parseInt(tgametype) == 2 || Integer.parseInt(tgametype) == 4)) {
                                try {
                                    if (mContext.getPackageManager().getApplicationInfo(tgameLib, 0) != null) {
                                        mCommonParams.removeAppByLib(tgameLib);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // Only gtype 1 and 3 become entries. Integer.parseInt on gtype cannot
                            // fail here, because non-numeric values were already replaced by "4".
                            if (tgametype != null
                                && (Integer.parseInt(tgametype) == 1 || Integer.parseInt(tgametype) == 3)) {
                                GameAppInfo mGaltenorInfo = new GameAppInfo(mContext,
                                    tgameLib, tgameName, bmp, ppath, savePath, tGFlag, tgametype,
                                    tgameId, Long.parseLong(tGsid), tApplicationType, tAdp, tGetime,
                                    tProMsg, tProIc);
                                mGaltenorInfo.setCid(tgcid);
                                try {
                                    // A missing or non-numeric gtime gives a play time of 0
                                    // instead of aborting the entry.
                                    mGaltenorInfo.setPlayTime(Integer.parseInt(tGTime));
                                } catch (Exception e) {
                                    mGaltenorInfo.setPlayTime(0);
                                }
                                mGaltenorInfo.setDownloadStatus(dStatus);
                                mGaltenorInfo.setForceUpdate(Integer.parseInt(tGfup) == 1);
                                mGaltenorInfo.setProbabity(tprobabity);
                                mGaltenorInfo.setTm(ttm);
                                mGaltenorInfo.setNotifymsg(tnotifymsg);
                                mGaltenorInfo.setNotifytitle(tnotifytitle);
                                mGaltenorInfo.setDmd5(tDMD5);
                                mGaltenorInfo.setNmd5(tNMD5);
                                mGaltenorInfo.setOmd5(tOMD5);
                                mGaltenorInfo.setPatch(tPatch);
                                mGaltenorInfo.setUrl(tgamePath);
                                mGaltenorInfo.iconPath1 = tipath1;
                                if (Integer.parseInt(tgametype) == 3
                                    || Integer.parseInt(tgametype) == 1) {
                                    // The install path comes from CommonParams by package name and
                                    // overrides nothing set earlier.
                                    mGaltenorInfo.setPath(mCommonParams.getAppPath(tgameLib));
                                }
                                // Download progress is only computed for adt "0" entries. A
                                // progress of -1 means "leave the entry's progress unset".
                                boolean apkType = "0".equals(tApplicationType);
                                if (apkType) {
                                    int progress;
                                    // For ongoing, paused or failed downloads, the partial file is
                                    // expected beside the jar as "<glib>.jar.dload". For savePath
                                    // "/a/b/x.jar" and glib "com.g" that is
                                    // "/a/b/com.g.jar.dload". With gsize 2000 and a 500-byte
                                    // partial file, progress is 500/2000*100 = 25. If gsize is
                                    // missing, any non-empty partial file counts as 100 and an
                                    // empty one as 0.
                                    if ((dStatus == DOWNLOAD_STATUS_ONGOING
                                        || dStatus == DOWNLOAD_STATUS_PAUSE
                                        || dStatus == DOWNLOAD_STATUS_FAILED)
                                        && savePath != null) {
                                        String ongoingPath = savePath
                                            .substring(0, savePath.lastIndexOf("/") + 1) + tgameLib + ".jar.dload";
                                        File file = new File(ongoingPath);
                                        if (!file.exists()) {
                                            LogUtil.d("InitialData", "parseAppListConfig savePath DS_ONGOING not exist gameLib = " + tgameLib);
                                            progress = -1;
                                        } else if (tGsize != null && tGsize.length() > 0 && Integer.parseInt(tGsize) > 0) {
                                            progress = (int) ((float) file.length() / Integer.parseInt(tGsize) * 100.0F);
                                        } else if (file.length() > 0) {
                                            progress = 100;
                                        } else {
                                            progress = 0;
                                        }
                                    } else {
                                        progress = -1;
                                    }
                                    // The size is set only when gsize parses to 0 or more. A
                                    // negative value leaves it unset, and a non-numeric one
                                    // throws.
                                    if (tGsize != null && tGsize.length() > 0 && Integer.parseInt(tGsize) >= 0) {
                                        mGaltenorInfo.setAppSize(Integer.parseInt(tGsize));
                                    }
                                    if (progress != -1) {
                                        mGaltenorInfo.setDownloadProgress(progress);
                                    }
                                }

                                if ("3".equals(tApplicationType)) {
                                    if (!TextUtils.isEmpty(tgamePath)) {
                                        mGaltenorInfo.setUrl(tgamePath);
                                    }
                                }

                                result.add(mGaltenorInfo);
                            }
                        }
                    }
                    try {
                        tEvent = tParser.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    tInStringStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Post-pass over the built entries. Entries that are fully downloaded, not type 5,
                // and have adt "0" or "3" are removed from the result and also reported to
                // CommonParams.removeAccountApp. Entries missing any of type, id, package or adt
                // are kept untouched.
                if (result.size() > 0) {
                    Iterator<GameAppInfo> iterator = result.iterator();
                    while (iterator.hasNext()) {
                        GameAppInfo info = iterator.next();
                        String type = info.getGameType();
                        int dStatus2 = info.getDownloadStatus();
                        String id = info.getGameId();
                        String gameLib = info.getAppPackageName();
                        String adtType = info.getAdt();
                        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id) || TextUtils.isEmpty(gameLib) || TextUtils.isEmpty(adtType)) {
                            continue;
                        }
                        if (Integer.valueOf(type) == 5 || dStatus2 != DOWNLOAD_STATUS_DOWNLOADED) {
                            continue;
                        }
                        if ("0".equals(adtType) || "3".equals(adtType)) {
                            iterator.remove();
                            mCommonParams.removeAccountApp(id, gameLib);
                        }
                    }
                }
                return result;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Scratch map rebuilt for each parsed entry. It is filled from msgCounts first and then
     * extraCounts, so extraCounts wins when both hold the same "<glib>_<uid>" key. These maps are
     * instance state shared by every parse on this object.
     */
    private Map<String, Integer> mergedCounts = new HashMap<>();
    private Map<String, Integer> extraCounts = new HashMap<>();
    private Map<String, Integer> msgCounts = new HashMap<>();

    /**
     * Loads every package, because a null package name disables the name filter.
     */
    ArrayList<GameAppInfo> loadAppList(String configFileName, int type, int uid, boolean isArm64) {
        return loadAppList(configFileName, type, uid, null, isArm64);
    }

    ArrayList<GameAppInfo> loadAppList(String configFileName, int type, int uid, String appPackName, boolean isArm64) {
        // The store's answer wins whenever it is non-null, even if empty. The config file is
        // parsed only when the store returns null.
        ArrayList<GameAppInfo> list = DownloadListStore.getInstance(sAppContext).getAppList(type, uid, appPackName, isArm64);
        if (list != null) {
            return list;
        }
        return parseDownloadedAppList(configFileName, type, uid, appPackName, isArm64, true);
    }

    /**
     * Path segment that parseDownloadedAppList removes from a save path whose file is missing,
     * before checking again.
     */
    private static final String READT_DIR = "/ready/";
    /**
     * Download status codes used in the configs. 1 is downloaded, 2 ongoing, 4 paused, 6 failed
     * and 8 decompressed. parseDownloadedAppList also treats status 5 as finished.
     */
    private static final int DOWNLOAD_STATUS_DECOMPRESSED = 8;
    private static final int DOWNLOAD_STATUS_DOWNLOADED = 1;
    private static final int DOWNLOAD_STATUS_ONGOING = 2;
    private static final int DOWNLOAD_STATUS_PAUSE = 4;
    private static final int DOWNLOAD_STATUS_FAILED = 6;

    /**
     * Appended to the app's package name to form the action of the service intent that asks for a
     * missing cached icon.
     */
    private static final String ACTION_CHECK_CACHE_ICON = ".action_check_cache_icon";
    /**
     * Set to true at the start of each downloaded-list parse and cleared only when that parse
     * returns at least one entry.
     */
    private boolean firstLoad = true;

    /**
     * Parses one app_list config into visible entries. When appPackName is set, only entries with
     * exactly that glib are processed. After the XML pass the entries are reordered by the
     * "pref_key_shortcut_game_list_priority" value in the "shortcutinfo" store. A missing file
     * gives an empty list. Any exception while building entries ends the XML pass early, but the
     * entries built so far are still ordered and returned.
     */
    public ArrayList<GameAppInfo> parseDownloadedAppList(String configFileName, int type, int uid, String appPackName, boolean isArm64, boolean fcach) {
        boolean anyPackage = TextUtils.isEmpty(appPackName);
        SharedPreferences sp = sAppContext.getSharedPreferences("shortcutinfo",
            Context.MODE_PRIVATE);

        // newlist 为解析结果，result 为按优先级排序后的返回结果
        ArrayList<GameAppInfo> newlist = new ArrayList<GameAppInfo>();
        ArrayList<GameAppInfo> result = new ArrayList<GameAppInfo>();
        File diyFile = new File(configFileName);
        firstLoad = true;
        ApkUtils apkUtils = ApkUtils.getInstance();
        CommonParams mCommonParams = CommonParams.getInstance();
        apkUtils.init(sAppContext);
        mCommonParams.init(sAppContext);

        if (diyFile.exists()) {
            String localStringConfig = readFileText(diyFile);
            PackageManager packageManager = sAppContext.getPackageManager();

            // readFileText returns at least "", so only blank content is rejected here.
            if (localStringConfig == null) {
                return result;
            }
            ByteArrayInputStream tInStringStream;
            try {
                if (localStringConfig.trim().equals("")) {
                    return result;
                }
                // Raw ampersands are escaped only when the text holds no "&amp;" at all. This lets
                // the XML parser accept raw URLs. A file mixing both forms is passed through
                // unchanged.
                boolean hasAnd = localStringConfig.contains("&amp;");
                // Escaping happens on the whole text before parsing, so every raw "&" in any
                // attribute reaches the parser as an entity.
                if (!hasAnd) {
                    localStringConfig = localStringConfig.replaceAll("&", "&amp;");
                }

                tInStringStream = new ByteArrayInputStream(localStringConfig.getBytes());
            } catch (Exception e) {
                LogUtil.d("InitialData", "parseDownloadedAppListConfig e" + e);
                e.printStackTrace();
                // Both lists are still empty at this point, so returning newlist is the same as
                // returning an empty result.
                return newlist;
            }

            XmlPullParser tParser = Xml.newPullParser();
            try {
                tParser.setInput(tInStringStream, "UTF-8");
                // 资源中的默认图标只要读取失败一次就不再尝试
                boolean defaultIcon = true;
                for (int tEvent = tParser.getEventType(); tEvent != XmlPullParser.END_DOCUMENT; tEvent = tParser
                    .next()) {
                    if (tEvent != XmlPullParser.START_TAG || !tParser.getName().equalsIgnoreCase("glist")) {
                        continue;
                    }
                    String tgameId = tParser.getAttributeValue(null, "gid");
                    // 游戏版本号
                    String tgameVersion = tParser.getAttributeValue(null, "gver");

                    // 游戏名称
                    String tgameName = tParser.getAttributeValue(null, "gname");

                    // 游戏包名
                    String tgameLib = tParser.getAttributeValue(null, "glib");
                    LogUtil.d("InitialData", "parseDownloadedAppListConfig: gameLib = " + tgameLib + ", " + appPackName);

                    // Entries for other packages are skipped before any side effect, such as
                    // status updates or service starts, can happen for them.
                    if (!anyPackage && !appPackName.equals(tgameLib)) {
                        LogUtil.d("InitialData", "parseDownloadedAppListConfig: break = " + tgameLib);
                        continue;
                    }

                    String tsavePath = tParser.getAttributeValue(null, "savepath");

                    String tgamePath = tParser.getAttributeValue(null, "gpath");
                    LogUtil.d("InitialData", "parseDownloadedAppListConfig: savePath = " + tsavePath + ", " + tgameLib + ", " + uid);

                    // 去除url中包含的转义字符( &amp; --> & )
                    if (tgamePath != null) {
                        tgamePath = tgamePath.replaceAll("&amp;", "&");
                    }

                    String tgametype = tParser.getAttributeValue(null, "gtype");
                    LogUtil.d("InitialData", "parseDownloadedAppListConfig: gameType = " + tgametype);

                    // 游戏的patch标志
                    String tPatch = tParser.getAttributeValue(null, "patch");

                    tParser.getAttributeValue(null, "gsize");

                    // 游戏原包md5值
                    String tOMD5 = tParser.getAttributeValue(null, "omd5");

                    String tDMD5 = tParser.getAttributeValue(null, "dmd5");

                    // 游戏下载状态
                    String tDStatus = tParser.getAttributeValue(null, "dstatus");

                    // 游戏标志
                    String tGFlag = tParser.getAttributeValue(null, "flag");

                    String tGTime = tParser.getAttributeValue(null, "gtime");

                    String tGsid = tParser.getAttributeValue(null, "gsid");

                    // 游戏是否强更
                    String tGfup = tParser.getAttributeValue(null, "gfup");

                    String tApplicationType = tParser.getAttributeValue(null, "adt");

                    String ffhPkg = tParser.getAttributeValue(null, "ffhpkg");

                    // Boolean.valueOf yields true only for "true" in any letter case. A missing
                    // attribute gives false.
                    boolean importFromSdCard = Boolean.valueOf(tParser.getAttributeValue(null,
                        "importFromSdCard"));

                    boolean inAssistant = Boolean.valueOf(tParser.getAttributeValue(null, "inAssistant"));
                    // If not flagged, an entry still counts as imported from SD card when its
                    // existing save file lies under the import directory. That is the plain import
                    // dir when ffhpkg is empty, and the ffhpkg-specific one otherwise.
                    if (!importFromSdCard && !TextUtils.isEmpty(tsavePath)) {
                        if (TextUtils.isEmpty(ffhPkg)) {
                            boolean fileExitsOfSdcard = new File(tsavePath).exists();
                            if (fileExitsOfSdcard) {
                                String dirPath = DownloadPathHelper.getImportDir(sAppContext, tgameLib);
                                if (tsavePath.startsWith(dirPath)) {
                                    importFromSdCard = true;
                                }
                            }
                        } else {
                            boolean fileExitsOfSdcard = new File(tsavePath).exists();
                            LogUtil.d("InitialData", "parseDownloadedAppListConfig: exits = " + fileExitsOfSdcard + ", " + tsavePath);
                            if (fileExitsOfSdcard) {
                                String dirPath = DownloadPathHelper.getFfhImportDir(sAppContext, tgameLib, ffhPkg);
                                if (tsavePath.startsWith(dirPath)) {
                                    importFromSdCard = true;
                                }
                            }
                        }
                    }
                    LogUtil.d("InitialData", "parseDownloadedAppListConfig: savePath = " + tsavePath + ", importFromSdCard = " + importFromSdCard + ", ffhPkg = " + ffhPkg);

                    // The literal text "null" is treated like a missing gfup and becomes "0".
                    if (tGfup == null || tGfup.length() == 0 || "null".equals(tGfup)) {
                        tGfup = "0";
                    }
                    if (tGsid == null) {
                        tGsid = tgameId;
                    }
                    if (tgameName != null) {
                        tgameName.replaceAll("&amp;", "&");
                    }

                    // The default save path sits two levels above the config file. For
                    // "/d/game_res/3rd/config/app_list.config" and glib "com.g", currDirPath is
                    // "/d/game_res/3rd/config" and the save path becomes
                    // "/d/game_res/3rd/jar/com.g.jar".
                    String currDirPath = configFileName.substring(0, configFileName.lastIndexOf("/"));
                    if (tsavePath == null || tsavePath.length() == 0) {
                        tsavePath = currDirPath.substring(0, currDirPath.lastIndexOf("/")) + "/jar/"
                            + tgameLib + ".jar";
                    }
                    LogUtil.d("InitialData", AnalyticsConfig.getTag() + ",parseDownloadedAppListConfig: hide44 = " + tsavePath + ", " + tgameLib + ", gameType = " + tgametype + ", dstatus = " + tDStatus + ", type = " + type);
                    LogUtil.d("InitialData", AnalyticsConfig.getTag() + ",parseDownloadedAppListConfig: hidden = false, " + tgameLib);

                    // hidden decides whether this entry is skipped. Each later check can override
                    // the earlier ones. The order is: file presence and type filter, then the type
                    // >= 0 filter, then flag 128, then the platform-app rule.
                    boolean hidden;
                    // Branch for an existing save file. It stays visible unless gtype differs from
                    // the requested type. In that case, type -1 hides every gtype except 5, and
                    // type 1 hides every other gtype. For example, with type -1, gtype 5 is shown
                    // and gtype 1 is hidden. A null gtype is never hidden here.
                    if (tsavePath == null || new File(tsavePath).exists()) {
                        hidden = false;
                        if (tgametype != null && Integer.parseInt(tgametype) >= 0
                            && Integer.parseInt(tgametype) != type) {
                            LogUtil.d("InitialData", "parseDownloadedAppListConfig: type = " + type + ", gameType = " + tgametype);
                            if ((type == -1 && Integer.parseInt(tgametype) != 5)
                                || (type == 1 && Integer.parseInt(tgametype) != 1)) {
                                hidden = true;
                            }
                        }
                    } else if (tsavePath.contains(READT_DIR)) {
                        tsavePath = tsavePath.replace(READT_DIR, "/");
                        hidden = !new File(tsavePath).exists();
                        LogUtil.d("InitialData", AnalyticsConfig.getTag() + ",parseDownloadedAppListConfig: hide5 = " + hidden + ", " + tgameLib);
                    } else if (tgametype != null && (Integer.parseInt(tgametype) == 5 || Integer.parseInt(tgametype) == 1)) {
                        LogUtil.d("InitialData", "parseDownloadedAppListConfig: 1111 = " + tsavePath);
                        String ipath = ApkUtils.getInstance().getInstalledPath(tgameLib);
                        if (!TextUtils.isEmpty(ipath)) {
                            tsavePath = ipath;
                        }
                        hidden = false;
                        if (tDStatus != null && !tDStatus.equals(String.valueOf(DOWNLOAD_STATUS_DECOMPRESSED))) {
                            if (!TextUtils.equals(tgametype, "5") && !TextUtils.equals(tgametype, "1")) {
                                hidden = true;
                            }
                        }
                        if ((type == -1 && Integer.parseInt(tgametype) != 5)
                            || (type == 1 && Integer.parseInt(tgametype) != 1)) {
                            hidden = true;
                        }
                    } else {
                        LogUtil.d("InitialData", "parseDownloadedAppListConfig: " + tsavePath);
                        hidden = true;
                    }

                    // With a concrete type of 0 or more, any gtype mismatch hides the entry, and
                    // so does adt "0" even when the gtype matches.
                    if (tgametype != null && type >= 0) {
                        if (Integer.parseInt(tgametype) != type || "0".equals(tApplicationType)) {
                            hidden = true;
                        }
                    }

                    // 已安装到系统的应用仍然显示
                    if (hidden && tGFlag != null) {
                        int pflag = Integer.parseInt(tGFlag);
                        if (128 == (pflag & 128)) {
                            try {
                                if (packageManager.getApplicationInfo(tgameLib, 0) != null) {
                                    hidden = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 平台应用需要已安装，否则移除
                    if (tgametype != null) {
                        if (Integer.parseInt(tgametype) == 2 || Integer.parseInt(tgametype) == 4) {
                            try {
                                ApplicationInfo info = packageManager.getApplicationInfo(tgameLib, 0);
                                if (info == null) {
                                    mCommonParams.removeAppByLib(tgameLib);
                                    hidden = true;
                                } else {
                                    hidden = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                hidden = false;
                            }
                        }
                    }

                    if (hidden) {
                        continue;
                    }

                    // Every visible entry whose status is not 5, 1 or 8, including a missing
                    // status, is written back as downloaded through CommonParams together with its
                    // save path, and is treated as "1" from here on. For example, dstatus "2"
                    // becomes 1. A non-numeric status ends the XML pass.
                    if (tDStatus == null || !(Integer.parseInt(tDStatus) == 5
                        || Integer.parseInt(tDStatus) == DOWNLOAD_STATUS_DOWNLOADED
                        || Integer.parseInt(tDStatus) == DOWNLOAD_STATUS_DECOMPRESSED)) {
                        mCommonParams.updateDownloadStatus(tgameId, DOWNLOAD_STATUS_DOWNLOADED, tsavePath);
                        tDStatus = "1";
                    }

                    // 获取游戏图标
                    String ppath = tParser.getAttributeValue(null, "ppath");
                    String iconUrl = null;
                    // A ppath starting with "http" in any case is swapped for a local file two
                    // levels above the config file. For "/d/game_res/3rd/config/x.config" and glib
                    // "com.g" that is "/d/game_res/3rd/icon/com.g.png". The remote address is kept
                    // in iconUrl for the download request below.
                    if (ppath != null && ppath.toLowerCase().startsWith("http")) {
                        String iconDir = configFileName.substring(0, configFileName.lastIndexOf("/"));
                        String localIconPath = iconDir.substring(0, iconDir.lastIndexOf("/") + 1) + "icon/"
                            + tgameLib + ".png";
                        iconUrl = ppath;
                        ppath = localIconPath;
                    }

                    Bitmap bmp = null;
                    boolean iconExists = ppath != null && new File(ppath).exists();
                    if (!iconExists && !TextUtils.isEmpty(ppath)) {
                        // A ppath of "0" drops the package from cacheEntries and writes the
                        // default icon path under CommonParams' res dir back into the config
                        // through CommonParams.update, using this uid and arch. The bitmap stays
                        // null for this entry.
                        if ("0".equals(ppath)) {
                            // 自定义图标被重置，改回缓存图标路径
                            try {
                                if (cacheEntries.containsKey(tgameLib)) {
                                    cacheEntries.remove(tgameLib);
                                }
                                if (!TextUtils.isEmpty(tgameLib)) {
                                    ppath = CommonParams.getInstance().getResDir() + "game_res/3rd/icon/"
                                        + tgameLib + ".png";
                                    Map<String, String> values = new HashMap<>();
                                    values.put("ppath", ppath);
                                    CommonParams.getInstance().update(tgameId, tgameLib, values, uid, isArm64);
                                    LogUtil.d("InitialData", "parseDownloadedAppListConfig custom icon reset = " + ppath);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                // A ppath with no path separator is treated as a key for
                                // AppIconLoader, not a file. Exceptions leave the bitmap null.
                                if (!ppath.contains(File.separator)) {
                                    bmp = AppIconLoader.getBitmap(sAppContext, ppath);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // With no bitmap and an existing save file, the cached icon
                    // "game_res/3rd/icon/<glib>.png" under the res dir is checked. If it is
                    // missing, SmtServService is started with the package-prefixed
                    // check-cache-icon action. Otherwise the bundled asset icon is tried, named as
                    // in parseAppListConfig.
                    if (bmp == null) {
                        if (tsavePath != null && new File(tsavePath).exists()) {
                            String iconPath = mCommonParams.getResDir() + "game_res/3rd/icon/" + tgameLib + ".png";
                            LogUtil.d("InitialData", "parseDownloadedAppListConfig iconPath = " + ppath);
                            boolean reGenerate = !new File(iconPath).exists();
                            if (reGenerate) {
                                Intent intent = new Intent(sAppContext, SmtServService.class);
                                intent.setAction(sAppContext.getPackageName() + ACTION_CHECK_CACHE_ICON);
                                ServiceHelper.startService(sAppContext, intent);
                            }
                        } else if (defaultIcon) {
                            String filename = tgameLib + ".png";
                            if (ppath != null && ppath.lastIndexOf(".") >= 0) {
                                filename = tgameLib + ppath.substring(ppath.lastIndexOf("."));
                            }
                            try {
                                InputStream bis = sAppContext.getResources().getAssets().open("icon/" + filename);
                                bmp = BitmapFactory.decodeStream(bis);
                                bis.close();
                            } catch (IOException tEventEorr) {
                                defaultIcon = false;
                            }
                        }
                    }

                    // 没有图标时请求下载网络图标
                    if (bmp == null && iconUrl != null) {
                        Intent intent = new Intent(sAppContext.getPackageName() + ".action.downloadcomp");
                        intent.putExtra("gameid", tgameId);
                        intent.putExtra("version", tgameVersion);
                        intent.putExtra("gamename", tgameName);
                        intent.putExtra("gamelib", tgameLib);
                        intent.putExtra("urlpath", tgamePath);
                        if (tgametype != null) {
                            intent.putExtra("gametype", Integer.parseInt(tgametype));
                        }
                        intent.putExtra("savePath", tsavePath);
                        intent.putExtra("patch", tPatch != null && Integer.parseInt(tPatch) == 1);
                        intent.putExtra("omd5", tOMD5);
                        intent.putExtra("dmd5", tDMD5);
                        intent.putExtra("autodl", false);
                        intent.putExtra("iconurl", iconUrl);
                        intent.setPackage(sAppContext.getPackageName());
                        ServiceHelper.startService(sAppContext, intent);
                    }

                    // gtype 2 always takes its icon from the installed package, replacing any
                    // bitmap found above. If the package is not installed, getApplicationInfo
                    // throws and the XML pass ends.
                    if (tgametype != null && Integer.parseInt(tgametype) == 2) {
                        PackageManager mypm = sAppContext.getPackageManager();
                        bmp = ApkUtils.drawableToBitmap(mypm.getApplicationInfo(tgameLib,
                            PackageManager.GET_META_DATA).loadIcon(mypm));
                    }
                    LogUtil.d("InitialData", "parseDownloadedAppListConfig: new GaltenorInfo = " + tsavePath);
                    GameAppInfo mGaltenorInfo = new GameAppInfo(sAppContext,
                        tgameLib, tgameName, bmp, ppath, tsavePath, tGFlag, tgametype,
                        tgameId, Long.parseLong(tGsid));
                    try {
                        mGaltenorInfo.setPlayTime(Integer.parseInt(tGTime));
                    } catch (Exception e) {
                        mGaltenorInfo.setPlayTime(0);
                    }
                    // tDStatus is non-null and numeric here, because missing and unrecognised
                    // values were replaced by "1" above.
                    mGaltenorInfo.setDownloadStatus(Integer.parseInt(tDStatus));
                    mGaltenorInfo.setForceUpdate(Integer.parseInt(tGfup) == 1);
                    mGaltenorInfo.setBelongFfhPkg(ffhPkg);
                    mGaltenorInfo.setImportFromSdCard(importFromSdCard);
                    mGaltenorInfo.setInAssistant(inAssistant);

                    // 同包名的游戏大厅与角色游戏只保留一个
                    boolean repeat = false;
                    // Among gtype-1 entries with the same package, game ids below 100000 win. For
                    // example, if existing id 100234 meets new id 1234, the existing one is
                    // removed and the new one is added. If existing id 1234 meets new id 100234,
                    // the new one is skipped. Two ids on the same side of 100000 are both kept. A
                    // non-numeric id throws inside this try, is logged, and the entry is still
                    // added.
                    try {
                        Iterator<GameAppInfo> iterator = newlist.iterator();
                        while (iterator.hasNext()) {
                            GameAppInfo info = iterator.next();
                            if (tgameLib.equals(info.getAppPackageName())
                                && info.getGameType() != null
                                && tgametype != null
                                && Integer.parseInt(tgametype) == 1
                                && Integer.parseInt(info.getGameType()) == 1) {
                                if (Integer.parseInt(tgameId) < 100000 && Integer.parseInt(info.getGameId()) >= 100000) {
                                    iterator.remove();
                                    continue;
                                }
                                if (Integer.parseInt(tgameId) >= 100000 && Integer.parseInt(info.getGameId()) < 100000) {
                                    repeat = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("InitialData", "parseDownloadedAppListConfig: has exception = " + e.getMessage());
                    }

                    sAppContext.getSharedPreferences("platform",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    if (repeat) {
                        continue;
                    }
                    // Safety, uid and arch are set only after the duplicate check, so skipped
                    // entries never query CommonParams.isAppSafe.
                    boolean safe = mCommonParams.isAppSafe(sAppContext, tgameLib, uid);
                    mGaltenorInfo.setUid(uid);
                    mGaltenorInfo.setArm64(isArm64);
                    mGaltenorInfo.setSafe(safe);
                    // Message counts are keyed "<glib>_<uid>", for example "com.g_0". A key absent
                    // from both count maps gives 0.
                    String key = tgameLib + "_" + uid;
                    mergedCounts.clear();
                    mergedCounts.putAll(msgCounts);
                    mergedCounts.putAll(extraCounts);
                    Integer msgCnt = mergedCounts.get(key);
                    LogUtil.d("InitialData", "parseDownloadedAppListConfig: key = " + key + ", msgCnt = " + msgCnt);
                    if (msgCnt == null) {
                        mGaltenorInfo.count = 0;
                    } else {
                        mGaltenorInfo.count = msgCnt;
                    }
                    newlist.add(mGaltenorInfo);
                    LogUtil.d("InitialData", "parseDownloadedAppListConfig: detail = " + mGaltenorInfo.toString());
                }

                // The byte stream is closed only when the loop finishes normally. An exception
                // skips the close.
                tInStringStream.close();
            } catch (XmlPullParserException e) {
                LogUtil.w("InitialData", "invalid xml deleted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The priority preference is a ";"-separated list of "gameId:x:newFlag" items. Only items
        // with exactly three fields count, and the middle field is not read. "1001:a:1;2002:b:0"
        // puts game 1001 first marked new, then 2002 not new, then every remaining entry in parse
        // order.
        String priorityPref = sp.getString("pref_key_shortcut_game_list_priority", null);
        String priorityGameId;

        if (newlist.size() > 0) {
            String[] detailArray = null;
            if (priorityPref != null && priorityPref.length() > 0) {
                detailArray = priorityPref.split(";");
            }

            // taken[i] marks entries already placed by the priority list, so an entry is placed at
            // most once even if its id appears twice in the preference.
            boolean[] taken = new boolean[newlist.size()];
            if (detailArray != null) {
                for (int k = 0; k < detailArray.length; k++) {
                    String[] detail;
                    detail = detailArray[k].split(":");
                    if (detail != null && detail.length == 3) {
                        priorityGameId = detail[0];
                        boolean isNew = detail[2].equals("1");
                        for (int i = 0; i < newlist.size() && priorityGameId != null; i++) {
                            GameAppInfo info = newlist.get(i);
                            // Matching needs the exact game id: an item "1001" matches game id
                            // "1001", but an item "10012" does not. The first matching entry in
                            // parse order that was not taken yet is the one taken.
                            if (!taken[i] && info.getGameId() != null && priorityGameId.equals(info.getGameId())) {
                                info.setNew(isNew);
                                result.add(info);
                                taken[i] = true;
                                break;
                            }
                        }
                    }
                }
            }

            // 此处判定插入所有之前不存在于列表中的项目
            if (newlist.size() != result.size()) {
                for (int i = 0; i < newlist.size(); i++) {
                    GameAppInfo info = newlist.get(i);
                    if (!taken[i]) {
                        result.add(info);
                    }
                }
            }
        }

        // When the file exists but yields no entries, the stored priority is cleared with a
        // blocking commit. This happens even when every entry was merely hidden by the current
        // type filter.
        if (result.size() == 0 && priorityPref != null && priorityPref.length() > 0 && diyFile.exists()) {
            SharedPreferences.Editor tEditor = sp.edit();
            tEditor.putString("pref_key_shortcut_game_list_priority", "");
            tEditor.commit();
        }

        if (result.size() > 0) {
            firstLoad = false;
        }
        return result;
    }

    /**
     * Reads the file as UTF-8 and joins lines with no separator. On any exception it logs and
     * returns the text read so far, so the result is never null and may be "".
     */
    private String readFileText(File file) {
        String jsonStr = "";
        String string = null;
        try {
            InputStreamReader streamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader bufferReader = new BufferedReader(streamReader);
            while ((string = bufferReader.readLine()) != null) {
                jsonStr += string;
            }
            streamReader.close();
        } catch (Exception e) {
            LogUtil.d("InitialData", "e=" + e);
        }
        return jsonStr;
    }

    /**
     * Ordinary jars pass canLoadJar's version gate and are loaded without a decoder.
     */
    public void loadDynamicJar(String identifing, String jarName) {
        LogUtil.d("InitialData", "" + Thread.currentThread().getName() + "thread start loadDynamicJar: load = " + identifing + ", " + jarName);
        boolean needLoad = canLoadJar(sAppContext, identifing);
        if (needLoad) {
            loadJar(sAppContext, identifing, jarName, null);
        }
        LogUtil.d("InitialData", "" + Thread.currentThread().getName() + "thread end loadDynamicJar: load = " + identifing + ", " + jarName);
    }

    /**
     * Payment jars pass canLoadPayJar instead, and the given decoder is used when copying or
     * decoding the jar file.
     */
    public void loadDynamicJar(String identifing, String jarName, Confuseable decoder) {
        boolean b = canLoadPayJar(sAppContext, identifing);
        if (b) {
            loadJar(sAppContext, identifing, jarName, decoder);
        }
    }

    /**
     * The jar is always prepared and installed. It is added to the class loader unless the
     * identifier is "plugin" or "illegal". A null identifier is also added, since the null test
     * comes first.
     */
    public void loadJar(Context context, String identifing, String jarName, Confuseable decoder) {
        LogUtil.d("InitialData", "start loadDynamicJar: jarPath = " + identifing);
        String jarPath = prepareJar(context, identifing, jarName, decoder);
        LogUtil.d("InitialData", "end loadDynamicJar: jarPath = " + jarPath + ", " + identifing);
        // plugin 与 illegal 不加入类加载器
        if (identifing == null || !"plugin".equals(identifing) && !"illegal".equals(identifing)) {
            LogUtil.d("InitialData", "start loadDynamicJar: load addJarToClassLoaderList " + identifing + ", " + jarPath);
            addJarToClassLoader(context, identifing, jarPath, new File(jarPath));
            LogUtil.d("InitialData", "end loadDynamicJar: load addJarToClassLoaderList " + identifing);
        }
    }

    /**
     * JarInstaller receives the resolved file and the asset name InitFactory gives for the
     * identifier. It is skipped when the context has no application context, but the path is
     * returned either way.
     */
    public String prepareJar(Context context, String identifing, String jarName, Confuseable decoder) {
        String jarPath = resolveJarPath(context, identifing, decoder);
        if (context.getApplicationContext() != null) {
            JarInstaller.install(context, identifing, new File(jarPath), InitFactory.getSdkAssetFileName(identifing));
        }
        return jarPath;
    }

    /**
     * Chooses which copy of "<identifier>.jar" to use. It compares three versions: preVersion from
     * the "<identifier>_version" preference (default -1), assetLibVersion from the manifest
     * meta-data, and currentVersion from ApkUtils.getJarVersion. The cached copy lives in
     * dataDir/.platformcache, and the fallback copy in .platformcache/tmp/<identifier>. A
     * non-numeric value from getJarVersion or the preference throws NumberFormatException.
     */
    public static String resolveJarPath(Context context, String identifing,
        Confuseable decoder) {
        final String PLATFORM_XML = "platform";
        if (sPlatformPrefs == null) {
            sPlatformPrefs = context.getSharedPreferences(PLATFORM_XML,
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }

        String dirPath = context.getApplicationInfo().dataDir + File.separatorChar + ".platformcache";
        File directory = new File(dirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        String fName = identifing + ".jar";
        String pathName = dirPath + File.separatorChar + fName;
        File fileA = new File(pathName);
        boolean aExists = fileA.exists();

        // 读取现有版本
        ApkUtils apkUtils = ApkUtils.getInstance();
        apkUtils.init(context);
        int currentVersion = Integer.parseInt(apkUtils.getJarVersion(identifing));

        String dirPathB = context.getApplicationInfo().dataDir + File.separatorChar + ".platformcache"
            + File.separatorChar + "tmp" + File.separatorChar + identifing;

        LogUtil.d("InitialData", "loadAssetDir: aExists = " + aExists + ", file2Exists = " + new File(dirPathB).exists());

        // getApkDir also sets ApkUtils' platform directory, so that directory is set before any
        // asset copy or download request below.
        File f = new File(getApkDir(context));
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }

        int preVersion = Integer.parseInt(sPlatformPrefs.getString(identifing + "_version", "-1"));
        int assetLibVersion = getCompVersion(context, identifing);
        int newVersion = assetLibVersion;

        // An existing cache file is deleted when the stored version is older than the manifest
        // version, or when the asset no longer holds the jar. If the asset lacks the jar and the
        // stored version is not newer, the preference is set to the manifest version.
        if (aExists) {
            boolean needLoad = hasAssetJar(context, identifing, fName);
            // 版本升级
            if (preVersion < assetLibVersion) {
                fileA.delete();
                Log.e("delete", "版本号改变，删除已存在文件");
            } else if (!needLoad) {
                fileA.delete();
                Log.e("delete", "版本号改变，删除已存在文件");
            }

            if (!needLoad && preVersion <= assetLibVersion) {
                sPlatformPrefs.edit().putString(identifing + "_version", String.valueOf(assetLibVersion)).commit();
                preVersion = assetLibVersion;
            }

        } else {
            // With no cache file, the asset is copied in 1 KB chunks only when the manifest
            // version is above 0 and the asset exists. The decoder, if any, rewrites the file in
            // place, the copy is made executable with chmod 755, and the manifest version is
            // stored.
            if (assetLibVersion > 0 && hasAssetJar(context, identifing, fName)) {
                try {
                    // 从 assets 复制到缓存目录
                    InputStream is = context.getAssets().open(getAssetFileName(fName));
                    OutputStream os = new FileOutputStream(fileA);
                    byte[] buffer = new byte[1024];
                    int index = is.read(buffer);
                    while (index > 0) {
                        os.write(buffer, 0, index);
                        index = is.read(buffer);
                    }
                    os.flush();
                    is.close();
                    os.close();
                    if (decoder != null) {
                        decoder.decode(fileA.getPath(), fileA.getPath());
                    }

                    aExists = fileA.exists();
                    String cmd = "chmod 755 " + fileA;
                    Runtime runtime = Runtime.getRuntime();
                    LogUtil.d("InitialData", "loadAssetDir: command = " + cmd + ", exists = " + aExists);
                    runtime.exec(cmd);
                    sPlatformPrefs.edit().putString(identifing + "_version", String.valueOf(assetLibVersion)).commit();
                    // For "plugin", "current_plugin_path" in the "feature_all" store is pointed at
                    // the cached copy when it was empty or the asset is newer than the downloaded
                    // version. A download is requested when no downloaded version exists (0 or
                    // below).
                    if (identifing != null && identifing.equals("plugin")) {
                        SharedPreferences sp = context.getSharedPreferences("feature_all", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                        if (sp.getString("current_plugin_path", "").length() == 0 || assetLibVersion > currentVersion) {
                            sp.edit().putString("current_plugin_path", pathName).commit();
                            if (currentVersion <= 0) {
                                ApkUtils.requestJarDownload(context, String.valueOf(assetLibVersion), "plugin");
                            }
                        }
                    } else if (identifing != null && identifing.equals("illegal")) {
                        SharedPreferences sp = context.getSharedPreferences("feature_all", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                        String pluginList = "pluginList";
                        Set<String> pluginListSet = sp.getStringSet(pluginList, new HashSet<String>());
                        if (!pluginListSet.contains(identifing)) {
                            pluginListSet.add(identifing);
                            sp.edit().putStringSet(pluginList, pluginListSet).commit();
                        }
                        String pluginPrefix = "current_plugin_path_";
                        String curPluginKey = pluginPrefix + identifing;
                        if (sp.getString(curPluginKey, "").length() == 0 || assetLibVersion > currentVersion) {
                            sp.edit().putString(curPluginKey, pathName).commit();
                            if (currentVersion <= 0) {
                                ApkUtils.requestJarDownload(context, String.valueOf(assetLibVersion), identifing);
                            }
                        }
                    }
                    preVersion = assetLibVersion;
                } catch (IOException e) {
                    LogUtil.e("InitialData", "loadAssetDir IOException: " + identifing
                        + " don't exit in assets");
                }
            }

        }

        // preVersion is raised to at least the manifest version. For example, a stored 3 with
        // manifest 5 becomes 5.
        if (preVersion < newVersion) {
            preVersion = newVersion;
        }
        LogUtil.e("InitialData", "" + identifing + "Version:" + assetLibVersion + "    " + identifing + "_version:" + preVersion + "    " + "current_" + identifing + "_version:" + currentVersion);

        String jarPath = pathName;
        // The downloaded copy under tmp/<identifier> is used when its version is newer than
        // preVersion, or when no cache file existed before the asset copy. For example, preVersion
        // 5 with current 7 selects ".../tmp/<identifier>/<identifier>.jar". With a decoder, the
        // result is decoded to "<identifier>.jar" in that folder and made executable.
        if (preVersion < currentVersion || !aExists) {
            String oldPath = dirPathB + File.separatorChar + getAssetFileName(fName);
            jarPath = oldPath;
            File oldFile = new File(oldPath);
            if (decoder != null) {
                String decodeName = dirPathB + File.separatorChar + fName;
                jarPath = decodeName;
                decoder.decode(oldFile.getPath(), decodeName);
                String cmd = "chmod 755 " + new File(decodeName);
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(cmd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 获取失败时启动下载
            if (!oldFile.exists()) {
                LogUtil.d("InitialData", "loadAssetDir current not exits identifing = " + identifing + ", current_jar_version = " + currentVersion);
                ApkUtils.requestJarDownload(context, String.valueOf(assetLibVersion), identifing);
            }
        }
        LogUtil.d("InitialData", "loadAssetDir identifing = " + identifing + ", jarPath = " + jarPath);

        return jarPath;
    }

    /**
     * True only when the asset, under its mapped name, can be opened. The stream is closed right
     * away, and a failure is logged under the identifier.
     */
    private static boolean hasAssetJar(Context context, String identifing, String fName) {
        boolean success = false;
        try {
            InputStream is = context.getAssets().open(getAssetFileName(fName));
            success = true;
            is.close();
        } catch (IOException e) {
            success = false;
            Log.e("InitialData", identifing + ".jar not exist in asset");
        }
        return success;
    }

    /**
     * True means the SDK asset named by InitFactory could not be opened. False is returned when it
     * opened, when the name is empty, or when the context or its application context is null.
     */
    public static boolean checkAssetsNeedLoad(Context context, String identifing) {
        if (context != null && context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        } else {
            LogUtil.w("InitialData", "checkAssetsNeedLoad: context is null or applicationContext is null");
            return false;
        }
        boolean needLoad = false;
        AssetManager assetManager = context.getAssets();
        try {
            String fName = InitFactory.getSdkAssetFileName(identifing);
            if (TextUtils.isEmpty(fName)) {
                return false;
            }
            InputStream is = assetManager.open(fName);
            LogUtil.d("InitialData", "heckAssetsNeedLoad: " + is + ", " + identifing + ", " + fName + ", " + Thread.currentThread().getName());
            // AssetManager.open reports a missing file by throwing, so in practice needLoad
            // becomes true only in the catch blocks.
            needLoad = is == null;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            needLoad = true;
        } catch (Exception e) {
            e.printStackTrace();
            needLoad = true;
        }
        return needLoad;
    }


    /**
     * One specific jar name, compared without regard to case, is stored in assets under a
     * different file name. Every other name maps to itself.
     */
    private static String getAssetFileName(String fName) {
        LogUtil.d("InitialData", "file:" + fName + "   alipay.jar");
        if ("alipay.jar".equalsIgnoreCase(fName)) {
            return "yap.cfg";
        } else {
            return fName;
        }
    }

    /**
     * Does nothing unless the jar file exists. The optimized output goes to the jar's folder, and
     * native libraries go to "lib_<identifier>" beside it, created when missing. The first class
     * loader seen is kept in Reflecting.mClassLoader and never replaced afterwards.
     */
    private void addJarToClassLoader(Context context, String identifing, String path,
        File jarFile) {
        if (jarFile.exists()) {
            final String optimizedPath = jarFile.getParent();
            String libPath = optimizedPath + "/lib_" + identifing;
            File dir = new File(libPath);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            ClassLoader dexClassLoader = context.getClassLoader();
            LogUtil.d("InitialData", "mClassLoader = " + Reflecting.mClassLoader);
            if (Reflecting.mClassLoader == null) {
                Reflecting.mClassLoader = dexClassLoader;
            }
            boolean plugin = false;
            // Plugin mode is detected when the parent of this context's class loader can already
            // resolve this app's ImageLoaderUtil class. Failure to resolve it means app mode.
            if (dexClassLoader != null) {
                ClassLoader parentClassLoader = dexClassLoader.getParent();
                if (parentClassLoader != null) {
                    try {
                        Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, parentClassLoader);
                        plugin = true;
                    } catch (Exception e) {
                        Log.i("InitialData", "app mode");
                        plugin = false;
                    }
                }
            }
            // Only in plugin mode, on API 28 or later, and for the two listed identifiers, the
            // legacy HTTP boot jar from /system/framework is added first. Android 9 stopped
            // putting those classes on the boot class path by default. The jar is skipped when the
            // parent loader's description already names it.
            boolean needLoad = TextUtils.equals(identifing, "alipay") || TextUtils.equals(identifing, "gdtnew");
            int sdkInt = Build.VERSION.SDK_INT;
            LogUtil.d("InitialData", "needLoad = " + needLoad + ", sdkInt = " + sdkInt);
            if (plugin && sdkInt >= 28 && needLoad) {
                File org_apache_http = new File("/system/framework/org.apache.http.legacy.boot.jar");
                LogUtil.d("InitialData", "addJarToClassLoaderList: " + org_apache_http.exists());
                if (org_apache_http.exists() && dexClassLoader.getParent() != null
                    && dexClassLoader.getParent().toString() != null) {
                    boolean exits = dexClassLoader.getParent().toString().contains("/system/framework/org.apache.http.legacy.boot.jar");
                    LogUtil.d("InitialData", "ClassLoader = contains = " + exits);
                    if (!exits) {
                        HackUtil.addJarToClassLoaderList("/system/framework/org.apache.http.legacy.boot.jar",
                            optimizedPath, null, dexClassLoader,
                            false, true);
                    }
                }
            }

            LogUtil.d("InitialData", "addJarToClassLoaderList: " + plugin + ", " + path + ", " + optimizedPath + ", " + libPath + ", " + Thread.currentThread().getName() + ", " + (Reflecting.mClassLoader != null ? Integer.valueOf(Reflecting.mClassLoader.hashCode()) : null));
            // Plugin mode and app mode use different HackUtil entry points with the same paths and
            // flags.
            if (plugin) {
                HackUtil.addJarToClassLoaderList(path,
                    optimizedPath, libPath, dexClassLoader,
                    false, true);
            } else {
                HackUtil.addJarToClassLoader(path,
                    optimizedPath, libPath, dexClassLoader,
                    false, true);
            }
        }
    }

    /**
     * Reads the int meta-data "<prefix>Version" from this app's manifest, with the prefix supplied
     * by AnalyticsConfig. A missing key gives 0 through Bundle.getInt. Missing meta-data or any
     * lookup failure is caught and also gives 0.
     */
    public static int getCompVersion(Context ctx, String identifing) {
        String md = AnalyticsConfig.getMetaPrefix(identifing);
        int version = 0;
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(),
                PackageManager.GET_META_DATA);
            version = appInfo.metaData.getInt(md + "Version");
        } catch (Exception e) {
            LogUtil.d("InitialData", "getCompVersion e:" + e);
            version = 0;
        }
        return version;
    }


    /**
     * Fills cacheEntries once from cache_list.config under the current dir. It returns early while
     * a parse is running or once the map has any entry. A missing or blank file leaves the map
     * empty, so the next call tries again.
     */
    private void parseCacheListConfig() {
        if (cacheParsing) {
            return;
        }
        CommonParams mCommonParams = CommonParams.getInstance();
        mCommonParams.init(sAppContext);
        String configFileName = "cache_list.config";
        String currDirPath = mCommonParams.getCurrentDir();
        configFileName = currDirPath + "game_res/3rd/config/" + configFileName;
        File diyFile = new File(configFileName);
        ByteArrayInputStream tInStringStream = null;
        if (cacheEntries.size() > 0) {
            return;
        }
        cacheParsing = true;
        if (diyFile.exists()) {
            String localStringConfig = readFileText(diyFile);
            sAppContext.getPackageManager();
            try {
                if (localStringConfig == null || localStringConfig.trim().equals("")) {
                    cacheParsing = false;
                    return;
                }
                tInStringStream = new ByteArrayInputStream(localStringConfig.getBytes());
            } catch (Exception e) {
                LogUtil.d("InitialData", "parseAppDetails e" + e);
                e.printStackTrace();
                cacheParsing = false;
                return;
            }
            XmlPullParser tParser = Xml.newPullParser();
            try {
                tParser.setInput(tInStringStream, "UTF-8");
                for (int tEvent = tParser.getEventType(); tEvent != XmlPullParser.END_DOCUMENT; tEvent = tParser
                    .next()) {
                    // Each "glist" tag becomes a CacheEntry keyed by glib. A later tag with the
                    // same glib replaces the earlier one, and a missing glib is stored under a
                    // null key.
                    if (tEvent == XmlPullParser.START_TAG && tParser.getName().equalsIgnoreCase("glist")) {
                        String value = tParser.getAttributeValue(null, "gver");
                        String gvname = tParser.getAttributeValue(null, "gvname");
                        String gname = tParser.getAttributeValue(null, "gname");
                        String libName = tParser.getAttributeValue(null, "glib");
                        tParser.getAttributeValue(null, "savepath");
                        String ppath = tParser.getAttributeValue(null, "ppath");
                        String gflags = tParser.getAttributeValue(null, "flag");

                        // 版本号无效时 flag 也记为 0
                        int gver;
                        int flags;
                        try {
                            gver = Integer.parseInt(value);
                            try {
                                flags = Integer.parseInt(gflags);
                            } catch (Exception e) {
                                flags = 0;
                            }
                        } catch (Exception e) {
                            gver = 0;
                            flags = 0;
                        }
                        CacheEntry entry = new CacheEntry(libName, gname, gver, gvname, ppath, flags);
                        cacheEntries.put(libName, entry);
                    }
                }
                tInStringStream.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cacheParsing = false;
    }

    /**
     * plugin 等包路径生成帮助类
     */
    private static String getApkDir(Context ctx) {
        // Each call also pushes PlatformDirProvider's directory into ApkUtils before returning
        // dataDir + "/apk".
        ApkUtils.setPlatformDir(PlatformDirProvider.get());
        StringBuffer sb = new StringBuffer(ctx.getApplicationInfo().dataDir);
        sb.append(File.separator).append("apk");
        return sb.toString();
    }

    /**
     * The per-identifier gate applies only when the current APK version is newer than the first
     * installed one. A fresh install loads everything. On an upgraded install, each listed
     * identifier needs its loaded jar version at or above a threshold. For example, "zm" at
     * version 30 is refused and at 31 is allowed. Identifiers not listed always load, and a null
     * identifier throws in the switch when the gate applies.
     */
    public static boolean canLoadJar(Context context, String identifing) {
        final int firstApkVersion = DualaidApkInfoUser
            .getFirstApkVersion(context);
        int currentApkVersion = DualaidApkInfoUser
            .getCurrentApkVersion(context);
        LogUtil.d("InitialData", "loadDynamicJar: firstApkVersion = " + firstApkVersion + ", " + identifing + ", " + currentApkVersion);
        boolean needCheckJarStatus = firstApkVersion < currentApkVersion;
        LogUtil.d("InitialData", "loadDynamicJar: needCheckJarStatus = " + needCheckJarStatus + "," + identifing);
        boolean needLoad = true;
        if (needCheckJarStatus) {
            switch (identifing) {
                case "pushmeizu":
                    int pushMeizuVersion = ApkUtils.getLoadedJarVersion(context, identifing);
                    LogUtil.d("InitialData", "getFactoryByType: pushMeizuVersion = " + pushMeizuVersion);
                    if (pushMeizuVersion < 3) {
                        needLoad = false;
                    }
                    break;

                // These three labels share one check against the loaded version of the first
                // label's jar.
                case "gdtnew":
                case "gdtTemplet":
                case "gdtnew2":
                    int gdtnewJarVersion = ApkUtils.getLoadedJarVersion(context, "gdtnew");
                    LogUtil.d("InitialData", "getFactoryByType: gdtnewJarVersion = " + gdtnewJarVersion);
                    if (gdtnewJarVersion < 87) {
                        needLoad = false;
                    }
                    break;

                case "pushxiaomi":
                    int pushXiaomiVersion = ApkUtils.getLoadedJarVersion(context, identifing);
                    LogUtil.d("InitialData", "getFactoryByType: pushXiaomiVersion = " + pushXiaomiVersion);
                    if (pushXiaomiVersion < 7) {
                        needLoad = false;
                    }
                    break;

                case "bxMao":
                    int bxMaoVersion = ApkUtils.getLoadedJarVersion(context, identifing);
                    LogUtil.d("InitialData", "getFactoryByType: bxMaoVersion = " + bxMaoVersion);
                    if (bxMaoVersion < 3) {
                        needLoad = false;
                    }
                    break;

                case "juhe":
                    int juheJarVersion = ApkUtils.getLoadedJarVersion(context, "juhe");
                    LogUtil.d("InitialData", "getFactoryByType: juheJarVersion = " + juheJarVersion);
                    if (juheJarVersion < 22) {
                        needLoad = false;
                    }
                    break;

                case "mintegral":
                    int mintegralVersion = ApkUtils.getLoadedJarVersion(context, identifing);
                    LogUtil.d("InitialData", "getFactoryByType: mintegralVersion = " + mintegralVersion);
                    if (mintegralVersion < 3) {
                        needLoad = false;
                    }
                    break;

                case "jiayin":
                    int jiaYinVersion = ApkUtils.getLoadedJarVersion(context, "jiayin");
                    LogUtil.d("InitialData", "getFactoryByType: jiaYinVersion = " + jiaYinVersion);
                    if (jiaYinVersion < 3) {
                        needLoad = false;
                    }
                    break;

                case "jrttnew":
                    int jrttNewJarVersion = ApkUtils.getLoadedJarVersion(context, "jrttnew");
                    LogUtil.d("InitialData", "getFactoryByType: jrttNewJarVersion = " + jrttNewJarVersion);
                    if (jrttNewJarVersion < 57) {
                        needLoad = false;
                    }
                    break;

                case "umeng":
                    int umengVersion = ApkUtils.getLoadedJarVersion(context, identifing);
                    LogUtil.d("InitialData", "getFactoryByType: umengVersion = " + umengVersion);
                    if (umengVersion < 4) {
                        needLoad = false;
                    }
                    break;

                case "xiaoMan":
                    int xiaoManVersion = ApkUtils.getLoadedJarVersion(context, "xiaoMan");
                    LogUtil.d("InitialData", "getFactoryByType: xiaoManVersion = " + xiaoManVersion);
                    if (xiaoManVersion < 7) {
                        needLoad = false;
                    }
                    break;

                case "meishu":
                    int meishuVersion = ApkUtils.getLoadedJarVersion(context, "meishu");
                    LogUtil.d("InitialData", "getFactoryByType: meishuVersion = " + meishuVersion);
                    if (meishuVersion < 6) {
                        needLoad = false;
                    }
                    break;

                case "ks":
                    int ksVersion = ApkUtils.getLoadedJarVersion(context, identifing);
                    LogUtil.d("InitialData", "getFactoryByType: ksVersion = " + ksVersion);
                    if (ksVersion < 5) {
                        needLoad = false;
                    }
                    break;

                case "zm":
                    int zmVersion = ApkUtils.getLoadedJarVersion(context, "zm");
                    LogUtil.d("InitialData", "getFactoryByType: zmVersion = " + zmVersion);
                    if (zmVersion < 31) {
                        needLoad = false;
                    }
                    break;

                case "mimo":
                    int miMoVersion = ApkUtils.getLoadedJarVersion(context, "mimo");
                    LogUtil.d("InitialData", "getFactoryByType: miMoVersion = " + miMoVersion);
                    if (miMoVersion < 10) {
                        needLoad = false;
                    }
                    break;

                case "bd":
                    int bdJarVersion = ApkUtils.getLoadedJarVersion(context, "bd");
                    LogUtil.d("InitialData", "getFactoryByType: bdJarVersion = " + bdJarVersion);
                    if (bdJarVersion < 61) {
                        needLoad = false;
                    }
                    break;

                case "cbx":
                    int cbxJarVersion = ApkUtils.getLoadedJarVersion(context, "cbx");
                    LogUtil.d("InitialData", "getFactoryByType: cbxJarVersion = " + cbxJarVersion);
                    if (cbxJarVersion < 10) {
                        needLoad = false;
                    }
                    break;

                case "cooperative":
                    int flsVersion = ApkUtils.getLoadedJarVersion(context, "cooperative");
                    LogUtil.d("InitialData", "getFactoryByType: flsVersion = " + flsVersion);
                    if (flsVersion < 2) {
                        needLoad = false;
                    }
                    break;

                case "jingdong":
                    int jdVersion = ApkUtils.getLoadedJarVersion(context, "jingdong");
                    LogUtil.d("InitialData", "getFactoryByType: jdVersion = " + jdVersion);
                    if (jdVersion < 14) {
                        needLoad = false;
                    }
                    break;

                default:
                    break;
            }
        }

        return needLoad;
    }

    /**
     * Only "yinLianPay" is gated, and only on an upgraded install. The threshold is 5 in primary
     * mode, none in secondary mode, and 6 otherwise. For example, loaded version 5 is allowed in
     * primary mode but refused in the default mode.
     */
    public static boolean canLoadPayJar(Context context, String identifing) {
        final int firstApkVersion = DualaidApkInfoUser
            .getFirstApkVersion(context);
        LogUtil.d("InitialData", "loadDynamicJar: firstApkVersion = " + firstApkVersion + ", " + identifing);
        int currentApkVersion = DualaidApkInfoUser
            .getCurrentApkVersion(context);
        boolean needCheckJarStatus = firstApkVersion < currentApkVersion;
        LogUtil.d("InitialData", "loadDynamicJar: needCheckJarStatus = " + needCheckJarStatus + "," + identifing);
        boolean needLoad = true;
        if (TextUtils.equals("yinLianPay", identifing) && needCheckJarStatus) {
            int yinLianJarVersion = ApkUtils.getLoadedJarVersion(context, identifing);
            LogUtil.d("InitialData", "getFactoryByType: yinLianJarVersion = " + yinLianJarVersion);
            if (AdModeSwitch.isPrimaryMode()) {
                if (yinLianJarVersion < 5) {
                    needLoad = false;
                }
            } else if (AdModeSwitch.isSecondaryMode()) {

            } else {
                if (yinLianJarVersion < 6) {
                    needLoad = false;
                }

            }
        }

        return needLoad;
    }

    /**
     * Inner, non-static class, so each entry keeps a reference to its InitialData. iconPath holds
     * the cache list's ppath value, and flags is 0 whenever the version failed to parse.
     */
    class CacheEntry {
        public String libName;
        public String gameName;
        public int version;
        public String versionName;
        public String iconPath;
        public int flags;

        public CacheEntry(String libName, String gameName, int version, String versionName, String path, int flags) {
            this.libName = libName;
            this.gameName = gameName;
            this.version = version;
            this.versionName = versionName;
            this.iconPath = path;
            this.flags = flags;
        }
    }

}
