// Stand-in for the outside welfare/earn-money SDKs behind the floating ball (the "XiaoMan" earn
// SDK and the FLS float ad): no such SDK is present, so there is no operation, no ad factory and
// no float ad; init calls and exposure reports are only recorded.
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardSceneCallBack;
import com.galtenor.kxqp.baseinterface.XiaoManOperation;

public class FlsAdManager {
    private static final String TAG = "FlsAdManager";
    private static boolean initialized;
    public static int exposures;

    public static void initXiaoMan(Context context, String appKey, String appSecret) {
        initialized = true;
        Log.d(TAG, "initXiaoMan " + appKey);
    }

    public static boolean isEnabled() {
        return initialized;
    }

    public static XiaoManOperation getOperation(Context context) {
        return null;
    }

    public static AvdsFactory getAvdsFactory(Context context) {
        return null;
    }

    public static void initAvds(Context context, AvdsFactory factory, String appKey) {
        Log.d(TAG, "initAvds " + factory);
    }

    public static void loadFloatAd(Context context, FrameLayout container, String placeId, RewardSceneCallBack callBack) {
        Log.d(TAG, "loadFloatAd " + placeId + ": no float ad");
    }

    public static void launchFls(Context context) {
        Log.d(TAG, "launchFls: no earn SDK");
    }

    public static void reportExposure(Context context, String uid, String placeId) {
        exposures++;
    }
}
