package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.bytedancebi.BiReporter;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.download.HttpClient;

import org.json.JSONObject;

/**
 * Attribution reports to the app's report server: activation (type 1), daily active start
 * (type 2) and payment. A report counts as done only after the server accepted it. Ad clicks
 * are counted locally.
 */
public class AdReportUtil {
    private static final String PREFS = "ad_report";

    public interface Callback {
        void onSuccess(String jsonResult);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isReported(Context context, int type) {
        return prefs(context).getBoolean("reported_" + type, false);
    }

    /** Activation report, sent until the server has accepted one. */
    public static void report(Context context) {
        if (!isReported(context, 1)) {
            send(context, CommonData.ACTIVATION_URL, buildPayActionParams(context, "activation"), 1, null);
        }
    }

    /** Active-start report, to the report server and to the BI analytics. */
    public static void reportStart(Context context) {
        BiReporter.getInstance().applyActive();
        send(context, CommonData.ACTIVE_URL, buildPayActionParams(context, "active"), 2, null);
    }

    public static void recordClick(Context context) {
        SharedPreferences sp = prefs(context);
        sp.edit().putInt("ad_clicks", sp.getInt("ad_clicks", 0) + 1).apply();
    }

    public static void reportClick(Context context) {
        recordClick(context);
    }

    public static void pushPayAction(Context context, String params, Callback callback) {
        send(context, CommonData.PAY_URL, params, 0, callback);
    }

    /** The report body: app, channel and device ids plus the action type. */
    public static String buildPayActionParams(Context context, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("pkg", context.getPackageName());
            json.put("ver", DualaidApkInfoUser.getApkVersion(context));
            json.put("chid", DualaidApkInfoUser.getMainChId(context));
            json.put("subchid", DualaidApkInfoUser.getSubChId(context));
            json.put("aid", NetworkUtil.getAndroidId(context));
            json.put("oaid", DualaidApkInfoUser.getOAID(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static void send(final Context context, String url, String body, final int type, final Callback callback) {
        HttpClient.getInstance().post(url, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (type > 0) {
                    prefs(context).edit().putBoolean("reported_" + type, true).apply();
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }
}
