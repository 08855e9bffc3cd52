package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.base.AppInfoUtil;
import com.mibelor.maid.download.AbiHelper;
import com.mibelor.maid.download.CheckVersionService;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.net.ServerUrl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app's own services and builds the parameters that go with every request to the app's servers.
 */
public class ServiceHelper {
    private static final String TAG = "ServiceHelper";

    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "startService " + intent + ": " + e);
        }
    }

    public static void startServiceSafely(Context context, Intent intent) {
        startService(context, intent);
    }

    /** Starts the version check. */
    public static void startUpdateService(Context context) {
        startService(context, new Intent(context, CheckVersionService.class));
    }

    /**
     * Starts the app's background service and, when the server's ABI config has not been fetched yet,
     * fetches it (callers run this off the main thread).
     */
    public static void ensureServiceStarted(Context context) {
        startService(context, new Intent(context, SmtServService.class));
        if (AbiHelper.getAbiConfigBean() == null) {
            String result = post(context, CommonData.GLOBAL_CONFIG_ABI_64_URL);
            if (!TextUtils.isEmpty(result)) {
                SpManager.putString(context, "abi_config", "config", result);
            }
        }
    }

    /** Fetches the 64-bit assistant package's update info; true when the server answered. */
    public static boolean pullAssistantInfo(Context context) {
        String result = post(context, CommonData.ASSISTENT_PKG_URL);
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        SpManager.putString(context, "abi_config", "assistant_info", result);
        return true;
    }

    private static String post(Context context, String url) {
        try {
            return HttpUtil.post(ServerUrl.getUrl(url), buildBaseJson(context).toString(), 10000, 10000);
        } catch (Exception e) {
            LogUtil.e(TAG, "post " + url + ": " + e);
            return null;
        }
    }

    /** Adds the picked apps to the main space's list, then tells the screens the list is done. */
    public static void addApps(Context context, ArrayList<String> packages) {
        CommonParams params = CommonParams.getInstance();
        params.init(context);
        for (String pkg : packages) {
            Map<String, String> extras = new HashMap<>();
            extras.put("savepath", ApkUtils.getApkPath(context, pkg));
            params.submitGame(String.valueOf(pkg.hashCode()), pkg, extras, "0");
        }
        context.sendBroadcast(new Intent(context.getPackageName() + CommonParams.ADD_GAME_ACTION)
                .setPackage(context.getPackageName()));
    }

    /** Tells the screens that show app icons that an app was installed. */
    public static void notifyInstalled(Context context, String pkg) {
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app").putExtra("pkg", pkg)
                .setPackage(context.getPackageName()));
    }

    /** After the engine was updated: the app's lists are read again. */
    public static void onVmUpdated(Context context, String pkg) {
        CommonParams.getInstance().reload(context);
    }

    /** The version of the app's components (the app's version code), in decimal. */
    public static String getCompVersion(Context context) {
        return String.valueOf(AppInfoUtil.getApkVersion(context));
    }

    public static String getVersionCode(Context context) {
        return getCompVersion(context);
    }

    /** The parameters of the device, the app and the user that every request carries. */
    public static Map<String, Object> getRequestParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("vc", AppInfoUtil.getApkVersion(context));
        params.put("vn", AppInfoUtil.getApkVersionName(context));
        params.put("compver", getCompVersion(context));
        params.put("chid", AppInfoUtil.getMainChId(context));
        params.put("subchid", AppInfoUtil.getSubChId(context));
        params.put("uid", ConfigHelper.getInstance().getUid(context));
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("sdk", Build.VERSION.SDK_INT);
        params.put("abi", AbiHelper.getMainPkgABI());
        return params;
    }

    public static JSONObject buildBaseJson(Context context) {
        return toJson(getRequestParams(context));
    }

    public static JSONObject toJson(Map<String, Object> params) {
        return new JSONObject(params);
    }

    public static JSONObject toJsonObject(Map params) {
        return new JSONObject(params);
    }
}
