package com.mibelor.maid.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.JsonUtil;
import com.mibelor.maid.AppCloneManager;
import com.mibelor.maid.ApkUtils;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 32/64-bit matters: the ABI of the app's own process, the server's ABI config of which packages run
 * in which space, and the 64-bit assistant package that runs the apps this process cannot.
 */
public class AbiHelper {
    /** The "don't remind me" box of the assistant-start dialog. */
    public static boolean mStartAssistantPkgPermissionNotRemind;

    public static boolean is64BitProcess() {
        return Build.VERSION.SDK_INT >= 23 && Process.is64Bit();
    }

    public static boolean checkIsAbi64() {
        return is64BitProcess();
    }

    /** The ABI the app's process runs with. */
    public static String getMainPkgABI() {
        String[] abis = is64BitProcess() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        return abis.length > 0 ? abis[0] : "";
    }

    /** The app can run here only when the device supports its process's ABI. */
    public static boolean checkAbiStatusCanUse(Context context, boolean showTip) {
        String abi = getMainPkgABI();
        return !TextUtils.isEmpty(abi) && Arrays.asList(Build.SUPPORTED_ABIS).contains(abi);
    }

    public static String getAssistantPkgName(Context context) {
        return context.getPackageName() + ".b64";
    }

    public static boolean checkAssistantPkgInstalled(Context context) {
        return ApkUtils.isInstalled(context, getAssistantPkgName(context));
    }

    /** The server's ABI config, as ServiceHelper.ensureServiceStarted stored it; null before. */
    public static AbiConfigBean getAbiConfigBean() {
        String json = SpManager.getString(AppGlobal.getAppContext(), "abi_config", "config", "");
        return JsonUtil.fromJson(json, AbiConfigBean.class);
    }

    /** The assistant package's update info, as ServiceHelper.pullAssistantInfo stored it; null before. */
    public static AssistantInfoBean getAssistantInfoBean() {
        String json = SpManager.getString(AppGlobal.getAppContext(), "abi_config", "assistant_info", "");
        return JsonUtil.fromJson(json, AssistantInfoBean.class);
    }

    public static void downloadAssistantPkg(Context context, AssistantInfoBean info) {
        if (info != null && info.getData() != null && !TextUtils.isEmpty(info.getData().getDown_url())) {
            UpdateDialogUtil.downloadApk(context, info.getData().getDown_url(), true);
        }
    }

    /** Every added app of every virtual user id. */
    public static List<GameAppInfo> getAllAppInfos(Context context) {
        List<GameAppInfo> list = new ArrayList<>();
        int max = AppCloneManager.getMaxUid(context);
        for (int uid = 0; uid <= max; uid++) {
            list.addAll(InitialData.getInstance(context).getDownloadedAppList(-1, uid));
        }
        return list;
    }

    /** The app's package has the native code this process can run. */
    public static boolean isArmMatch(Context context, GameAppInfo app) {
        return AppDownloadHelper.checkApkMatch(context, app.getAppPackageName(), app.getPath());
    }

    /** The app runs from a copy of its package inside the app's own data folder. */
    public static boolean isDataApkInstall(Context context, GameAppInfo app) {
        String path = app.getPath();
        return path != null && path.startsWith(context.getApplicationInfo().dataDir);
    }

    /** Apps that live in the assistant start through it; the others start with the given launch. */
    public static void launchAppWithMasterAssitant(Context context, GameAppInfo app, Runnable launch) {
        if (app.isInAssistant() && checkAssistantPkgInstalled(context)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(getAssistantPkgName(context));
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pkg", app.getAppPackageName());
                intent.putExtra("uid", app.getUid());
                context.startActivity(intent);
                return;
            }
        }
        launch.run();
    }

    /** Asks the user to let the assistant package start the app. */
    public static Dialog showDialogForStartAssistantPkg(Context context, GameAppInfo app,
                                                        CustomNoticeDialogUtil.ClickListener listener,
                                                        CustomNoticeDialogUtil.CheckedChangeListener checkedListener) {
        return new CustomNoticeDialogUtil.Builder()
                .setTitle(context.getString(R.string.hint))
                .setContent(context.getString(R.string.q_start_assistant, app.getAppName()))
                .setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(context.getString(R.string.dialog_sure))
                .setCheckBoxVisible(true)
                .setCheckBoxText(context.getString(R.string.remind_never))
                .setClickListener(listener)
                .setCheckedChangeListener(checkedListener)
                .show(context);
    }

    /** Offers the app's package that matches this device's ABI (from the ABI config). */
    public static Dialog showDialogForUpdateApp(final Context context, final AbiConfigBean.DataBean.PkgBean pkg,
                                                GameAppInfo app, Runnable onCancel) {
        return new CustomNoticeDialogUtil.Builder()
                .setTitle(context.getString(R.string.hint))
                .setContent(context.getString(R.string.q_update_app_abi, app.getAppName()))
                .setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(context.getString(R.string.dialog_sure))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        UpdateDialogUtil.downloadApk(context, pkg.getUrl(), true);
                    }
                })
                .show(context);
    }
}
