/*
 * Sets up Umeng analytics and crash reporting in two stages that share the static key, secret and
 * init flag. preInit only reads the app key and pre-registers it with the channel id. init reads
 * the key and message secret, grants the privacy policy, fully initializes the SDK, hooks a crash
 * callback in VM mode and asks the crash SDK to chain to the native default handler. onKillProcess
 * forwards only after init has succeeded. getUMmengOaid asynchronously fetches the OAID and stores
 * it only when none is saved locally.
 */
package com.brisania.module.umeng.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Supplier;

import com.android.app.content.avds.AvdIdManager;
import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.download.SpManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.umcrash.UMCrash;

/**
 * umeng util
 */
public class UmengUtil {
    /**
     * Overwritten by both preInit and init with the first element of the key array; when it is
     * empty, every SDK call after it is skipped.
     */
    public static String APP_KEY = "";
    public static String messageSecret;
    /**
     * Becomes true only at the end of a successful init, so repeated init calls do nothing and
     * onKillProcess stays silent until then.
     */
    private static boolean mHasInit;
    private static final String TAG = "UmengUtil";

    public static void preInit(Context context) {
        Log.d(TAG, "preInit: ");
        String[] keys = AvdIdManager.getUMengAppKey(context);
        APP_KEY = keys[0];
        if (TextUtils.isEmpty(APP_KEY)) return;
        UMConfigure.preInit(context.getApplicationContext(), APP_KEY, getChannelId(context));
        Log.d(TAG, "preInit: end");
    }

    public static void init(Context context, Supplier<String> callback) {
        String channelId = getChannelId(context);
        Log.d(TAG, "init: " + mHasInit + ", " + channelId);
        if (context == null || mHasInit) return;

        String[] keys = AvdIdManager.getUMengAppKey(context);
        APP_KEY = keys[0];
        messageSecret = keys[1];
        Log.d(TAG, "init: " + APP_KEY);
        // Returning here leaves mHasInit false, so a later init call can still try again with a
        // non-empty key.
        if (TextUtils.isEmpty(APP_KEY)) return;

        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context.getApplicationContext(), APP_KEY, channelId, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        if (AnalyticsConfig.isVmMode()) {
            // On each crash, the callback returns whatever string the caller's supplier yields at
            // that moment.
            UMCrash.registerUMCrashCallback(callback::get);
        }
        Bundle callNativeCrash = new Bundle();
        // This flag tells the crash SDK to also invoke the native default crash handler after its
        // own handling.
        callNativeCrash.putBoolean("mCallNativeDefaultHandler", true);
        CrashApi.getInstance().updateCustomInfo(callNativeCrash);

        mHasInit = true;
        Log.d(TAG, "init: end");
    }

    public static void onKillProcess(Context context) {
        if (mHasInit) {
            MobclickAgent.onKillProcess(context);
        }
    }

    public static String getChannelId(Context context) {
        // For example, package "com.x" gives "com.x-vm"; otherwise the main and sub channel ids
        // are joined, so "a" and "b" give "a-b".
        if (AnalyticsConfig.isVmMode()) return context.getPackageName() + "-vm";

        return DualaidApkInfoUser.getMainChId(context) + "-" + DualaidApkInfoUser.getSubChId(context);
    }

    public static void getUMmengOaid(Context context) {
        Log.d(TAG, "getiOaid: " + context);
        // The result arrives later through the listener, and an OAID already stored locally is
        // never replaced.
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                String oldOaid = DualaidApkInfoUser.getOAID(context);
                Log.d(TAG, "onGetOaid: oaid = " + oaid + ", " + oldOaid);
                // 本地没有 oaid 时，缓存友盟获取到的 oaid
                if (TextUtils.isEmpty(oldOaid) && !TextUtils.isEmpty(oaid)) {
                    SpManager.putString3(context, "user_phone_info", "phone_oaid", oaid);
                }
            }
        });
    }
}
