/*
 * Decides whether launching or installing a game should first show a dialog that sends the user to
 * the system's unknown-sources setting, and keeps the package list that drives that choice.
 * getObbList throttles requests, and getObbListSync posts an AES-encrypted, Base64 request that
 * carries the device's native app list. The decrypted reply sets the fetch interval, the list mode
 * and either the white or the black list, kept both in fields and in SpManager under obb_config.
 * isPackageAllowed reads that state back, and showObbDialog combines it with the OS-level,
 * permission and switch checks before it either continues the caller's flow or shows the dialog.
 */
package com.mibelor.maid.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.common.PackageUtil;
import com.android.util.encrypt.AES;
import com.galtenor.kxqp.model.GetObbListResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.JsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.NativeAppListUtil;
import com.galtenor.kxqp.util.ParamsUtil;
import com.google.gson.reflect.TypeToken;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * obb 相关的方法工具类
 */
public class ObbUtil {
    private static final String TAG = "ObbUtil";
    /**
     * Lazily created singleton; getInstance is synchronized so that concurrent first calls share
     * one instance.
     */
    private static ObbUtil instance;
    /**
     * In-memory white list; while it is empty, getWhiteList falls back to the stored JSON.
     */
    private List<String> whiteList = new ArrayList<>();
    /**
     * In-memory black list; while it is empty, getBlackList falls back to the stored JSON.
     */
    private List<String> blackList = new ArrayList<>();
    /**
     * List mode, where 0 is the white list and 1 the black list; it stays null until a fetch sets
     * it or isPackageAllowed loads it from storage.
     */
    private Integer mode;

    private ObbUtil() {
    }

    /**
     * 获取 ObbUtil 实例
     *
     * @return ObbUtil
     */
    public synchronized static ObbUtil getInstance() {
        if (instance == null) {
            instance = new ObbUtil();
        }
        return instance;
    }

    /**
     * 获取 obb 名单，使用定时查询
     *
     * @param context 上下文
     */
    public void getObbList(final Context context) {
        Log.d(TAG, "getObbList: ");
        //默认每隔 1 小时获取一次 obb 名单
        long time = SpManager.getLong(context, "obb_config", "get_interval", TimeUnit.HOURS.toSeconds(1));
        // The interval is stored in seconds and defaults to 3600; a negative stored rate is
        // replaced by that default.
        time = time < 0 ? TimeUnit.HOURS.toSeconds(1) : time;
        // get_last_time is written only in onSuccess, so after a failed request the next call
        // fetches again at once.
        long lastTime = SpManager.getLong(context, "obb_config", "get_last_time", 0L);
        // The comparison is in milliseconds, so a rate of 7200 gives 7,200,000 ms; Math.abs makes
        // a stored time ahead of the clock count as elapsed once the gap exceeds the interval.
        boolean intervalElapsed = Math.abs(System.currentTimeMillis() - lastTime) > TimeUnit.SECONDS.toMillis(time);
        if (!intervalElapsed) {
            //未到间隔时间直接返回
            return;
        }

        // The network request runs off the caller's thread, so getObbList returns immediately.
        BackgroundExecutor.execute(() -> getObbListSync(context));
    }


    /**
     * 请求 obb 名单
     *
     * @param context 上下文
     */
    private void getObbListSync(final Context context) {
        JSONObject params = ParamsUtil.getParams(context);
        // The native list is sent to the server and is also kept for the obbCheck == 1 case in
        // onSuccess.
        final List<String> nativeList = NativeAppListUtil.getNativeList(context);
        try {
            params.put("user_native_list", new JSONArray(nativeList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = params.toString();
        LogUtil.d(TAG, "getObbList: content = " + content);
        String encrypt;
        try {
            // The whole parameter object is encrypted; if encryption fails, nothing is sent and
            // the last-fetch time stays unchanged, so the next call retries.
            encrypt = AES.encryptToBase64(content);
            LogUtil.d(TAG, "getObbList encrypt: " + "content = " + encrypt);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "getObbList: url = " + CommonData.GET_OBB_LIST);
        HttpClient.getInstance().post(CommonData.GET_OBB_LIST, encrypt, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The fetch time is saved before parsing, so even an undecodable reply or one
                // whose code isn't 1 holds off the next fetch for the current interval.
                LogUtil.i(TAG, "getObbList onSuccess: response = " + response);
                //保存请求时间
                SpManager.putLong2(context, "obb_config", "get_last_time", System.currentTimeMillis());

                //解析返回数据
                ResponseData<GetObbListResponse> parseConfig = parseResponse(response);
                LogUtil.d(TAG, "getObbList parseConfig: " + "response = " + parseConfig);

                // Only code 1 with data updates state; the rate is saved even when the list is
                // empty, while a null or empty list leaves the mode and both lists as they were.
                if (parseConfig != null && parseConfig.code == 1 && parseConfig.data != null) {
                    //保存间隔时间
                    SpManager.putLong2(context, "obb_config", "get_interval", parseConfig.data.rate);
                    //保存名单
                    if (parseConfig.data.list != null && !parseConfig.data.list.isEmpty()) {
                        List<String> result;
                        // With obbCheck 1 the server list acts as an exclusion list: native [a, b,
                        // c] with server [b] yields [a, c].
                        if (parseConfig.data.obbCheck == 1) {
                            //取用户原生应用列表中不在返回名单里的应用
                            result = new ArrayList<>();
                            for (String s : nativeList) {
                                if (!parseConfig.data.list.contains(s)) {
                                    result.add(s);
                                }
                            }
                        } else {
                            result = parseConfig.data.list;
                        }

                        // The mode is updated in memory and in storage; only the list for the new
                        // mode is replaced, and the other list keeps its previous content.
                        mode = parseConfig.data.obbType;
                        SpManager.putInt3(context, "obb_config", "mode", parseConfig.data.obbType);
                        JSONArray jsonArray = new JSONArray(result);
                        if (parseConfig.data.obbType == 0) {
                            //mode = 0 白名单模式
                            whiteList = result;
                            SpManager.putString3(context, "obb_config", "white_list", jsonArray.toString());
                        } else {
                            //黑名单模式
                            blackList = result;
                            SpManager.putString3(context, "obb_config", "black_list", jsonArray.toString());
                        }
                    }
                }
            }

            // Trims the body, Base64-decodes and AES-decrypts it, then parses it with Gson; any
            // failure is printed and yields null, which onSuccess treats as no update.
            private ResponseData<GetObbListResponse> parseResponse(String response) {
                ResponseData<GetObbListResponse> obbResponse = null;
                try {
                    String content = AES.decryptFromBase64(response.trim());
                    LogUtil.i(TAG, "getObbList parseResponse content = " + content);
                    obbResponse = (ResponseData<GetObbListResponse>) JsonUtil.fromJson(content, new TypeToken<ResponseData<GetObbListResponse>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return obbResponse;
            }

            // Failures are only logged; get_last_time is not touched, so the next getObbList call
            // retries.
            @Override
            public void onFailed(String msg) {
                LogUtil.i(TAG, "getObbList onFailed: " + "info = " + msg);

            }
        });
    }

    /**
     * 刷新 obb 名单
     *
     * @param context 上下文
     */
    public void refreshObbConfig(final Context context) {
        // Same as ensureObbReady; the interval throttle in getObbList still applies.
        ensureObbReady(context);
    }

    /**
     * 需要时获取 obb 名单
     *
     * @param context
     */
    public void ensureObbReady(final Context context) {
        // Skips fetching on devices where isObbCheckNeeded rules the dialog out.
        if (!isObbCheckNeeded(context)) {
            return;
        }

        // The list is fetched only while the dialog could be shown, that is when the
        // install-source permission is off or the switch is off.
        if (!canInstallPackages(context) || !isSwitchEnabled(context)) {
            getObbList(context);
        }
    }

    /**
     * 判断是否开启总开关 未安装时默认为开
     *
     * @param context
     * @return
     */
    public Boolean isSwitchEnabled(Context context) {
        Boolean switchValue = DataMigrator.getSwitchValue(context);
        // A null value from DataMigrator counts as the switch being on.
        return switchValue == null ? true : switchValue;
    }

    /**
     * 判断是否允许请求安装应用
     *
     * @param context
     * @return
     */
    public boolean canInstallPackages(Context context) {
        // Before Android O there is no per-app install-source permission to query, so the result
        // is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * Picks the check that governs the dialog: for an app that isn't in the assistant and is
     * already installed, the install-source permission; otherwise the switch value.
     */
    public boolean isInstallAllowedFor(Context context, GameAppInfo appEntry) {
        //不是内置且已安装
        if (!appEntry.isInAssistant()
                && PackageUtil.isInstalled(context, appEntry.getAppPackageName())) {
            return canInstallPackages(context);
        }
        return isSwitchEnabled(context);
    }

    /**
     * 判断包名是否需要弹窗
     * mode = 0，白名单，不在白名单里的需要弹窗
     * mode = 1，黑名单（默认），在黑名单里的需要弹窗
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否需要弹窗
     */
    public boolean isPackageAllowed(Context context, String packageName) {

        if (mode == null) {
            // The mode is read from storage once, defaulting to 1 (black list), and then kept in
            // the field.
            mode = SpManager.getInt(context, "obb_config", "mode", 1);
        }

        if (mode == 0) {
            // Assigning the loaded list back to the field caches it, so storage is parsed only
            // while the field is empty.
            whiteList = getWhiteList(context);
            //白名单里的包名不需要弹窗
            return !whiteList.contains(packageName);
        } else if (mode == 1) {
            blackList = getBlackList(context);
            //黑名单里的包名需要弹窗，不在黑名单里的不需要弹窗
            return blackList.contains(packageName);
        }

        // A mode other than 0 or 1 reaches here, which flags every package for the dialog.
        return true;
    }


    /**
     * 读取缓存中白名单列表
     *
     * @param context 上下文
     * @return 白名单列表
     */
    public List<String> getWhiteList(Context context) {
        // The in-memory list wins and storage is read only when it is empty; the parsed result is
        // returned but not stored here, and null parse output becomes an empty list, so an empty
        // white list is looked up again on each call.
        if (whiteList.isEmpty()) {
            String json = SpManager.getString(context, "obb_config", "white_list", "");
            if (!TextUtils.isEmpty(json)) {
                List<String> list = (List<String>) JsonUtil.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (list == null) {
                    return Collections.emptyList();
                }
                return list;
            }

        }
        return whiteList;
    }

    /**
     * 读取缓存中黑名单列表
     *
     * @param context 上下文
     * @return 黑名单列表
     */
    public List<String> getBlackList(Context context) {
        // Same lookup as getWhiteList, against the black_list key.
        if (blackList.isEmpty()) {
            String json = SpManager.getString(context, "obb_config", "black_list", "");
            if (!TextUtils.isEmpty(json)) {
                List<String> list = (List<String>) JsonUtil.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (list == null) {
                    return Collections.emptyList();
                }
                return list;
            }

        }
        return blackList;
    }

    /**
     * 是否安卓 R 及以上系统
     *
     * @return true 是，false 否
     */
    public boolean isAndroidROrLater() {
        //安卓 R 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return false;
    }

    /**
     * 安卓 Q 及以上系统时，targetSdkVersion 是否为 29 及以上
     *
     * @return true 是，false 否
     */
    public boolean targetsQOrLater(Context context) {
        // On Android Q and later, reads this app's targetSdkVersion, and consults the assistant
        // package only if that lookup yields null; below Q, or when a package is not found, the
        // result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                if (applicationInfo != null) {
                    if (applicationInfo.targetSdkVersion >= 29) {
                        return true;
                    }
                } else {
                    applicationInfo = context.getPackageManager().getApplicationInfo(AbiHelper.getAssistantPkgName(context), 0);
                    if (applicationInfo != null) {
                        if (applicationInfo.targetSdkVersion >= 29) {
                            return true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void showObbDialog(
            final Context context,
            final GameAppInfo appEntry,
            final ContinueCallback continueCallback) {
        // Same as the four-argument form, with no ShowCallback.
        showObbDialog(context, appEntry, continueCallback, null);
    }

    public void showObbDialog(
            final Context context,
            final GameAppInfo appEntry,
            final ContinueCallback continueCallback,
            final ShowCallback showCallback) {
        final String appPackageName = appEntry.getAppPackageName();
        //不需要弹窗的直接继续
        if (!isPackageAllowed(context, appPackageName)) {
            continueCallback.onContinue();
            return;
        }
        //判断是否需要弹窗
        if (SpManager.getBoolean(context, "obb_config", "start_no_longer_remind_" + appPackageName, false)) {
            continueCallback.onContinue();
            return;
        }

        //如果没有判断 obb 的需求就直接启动或安装
        if (!isObbCheckNeeded(context)) {
            continueCallback.onContinue();
            return;
        }

        //如果不需要判断 obb 就直接启动或安装
        if (isInstallAllowedFor(context, appEntry)) {
            continueCallback.onContinue();
            return;
        }

        // A one-element array lets the listener lambdas change the checkbox state they share.
        final boolean[] checked = {false};
        showDialog(new CustomNoticeDialogUtil.Builder()
                .setTitle(context.getString(R.string.hint))
                .setContent(String.format(context.getString(R.string.dialog_obb_content), context.getString(com.qq.e.R.string.app_name)))
                .setLeftText(context.getString(R.string.dialog_obb_cancel))
                .setRightText(context.getString(R.string.dialog_obb_open))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // Cancel keeps the original launch or install going; the never-remind flag
                        // is stored after onContinue, and only when the box was ticked.
                        dismissDialog(dialog);
                        //继续启动或安装原有流程
                        continueCallback.onContinue();
                        if (checked[0]) {
                            SpManager.putBoolean3(context, "obb_config", "start_no_longer_remind_" + appPackageName, true);
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // Opening settings does not call onContinue, so the caller's flow stops
                        // here, while a ticked never-remind box is still saved.
                        dismissDialog(dialog);
                        jumpToSysSetting(context, appPackageName);

                        if (checked[0]) {
                            SpManager.putBoolean3(context, "obb_config", "start_no_longer_remind_" + appPackageName, true);
                        }
                    }
                }).setCancelListener(() -> {
                    // Dismissing the dialog without a button press calls showCallback when one was
                    // given.
                    if (showCallback != null) {
                        showCallback.onShow();
                    }

                }).setCheckBoxVisible(true)
                .setCheckedChangeListener(isChecked -> checked[0] = isChecked).show(context));
    }

    private void jumpToSysSetting(Context context, String packageName) {
        Uri uri;
        // A package that is this app opens its own settings entry; any other package opens the
        // assistant package's entry.
        if (PackageUtil.isSelfPackage(context, packageName)) {
            //跳转本应用的授权页面
            uri = Uri.parse("package:" + context.getPackageName());
        } else {
            //跳转助手包的授权页面
            uri = Uri.parse("package:" + AbiHelper.getAssistantPkgName(context));
        }
        Log.d(TAG, "jumpToSysSetting: " + uri.toString());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        // NEW_TASK lets the settings screen start from a Context that isn't an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface ShowCallback {
        void onShow();
    }

    public interface ContinueCallback {
        void onContinue();
    }


    public void showDialog(Dialog dialog) {
        try {
            // Shows the dialog only if it is not already showing; exceptions from show are logged
            // rather than thrown.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
        }
    }

    public void dismissDialog(Dialog dialog) {
        try {
            // Dismisses the dialog only if it is showing; exceptions are logged rather than
            // thrown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
        }
    }

    public boolean isObbCheckNeeded(Context context) {
        // True on Android R and later, or when the app targets SDK 29 or higher on Q;
        // targetsQOrLater is consulted only below R.
        return isAndroidROrLater() || targetsQOrLater(context);
    }
}
