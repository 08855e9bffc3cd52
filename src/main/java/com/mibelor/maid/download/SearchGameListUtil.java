/*
 * Builds the app lists a user picks from: a recommended list, a hot list from remote package
 * names, and a common list of installed apps that pass the exclusion checks. updateHotList and
 * updateCommonList each clear and refill a shared static list under the class lock, give each
 * entry a first letter from its pinyin, then notify the single registered SearchDoneCallback.
 * checkNeedQueryAppInfo starts a common-list rebuild only when the installed packages differ from
 * the cached package names. isInBlackList is the exclusion rule both lists use. getAppItem and
 * getWechatAppItem turn a package into a GameAppInfo whose icon path lies under the base
 * directory.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.common.BlackListConfig;
import com.mibelor.maid.common.PackageUtil;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.PinyinHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.GuideManager;
import com.galtenor.kxqp.util.RemoteDataUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//搜索游戏列表
public class SearchGameListUtil {
    private static final String TAG = "SearchGameListUtil";
    /**
     * Both lists are refilled in place by clear then add, so a reference taken from getHotList or
     * getCommonList sees each refill, and a reader outside the class lock can see a list that is
     * only partly built.
     */
    public static volatile List<GameInfo> hotList = new ArrayList<>();
    public static volatile List<GameInfo> commonList = new ArrayList<>();

    /**
     * Holds the package names of the entries in hotList. Each add to hotList also adds the name
     * here, and both are cleared together, so the size of this list counts the hot entries and its
     * contains check rejects duplicates.
     */
    public static final LinkedList<String> hotPkgList = new LinkedList<>();
    /**
     * Caps the hot list. updateHotList stops before examining another name once hotPkgList holds
     * this many packages, so at most 10 hot entries are built.
     */
    private static int maxHotPkgCount = 10;

    /**
     * Only one listener is held. A later setSearchDoneCallback replaces the earlier one, and null
     * turns notifications off.
     */
    private static SearchGameListUtil.SearchDoneCallback searchDoneCallback;

    /**
     * Walks the recommended names in order and returns up to num entries. It skips names already
     * in the downloaded list, names on the GuideAddUtil blacklist and names hidden as 32-bit apps.
     * It returns an empty list for num <= 0 or when recommendation is disabled. Example: num = 2
     * and recommended [a, b, c] with a already downloaded gives entries for b and c, if both
     * lookups succeed.
     */
    public static List<GameInfo> getRecommendAppInfoList(Context appContext, int num) {
        if (num <= 0) {
            return Collections.emptyList();
        }

        if (PackageUtil.isRecommendDisabled(appContext)) {
            return Collections.emptyList();
        }

        LogUtil.i(TAG, "getRecommendAppInfoList: context = " + appContext +
                " num = " + num);

        List<String> recommendAppNameList = GuideManager.getInstance().getRecommendPackageList(appContext);
        List<GameInfo> packageNameList = new ArrayList<>();
        List<String> hideApp = GuideAddUtil.getInstance().getBlackList(appContext);


        PackageManager packageManager = appContext.getPackageManager();
        for (String recommendPkgName : recommendAppNameList) {
            boolean isInstalled = false;
            InitialData initialData = InitialData.getInstance(appContext);
            // A package already present in getDownloadedAppList(-1, 0) counts as installed and is not
            // recommended.
            List<GameAppInfo> uid0Data = initialData.getDownloadedAppList(-1, 0);
            for (GameAppInfo item : uid0Data) {
                if (TextUtils.equals(recommendPkgName, item.getAppPackageName())) {
                    isInstalled = true;
                    break;
                }
            }

            if (isInstalled) {
                continue;
            }

            if (hideApp.contains(recommendPkgName)) {
                continue;
            }


            //隐藏32位应用
            if (isHidden32BitApp(appContext, recommendPkgName)) {
                continue;
            }


            // Checked before each lookup as well as after each add, so once num entries exist no
            // more names are looked up.
            if (packageNameList.size() == num) {
                break;
            }
            try {
                // com.tencent.mm is looked up twice, the second time with a true flag. If both
                // lookups return null in a 64-bit process, a fixed entry is built from the bundled
                // name and icon instead of from the package manager.
                if (TextUtils.equals(recommendPkgName, "com.tencent.mm")) {
                    ApplicationInfo packageInfo = com.android.b.a.b(appContext,
                            recommendPkgName);
                    if (packageInfo == null) {
                        packageInfo = com.android.b.a.b(appContext, recommendPkgName,
                                true);
                    }

                    if (AbiHelper.is64BitProcess() && packageInfo == null) {
                        GameInfo gameInfo = new GameInfo();
                        gameInfo.packageName = recommendPkgName;
                        gameInfo.appName = "微信";
                        gameInfo.icon = appContext.getResources().getDrawable(R.drawable.icon_wechat);
                        packageNameList.add(gameInfo);
                        if (packageNameList.size() == num) {
                            break;
                        }
                    } else {
                        // When a lookup did return info, or the process is not 64-bit, the name
                        // takes the same path as any other package, where a null lookup adds
                        // nothing.
                        if (addRecommendApp(num, packageNameList, packageManager, recommendPkgName)) {
                            break;
                        }
                    }
                } else {
                    if (addRecommendApp(num, packageNameList, packageManager, recommendPkgName)) {
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.i(TAG, "getPackageNameList: end=" + packageNameList);
        return packageNameList;
    }


    /**
     * Appends one entry whose label and icon come from the package manager when the lookup returns
     * info. It returns true only when this add made the list reach num, which tells the caller to
     * stop. A null lookup adds nothing and returns false.
     */
    public static boolean addRecommendApp(int num,
                                          List<GameInfo> packageNameList,
                                          PackageManager packageManager,
                                          String recommendPkgName) throws PackageManager.NameNotFoundException {
        ApplicationInfo packageInfo = com.android.b.a.b(AppGlobal.getAppContext(),
                recommendPkgName);
        if (packageInfo != null) {
            GameInfo gameInfo = new GameInfo();
            gameInfo.packageName = recommendPkgName;
            gameInfo.appName = packageInfo.loadLabel(packageManager).toString();
            gameInfo.icon = packageInfo.loadIcon(packageManager);
            packageNameList.add(gameInfo);
            if (packageNameList.size() == num) {
                return true;
            }
        }
        return false;
    }

    public static List<GameInfo> getHotList() {
        return hotList;
    }

    public static List<GameInfo> getCommonList() {
        return commonList;
    }

    public static void setSearchDoneCallback(SearchDoneCallback callback) {
        searchDoneCallback = callback;
    }

    /**
     * The load and update methods are all static synchronized on the class, so this nested call
     * takes the same lock again, and a hot rebuild cannot run at the same time as a common
     * rebuild.
     */
    public synchronized static void loadHotList(Context context) {
        updateHotList(context, false);
    }

    public static synchronized void updateHotList(final Context context, boolean reload) {
        LogUtil.i(TAG, "getHotListForAddGame: ");
        // Clearing first means that with no remote data the hot list ends empty, and the callback
        // still fires.
        hotList.clear();
        hotPkgList.clear();

        if (RemoteDataUtil.hasRemoteData(context)) {
            String[] localPackageList = GuideManager.getInstance().getHotPackageList(context);
            Map<String, String> map = new HashMap<>();
            PinyinHelper pinyinHelper =
                    PinyinHelper.getInstance();
            // The map records each package that produced a GameInfo, so a name repeated in the
            // remote array is built only once. A name whose build returned null is not recorded
            // and is tried again if it repeats.
            for (int i = 0; i < localPackageList.length; i++) {
                String packageName = localPackageList[i];
                if (!map.containsKey(packageName))
                    try {
                        LogUtil.i(TAG, "getHotListForAddGame: HOT_PKG_LIST size = " + hotPkgList.size() +
                                ", MAX_HOT_PKG_COUNT = " + maxHotPkgCount);
                        // This runs before each name, so names after the tenth accepted package
                        // are never examined.
                        if (hotPkgList.size() >= maxHotPkgCount) {
                            break;
                        }
                        if (PackageListUtil.getPackageInfo(packageName) != null) {
                            GameInfo game = buildGameInfo(context, packageName);
                            LogUtil.i(TAG, "getHotListForAddGame: game = " + game + ", " + packageName);
                            if (game != null) {
                                map.put(packageName, packageName);
                                if (pinyinHelper != null) {
                                    // The first letter comes from the first character of the
                                    // pinyin of the app name, upper-cased. A result in A–Z is kept
                                    // and anything else, such as a digit or symbol, becomes "#".
                                    // An empty pinyin string makes substring throw, and the catch
                                    // below then skips that package.
                                    String zimu = pinyinHelper.toPinyin(game.appName).substring(0, 1)
                                            .toUpperCase();
                                    if (zimu.matches("[A-Z]")) {
                                        game.setFirstLetter(zimu.toUpperCase());
                                    } else
                                        game.setFirstLetter("#");
                                }
                                // A blacklisted package is still built and recorded in the map,
                                // but it is not added to either list.
                                if (!isInBlackList(context, packageName) && !hotPkgList.contains(packageName)) {//黑名单
                                    hotPkgList.add(packageName);
                                    hotList.add(game);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        LogUtil.i(TAG, "getHotListForAddGame: mSearchDoneCallback=" + searchDoneCallback);
        // Runs on the calling thread while the class lock is still held, after the list is
        // complete.
        if (searchDoneCallback != null) {
            searchDoneCallback.onHotListDone();
        }
    }

    public synchronized static void loadCommonList(Context context) {
        updateCommonList(context, false);
    }

    /**
     * Rebuilds commonList from a copy of the installed apps. Every installed package name,
     * including skipped ones, is joined with ";" (for example "a;b;c") and saved to preferences.
     * Only apps that pass isInBlackList and isFilteredApp and yield a GameInfo are added to the
     * list.
     */
    public static synchronized void updateCommonList(Context context,
                                                     boolean reload) {
        commonList.clear();

        List<ApplicationInfo> installedApp = new ArrayList<>(PackageListUtil.getInstalledApps(context));

        int appCount = 0;
        StringBuilder installedAppBuilder = new StringBuilder();
        Log.d(TAG, "getCommonListForAddGame: appCount = " +
                installedApp.size());
        for (ApplicationInfo appInfo : installedApp) {
            appCount++;
            try {
                // appCount is raised before this check, so the first name gets no separator in
                // front of it.
                if (appCount != 1) {
                    installedAppBuilder.append(";");
                }
                installedAppBuilder.append(appInfo.packageName);
                if (isInBlackList(context, appInfo.packageName)) {
                    LogUtil.i(TAG, "getCommonListForAddGame: inBlackList " + appInfo.packageName);
                    continue;
                }

                if (PackageListUtil.isFilteredApp(appInfo)) {
                    LogUtil.i(TAG, "getCommonListForAddGame: filteredApp = " + appInfo.packageName);
                    continue;
                }

                GameInfo game = buildGameInfo(context, appInfo.packageName);
                LogUtil.i(TAG, "getCommonListForAddGame: game = " + game);
                if (game != null) {
                    String zimu = PinyinHelper.getInstance().toPinyin(game.appName).substring(0, 1).toUpperCase();
                    if (zimu.matches("[A-Z]")) {
                        game.setFirstLetter(zimu.toUpperCase());
                    } else
                        game.setFirstLetter("#");
                    commonList.add(game);
                }
            } catch (Exception e) {
                // An exception skips only this app and is logged; the remaining apps still load.
                LogUtil.e(TAG, "getCommonListForAddGame: has exception 2 = " + e.getMessage());
            }
        }
        SpManager.putString(context, "user_phone_info", "phone_installed_package", installedAppBuilder.toString());
        PackageListUtil.clearCache();

        // The callback fires before CommonData.installAppList is reassigned, so a listener that
        // reads it in onCommonListDone sees the previous value.
        if (searchDoneCallback != null) {
            searchDoneCallback.onCommonListDone();
        }
        CommonData.installAppList = PackageListUtil.getCachedPackageNames(context);
        LogUtil.i(TAG, "getCommonListForAddGame: mLocalList=" + commonList.size()
                + ", " + searchDoneCallback);
    }


    //检测是否需要重新查询应用信息
    public static void checkNeedQueryAppInfo(Context context) {
        // Example: 40 installed and 41 cached rebuilds without scanning. With 40 and 40, it
        // rebuilds only if an installed name is missing from the cache. This method takes no lock
        // itself, but the update it calls does.
        List<ApplicationInfo> packageInfos = PackageListUtil.getInstalledApps(context);
        List<String> cachedInfos = PackageListUtil.getCachedPackageNames(context);
        LogUtil.i(TAG, "checkNeedQueryApplicationInfo: " + packageInfos.size() + ", " + cachedInfos.size());
        // A different count forces a rebuild, and so does an empty list (a new process). With equal
        // counts, a rebuild happens only if some installed package is absent from the cache.
        if (commonList.isEmpty() || packageInfos.size() != cachedInfos.size()) {
            updateCommonList(context, true);
            return;
        }

        boolean needUpdate = false;
        for (ApplicationInfo info : packageInfos) {
            if (!cachedInfos.contains(info.packageName)) {
                LogUtil.i(TAG, "checkNeedQueryApplicationInfo: needUpdate=" + info.packageName);
                needUpdate = true;
                break;
            }
        }
        if (needUpdate) {
            updateCommonList(context, true);
        }
    }

    //构建应用信息
    private static GameInfo buildGameInfo(Context context, String packagename) {
        GameInfo game = null;
        String label = null;
        String version = null;
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkginfo = PackageListUtil.getPackageInfo(packagename);
        LogUtil.i(TAG, "getSearchedGame: pkgInfo=" + pkginfo);
        if (pkginfo != null) {
            label = pkginfo.applicationInfo.loadLabel(pm).toString();
            version = pkginfo.versionName;
            versionCode = pkginfo.versionCode;
            LogUtil.i(TAG, "getSearchedGame: " + packagename + ", " + label +
                    ", " + version + ", " + versionCode);
        }
        if (label != null) {
            CommonParams commonParams = CommonParams.getInstance();
            // init is called on each build, before getGamePath reads the params to form the save
            // path.
            commonParams.init(context);
            String id = "" + (label + packagename).hashCode();
            game = new GameInfo(id, version, "0", label, packagename, 5, 1, 0, 1);
            game.versionCode = "" + versionCode;
            game.icon = null;
            game.gameType = 8;
            game.savePath = commonParams.getGamePath(game);
            game.iconUrl = "";
            game.downloadUrl = "";
            game.md5 = "";
            game.progress = 0;
            game.isUpdate = false;
            game.sizeText = "0";
            game.totalSize = 0L;
            game.description = "";
            game.downloadState = 0;
            game.position = 0;
            game.isChecked = false;
            game.extraInfo = "";
            game.channel = "";
            game.installState = 1;
            game.flag = "1";
            game.extraData = null;
        }
        return game;
    }

    /**
     * Returns true for a null name, for this app's own package, for the single package stored
     * under ext_app_info/pkg and for any quick play game. After that the appsConfig black_list
     * applies.
     */
    public static boolean isInBlackList(Context context, String pkg) {
        if (pkg == null || TextUtils.equals(context.getPackageName(), pkg)) {
            return true;
        }

        //黑名单包名
        String black = SpManager.getString(context, "ext_app_info", "pkg", null);
        if (black != null && black.equals(pkg)) {
            return true;
        }

        ArrayList<String> quickPlayGameList = ApkUtils.getQuickPlayGameList(context);
        if (quickPlayGameList != null && quickPlayGameList.size() > 0) {
            for (String pkgInItem : quickPlayGameList) {
                if (TextUtils.equals(pkgInItem, pkg)) {
                    return true;
                }
            }
        }


        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String blackList = sp.getString("black_list", null);
        // With no stored black_list, only an exact match against DEFAULT_BLACK_LIST counts. A
        // stored list is split on ";" and matched by substring, so an entry "com.foo" also
        // excludes "com.foo.bar".
        if (blackList == null) {
            String[] default_blacks = BlackListConfig.DEFAULT_BLACK_LIST;
            for (String tmp : default_blacks) {
                if (pkg.equals(tmp))
                    return true;
            }
        } else {
            String blacks[] = blackList.split(";");
            for (String tmp : blacks) {
                if (pkg.contains(tmp))
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds the entry through getAppItem when either com.tencent.mm lookup returns info.
     * Otherwise it builds a placeholder with the bundled name, a null download URL, the
     * imported-from-SD-card flag set and a waiting-install flag. The id is the hash of that name
     * plus the package name.
     */
    public static GameAppInfo getWechatAppItem(Context applicationContext, int uid) {
        if (applicationContext == null) {
            applicationContext = AppGlobal.getAppContext();
        }
        ApplicationInfo appsInfo = com.android.b.a.b(applicationContext,
                "com.tencent.mm");
        if (appsInfo == null) {
            appsInfo = com.android.b.a.b(applicationContext,
                    "com.tencent.mm", true);
        }

        GameAppInfo applicationInfo;
        if (appsInfo != null) {
            applicationInfo = getAppItem(applicationContext, uid,
                    "com.tencent.mm");
        } else {
            CommonParams cpm = CommonParams.getInstance();
            cpm.init(applicationContext);

            String iconRes = cpm.getBasePath() + "game_res/3rd/icon/"
                    + "com.tencent.mm" + ".png";
            String appNameStr = applicationContext.getString(R.string.wx);

            File iconFile = new File(iconRes);
            Bitmap realBitmap = null;
            // The bundled drawable becomes a bitmap only when no icon file exists at iconRes. When
            // the file exists, the bitmap stays null and only the path is passed on.
            if (!iconFile.exists()) {
                Drawable drawable = applicationContext.getResources().getDrawable(R.drawable.icon_wechat);
                if (drawable != null) {
                    realBitmap = ApkUtils.drawableToBitmap(drawable);
                }
            }

            applicationInfo = new GameAppInfo(applicationContext,
                    "com.tencent.mm", applicationContext.getString(R.string.wx),
                    realBitmap, iconRes, null,
                    "1", String.valueOf(5),
                    String.valueOf((appNameStr + "com.tencent.mm").hashCode()), 0);
            applicationInfo.setUid(uid);
            applicationInfo.setImportFromSdCard(true);
            applicationInfo.setWaitInstall(1);

        }
        return applicationInfo;
    }

    /**
     * If the first lookup returns null, this falls back to PackageManager.getApplicationInfo with
     * flags 0. A package that isn't installed throws NameNotFoundException, which is caught, so
     * the method returns null and callers must handle that.
     */
    public static GameAppInfo getAppItem(Context applicationContext, int uid, String pkg) {
        if (applicationContext == null) {
            applicationContext = AppGlobal.getAppContext();
        }

        ApplicationInfo appsInfo = null;
        PackageManager pm = applicationContext.getPackageManager();
        GameAppInfo applicationInfo = null;
        try {
            appsInfo = com.android.b.a.b(applicationContext, pkg);
            if (appsInfo == null) {
                appsInfo = pm.getApplicationInfo(pkg, 0);
            }
            String appNameStr = appsInfo.loadLabel(pm).toString();
            String url = ApkUtils.getInstance().getDownloadUrl(pkg);
            applicationInfo = buildAppItem(applicationContext, uid, pkg, appsInfo,
                    appNameStr, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    /**
     * The icon path is basePath + "game_res/3rd/icon/" + pkg + ".png", and the app icon is loaded
     * into a bitmap only when that file is missing. The id is the decimal hashCode of name plus
     * package. This path leaves the import flag false, while the placeholder in getWechatAppItem
     * sets it true.
     */
    private static GameAppInfo buildAppItem(Context context, int uid, String pkg,
                                        ApplicationInfo appsInfo, String appNameStr, String url) {
        CommonParams cpm = CommonParams.getInstance();
        cpm.init(context);

        String iconRes = cpm.getBasePath() + "game_res/3rd/icon/" + pkg + ".png";
        File iconFile = new File(iconRes);
        Bitmap realBitmap = null;
        PackageManager pm = context.getPackageManager();
        if (!iconFile.exists()) {
            Drawable drawable = appsInfo.loadIcon(pm);
            if (drawable != null) {
                realBitmap = ApkUtils.drawableToBitmap(drawable);
            }
        }
        GameAppInfo applicationInfo = new GameAppInfo(context,
                pkg, appNameStr, realBitmap, iconRes,
                url, "1", String.valueOf(5),
                String.valueOf((appNameStr + pkg).hashCode()), 0);
        applicationInfo.setUid(uid);
        applicationInfo.setImportFromSdCard(false);
        applicationInfo.setWaitInstall(1);
        return applicationInfo;
    }

    /**
     * Hides a package only when both the ad mode switch and the hide-32-bit setting are on and
     * AbiChecker reports no arm64 build. In every other case it returns false.
     */
    public static boolean isHidden32BitApp(Context context, String pkg) {
        if (AdModeSwitch.isEnabled() && PackageUtil.isHide32BitEnabled(context)) {
            boolean is64Bit = AbiChecker.isArm64App(context,
                    pkg, null);
            LogUtil.i(TAG, "checkHide32BitApp: isArm64=" +
                    is64Bit + ", " + pkg);
            if (!is64Bit) {
                return true;
            }
        }
        return false;
    }


    /**
     * True when com.tencent.mm appears in the list from getAppsByType(-1) or getAppsByType(1).
     */
    public static boolean hasWechatInUid0(Context appContext) {
        // Either list may be null and is then treated as empty. The method returns false at once
        // when both are null or empty. Otherwise it scans the type -1 list first, then the type 1
        // list, and stops at the first match.
        ArrayList<GameAppInfo> uid0Data = InitialData.getInstance(appContext).getAppsByType(-1);
        ArrayList<GameAppInfo> uid0DataPri = InitialData.getInstance(appContext).getAppsByType(1);
        Log.d(TAG, "checkUid0HasWechat: " + (uid0Data != null ? uid0Data.size() : null) + ", " +
                (uid0DataPri != null ? uid0DataPri.size() : null));
        if (uid0Data != null && uid0Data.size() != 0 ||
                uid0DataPri != null && uid0DataPri.size() != 0) {
            for (GameAppInfo item : uid0Data != null ? uid0Data : Collections.<GameAppInfo>emptyList()) {
                if (TextUtils.equals(item.getAppPackageName(),
                        "com.tencent.mm")) {
                    Log.d(TAG, "checkUid0HasWechat: uid 0 has wechat");
                    return true;
                }
            }
            for (GameAppInfo item : uid0DataPri != null ? uid0DataPri : Collections.<GameAppInfo>emptyList()) {
                if (TextUtils.equals(item.getAppPackageName(),
                        "com.tencent.mm")) {
                    Log.d(TAG, "checkUid0HasWechat: uid 0 pri has wechat");
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    //用户是否删除了“uid == 0上的微信”
    public static boolean hasRemovedUid0Recommend(Context appContext) {
        // Both recommendation flags live in the preferences file "has_delete_recomm_mm" and
        // default to false. This general flag uses a key of the same name, while the per-package
        // flag appends "_" and the package name, for example "has_delete_recomm_mm_a.b".
        Boolean hasDelete = SpManager.getBoolean(appContext, "has_delete_recomm_mm",
                "has_delete_recomm_mm",
                false);
        Log.d(TAG, "hasRemoveUid0RecomApp: hasDelete = " + hasDelete);
        return hasDelete;
    }


    //用户是否删除了指定包名的推荐应用
    public static boolean hasRemovedRecommApp(Context appContext, String pkgName) {
        Boolean hasDelete = SpManager.getBoolean(appContext, "has_delete_recomm_mm",
                "has_delete_recomm_mm_" + pkgName, false);
        Log.d(TAG, "hasRemoveUid0RecomApp: hasDelete = " + hasDelete
                + ", " + pkgName);
        return hasDelete;
    }


    /**
     * Both methods run on the thread that performed the update, inside the class lock, after the
     * matching list is filled.
     */
    public interface SearchDoneCallback {
        void onHotListDone();

        void onCommonListDone();
    }

    public static List<GameAppInfo> uid0AppList = new ArrayList<>();

}
