package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import org.json.JSONObject;

public class DownloadInfoLoader {
    private static final String TAG = "DownloadInfoLoader";

    /**
     * Asks the server for the multi-app APK bound to this app (blocking; call off the main
     * thread). Request {"pkg": package}; answer {"url": ..., "size": bytes}. Null on any failure.
     */
    public static DownloadInfo load(Context context) {
        try {
            String body = new JSONObject().put("pkg", context.getPackageName()).toString();
            String result = HttpUtil.post(CommonData.MULTI_APP_URL, body, 10000, 10000);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            return new DownloadInfo(json.optString("url"), json.optString("size", "0"));
        } catch (Exception e) {
            Log.e(TAG, "load: " + e);
            return null;
        }
    }

    /**
     * True when the app belongs to a host package (ffh package) that is not installed.
     */
    public static boolean isUnavailable(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
