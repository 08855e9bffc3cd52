package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.android.util.encrypt.AES;
import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.OrderBean;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.UserUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Engine, VIP and pay checks used across the app. VIP and trial answers come only from what the
 * server wrote into the "USERINFO" and "alipay" preferences; nothing stored means "not VIP".
 */
public class EngineChecker {

    /** Price of the order being paid; empty until a caller sets it. */
    public static String currentOrderPrice;
    private static String payFlag = "";
    private static int payCount;
    /** The server's "freePay" switch from the last pay config parsed. */
    private static boolean freePayEnabled;

    /** The engine jar is loaded into this process. */
    public static boolean isReady(Context context) {
        return ApkUtils.isPltLoaded();
    }

    public static boolean isSupported(Context context) {
        return isReady(context);
    }

    public static boolean isPlatformSupported(Context context) {
        return isReady(context);
    }

    public static boolean isLockSupported(Context context) {
        return isReady(context);
    }

    public static boolean isEngineOne(Context context) {
        return isReady(context);
    }

    /** The external multi-engine APK is installed and enabled. */
    public static boolean isEngineTwo(Context context) {
        return check(context) && SpManager.getInt(context, "ext_app_info", "enabled", -1) == 1;
    }

    /** The external multi-engine APK is installed. */
    public static boolean check(Context context) {
        String pkg = SpManager.getString(context, "ext_app_info", "pkg", "");
        return !TextUtils.isEmpty(pkg) && ApkUtils.isInstalled(context, pkg);
    }

    /** This code runs in one of the engine's processes rather than the app's main process. */
    public static boolean isEngineRunning(Context context) {
        String process = AnalyticsConfig.getProcessName();
        return process != null && !TextUtils.equals(process, context.getPackageName());
    }

    /** VIP level written by the server: above 0, and 4 means expired. */
    public static boolean isVip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int level = ConfigHelper.getInstance().getInt(sp, CommonData.USER_VIP);
        return level > 0 && level != 4;
    }

    /** A free trial is running until the end time (seconds) the trial server wrote. */
    public static boolean isFreeTrialVip(Context context) {
        long endTime = context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getLong("trial_endTime", 0);
        return endTime * 1000 > System.currentTimeMillis();
    }

    public static boolean isFreePay(Context context, boolean check) {
        return isFreeTrialVip(context);
    }

    public static int getFreeTimeStrategy(Context context) {
        return SpManager.getInt(context, "alipay", "free_time_strategy", 0);
    }

    public static boolean canShowGift(Context context) {
        return SpManager.getBoolean(context, "alipay", "gift_switch", false);
    }

    public static boolean isFreePayEnabled() {
        return freePayEnabled;
    }

    /** Type 103 is the ad-free VIP's upgrade (price difference) order. */
    public static boolean isUpgradeOrder(OrderBean order) {
        return order != null && TextUtils.equals(order.getType(), "103");
    }

    /** The decrypted pay config (orders and "paySwitch") cached by the config fetch. */
    public static String getVipPriceJson(Context context) {
        return SpManager.getString(context, "alipay", "vip_price_json", "");
    }

    /** Orders of the pay config: its "data" array. Null when the JSON cannot be read. */
    public static List<OrderBean> parseOrders(String json) {
        try {
            JSONObject root = new JSONObject(json);
            freePayEnabled = root.optInt("freePay") == 1;
            JSONArray array = root.optJSONArray("data");
            return new Gson().fromJson(array == null ? "[]" : array.toString(),
                    new TypeToken<List<OrderBean>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Records the paid order; the VIP state itself comes from the server's reply. */
    public static void onOrderPaid(OrderBean order, Context context) {
        if (order != null) {
            SpManager.putString3(context, "alipay", "pay_order_id", order.getId());
            SpManager.putString3(context, "alipay", "pay_order_type", order.getType());
        }
    }

    public static void setPayFlag(String flag) {
        payFlag = flag;
    }

    public static void setPayCount(int count) {
        payCount = count;
    }

    /** Asks the server whether a guest may contact customer service. */
    public static void checkCustomerService(Context context, HttpClient.ResponseCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String params = UserUtil.getInstance().buildRequestParams(sp, context);
        HttpClient.getInstance().post(CommonData.CUSTOMER_CONSULT, AES.encryptToBase64(params == null ? "" : params), callback);
    }

    /**
     * RSA signature check (SHA1withRSA, as the 1024-bit key implies) of the pay result content.
     */
    public static boolean verifySign(String content, String sign, String publicKey, String charset) {
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(charset));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String decrypt(String data, String key, String charset) {
        return AES.decryptFromBase64(data, key);
    }

    /** With the servers' key: AES's own default key is empty, so nothing decrypts with it. */
    public static String decrypt(String data, String charset) {
        return AES.decryptFromBase64(data, CommonData.AESKey);
    }

    public static String encrypt(String data, String key) {
        try {
            return new String(Base64.encode(AES.encrypt(data.getBytes("UTF-8"), key.getBytes("UTF-8")), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Ads and splashes wait for the user's privacy consent. */
    public static boolean isPrivacyCheckEnabled(Context context) {
        return PrivacyHelper.isAgreed(context);
    }
}
