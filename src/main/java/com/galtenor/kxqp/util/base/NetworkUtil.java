package com.galtenor.kxqp.util.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Network state, device ids, and the user's VIP, trial and ad-free state. The VIP answers come
 * only from what the server or a payment stored in USERINFO: with nothing stored the user is
 * not VIP, not on trial and not ad-free.
 */
public class NetworkUtil {
    /** USER_V001 level of an expired VIP. */
    private static final int LEVEL_EXPIRED = CommonData.VIP_TYPE_OVERDUE;
    /** USER_V001 level of the ad-free-only membership. */
    private static final int LEVEL_NO_AD = 5;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) { return isConnected(context); }

    public static boolean hasNetwork(Context context) { return isConnected(context); }

    public static boolean isAvailable(Context context) { return isConnected(context); }

    public static boolean isValid(Context context) { return isConnected(context); }

    public static boolean isOffline(Context context) { return !isConnected(context); }

    public static boolean isNetworkUnavailable(Context context) { return !isConnected(context); }

    /** Connected; when not and toast is set, tells the user. */
    public static boolean checkNetwork(Context context, boolean toast) {
        boolean connected = isConnected(context);
        if (!connected && toast) {
            Toast.makeText(context, R.string.c2_network_unavailable, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) { return isWifiConnected(context); }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Pictures load freely on Wi-Fi only. */
    public static boolean canLoadImages(Context context) { return isWifiConnected(context); }

    public static boolean isProxied(Context context) {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static boolean isNetworkRestricted(Context context) { return isNetworkRestricted(context, false); }

    /** Data saver restricts the app; with metered set, any metered network counts too. */
    public static boolean isNetworkRestricted(Context context, boolean metered) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        boolean saver = Build.VERSION.SDK_INT >= 24
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        return saver || (metered && cm.isActiveNetworkMetered());
    }

    /** The mainland services run only for a device set to China. */
    public static boolean isRegionRestricted(Context context) {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static String getManufacturer() { return Build.MANUFACTURER; }

    public static String getBrand() { return Build.BRAND; }

    public static String getModel() { return Build.MODEL; }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAid(Context context) { return getAndroidId(context); }

    /** The IMEI where the platform still gives it to apps (below API 29, with permission), else "". */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= 29 || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static List<String> getImeiList(Context context) {
        List<String> list = new ArrayList<>();
        String imei = getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            list.add(imei);
        }
        return list;
    }

    private static SharedPreferences user(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
    }

    /** The USER_V001 level the server wrote; 0 when logged out and login is required. */
    public static int getVipLevel(Context context, boolean needLogin) {
        if (needLogin && !ConfigHelper.getInstance().isLogin(context)) {
            return 0;
        }
        return ConfigHelper.getInstance().getInt(user(context), CommonData.USER_VIP);
    }

    public static int getVipType(Context context) {
        return ConfigHelper.getInstance().getInt(user(context), ConfigHelper.KEY_VIP_TYPE);
    }

    public static void saveVipType(Context context, int type) {
        ConfigHelper.getInstance().setVipType(context, type);
    }

    /**
     * VIP when the server's level is a VIP level, or a payment or server grant set the VIP flag;
     * an expired level always wins.
     */
    public static boolean isVip(Context context, boolean needLogin) {
        if (needLogin && !ConfigHelper.getInstance().isLogin(context)) {
            return false;
        }
        int level = getVipLevel(context, false);
        if (level == LEVEL_EXPIRED) {
            return false;
        }
        return (level > 0 && level != LEVEL_NO_AD) || ConfigHelper.getInstance().getBoolean(user(context), ConfigHelper.KEY_VIP);
    }

    public static boolean checkVip(Context context, boolean needLogin) { return isVip(context, needLogin); }

    public static boolean check(Context context, boolean needLogin) { return isVip(context, needLogin); }

    public static boolean isVipValid(Context context) { return isVip(context, false); }

    public static boolean isSuperVip(Context context) {
        return ConfigHelper.getInstance().getInt(user(context), CommonData.USER_SUPER_VIP) > 0 && isVip(context, false);
    }

    public static boolean isNoAdVip(Context context) {
        return getVipLevel(context, false) == LEVEL_NO_AD;
    }

    public static boolean isAdFreeVip(Context context, boolean needLogin) {
        return isVip(context, needLogin) || getVipLevel(context, needLogin) == LEVEL_NO_AD;
    }

    public static boolean isAdFreeOpen(Context context) { return isAdFreeVip(context, false); }

    /** On a free trial the trial server granted. */
    public static boolean isTrialVip(Context context) {
        return ConfigHelper.getInstance().getBoolean(user(context), ConfigHelper.KEY_FREE_VIP);
    }

    public static boolean isAdFreeTrial(Context context) { return isTrialVip(context); }

    /** The customer-service entry is a member benefit. */
    public static boolean shouldShowCustomerService(Context context, boolean needLogin) {
        return isAdFreeVip(context, needLogin);
    }
}
