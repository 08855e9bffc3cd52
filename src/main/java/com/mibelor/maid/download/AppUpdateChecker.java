/*
 * Checks the server for a newer build of this app and drives the update prompts that follow. A
 * parameter JSON describing the device, channel, user and known packages is AES-encrypted into a
 * query, fetched by checkForUpdate and parsed into updateInfo. That info becomes a Bundle which
 * the main thread reads to choose between an update dialog, a HaveNewVersion broadcast and a
 * follow-on check of a separate assistant package. One lazily created instance holds the parsed
 * info, the current dialog, a listener and flags shared by these steps, so info must be parsed or
 * set before any dialog method uses it. Declined versions and offered versions are recorded in
 * shared preferences so later checks can skip repeat prompts.
 */
package com.mibelor.maid.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.util.encrypt.AES;
import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.AppCloneManager;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.net.ServerUrl;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.common.AppNameUtil;
import com.nxkj.bb18.R;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查apk是否有新版本的帮助类。
 */
public class AppUpdateChecker {
    private static final String TAG = "ApkVersionInfo";
    private Context appContext;
    /**
     * Single shared instance from getInstance; it keeps only the application context, so holding
     * it for the process life does not pin an Activity.
     */
    private static AppUpdateChecker instance;
    /**
     * The update dialog currently held; showUpdateDialog dismisses and drops the previous one
     * before replacing it, so at most one is kept here.
     */
    private Dialog updateDialog;

    /**
     * Last parsed server reply: checkForUpdate or setUpdateInfo sets it, the bundle and dialog
     * methods read it, and a decline clears it unless silentUpdate is set.
     */
    private UpdateInfo updateInfo;
    private Handler mainHandler;
    private int cachedVersion = -1;
    /**
     * Static cache of the user id: once a non-null id is read from preferences it is returned
     * without rereading, even if the stored value later changes.
     */
    private static String cachedUid;
    /**
     * When true, the record of an already declined version is ignored, so a showDialog "2" prompt
     * appears again.
     */
    private boolean ignoreNotRemind = false;
    /**
     * Sent as the ent parameter of every checkForUpdate request.
     */
    public static int configType = 1;

    private String serialNumber;
    /**
     * Packages reported in the app list on top of downloaded and installed ones; guarded by the
     * same lock as buildAppListJson.
     */
    private List<String> extraPackages;
    /**
     * When set, a declined dialog keeps updateInfo; the flag resets after that one decline.
     */
    private boolean silentUpdate;

    private String downloadUrl;
    /**
     * Version name that a decline records as checked; set by whichever path last prepared the
     * dialog.
     */
    private String verName;

    /**
     * Receives one callback, onUpdate or onCancel, and is cleared right after it.
     */
    private UpdateListener listener;
    /**
     * Makes getUpdateBundle report showDialog "3"; release resets it.
     */
    private boolean force;

    public void setIgnoreNotRemind(boolean ignore) {
        ignoreNotRemind = ignore;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }


    /**
     * Creates the instance on the first call; later calls ignore their context argument.
     */
    public static AppUpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateChecker(context);
        }

        return instance;
    }

    private AppUpdateChecker(Context context) {
        // Bound to the main looper so parseServerConfig can post dialog work from the network
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        extraPackages = new ArrayList<>();

        appContext = context.getApplicationContext();
    }

    /**
     * Installed version code of this app; hasNewVersion compares server codes against it.
     */
    public int getAppVersionCode() {
        return ApkUtils.getVersionCode(appContext, appContext.getPackageName());
    }

    public String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Reads this package's ApplicationInfo with its manifest meta-data; returns null when the
     * package manager cannot find the package.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = appContext.getApplicationContext().getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Channel id from meta-data key MainChId; Bundle.getInt yields 0 when the key is absent, and
     * the same holds for SubChId below.
     */
    public int getMainChannelId() {
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId() {
        return getAppInfo().metaData.getInt("SubChId");
    }

    /**
     * The signature serial is computed once and cached; an empty result is recomputed on the next
     * call.
     */
    public String getSerialNumber() {
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = ApkUtils.getSignatureSn(appContext, appContext.getPackageName());
        }
        return serialNumber;
    }

    /**
     * Returns the cached id, else reads it from the user-info preferences; it stays null when no
     * id is stored, the context is missing or the read fails.
     */
    public String getUid() {
        if (cachedUid != null) {
            return cachedUid;
        }
        if (appContext == null) {
            return cachedUid;
        }
        try {
            final SharedPreferences prefs = appContext.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
            cachedUid = prefs.getString(CommonData.USER_ID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedUid;
    }

    /**
     * Builds a request URL: the parameter JSON plus a placeholder field is AES-encrypted to
     * Base64, URL-encoded so its + / = characters survive, and appended after an ampersand as
     * data. If encryption or encoding throws, the bare resolved path is returned with no data.
     */
    public String buildVersionCheckUrl() {
        Log.d(TAG, "getUrlPath: ");
        String path = ServerUrl.resolve(CommonData.CHECKVERSIONURL);
        JSONObject json = new JsonBuilder(buildAppInfoParams()).put("placeholder", 1).build();
        LogUtil.debug(TAG, "getUrlPath: " + json.toString());

        try {
            final String encrypt = AES.encryptToBase64(json.toString());
            String encoded = URLEncoder.encode(encrypt, "UTF-8");
            path = new StringBuilder(path).append("&").append("data=")
                    .append(encoded).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getUrlPath: " + path);
        return path;
    }

    /**
     * Same construction as buildVersionCheckUrl but tags the request with ent set to the given
     * type and needInfo 1; checkForUpdate uses this form with the static configType.
     */
    public String buildVersionCheckUrlForEnt(int configType) {
        String path = ServerUrl.resolve(CommonData.CHECKVERSIONURL);

        JSONObject json = new JsonBuilder(buildAppInfoParams()).put("ent", configType).put("needInfo",1).build();
        LogUtil.debug(TAG, "getUrlPath: " + json.toString());

        try {
            final String encrypt = AES.encryptToBase64(json.toString());
            String encoded = URLEncoder.encode(encrypt, "UTF-8");
            path = new StringBuilder(path).append("&").append("data=")
                    .append(encoded).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getUrlPath: " + path);
        return path;
    }


    /**
     * Returns the parameter set as a JSON string, like buildAppInfoParams but with a wxAbi field
     * for one fixed package in place of abi, manufacturer and os, and with appArray only when the
     * list is non-empty. Returns null if building throws.
     */
    public String buildAppInfoJson() {
        String allAppListStrJson = getAppListJson();
        if (!TextUtils.isEmpty(allAppListStrJson)) {
            // The list JSON is Base64-encoded (DEFAULT mode inserts line breaks), then URL-encoded
            // so those breaks and symbols are escaped, and the encoded form is stored for reuse
            // elsewhere.
            String encoded = Base64.encodeToString(allAppListStrJson.getBytes(), Base64.DEFAULT);
            try {
                allAppListStrJson = URLEncoder.encode(encoded, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DualaidApkInfoUser.setMultiAppList(appContext, allAppListStrJson);
        }
        boolean is64 = AppDownloadHelper.hasAbi64Lib(appContext, "com.tencent.mm");
        JSONObject json = new JSONObject();
        try {
            json.put("issl", 1);
            json.put("chid", getMainChannelId());
            json.put("subchid", getSubChannelId());
            json.put("pkg", getPackageName());
            json.put("sn", getSerialNumber());
            json.put("aid", PhoneInfo.getPhoneAid(appContext));
            json.put("uid", getUid());
            json.put("rid", ConfigHelper.getInstance().getRid(appContext));
            json.put("vipType", NetworkUtil.getVipType(appContext));
            json.put("api", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("model", AppNameUtil.format(Build.MODEL));
            json.put("brand", AppNameUtil.format(Build.BRAND));
            json.put("abTest", AppGlobal.getAbField(appContext));
            if (!TextUtils.isEmpty(allAppListStrJson)) {
                json.put("appArray", allAppListStrJson);
            }
            json.put("vc", DualaidApkInfoUser.getCurrentApkVersion(appContext));
            json.put("firstApkVer", DualaidApkInfoUser.getFirstApkVersion(appContext));
            json.put("lastApkVer", DualaidApkInfoUser.getLastApkVersion(appContext));
            json.put("mainver", DualaidApkInfoUser.getCurrentUseMainVersion(appContext));
            json.put("firstMainVer", DualaidApkInfoUser.getFirstMainVersion(appContext));
            json.put("apkMainVer", DualaidApkInfoUser.getApkMainVersion(appContext));
            json.put("compver", CommonParams.getInstance().getCompVersion(appContext));
            json.put("firstCompVer", DualaidApkInfoUser.getFirstCompVersion(appContext));
            json.put("apkCompVer", DualaidApkInfoUser.getApkCompVersion());
            json.put("wxAbi", is64 ? "64" : "32");
            json.put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(appContext));
            json.put("lang", Locale.getDefault().getLanguage());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the request parameters as a JSONObject of device, channel, user, version and app-list
     * fields. Each call recomputes the full app list, which queries the package manager per
     * package, and also caches the encoded list and the VIP type through DualaidApkInfoUser.
     */
    public JSONObject buildAppInfoParams() {
        String allAppListStrJson = getAppListJson();
        // An empty list stays an empty string and is still sent as appArray; a non-empty one goes
        // through Base64 and then URL encoding before it is cached and sent.
        if (!TextUtils.isEmpty(allAppListStrJson)) {
            String encoded = Base64.encodeToString(allAppListStrJson.getBytes(), Base64.DEFAULT);
            try {
                allAppListStrJson = URLEncoder.encode(encoded, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DualaidApkInfoUser.setMultiAppList(appContext, allAppListStrJson);
        }
        //保存vip状态到缓存
        DualaidApkInfoUser.setVipType(appContext, NetworkUtil.getVipType(appContext));
        return new JsonBuilder(new JSONObject())
                .put("issl", 1)
                .put("chid", getMainChannelId())
                .put("subchid", getSubChannelId())
                .put("pkg", getPackageName())
                .put("sn", getSerialNumber())
                .put("aid", PhoneInfo.getPhoneAid(appContext))
                .put("uid", getUid())
                .put("abi", AbiHelper.checkIsAbi64() ? 64 : 32)
                .put("rid", ConfigHelper.getInstance().getRid(appContext))
                .put("vipType", NetworkUtil.getVipType(appContext))
                .put("api", Build.VERSION.SDK_INT)
                .put("release", Build.VERSION.RELEASE)
                .put("model", AppNameUtil.format(Build.MODEL))
                .put("brand", AppNameUtil.format(Build.BRAND))
                .put("manufacturer", AppNameUtil.format(PhoneInfo.getManufacturer()))
                .put("abTest", AppGlobal.getAbField(appContext))
                .put("appArray", allAppListStrJson)
                .put("vc", DualaidApkInfoUser.getCurrentApkVersion(appContext))
                .put("firstApkVer", DualaidApkInfoUser.getFirstApkVersion(appContext))
                .put("lastApkVer", DualaidApkInfoUser.getLastApkVersion(appContext))
                .put("mainver", DualaidApkInfoUser.getCurrentUseMainVersion(appContext))
                .put("firstMainVer", DualaidApkInfoUser.getFirstMainVersion(appContext))
                .put("apkMainVer", DualaidApkInfoUser.getApkMainVersion(appContext))
                .put("compver", CommonParams.getInstance().getCompVersion(appContext))
                .put("firstCompVer", DualaidApkInfoUser.getFirstCompVersion(appContext))
                .put("apkCompVer", DualaidApkInfoUser.getApkCompVersion())
                .put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(appContext))
                .put("os", OsUtil.getOsName())
                .put("lang", Locale.getDefault().getLanguage())
                .build();
    }

    public String getAppListJson() {
        return buildAppListJson(null);
    }

    /**
     * Collects package names from four sources in order: downloaded apps for every id from 0 to
     * AppCloneManager's max uid, installed apps of type 1, specifiedPkg, then extraPackages,
     * keeping only the first occurrence of each. Each non-empty name becomes an object with its
     * installed version, a 64 or 32 ABI flag, and the version of its stored install APK when that
     * file exists. Returns the array text, or an empty string when no object was added.
     */
    public synchronized String buildAppListJson(List<String> specifiedPkg) {
        String allAppListStrJson = null;
        int lastMagicId = AppCloneManager.getMaxUid(appContext);

        List<String> allPackage = new ArrayList<>();
        LogUtil.debug(TAG, "getUrlPath: start app list " + AnalyticsConfig.getTimestamp());
        JSONArray array = new JSONArray();

        // The bound is inclusive: a max uid of 2 queries ids 0, 1 and 2.
        for (int magicId = 0; magicId <= lastMagicId; magicId++) {
            ArrayList<GameAppInfo> aInfoList = InitialData.getInstance(appContext).getDownloadedAppList(-1, magicId);
            for (int i = 0; i < aInfoList.size(); i++) {
                GameAppInfo tmp = aInfoList.get(i);
                String packageName = tmp.getAppPackageName();
                if (!allPackage.contains(packageName)) {
                    allPackage.add(packageName);
                }
            }
        }

        // Installed apps are merged after the downloaded ones, so a package found in both keeps
        // its first position.
        ArrayList<GameAppInfo> installedApp = InitialData.getInstance(appContext).getAppsByType(1);

        if (installedApp != null && installedApp.size() > 0) {
            for (int i = 0; i < installedApp.size(); i++) {
                GameAppInfo tmp = installedApp.get(i);
                String packageName = tmp.getAppPackageName();
                if (!allPackage.contains(packageName)) {
                    allPackage.add(packageName);
                }
            }
        }
        if (specifiedPkg != null && specifiedPkg.size() > 0) {
            for (int i = 0; i < specifiedPkg.size(); i++) {
                String packageName = specifiedPkg.get(i);
                if (!allPackage.contains(packageName)) {
                    allPackage.add(packageName);
                }
            }
        }

        // Copy taken under this method's lock, which setExtraPackages also holds, so the list
        // cannot change mid-loop.
        List<String> tmpExtra = new ArrayList<>(extraPackages);
        if (tmpExtra.size() > 0) {
            for (int i = 0; i < tmpExtra.size(); i++) {
                String packageName = tmpExtra.get(i);
                if (!allPackage.contains(packageName)) {
                    allPackage.add(packageName);
                }
            }
        }

        for (int i = 0; i < allPackage.size(); i++) {
            JSONObject obj = new JSONObject();
            String pkg = allPackage.get(i);
            // Empty names are skipped here rather than at collection, so they never reach the
            // array.
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }

            try {
                obj.put("pkg", pkg);
                obj.put("ver", ApkUtils.getVersionCode(appContext, pkg));
                obj.put("abi", AppDownloadHelper.hasAbi64Lib(appContext, pkg) ? 64 : 32);
                String apkPath = AppDownloadHelper.getInstallApkPath(appContext, pkg);
                // innerVer is only added when the APK file exists; a package without one reports
                // pkg, ver and abi only.
                if (new File(apkPath).exists()) {
                    obj.put("innerVer", ApkUtils.getApkVersionCode(appContext, apkPath));
                }

                // An exception from any lookup drops only that package's object; the rest of the
                // array is still built.
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.debug(TAG, "getUrlPath: end app list " + array.toString() + ", " + AnalyticsConfig.getTimestamp());
        if (array.length() != 0) {
            allAppListStrJson = array.toString();
        } else {
            allAppListStrJson = "";
        }

        return allAppListStrJson;
    }

    /**
     * True only when remote is strictly greater: local 120 with remote 121 gives true; 121 with
     * 121 gives false.
     */
    public Boolean isGreaterThan(int local, int remote) {
        if (remote > local)
            return true;
        else
            return false;
    }

    /**
     * Performs a blocking GET of the ent-tagged URL, so it has to run off the main thread. The
     * response is parsed into updateInfo; with serverUpdate set, parseServerConfig then queues the
     * dialog handling on the main thread. Returns whether the server version code exceeds the
     * installed one; any exception, including a null parse result, leaves the result false.
     */
    public boolean checkForUpdate(Context context, boolean serverUpdate) {
        boolean hasNewVersion = false;
        String path = buildVersionCheckUrlForEnt(configType);
        LogUtil.debug(TAG, "path = " + path);
        HttpURLConnection url = null;
        HttpsURLConnection HttpsUrl = null;
        InputStream readXML = null;
        try {
            URL getURL;
            // The URL scheme picks the connection type, and HTTPS uses the socket factory from
            // CommonParams; only a 5 second connect timeout is set.
            boolean isHttpsPath = path != null && path.startsWith("https");
            getURL = new URL(path);
            if (isHttpsPath) {
                HttpsUrl = (HttpsURLConnection) getURL.openConnection();
                HttpsUrl.setSSLSocketFactory(CommonParams.getInstance().getSslSocketFactory());
                HttpsUrl.setConnectTimeout(5 * 1000);
                HttpsUrl.setRequestMethod("GET");
                readXML = HttpsUrl.getInputStream();
            } else {
                url = (HttpURLConnection) getURL.openConnection();
                url.setConnectTimeout((5 * 1000));
                url.setRequestMethod("GET");
                readXML = url.getInputStream();
            }
            LogUtil.debug(TAG, "checkIsNewVersion: " + "readXML = " + readXML);
            // The parsed result replaces updateInfo even when it is null, so a failed parse drops
            // the earlier info.
            updateInfo = UpdateInfoParser.getInstance().parse(readXML);
            Log.d(TAG, "checkIsNewVersion: " + "upl = " + (updateInfo != null ? updateInfo.toString() : null));
            if (serverUpdate) {
                //解析服务器配置信息
                parseServerConfig(context, serverUpdate);
            }
            hasNewVersion = hasNewVersion(updateInfo.getVersionCode());
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and whichever connection was opened are released whether parsing
            // succeeded or not.
            if (readXML != null) {
                try {
                    readXML.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (url != null) {
                url.disconnect();
            }
            if (HttpsUrl != null) {
                HttpsUrl.disconnect();
            }
        }

        return hasNewVersion;
    }

    /**
     * 将服务器下发的更新信息封装到Bundle，需要时在主线程弹窗。
     */
    public boolean parseServerConfig(Context context, boolean serverUpdate) {
        LogUtil.debug(TAG, "parseServerConfigForUpdateApk: " + updateInfo + ", " + serverUpdate);
        // With nothing parsed it returns true and queues nothing; every other path returns false.
        if (updateInfo == null) {
            return true;
        }

        //获取服务器下发的版本信息
        String serverVersionCode = updateInfo.getVersionCode();
        downloadUrl = updateInfo.getDownloadUrl();
        String md5 = updateInfo.getMd5();
        // The MD5, and below the version name and code, are saved to preferences even when
        // serverUpdate is false, so other code can read the last offer.
        SpUtil.getInstance(context).putString("MD5", md5);
        verName = updateInfo.getVersionName();
        //弹窗类型
        String showDialog = updateInfo.getShowDialog();
        //更新信息
        String content = updateInfo.getContent();
        int targetUpdate = updateInfo.getTargetUpdate();
        int targetId = updateInfo.getTargetId();

        //将更新信息封装到Bundle
        Bundle bundle = new Bundle();

        bundle.putString("serverVersionCode", serverVersionCode);
        // Optional strings are put only when non-empty, so readers get null for a missing dialog
        // type, url, name or content.
        if (!TextUtils.isEmpty(showDialog)) {
            bundle.putString("showDialog", showDialog);
        }
        String size = updateInfo.getSize();
        // Size is parsed as an int and stored as a float, e.g. "2048" becomes 2048.0; a
        // non-numeric size is left out and readers fall back to 0.
        if (size != null && size.length() > 0) {
            int sizeInt = 0;
            try {
                sizeInt = Integer.parseInt(size);
                bundle.putFloat("size", sizeInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            bundle.putString("url", downloadUrl);
        }
        if (!TextUtils.isEmpty(verName)) {
            bundle.putString("verName", verName);
        }
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("content", content);
        }
        //更新标识类型
        bundle.putInt("targetUpdate", targetUpdate);
        bundle.putInt("targetId", targetId);
        //是否忽略不再提醒
        bundle.putBoolean("ignoreNotRemind", ignoreNotRemind);

        LogUtil.debug(TAG, "verName = " + verName);
        SpUtil.getInstance(context).putString("mVerName", verName);
        SpUtil.getInstance(context).putString("mVerCose", serverVersionCode);
        // Dialog and broadcast work must run on the main thread, so it is posted through
        // mainHandler while the bundle is built here on the calling thread.
        if (serverUpdate) {
            //弹窗
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    handleServerUpdateBundle(context, bundle);
                }
            });
        }
        return false;
    }

    /**
     * Decides what the bundle triggers. With a newer server code, showDialog "2" shows the update
     * dialog unless this version name was already declined (ignoreNotRemind overrides that), "3"
     * always shows it, and any other value shows none; the HaveNewVersion broadcast is sent for
     * every newer code. Paths that show no dialog go on to the assistant package check, as does an
     * older or missing code, which also clears the stored isNewVersion flag.
     */
    public void handleServerUpdateBundle(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        //获取服务器下发的版本信息
        String serverVersionCode = (String) bundle.get("serverVersionCode");
        LogUtil.debug(TAG, "serverVersionCode = " + serverVersionCode);
        String showDialog = (String) bundle.get("showDialog");

        // verName is overwritten here because the decline handler records it as the checked
        // version.
        verName = bundle.getString("verName");//将显示的版本名

        if (!TextUtils.isEmpty(serverVersionCode)) {
            Boolean isNewVersion = hasNewVersion(serverVersionCode);
            // The result is persisted so other screens can read whether an update is pending.
            SpUtil.getInstance(context).putBoolean("isNewVersion", isNewVersion);
            //判断是否检测过当前版本
            boolean hasCheckedNewVersion = isCheckedVersion(context, verName) && !ignoreNotRemind;
            if (isNewVersion) {
                float size = bundle.getFloat("size", 0);
                LogUtil.debug(TAG, "showDialog = " + showDialog + ", " + hasCheckedNewVersion + ", " + ignoreNotRemind + ", " + verName);
                if (TextUtils.equals(showDialog, "2")) {
                    if (!hasCheckedNewVersion) {
                        //显示更新框
                        showUpdateDialog(context, bundle);
                    } else {
                        checkAssistantUpdate(context);
                    }
                } else if (TextUtils.equals(showDialog, "3")) {
                    showUpdateDialog(context, bundle);
                } else {
                    checkAssistantUpdate(context);
                }

                // The broadcast carries the dialog type, so receivers know a newer version exists
                // even when no dialog was shown.
                Intent intent1 = new Intent();
                intent1.setAction("HaveNewVersion");
                intent1.putExtra("msg", "msg");
                intent1.putExtra("showDialog", showDialog);
                intent1.putExtra("from", "main");
                appContext.sendBroadcast(intent1);
            } else { //没有新的版本
                checkAssistantUpdate(context);
            }
        } else {
            SpUtil.getInstance(appContext).remove("isNewVersion");
            checkAssistantUpdate(context);
        }
    }

    /**
     * Skips when the Activity is finishing or the assistant package is not installed. Uses the
     * cached assistant info if present, otherwise pulls it on a background thread and handles it
     * only when the pull succeeds and info is then available.
     */
    private void checkAssistantUpdate(Context context) {
        Log.d(TAG, "checkAssistantPkgHasNewVersion: ");
        if (isActivityFinished(context)) {
            return;
        }
        boolean has = AbiHelper.checkAssistantPkgInstalled(context.getApplicationContext());
        Log.d(TAG, "checkAssistantPkgHasNewVersion: " + has);
        if (!has) {
            return;
        }

        // One-element array so the background Runnable can assign the fetched bean to a captured
        // variable.
        final AssistantInfoBean[] updateInfo = {AbiHelper.getAssistantInfoBean()};
        if (updateInfo[0] == null) {  // 如果获取失败则重新拉取
            BackgroundExecutor.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    boolean pull = ServiceHelper.pullAssistantInfo(context.getApplicationContext());
                    Log.d(TAG, "pullAssistantInfo: " + pull);

                    if (pull) {
                        updateInfo[0] = AbiHelper.getAssistantInfoBean();
                        if (updateInfo[0] != null) {
                            handleAssistantUpdateInfo(context, updateInfo[0]);
                        }
                    }
                }
            });
        } else {
            handleAssistantUpdateInfo(context, updateInfo[0]);
        }
    }

    /**
     * Only an Activity can count as finished; any other context, or null, returns false.
     */
    private boolean isActivityFinished(Context context) {
        boolean finished = false;
        if (context != null && (context instanceof Activity)) {
            if (((Activity) context).isFinishing()) {
                Log.d(TAG, "checkActivityIllegal: activity has finished");
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Posts to the main thread and, if the Activity is still alive, compares the installed
     * assistant version with the server ver_code. is_force "2" shows the dialog whenever the
     * server is newer, "1" shows it unless the user opted out of exactly that version, and other
     * values show nothing.
     */
    private void handleAssistantUpdateInfo(Context context, AssistantInfoBean info) {
        Log.d(TAG, "handleAssistantPkgUpdateInfo: " + info);
        BackgroundExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinished(context)) {
                    return;
                }

                if (info == null) {
                    return;
                }
                // ver_code is parsed as an int below, so a non-numeric value throws inside this
                // Runnable.
                String ver_code = info.getData().getVer_code();
                String is_force = info.getData().getIs_force();
                int apkVersion = ApkUtils.getVersionCode(context,
                        AbiHelper.getAssistantPkgName(context));
                Log.d(TAG, "handleAssistantPkgUpdateInfo: " +
                        "apkVersion = " + apkVersion +
                        ", " + ver_code + ", is_force = " + is_force);
                if (apkVersion < Integer.parseInt(ver_code)) {
                    if (TextUtils.equals(is_force, "2")) {
                        showAssistantUpdateDialog(context, info);
                    } else if (TextUtils.equals(is_force, "1")) {
                        int not_remin_ver = SpManager.getInt(context,
                                "abi_config", "assistant_not_remind_ver", 0);
                        // The opt-out is per version: after opting out of 305, a server offer of
                        // 306 prompts again.
                        if (not_remin_ver != Integer.parseInt(ver_code)) {
                            showAssistantUpdateDialog(context, info);
                        }
                    }
                }
            }
        });
    }

    private void showAssistantUpdateDialog(Context context, final AssistantInfoBean info) {
        if (isActivityFinished(context)) {
            return;
        }
        final String down_url = info.getData().getDown_url();
        final String up_msg = info.getData().getUp_msg();
        final String size = info.getData().getSize();
        final String verCode = info.getData().getVer_code();

        // isForce is true for is_force "1", which here shows the left decline button and the
        // don't-remind checkbox; for "2" the left button is hidden, leaving only the update
        // button.
        boolean isForce = TextUtils.equals(info.getData().getIs_force(), "1");
        Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setTitleCentered(true)
                .setTitle(context.getResources().getString(R.string.assistant_update))
                .setContentLeftAligned(true)
                .setContent(up_msg)
                .setLeftHidden(!isForce)
                .setLeftText(context.getResources().getString(R.string.no_check))
                .setRightText(context.getResources().getString(R.string.yes_check))
                .setCheckBoxVisible(isForce)
                .setCheckedChangeListener(new CustomNoticeDialogUtil.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // handleAssistantUpdateInfo compares the stored value with the next server
                        // ver_code, so a checked box silences only this version.
                        if (isChecked) {
                            // 记录不在提示的版本号
                            SpManager.putInt3(context, "abi_config",
                                    "assistant_not_remind_ver", Integer.parseInt(verCode));
                        } else {  // 取消移除相关数据
                            SpManager.removeKey(context, "abi_config",
                                    "assistant_not_remind_ver");
                        }
                    }
                })
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The dialog is dismissed before the assistant download starts.
                        AbiHelper.downloadAssistantPkg(context, info);
                    }
                })
                .show(context);

        // If the builder did not show the dialog, it is shown here: with is_force "1" only outside
        // touches are blocked, otherwise back press is blocked too.
        if (dialog != null && !dialog.isShowing()) {
            if (isForce) {
                dialog.setCanceledOnTouchOutside(false);
            } else {
                dialog.setCancelable(false);
            }
            dialog.show();
        }
    }

    /**
     * True when the parsed showDialog is "2" or "3"; false with no parsed info.
     */
    public boolean isForceUpdate(Context context) {
        boolean isForceUpdate = false;
        if (updateInfo != null) {
            String showDialog = updateInfo.getShowDialog();
            if (TextUtils.equals(showDialog, "2") ||
                    TextUtils.equals(showDialog, "3")) {
                isForceUpdate = true;
            }
        }
        return isForceUpdate;
    }

    /**
     * Compares versionName with the isCheckVn value a decline stores; an empty name never counts
     * as checked.
     */
    public boolean isCheckedVersion(Context context, String versionName) {
        return !TextUtils.isEmpty(versionName) ?
                TextUtils.equals(SpUtil.getInstance(context).getString("isCheckVn", ""), versionName) : false;
    }

    /**
     * An empty or null code means no update; otherwise the code is parsed as an int and compared
     * with the installed version, e.g. installed 120 and "121" gives true.
     */
    public Boolean hasNewVersion(String serverVersionCode) {
        LogUtil.debug(TAG, "checkHasNewVersion: " + serverVersionCode);
        if (TextUtils.isEmpty(serverVersionCode)) {
            return false;
        }
        return isGreaterThan(getAppVersionCode(),
                Integer.parseInt(serverVersionCode));
    }

    /**
     * 根据showDialog类型显示更新弹窗，"3"时左侧按钮不关闭弹窗。
     */
    private void showUpdateDialog(final Context context, final Bundle bundle) {
        final String url = (String) bundle.get("url");
        float size = bundle.getFloat("size", 0);
        final String showDialog = (String) bundle.get("showDialog");
        int targetUpdate = bundle.getInt("targetUpdate", 0);
        int targetId = bundle.getInt("targetId", 0);
        LogUtil.debug(TAG, "showDialogUpdate: targetUpdate = " + targetUpdate + ", " + targetId + ", " + showDialog);

        // Type 1 for showDialog "3", type 0 for "2" and any other value; only type 0 lets the left
        // button dismiss the dialog.
        int type = 0;
        if (TextUtils.equals(showDialog, "2")) {
            type = 0;
        } else {
            if (TextUtils.equals(showDialog, "3")) {
                type = 1;
            }
        }
        final int dialogType = type;
        final int finalTargetId = targetId;
        // Any previous dialog is dismissed and dropped first, so only the new one is held.
        dismissUpdateDialog();

        updateDialog = UpdateDialogUtil.createDialog(context, bundle, new CustomNoticeDialogUtil.ClickListener() {

            @Override
            public void onClickLeft(final Dialog dialog) {
                // With type 1 the dialog stays open, but the decline is still recorded and the
                // listener still told.
                if (dialogType == 0 && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Event target id: the server targetId for a directed update (targetUpdate 1),
                // otherwise one of two fixed ids chosen by dialog type.
                EventTracker.getInstance().newBuilder().setDescription("拒绝").setEventId(85000).setAction(2).setTargetId(targetUpdate == 1 ? finalTargetId : dialogType == 1 ? 888888 : 777777).build().send(context);
                // Declining marks this version as checked, so a "2" dialog is not offered again.
                SpUtil.getInstance(context).putString("isCheckVn", verName);
                // The start's stored offer (CheckVersionService) is answered: the next start does not wait for it.
                context.getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean("hasNewVersion_" + getAppVersionCode(), false).commit();
                // Clearing updateInfo makes isForceUpdate, isUpdateEnabled and getUpdateBundle
                // report nothing afterwards; silentUpdate keeps it for one decline.
                if (!silentUpdate) {
                    // 重置updateInfo
                    setUpdateInfo(null);
                }
                silentUpdate = false;
                // The listener is notified once, then dropped.
                if (listener != null) {
                    listener.onCancel();
                    listener = null;
                }
            }

            @Override
            public void onClickRight(final Dialog dialog) {
                // The update button always dismisses, whatever the dialog type.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                final boolean needStart = listener == null;
                BackgroundExecutor.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.getInstance().newBuilder().setDescription("升级").setEventId(85000).setAction(3).setTargetId(targetUpdate == 1 ? finalTargetId : dialogType == 1 ? 888888 : 777777).build().send(context);
                        // onUpdate is posted to the main thread, where the listener is checked
                        // again because release can clear it after the post.
                        if (listener != null) {
                            BackgroundExecutor.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onUpdate();
                                        listener = null;
                                    }
                                }
                            });
                        }
                        // needStart is decided at click time: the download's own toast shows
                        // only when no listener handles the update.
                        startDownload(url, needStart);
                    }
                });
            }
        });

        // Shown only for a live Activity context and never cancelable by back press; the display
        // event is sent only when it is shown.
        if (updateDialog != null && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            updateDialog.setCancelable(false);
            updateDialog.show();
            EventTracker.getInstance().newBuilder().setDescription("定向更新弹窗展示").setEventId(85000).setAction(1).setTargetId(targetUpdate == 1 ? targetId : dialogType == 1 ? 888888 : 777777).build().send(context);
        }
    }

    /**
     * Any exception from dismissing is logged and swallowed.
     */
    public void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            try {
                updateDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The reference is cleared whether or not the dialog was showing.
        updateDialog = null;
    }

    /**
     * A null or empty url returns false without starting anything; otherwise UpdateDialogUtil
     * downloads the APK with needStart passed through.
     */
    protected boolean startDownload(String url, boolean needStart) {
        if (TextUtils.isEmpty(url) || url == null) {
            return false;
        } else {
            UpdateDialogUtil.downloadApk(appContext, url, needStart);
            return true;
        }
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /** A directed update (targetUpdate 1) is on for the parsed info. */
    public boolean isUpdateEnabled(Context context) {
        return updateInfo != null && updateInfo.getTargetUpdate() == 1;
    }

    /** target lists the app version codes a directed update is for, comma separated. */
    public boolean isTargetValid(String target) {
        // Matches the installed version code against each trimmed entry, e.g. target "120, 121"
        // with version 121 returns true.
        String current = String.valueOf(getAppVersionCode());
        for (String code : target.split(",")) {
            if (TextUtils.equals(code.trim(), current)) {
                return true;
            }
        }
        return false;
    }

    /** The running app already has this version code (or a newer one). */
    public boolean isInstalled(Context context, String versionCode) {
        // An empty code counts as installed, since hasNewVersion returns false for it; version 121
        // with "122" gives false.
        return !hasNewVersion(versionCode);
    }

    /** A forced dialog keeps showing after its left button (type "3"). */
    public void setForce(boolean force) {
        this.force = force;
    }

    /** The parsed info as the bundle the update dialog reads (showDialog "3" once forced); null without info. */
    public Bundle getUpdateBundle() {
        if (updateInfo == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", updateInfo.getVersionCode());
        bundle.putString("showDialog", force ? "3" : updateInfo.getShowDialog());
        bundle.putString("url", updateInfo.getDownloadUrl());
        bundle.putString("verName", updateInfo.getVersionName());
        bundle.putString("content", updateInfo.getContent());
        // Unlike parseServerConfig, strings are put even when empty or null; size is added only
        // when it parses as an int.
        try {
            bundle.putFloat("size", Integer.parseInt(updateInfo.getSize()));
        } catch (Exception e) {
            // no size given
        }
        bundle.putInt("targetUpdate", updateInfo.getTargetUpdate());
        bundle.putInt("targetId", updateInfo.getTargetId());
        return bundle;
    }

    /** Shows the update dialog for the parsed info at once; targetUpdate marks its events as directed. */
    public void showUpdateDialog(Context context, boolean targetUpdate) {
        Bundle bundle = getUpdateBundle();
        if (bundle == null) {
            return;
        }
        // Marks this dialog's events as directed, overriding the parsed targetUpdate.
        if (targetUpdate) {
            bundle.putInt("targetUpdate", 1);
        }
        // Set before showing because the decline handler records verName as checked.
        verName = updateInfo.getVersionName();
        showUpdateDialog(context, bundle);
    }

    /** Lets go of the screen that asked: its dialog, listener and force flag. */
    public void release() {
        // updateInfo and silentUpdate are kept; only the screen-bound state is cleared.
        dismissUpdateDialog();
        listener = null;
        force = false;
    }

    /**
     * Replaces the extra list under the same lock as buildAppListJson; null leaves it empty.
     */
    public synchronized void setExtraPackages(List<String> packages) {
        extraPackages.clear();

        if (packages != null) {
            extraPackages.addAll(packages);
        }
    }

    public void setSilentUpdate(boolean silenceUpdate) {
        this.silentUpdate = silenceUpdate;
    }

    /**
     * Callbacks from the update dialog: onUpdate on the main thread after the update button,
     * onCancel after the decline button.
     */
    public interface UpdateListener {
        void onUpdate();

        void onCancel();
    }

    /**
     * Starts CheckVersionService inside this package with an action prefixed by the package name,
     * through ServiceHelper.
     */
    public void startVersionCheckProcess(Context context) {
        Intent intent = new Intent(context, CheckVersionService.class);
        intent.setAction(context.getPackageName() + ".action_main_process_check_version");
        intent.setPackage(context.getPackageName());
        ServiceHelper.startService(context, intent);
    }
}
