package com.mibelor.maid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Xml;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.permission.PermissionCallback;
import com.android.util.encrypt.AES;
import com.mibelor.maid.download.AppGlobal;
import com.mibelor.maid.download.AppInfoProvider;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.GameAppInfo;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.UpdateInfo;
import com.mibelor.maid.download.UpdateInfoParser;
import com.galtenor.kxqp.ui.InitialData;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration hub: the app_list configs that hold the apps added to each virtual user id
 * (base/game_res/3rd/config/app_list[uid].config, "glist" entries that InitialData parses), the app's
 * directories, the user and request parameters, and the config it fetches from the app's servers.
 */
public class CommonParams {
    public static final String ADD_GAME_ACTION = ".action.addList.done";
    public static final int SOURCE_ADD_GAME = 1;
    public static final int TYPE_FREE = 0;
    public static final int TYPE_PAID = 1;
    private static final String TAG = "CommonParams";
    private static CommonParams instance;

    private Context context;
    private PermissionCallback callback;
    private final Map<String, UpdateInfo> updateInfos = new HashMap<>();
    private boolean syncRequest;
    private int tab;

    public static synchronized CommonParams getInstance() {
        if (instance == null) {
            instance = new CommonParams();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    private Context ctx() {
        return context != null ? context : AppGlobal.getAppContext();
    }

    /** Request parameters of the device and the app (the same map ServiceHelper builds). */
    public static Map<String, Object> getParams(Context context) {
        return ServiceHelper.getRequestParams(context);
    }

    public static Map<String, Object> getCommonParams(Context context) {
        return getParams(context);
    }

    // ---- directories ----

    /** The app's data directory for the 32-bit or the 64-bit space, ending in "/". */
    public String getBaseDir(boolean arm64) {
        String dir = ctx().getFilesDir().getAbsolutePath() + "/" + (arm64 ? "arm64/" : "");
        new File(dir).mkdirs();
        return dir;
    }

    public String getBasePath() {
        return getBaseDir(false);
    }

    public String getCurrentDir() {
        return getBaseDir(false);
    }

    public String getResDir() {
        return getBaseDir(false);
    }

    /** Where the package of an app from the app's own list is kept. */
    public String getAppPath(String lib) {
        return getBasePath() + "game_res/3rd/jar/" + lib + ".jar";
    }

    /** The app's own copy of an app's package (ApkUtils.prepareApk makes it). */
    public String getPkgPath(String lib) {
        return getBasePath() + "game_res/3rd/apk/" + lib + ".apk";
    }

    public javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
        return (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
    }

    /** The package of an app to add: the installed APK, else where its download goes. */
    public String getGamePath(GameInfo game) {
        String path = ApkUtils.getInstance().getSavePath(game.packageName);
        return path != null ? path : getBasePath() + "game_res/3rd/jar/" + game.packageName + ".apk";
    }

    // ---- the app_list configs ----

    /** The config file that holds the apps of a virtual user id. */
    public String getConfigKey(int uid) {
        return configFile(uid, false);
    }

    private String configFile(int uid, boolean arm64) {
        return getBaseDir(arm64) + "game_res/3rd/config/app_list" + (uid > 0 ? uid : "") + ".config";
    }

    private static List<Map<String, String>> readEntries(String file) {
        List<Map<String, String>> entries = new ArrayList<>();
        File f = new File(file);
        if (!f.exists()) {
            return entries;
        }
        try (InputStream in = new FileInputStream(f)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "glist".equalsIgnoreCase(parser.getName())) {
                    Map<String, String> entry = new LinkedHashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        entry.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "readEntries " + file + ": " + e);
        }
        return entries;
    }

    private static void writeEntries(String file, List<Map<String, String>> entries) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        for (Map<String, String> entry : entries) {
            sb.append("<glist");
            for (Map.Entry<String, String> a : entry.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
            }
            sb.append(" />\n");
        }
        sb.append("</list>\n");
        File f = new File(file);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e(TAG, "writeEntries " + file + ": " + e);
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> find(List<Map<String, String>> entries, String lib) {
        for (Map<String, String> entry : entries) {
            if (TextUtils.equals(entry.get("glib"), lib)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Adds an app to the main space's list, or updates its entry, and installs it there through the
     * engine: the add screen's and the guide's pick. userId is the signed-in account, not a space.
     */
    public synchronized void submitGame(String gameId, String lib, Map<String, String> extras, String userId) {
        int uid = 0;
        String file = configFile(uid, false);
        List<Map<String, String>> entries = readEntries(file);
        Map<String, String> entry = find(entries, lib);
        if (entry == null) {
            entry = new LinkedHashMap<>();
            entry.put("savepath", ApkUtils.getInstance().getSavePath(lib));
            entries.add(entry);
        }
        String name = lib;
        try {
            name = ctx().getPackageManager().getApplicationInfo(lib, 0).loadLabel(ctx().getPackageManager()).toString();
        } catch (Exception ignore) {
        }
        entry.put("gid", gameId);
        entry.put("gname", name);
        entry.put("glib", lib);
        entry.put("gpath", "");
        entry.put("gtype", "5");
        entry.put("patch", "0");
        entry.put("dstatus", "1");
        entry.put("flag", "1");
        entry.put("gtime", "0");
        entry.put("ppath", getResDir() + "game_res/3rd/icon/" + lib + ".png");
        if (extras != null) {
            if (extras.containsKey("cid")) {
                entry.put("gcid", extras.get("cid"));
            }
            for (Map.Entry<String, String> e : extras.entrySet()) {
                if (!"cid".equals(e.getKey())) {
                    entry.put(e.getKey(), e.getValue());
                }
            }
        }
        writeEntries(file, entries);
        new AppStarter.AppStartBuilder().setUid(uid).setApkPath(entry.get("savepath")).build(ctx());
    }

    /** Writes attributes of one app's entry into the given config file. */
    public synchronized void putConfig(String gameId, String lib, Map<String, String> values, String configFile) {
        List<Map<String, String>> entries = readEntries(configFile);
        Map<String, String> entry = find(entries, lib);
        if (entry != null) {
            entry.putAll(values);
            writeEntries(configFile, entries);
        }
    }

    /** Writes attributes (name "gname", icon "ppath", ...) of one app of a virtual user id. */
    public void update(String gameId, String lib, Map<String, String> values, int uid, boolean arm64) {
        putConfig(gameId, lib, values, configFile(uid, arm64));
    }

    public void updateDownloadStatus(String gameId, int status, String savePath) {
        Map<String, String> values = new HashMap<>();
        values.put("dstatus", String.valueOf(status));
        values.put("savepath", savePath);
        for (String file : allConfigs()) {
            for (Map<String, String> entry : readEntries(file)) {
                if (TextUtils.equals(entry.get("gid"), gameId)) {
                    putConfig(gameId, entry.get("glib"), values, file);
                }
            }
        }
    }

    /** Removes an app from every list. */
    public synchronized void removeAppByLib(String lib) {
        for (String file : allConfigs()) {
            List<Map<String, String>> entries = readEntries(file);
            if (entries.remove(find(entries, lib))) {
                writeEntries(file, entries);
            }
        }
    }

    /** Removes an app from the list of one virtual user id (the per-app menu's delete). */
    public synchronized void removeApp(String lib, int uid, boolean arm64) {
        String file = configFile(uid, arm64);
        List<Map<String, String>> entries = readEntries(file);
        if (entries.remove(find(entries, lib))) {
            writeEntries(file, entries);
        }
    }

    /** Removes the entry of an app that came with an account (game id and package both match). */
    public synchronized void removeAccountApp(String gameId, String lib) {
        for (String file : allConfigs()) {
            List<Map<String, String>> entries = readEntries(file);
            Map<String, String> entry = find(entries, lib);
            if (entry != null && TextUtils.equals(entry.get("gid"), gameId)) {
                entries.remove(entry);
                writeEntries(file, entries);
            }
        }
    }

    /** Saves the list order of a virtual user id (the home screen's reorder). */
    public synchronized void updateAppList(List<PluginAppInfo> apps, int uid) {
        String file = configFile(uid, false);
        List<Map<String, String>> entries = readEntries(file);
        List<Map<String, String>> ordered = new ArrayList<>();
        for (PluginAppInfo app : apps) {
            Map<String, String> entry = find(entries, app.packageName);
            if (entry != null) {
                entries.remove(entry);
                ordered.add(entry);
            }
        }
        ordered.addAll(entries);
        writeEntries(file, ordered);
    }

    private List<String> allConfigs() {
        List<String> files = new ArrayList<>();
        for (boolean arm64 : new boolean[]{false, true}) {
            File[] list = new File(getBaseDir(arm64) + "game_res/3rd/config").listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.getName().startsWith("app_list")) {
                        files.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return files;
    }

    /** The added app of a virtual user id, from its list; null when it is not there. */
    public GameAppInfo parseAppInfo(String gameId, String lib, int uid, boolean arm64) {
        return InitialData.getInstance(ctx()).getAppInfoForArch(-1, uid, lib, arm64);
    }

    /**
     * Moves an app into the 64-bit space. That needs the 64-bit assistant package; true when the app
     * was added there.
     */
    public boolean install64(String lib, int type, int flag, int uid, boolean arm64) {
        if (!com.mibelor.maid.download.AbiHelper.checkAssistantPkgInstalled(ctx())) {
            return false;
        }
        List<Map<String, String>> entries = readEntries(configFile(uid, false));
        Map<String, String> entry = find(entries, lib);
        if (entry == null) {
            return false;
        }
        List<Map<String, String>> target = readEntries(configFile(uid, true));
        if (find(target, lib) == null) {
            target.add(entry);
            writeEntries(configFile(uid, true), target);
        }
        return true;
    }

    /** True when the app is already installed in that virtual user id's space. */
    public boolean isAppSafe(Context context, String lib, int uid) {
        return AppInfoProvider.getInstance().getApplicationInfo(uid, lib, 0) != null;
    }

    /** True when the app runs from a separate companion package (the ext package). */
    public boolean isMultiPackage(Context context, String lib, int uid) {
        return !TextUtils.isEmpty(ApkUtils.getExtPackage(context, lib, uid));
    }

    // ---- user and request parameters ----

    public String getUid() {
        return ConfigHelper.getInstance().getUid(ctx());
    }

    public String getUserId() {
        return getUid();
    }

    public String getPartnerId() {
        return String.valueOf(com.galtenor.kxqp.util.base.AppInfoUtil.getMainChId(ctx()));
    }

    public String getCompVersion() {
        return ServiceHelper.getCompVersion(ctx());
    }

    public String getCompVersion(Context context) {
        return ServiceHelper.getCompVersion(context);
    }

    public void setTab(int tab) {
        this.tab = tab;
        SpManager.putInt(ctx(), "app_info", "tab", tab);
    }

    public void setSyncRequest(boolean syncRequest) {
        this.syncRequest = syncRequest;
    }

    /** The add screen registers for "data ready"; loadData() reads the lists and tells it. */
    public void register(PermissionCallback callback) {
        this.callback = callback;
    }

    public void loadData() {
        InitialData.getInstance(ctx()).getDownloadedAppList(-1, 0);
        PermissionCallback cb = callback;
        if (cb != null) {
            cb.onPermissionGranted();
        }
    }

    /** Re-reads the app's lists after a package or engine update. */
    public void reload(Context context) {
        init(context);
        loadData();
    }

    public void refresh(Context context) {
        reload(context);
    }

    public void refresh(String lib) {
        ctx().sendBroadcast(new android.content.Intent(ctx().getPackageName() + ADD_GAME_ACTION).putExtra("pkg", lib)
                .setPackage(ctx().getPackageName()));
    }

    public void reportSource(String pkg, int source) {
        EventTracker.getInstance().newEvent().setName(pkg).setEventId(source).build().send(ctx());
    }

    // ---- config from the app's servers (blocking: callers run them off the main thread) ----

    private String post(String url, Map<String, Object> extra) {
        try {
            org.json.JSONObject json = ServiceHelper.toJsonObject(getParams(ctx()));
            if (extra != null) {
                for (Map.Entry<String, Object> e : extra.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
            json.put("tab", tab);
            return HttpUtil.post(com.mibelor.maid.net.ServerUrl.getUrl(url), json.toString(), 10000, 10000);
        } catch (Exception e) {
            LogUtil.e(TAG, "post " + url + ": " + e);
            return null;
        }
    }

    /** The pay config (prices): the server's encrypted answer; its plain form is kept for the pay screen. */
    public String fetchPayConfig(int type) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("type", type);
        String result = post(CommonData.VIP_TEST_PRICE_URL, extra);
        if (!TextUtils.isEmpty(result)) {
            String plain = AES.decryptFromBase64(result, CommonData.AESKey);
            if (!TextUtils.isEmpty(plain)) {
                SpManager.putString(ctx(), "alipay", "vip_price_json", plain);
            }
        }
        return result;
    }

    /** The news channels of the stream, kept where ChannelManager reads them. */
    public void fetchChannels() {
        String result = post(CommonData.SUBSTANCE_CHANNEL_URL, null);
        if (!TextUtils.isEmpty(result)) {
            SpManager.putString(ctx(), "jrttStream", "jrttNewsAndChannels", result);
        }
    }

    /** The customer-service config (the customer_service_info preferences). */
    public void updateCustomerServiceInfo(Context context) {
        String result = post(CommonData.CUSTOMER_CONSULT, null);
        if (!TextUtils.isEmpty(result)) {
            SpManager.putString(context, "customer_service_info", "info", result);
        }
    }

    /** The global config of the app (the global_config preferences). */
    public void updateConfig() {
        String result = post(CommonData.GLOBAL_CONFIG_URL, null);
        if (!TextUtils.isEmpty(result)) {
            SharedPreferences sp = ctx().getSharedPreferences("global_config", Context.MODE_PRIVATE);
            sp.edit().putString("config", result).apply();
        }
    }

    /** Asks the server for the multi-engine package's current version; true when it answered. */
    public boolean requestAppInfo(int connectTimeout, int readTimeout) {
        try {
            String body = ServiceHelper.toJsonObject(getParams(ctx())).toString();
            String result = HttpUtil.post(com.mibelor.maid.net.ServerUrl.getUrl(CommonData.CHECKVERSIONURL_MULTI_PAY),
                    body, connectTimeout, readTimeout);
            UpdateInfo info = UpdateInfoParser.getInstance().parse(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
            if (info == null || TextUtils.isEmpty(info.getDownloadUrl())) {
                return false;
            }
            synchronized (updateInfos) {
                updateInfos.put(info.getDownloadUrl(), info);
                updateInfos.put("", info);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "requestAppInfo: " + e);
            return false;
        }
    }

    /** The answer requestAppInfo got, looked up by the address the dialog knows (or the last one). */
    public UpdateInfo getUpdateInfo(String url) {
        synchronized (updateInfos) {
            UpdateInfo info = updateInfos.get(url == null ? "" : url);
            return info != null ? info : updateInfos.get("");
        }
    }
}
