/*
 * Gathers app, channel and device identifiers into ShareInfo objects and payment queries, and
 * reads flags kept in the "alipay" and "hello" SharedPreferences files. queryAlreadyPaid sends the
 * same identifiers, AES-encrypted and Base64-encoded, to the check-pay address and reads the
 * nested "alipay" object of the decrypted reply. shouldShowPrivateDialog stores a first-launch
 * timestamp in "hello" and holds the privacy dialog back for the day count that
 * setServerNewUserDays saves under "app_info". Both collection paths initialise ApkUtils and
 * CommonParams with the context before reading values from them.
 */
package com.mibelor.maid.ad.banner;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.util.encrypt.AES;
import com.mibelor.maid.net.ServerUrl;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.AppSwitches;
import com.mibelor.maid.download.AdModeSwitch;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.ad.IncentiveRecord;
import com.mibelor.maid.download.CustomNoticeDialogUtil;
import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.AdReportUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.HttpUtil;
import com.nxkj.bb18.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享工具类
 */
public class ShareManager {

    /**
     * Created lazily by getInstance using double-checked locking on the class.
     */
    private static ShareManager sInstance;
    /**
     * Cached from the context of the first shouldShowPrivateDialog call that gets past the privacy
     * switch, and reused afterwards.
     */
    private SharedPreferences helloPrefs;
    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (sInstance == null) {
            synchronized (ShareManager.class) {
                if (sInstance == null) {
                    sInstance = new ShareManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 收集信息并附带一个分享码
     */
    public ShareInfo collectShareInfoWithCode(Context context, String shareCode) {
        ShareInfo shareInfo = collectShareInfo(context);
        shareInfo.setType(shareCode);
        return shareInfo;
    }


    /**
     * 收集信息并附带一个分享码以及一个其他分享码
     */
    public ShareInfo collectShareInfoWithCodes(Context context, String otherCode, String shareCode) {
        ShareInfo shareInfo = collectShareInfo(context);
        shareInfo.setOtherCode(otherCode);
        shareInfo.setType(shareCode);
        return shareInfo;
    }

    /**
     * 收集信息
     */
    public ShareInfo collectShareInfo(Context context) {
        ShareInfo shareInfo = new ShareInfo();
        ApkUtils apkUtils = ApkUtils.getInstance();
        apkUtils.init(context);
        CommonParams commonParams = CommonParams.getInstance();
        commonParams.init(context);
        // Versions and channel ids are stored here as strings, whereas queryAlreadyPaid sends most
        // of them as numbers.
        String sdkver = String.valueOf(DualaidApkInfoUser.getCurrentCommonVersion(context));
        shareInfo.setOtaVersion(sdkver);
        String apkVersion = String.valueOf(DualaidApkInfoUser.getApkVersion(context));
        shareInfo.setVersionCode(apkVersion);
        String apkVersionName = DualaidApkInfoUser.getApkVersionName(context);
        shareInfo.setVersionName(apkVersionName);
        String compVersion = commonParams.getCompVersion();
        shareInfo.setCompVersion(compVersion);
        String mainVersion = String.valueOf(DualaidApkInfoUser.getCurrentUseMainVersion(context));
        shareInfo.setMainVersion(mainVersion);
        String apkMainChannelId = String.valueOf(DualaidApkInfoUser.getMainChId(context));
        shareInfo.setChid(apkMainChannelId);
        String apkSubChannelId = String.valueOf(DualaidApkInfoUser.getSubChId(context));
        shareInfo.setSubChid(apkSubChannelId);
        String uid = commonParams.getUid();
        shareInfo.setUid(uid);
        String rid = ConfigHelper.getInstance().getRid(context);
        shareInfo.setRid(rid);
        String aid = EngineChecker.getAndroidId(context);
        shareInfo.setAndroidId(aid);
        // Read from the "alipay" preferences via getShareCode, keyed by the current rid.
        String shareCode = ShareManager.getInstance().getShareCode(context);
        shareInfo.setShareCode(shareCode);
        return shareInfo;
    }



    /**
     * Builds the request from the same identifiers as collectShareInfo, posts it with 15-second
     * connect and read timeouts, and fills the result only when the reply's "alipay" object has a
     * non-zero status. An empty reply, an empty JSON object or a zero status all return the
     * PayQueryResult as constructed; malformed decrypted JSON throws JSONException to the caller.
     */
    public PayQueryResult queryAlreadyPaid(Context context) throws Exception {
        PayQueryResult result = new PayQueryResult();
        ApkUtils apkUtils = ApkUtils.getInstance();
        apkUtils.init(context);
        CommonParams commonParams = CommonParams.getInstance();
        commonParams.init(context);
        String serverUrl = ServerUrl.build(CommonData.CHECK_PAY_URL);
        JsonBuilder params = new JsonBuilder(new JSONObject());
        params.put("sdkver", Integer.valueOf(DualaidApkInfoUser.getCurrentCommonVersion(context)));
        params.put("vc", Integer.valueOf(DualaidApkInfoUser.getApkVersion(context)));  //apk的版本
        params.put("vn", DualaidApkInfoUser.getApkVersionName(context));  //apk的版本名
        params.put("compver", commonParams.getCompVersion());
        params.put("mainver", DualaidApkInfoUser.getCurrentUseMainVersion(context));
        params.put("chid", Integer.valueOf(DualaidApkInfoUser.getMainChId(context))); //主渠道号
        params.put("subchid", Integer.valueOf(DualaidApkInfoUser.getSubChId(context)));   //子渠道号
        params.put("uid", commonParams.getUid());
        params.put("aid", EngineChecker.getAndroidId(context));
        params.put("new", "1");
        params.put("rid", ConfigHelper.getInstance().getRid(context));
        params.put("issl", "0");
        JSONObject paramsJson = params.build();
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + paramsJson.toString());
        // The JSON text is AES-encrypted and Base64-encoded, and this string is the whole POST
        // body.
        String base64Str = AES.encryptToBase64(paramsJson.toString());
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + base64Str);
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + serverUrl);
        String encryptResult = HttpUtil.post(serverUrl, base64Str, 15000, 15000);
        Log.d("ShareUtil", "result:_" + encryptResult);
        if (!TextUtils.isEmpty(encryptResult)) {
            // The reply is decrypted as UTF-8 text before parsing; the "alipay" field is itself a
            // JSON string and is parsed a second time.
            String decryptResult = EngineChecker.decrypt(encryptResult, "utf-8");
            JSONObject jsonObject = new JSONObject(decryptResult);
            if (jsonObject.length() > 0) {
                String alipayStr = jsonObject.optString("alipay");
                if (!TextUtils.isEmpty(alipayStr)) {
                    JSONObject alipayJson = new JSONObject(alipayStr);
                    int status = alipayJson.optInt("status");
                    // A zero status leaves type and status at their defaults, so the caller sees
                    // the same result as for an empty reply.
                    if (status != 0) {
                        result.setType(alipayJson.optInt("type"));
                        result.setStatus(status);
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }
        }
        return result;
    }

    /**
     * 打开连接
     */
    public HttpURLConnection openPostConnection(String url) {
        // Only configures the connection; nothing is sent until the caller writes a body. Any
        // exception, such as a malformed URL, yields null, so callers must check for it.
        try {
            URL serverUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return connection;
        } catch (Exception e) {
            return null;
        }
    }

    public String getShareCode(Context context) {
        String rid = ConfigHelper.getInstance().getRid(context);
        // The literal text "null" for rid counts as no rid, giving the key "share_code"; a rid
        // such as "42" gives "share_code42". Returns null when nothing was stored.
        if (!TextUtils.isEmpty(rid) && TextUtils.equals(rid, "null")) {
            rid = "";
        }
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        return sp.getString("share_code" + rid, null);
    }

    public String getShareContent(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        String content = sharedPreferences.getString("share_content", null);
        LogUtil.log("ShareUtil", "getShareContent: " + content);
        return content;
    }

    public boolean isBaiduAdDeleted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        boolean deleted = sp.getBoolean("delete_baidu_ad", false);
        return deleted;
    }

    /**
     * 检测imei
     */
    public boolean checkImei(final Context context) {
        String imei = PhoneInfo.getPlaceholderId(context);
        Log.d("ShareUtil", "imei:" + imei);
        boolean hasImei = false;
        if (!TextUtils.isEmpty(imei)) {
            try {
                // Only a non-empty value that is not numeric zero counts as present: "0" or "000"
                // gives false, while a value that fails Long parsing, such as one containing
                // letters, counts as present.
                Long c = Long.parseLong(imei);
                if (c != 0) {
                    hasImei = true;
                }
            } catch (Exception ex) {
                hasImei = true;
            }
        } else {
            hasImei = false;
        }

        // With no usable identifier a one-button notice built from open_imei_dialog and the app
        // name is shown; its right button only dismisses it, and the method returns false at once
        // without waiting for the user.
        if (!hasImei) {
            Dialog dialog = CustomNoticeDialogUtil.showSimpleDialog(context,
                    String.format(ResourceUtil2.getString(context, R.string.open_imei_dialog), ResourceUtil2.getString(context, com.qq.e.R.string.app_name)),
                    true, null,
                    ResourceUtil2.getString(context, R.string.share_register_but),
                    new CustomNoticeDialogUtil.ClickListener() {

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onClickLeft(Dialog dialog) {
                        }
                    });

            // A dialog already showing is dismissed and then shown again after
            // setCanceledOnTouchOutside(false), so it ends up displayed with outside taps ignored.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        return hasImei;
    }

    /**
     * 判断是否展示隐私弹窗
     */
    public boolean shouldShowPrivateDialog(Context context) {
        // Disabled privacy checking returns false before any preference is read.
        if (!EngineChecker.isPrivacyCheckEnabled(context)) {
            return false;
        }
        if (helloPrefs == null) {
            helloPrefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        boolean isNewUser = DualaidApkInfoUser.checkIsNewUser(context);
        // Three states: 0 means never recorded, a positive value is the first-launch time in
        // milliseconds, and -1 means the waiting period has ended.
        long showPrivateTimestamp = helloPrefs.getLong("show_private_time", 0);
        Log.d("ShareUtil", "showDialogForInstallApp checkOldMan: " +
                "new_usr = " + isNewUser + ", " +
                "show_private_time = " + showPrivateTimestamp);

        boolean activationReported = AdReportUtil.isReported(context, 1);
        boolean activeReported = AdReportUtil.isReported(context, 2);
        Log.d("ShareUtil", "checkOldMan: checkKSReportDo1=" + activationReported + ", " + activeReported);
        boolean launchSuccess = SpManager.getBoolean(context, "user_phone_info", "launch_app_success", false);

        // After the waiting period the answer depends only on the launch check: with AdModeSwitch
        // and the launch check both on, the dialog waits for launch_app_success; otherwise it is
        // shown.
        if (showPrivateTimestamp == -1) {
            if (AdModeSwitch.isEnabled() && AppSwitches.isLaunchCheckEnabled(context)) {
                return launchSuccess;
            } else {
                return true;
            }
        } else if (isNewUser) {  //新用户才进行判断
            // 3 days applies when the server-controlled count is off; when on, the stored count
            // (default 2) is used, dropping to 0 once report type 1 or 2 is recorded and the app
            // has launched successfully.
            int days = 3;
            if (AppSwitches.isNewUserDaysEnabled(context)) {
                days = SpManager.getInt(context, "app_info", "check_new_user_in_a_few_days", 2);
                if ((activationReported || activeReported) && launchSuccess) {
                    days = 0;
                }
            }
            LogUtil.log("ShareUtil", "checkOldMan: days=" + days);

            long currentTime = System.currentTimeMillis();
            boolean firstTimeShow = showPrivateTimestamp == 0;
            if (firstTimeShow) {
                //第一次启动，记录当前时间戳，本次不展示
                helloPrefs.edit().putLong("show_private_time", currentTime).apply();
                return false;
            }
            //从记录时间到当天结束，再加 days-1 天内不展示
            long zoneOffset = TimeZone.getDefault().getRawOffset();
            long zoneTime = showPrivateTimestamp + zoneOffset;
            // Reduces to the milliseconds from the recorded moment to the next local midnight,
            // using the raw offset without daylight saving. With offset +8 h and a record at 22:00
            // local time, zoneTime % 86400000 is 79200000, so twelveTime is 7200000 (2 h).
            long twelveTime = showPrivateTimestamp - zoneTime % 86400000L + 86400000L - showPrivateTimestamp;
            // Each day past the first adds 24 h: days 3 with the 2 h above gives 50 h, up to the
            // end of the third local day. Days 0 makes endTime negative, so the window never
            // matches and the dialog is allowed at once.
            long endTime = twelveTime + ((days - 1) * 1000L * 60 * 60 * 24);
            // Math.abs also counts a clock set back before the recorded time as inside the window.
            boolean sameDay = Math.abs(currentTime - showPrivateTimestamp) <= endTime;
            if (sameDay) {
                return false; //本次不展示隐私协议弹窗
            } else {
                // Marking -1 lets later calls skip this arithmetic and go straight to the launch
                // check.
                helloPrefs.edit().putLong("show_private_time", -1).apply();
            }
        }
        // Old users not yet marked -1, and new users past their window, get the same launch-check
        // answer as the -1 branch.
        if (AdModeSwitch.isEnabled() && AppSwitches.isLaunchCheckEnabled(context)) {
            return launchSuccess;
        } else {
            return true;
        }
    }

    /**
     * 解析服务器控制的新用户天数，用来控制隐私展示的时间范围
     */
    public void setServerNewUserDays(Context context, String allResponse) {
        // A missing newUserDays gives -1 and leaves the stored count unchanged; any other value,
        // including 0, is saved for shouldShowPrivateDialog. Unparseable JSON is only logged.
        try {
            JSONObject object = new JSONObject(allResponse);
            int days = object.optInt("newUserDays", -1);
            LogUtil.log("ShareUtil", "setServerControlNewUserDays: " + days);
            if (days != -1) {
                SpManager.putInt(context, "app_info", "check_new_user_in_a_few_days", days);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDecodedValue() {
        String encoded =  "109,122,109,113,117,116,105,98,115,102";
        // Decodes the fixed list with a shift of 1 through decodeShifted.
        return decodeShifted(encoded, 1);
    }

    /**
     * Splits on commas, parses each piece as an integer, subtracts encodeWay and appends the
     * result as a char: "66,67" with shift 1 gives "AB". A non-numeric piece throws
     * NumberFormatException.
     */
    public String decodeShifted(String values, int encodeWay) {
        StringBuffer bf = new StringBuffer();
        String[] results = values.split(",");
        for (int i = 0; i < results.length; i++) {
            bf.append((char)(Integer.parseInt(results[i]) - encodeWay));
        }
        return bf.toString();
    }

    public boolean shouldHideFreeTrial(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        boolean hideFreeTrial = sharedPreferences.getBoolean("hide_free_trial", false);
        if (hideFreeTrial) {
            return true;
        } else {
            // The flag is sticky: once IncentiveRecord reports type 2 or 3, true is written back
            // so later calls return before consulting IncentiveRecord.
            int recordType = IncentiveRecord.getInstance(context).getRecordType();
            if (recordType == 2 || recordType == 3) {
                setHideFreeTrial(context, true);
                return true;
            }
        }
        return false;
    }

    public void setHideFreeTrial(Context context, boolean hide) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread, unlike the apply calls used
        // for show_private_time.
        sharedPreferences.edit().putBoolean("hide_free_trial", hide).commit();
    }
}
