/*
 * Shows a prompt over an empty layout that offers to download or enable a separate engine app.
 * Depending on the user's choice, a network check and stored settings, it then sends the user to
 * MainActivity, the login screen or a payment screen. onCreate registers a broadcast receiver that
 * forwards download progress to the DownloadProgressDialog created when the user confirms;
 * onDestroy unregisters that receiver. Shared state lives in the "ext_app_info" preferences
 * (package name, download path, enabled code) and in static DownloadFlags fields. onResume reads
 * DownloadFlags.multiEngineDownloading to hand off to MainActivity once a download has started.
 */
package com.mibelor.maid.ad.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.download.CustomNoticeDialogUtil;
import com.mibelor.maid.download.DownloadFlags;
import com.mibelor.maid.download.DownloadProgressDialog;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.LoginActivity;
import com.mibelor.maid.download.MainActivity;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.VipReporter;
import com.galtenor.kxqp.util.ConfigHelper;
import com.nxkj.bb18.R;

public class OpenMultiEngineActivity extends Activity {
    private Context context;
    /**
     * Static flag, set true once the notice dialog is shown; no code in this class sets it back to
     * false.
     */
    public static boolean dialogShowing;

    /**
     * Created only when the engine app is found missing and the user confirms. The receiver
     * updates it only while it is non-null.
     */
    private DownloadProgressDialog multiEngineDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.empty_layout);
        // Registered before the dialog opens, so progress broadcasts from a download started in
        // that dialog reach this activity. It is paired with the unregister call in onDestroy.
        registerDownloadReceiver();
        showMultiEngineDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static, so this branch runs on any resume after a download was started, even
        // the first resume of a new instance if the flag is still true. It records the install in
        // preferences, opens MainActivity and finishes.
        if (DownloadFlags.multiEngineDownloading) {
            Log.d("OpenMulneDialActivity", "startActivity(intent)");
            Intent intent = new Intent(OpenMultiEngineActivity.this, MainActivity.class);
            SpManager.putBoolean(context, "ext_app_info", "multi_engin_install", true);
            startActivity(intent);
            OpenMultiEngineActivity.this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("OpenMulneDialActivity", "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("OpenMulneDialActivity", "onStop: ");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
        Log.d("OpenMulneDialActivity", "onDestroy: ");

    }

    private void showMultiEngineDialog() {
        // The reported state is 3 by default, 2 when NetworkUtil.check(context, false) is true,
        // and 1 when only EngineChecker.check is true. It is copied into the final state so the
        // button listeners can report it.
        int networkType = 3;
        EventTracker.getInstance().newBuilder()
                .setDescription("封号检测触发防封号引擎提示")
                .setAction(17000)
                .setState(3)
                .build().report(context);
        final boolean noNetworkState = NetworkUtil.check(context, false);
        final boolean noWifiNetwork = EngineChecker.check(context);
        if (noNetworkState) {
            networkType = 2;
        } else if (noWifiNetwork) {
            networkType = 1;
        }
        final int state = networkType;
        String str1 = context.getString(R.string.open_multi_engine_message);
        String str2;
        String str3;
        final boolean showCheckbox;

        // Code 1 switches to a single-button notice with a checkbox and an empty cancel label. The
        // unset default of -1, or any other value, gives an OK/cancel prompt without the checkbox.
        int enableMultiEngingCode = SpManager.getInt(context, "ext_app_info", "enabled", -1);
        if (enableMultiEngingCode == 1) {
            str1 = context.getString(R.string.open_multi_engine_message2);
            str2 = context.getString(R.string.i_got_it);
            str3 = "";
            showCheckbox = true;
        } else {
            str2 = context.getString(R.string.dialog_sure);
            str3 = context.getString(R.string.dialog_cancel);
            showCheckbox = false;
        }

        CustomNoticeDialogUtil.ClickListener listener = new CustomNoticeDialogUtil.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // The left button reports action 2 and closes the activity without changing any
                // setting.
                if (dialog != null && dialog.isShowing()) {
                    EventTracker.getInstance().newBuilder()
                            .setType(144, true)
                            .setAction(2)
                            .setState(state)
                            .build().report(context);
                    dialog.dismiss();
                    OpenMultiEngineActivity.this.finish();
                }
            }
            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    EventTracker.getInstance().newBuilder()
                            .setType(144, true)
                            .setAction(3)
                            .setState(state)
                            .build().report(context);

                    // This check decides between going on with the engine and showing the VIP
                    // dialog in the else branch.
                    if(NetworkUtil.check(context, true)) {

                        boolean uninstall = true;
                        //检测是否已安装

                        String packageName = SpManager.getString(context, "ext_app_info", "pkg", "");

                        // With no stored package name, uninstall stays true and the engine is
                        // downloaded.
                        if (!TextUtils.isEmpty(packageName)) {
                            uninstall = !ApkUtils.isInstalled(context, packageName);
                        }
                        if (uninstall) {
                            //下载apk
                            String mUrlPath = SpManager.getString(context, "ext_app_info", "path", "");
                            // Setting this static flag before the download starts is what makes
                            // onResume forward to MainActivity. The activity is not finished on
                            // this path.
                            DownloadFlags.multiEngineDownloading = true;
                            multiEngineDownloader = new DownloadProgressDialog();
                            multiEngineDownloader.setOnCompleteListener(new DownloadProgressDialog.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    Log.d("OpenMulneDialActivity", "onDownMultiFinish()");
                                }
                            });
                            Log.d("OpenMulneDialActivity", "GZP_TEST_2_util.showDownloadProgressBar() " + multiEngineDownloader);
                            multiEngineDownloader.startDownload(OpenMultiEngineActivity.this.context, mUrlPath);
                        } else {
                            // If the engine is installed but not enabled, this sets
                            // DownloadFlags.enableMultiEngine and opens MainActivity. If it is
                            // installed and enabled, the activity just closes.
                            int status = SpManager.getInt(context, "ext_app_info", "enabled", -1);
                            if(status != 1) {
                                DownloadFlags.enableMultiEngine = true;
                                final Intent intent = new Intent(OpenMultiEngineActivity.this, MainActivity.class);
                                OpenMultiEngineActivity.this.startActivity(intent);
                                OpenMultiEngineActivity.this.finish();
                            }else {
                                /*
                                * 已安装且已启用
                                * */
                                OpenMultiEngineActivity.this.finish();
                            }
                        }
                    }else {
                        //未开通vip
                        showVipDialog();
                    }


                }
            }
        };

        //勾选框状态变化时保存设置
        CustomNoticeDialogUtil.CheckedChangeListener checkedChangeListener = new CustomNoticeDialogUtil.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //将设置结果写入到SharedPreference中
                SpManager.putBoolean(context, "feature_all", "no_illegal_prop", isChecked);
            }
        };

        Dialog messageDialog = CustomNoticeDialogUtil.showNoticeDialog(context, false, str1, showCheckbox, str3, str2, listener, true, checkedChangeListener);
        if (messageDialog != null) {
            // A dialog that is already showing returns early, which skips the key listener, the
            // dialogShowing flag and the action-1 report.
            if (messageDialog.isShowing()) {
                return;
            }
            dialogShowing = true;
            //提示信息的监听，点空白处不让消失
            messageDialog.setOnKeyListener(createKeyListener());
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();
            EventTracker.getInstance().newBuilder()
                    .setType(144, true)
                    .setAction(1)
                    .setState(state)
                    .build().report(this);
        }
    }

    /**
     * Shared by both dialogs. The first press of back, with repeat count 0, dismisses the dialog
     * and finishes the activity. Returning false still lets the dialog's default key handling run.
     */
    private DialogInterface.OnKeyListener createKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    OpenMultiEngineActivity.this.finish();
                }
                return false;
            }
        };
    }

    /**
     * Shown when the network check in the confirm handler fails. The extra button gets the login
     * label when the user is logged out and null when logged in, and hasLogin is passed to the
     * dialog util as well.
     */
    private void showVipDialog() {
        String message = this.context.getString(R.string.open_safe_need_open_vip);
        String sureStr = context.getString(R.string.add_dialog_sure);
        String cancelStr;
        boolean hasLogin = ConfigHelper.getInstance().isLoggedIn(context);
        if (!hasLogin) {
            cancelStr = context.getString(R.string.add_dialog_login);
        } else {
            cancelStr = null;
        }
        CustomNoticeDialogUtil.ClickListener listener = new CustomNoticeDialogUtil.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The left button always opens LoginActivity, whether or not the dialog was
                // showing, and sets fromVipGuide before finishing.
                Intent intent = new Intent(context, LoginActivity.class);
                OpenMultiEngineActivity.this.context.startActivity(intent);
                DownloadFlags.fromVipGuide = true;
                OpenMultiEngineActivity.this.finish();

            }

            @Override
            public void onClickRight(Dialog dialog) {
                // The right button reports code 5, then opens the payment activity by its class
                // name inside this app's package, in a new task, and finishes.
                VipReporter.report(context, 5);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                DownloadFlags.fromVipGuide = true;
                Intent toAdVip = new Intent();
                toAdVip.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.download.banner.PayMoreCountsActivity"));
                toAdVip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OpenMultiEngineActivity.this.context.startActivity(toAdVip);
                OpenMultiEngineActivity.this.finish();

            }
        };

        Dialog dialog = CustomNoticeDialogUtil.showSimpleDialog(context, message, hasLogin, cancelStr, sureStr, listener);
        // A dialog that comes back already showing is dismissed first. It is shown again below,
        // after the key listener is attached, but only if this activity is not finishing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setOnKeyListener(createKeyListener());
            dialog.show();
        }

    }


    /**
     * Progress and finished broadcasts are handled the same way. Only the progress extra is used,
     * and only when the broadcast's filename starts with the stored engine package name.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String recAction = intent.getAction();
            String filename = intent.getStringExtra("filename");
            String pkg = intent.getStringExtra("pkg");
            String urlpath = intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            String mPackageName = SpManager.getString(context, "ext_app_info", "pkg", "");

            // For example, with a stored package "a.b", a filename "a.b.apk" updates the progress
            // dialog, while broadcasts for other files are ignored.
            if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(mPackageName)){
                if (filename.startsWith(mPackageName)){
                    if (multiEngineDownloader != null){
                        multiEngineDownloader.updateProgress(context, progress);
                    }
                }
            }

        }
    };

    private void registerDownloadReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        // Both actions are prefixed with this app's package name, so they have the form
        // "<package>.download.progress" and "<package>.download.finished".
        intentFilter.addAction(context.getPackageName() + ".download.progress");
        intentFilter.addAction(context.getPackageName() + ".download.finished");
        context.registerReceiver(downloadReceiver, intentFilter);

    }

    /**
     * onDestroy is the only caller, matching the single registration in onCreate.
     */
    private void unregisterDownloadReceiver(){
        context.unregisterReceiver(downloadReceiver);
    }
}
