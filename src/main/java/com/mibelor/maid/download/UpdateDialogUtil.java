package com.mibelor.maid.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibelor.maid.ServiceHelper;
import com.nxkj.bb18.R;

/**
 * The app-update dialog built from the update bundle (verName, content, size, showDialog) and
 * the APK download that the update button starts.
 */
public class UpdateDialogUtil {

    /**
     * Unshown dialog, or null where CustomNoticeDialogUtil refuses (no live Activity). Left is
     * "later" ("exit" for a showDialog "3" update), right is "update now".
     */
    public static Dialog createDialog(Context context, Bundle bundle, CustomNoticeDialogUtil.ClickListener listener) {
        String verName = bundle.getString("verName", "");
        String content = bundle.getString("content");
        if (TextUtils.isEmpty(content)) {
            content = context.getString(R.string.g_update_default_content);
        }
        float size = bundle.getFloat("size", 0);
        if (size > 0) {
            content = content + "\n" + context.getString(R.string.g_update_size, size / (1024 * 1024));
        }
        boolean forced = TextUtils.equals(bundle.getString("showDialog"), "3");
        return new CustomNoticeDialogUtil.Builder()
                .setTitle(context.getString(R.string.g_update_title, verName))
                .setContentLeftAligned(true)
                .setContent(content)
                .setLeftText(context.getString(forced ? R.string.g_update_exit : R.string.g_update_later))
                .setRightText(context.getString(R.string.g_update_now))
                .setClickListener(listener)
                .show(context);
    }

    /** The user centre's form: the user asked, so the start is shown. */
    public static void downloadApk(Context context, String url) {
        downloadApk(context, url, true);
    }

    /**
     * Hands the APK to the download service (DownloadService, "<pkg>.action.dcomp"), which saves
     * it in the download folder, broadcasts progress and opens the installer when it is complete
     * and matches the MD5 stored by the version check. showToast tells the user it started.
     */
    public static void downloadApk(final Context context, String url, boolean showToast) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int query = fileName.indexOf('?');
        if (query >= 0) {
            fileName = fileName.substring(0, query);
        }
        if (!fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        Intent intent = new Intent(context.getPackageName() + ".action.dcomp");
        intent.setPackage(context.getPackageName());
        intent.putExtra("filename", fileName);
        intent.putExtra("filepath", DownloadDialogUtil.getDownloadDir(context));
        intent.putExtra("urlpath", url);
        intent.putExtra("type", "apk");
        intent.putExtra("isShowUpatePrompt", true);
        intent.putExtra("md5", SpUtil.getInstance(context).getString("MD5", ""));
        ServiceHelper.startService(context, intent);
        if (showToast) {
            // Called from the update checker's worker thread too: the toast goes to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.g_update_downloading, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
