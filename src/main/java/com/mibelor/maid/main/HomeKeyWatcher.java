/*
 * Shows a full-screen guide dialog, either a shortcut guide (type 1) or a permission guide (any
 * other type), and can send the user to a settings screen. One static Dialog is shared: each call
 * dismisses any dialog still showing before building a new one, and the button handlers close it
 * again. A "not_remind" flag, written by the dialog's checkbox, makes every later call return
 * early. A static CloseReceiver listens for ACTION_CLOSE_SYSTEM_DIALOGS; registerReceiver and
 * unregisterReceiver are meant to be paired on the same context.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibelor.maid.PackageUtils;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ResHelper;
import com.nxkj.bb18.R;

public class HomeKeyWatcher {

    /**
     * Holds the most recently built dialog so that a later call or a button handler can find and
     * dismiss it.
     */
    private static Dialog dialog;
    /**
     * Created once on first registration and then reused; only its runnable changes between
     * registrations.
     */
    private static CloseReceiver closeReceiver;

    /**
     * Passes a null pkg; pkg is only written to the log.
     */
    public static void showPermissionDialog(Context context, int type) {
        showPermissionDialog(context, type, null);
    }

    private static Boolean dialogShown;

    public static void showPermissionDialog(final Context context, final int type, String pkg) {
        Log.d("NoticeUtil", "showPermissionDialog: type:" + type + " pkg:" + pkg);

        // Returns early so that no dialog is attached to an Activity that is already going away.
        if(context instanceof Activity && ((Activity) context).isFinishing()){
            return;
        }

        // The checkbox listener below writes to this same "permissionSp" file, so once
        // "not_remind" is true every later call stops here.
        final SharedPreferences preferences = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        if (preferences.getBoolean("not_remind", false)) {
            return;
        }
        dialogShown = false;

        boolean isVivoX9sOreo = TextUtils.equals("vivo_vivox9s", (AppInfoHelper.getManufacturer() + "_" + AppInfoHelper.getModel()).trim().toLowerCase().replace(" ", ""))
                && Build.VERSION.SDK_INT >= 26;
        // type 1 shows the shortcut guide, anything else the permission guide
        boolean netPermissionOrShortcut = type == 1;

        String appName = context.getResources().getString(com.qq.e.R.string.app_name);
        String dialogContent;
        String dialogBtn;
        if (netPermissionOrShortcut) {
            // The notice and button texts depend on ShortcutChecker.hasShortcut: true picks the
            // "2" variants, false the first-time ones.
            dialogContent = String.format(context.getResources().getString(ShortcutChecker.hasShortcut(context) ? R.string.shortcut_first_notice2 : R.string.shortcut_first_notice), appName);
            dialogBtn = context.getResources().getString(ShortcutChecker.hasShortcut(context) ? R.string.goto_desktop2 : R.string.goto_desktop);
        } else {
            String deviceInfo = (AppInfoHelper.getManufacturer().toLowerCase());
            boolean isVivo = deviceInfo.contains("vivo");
            boolean isOppo = deviceInfo.contains("oppo");
            dialogContent = String.format(context.getResources().getString(isVivo ? R.string.shortcut_permission_vivo : R.string.shortcut_permission), appName);
            dialogBtn = context.getResources().getString(!ShortcutChecker.hasShortcut(context) ? R.string.has_started : R.string.shortcut_has_added);
            dialogBtn = context.getResources().getString(!ShortcutChecker.hasShortcut(context) ? R.string.go_started : (!NetworkUtil.isAvailable(context) ? R.string.i_got_it : R.string.go_setting));
        }

        String attr = String.format(dialogContent, appName);

        // Closes the previous dialog so only one is on screen; a failing dismiss is caught so the
        // new dialog is still built.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("NoticeUtil", "showPermissionDialog: pkg:" + pkg);
        dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View dialogLayout = ResHelper.getLayout(context, "guide_check_shortcut");

        dialog.setContentView(dialogLayout);

        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            // MATCH_PARENT in both directions makes the dialog cover the whole screen, with
            // dialog_bg_color behind its content.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        TextView guideContent = (TextView) dialogLayout.findViewById(ResHelper.getId(context, "guide_content"));
        TextView leftButton = (TextView) dialogLayout.findViewById(ResHelper.getId(context, "btn_left"));
        TextView rightButton = (TextView) dialogLayout.findViewById(ResHelper.getId(context, "btn_right"));

        guideContent.setText(ResHelper.getString(context, "shortcut_guide_content"));

        // Only one button is relabelled per type; the other keeps whatever text the layout gives
        // it.
        if (type == 1) {
            rightButton.setText(ResHelper.getString(context, "shortcut_dialog_right_btn"));
        } else {
            leftButton.setText(ResourceUtil2.getString(context, R.string.close));
        }

        // The left button closes the dialog; for type 1 it also finishes the Activity (see
        // dismissDialog).
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(type, context);
            }
        });

        // The right button opens the settings screen and then closes the dialog.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClicked(context);
            }
        });


        CheckBox noRemind = (CheckBox) dialogLayout.findViewById(R.id.cb_noToast);
        // The "do not remind" checkbox is hidden for the shortcut guide, so that guide can never
        // be silenced this way.
        if (type == 1) {
            noRemind.setVisibility(View.GONE);
        } else {
            noRemind.setVisibility(View.VISIBLE);
        }
        /**
         * 不再提示
         */
        noRemind.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("NoticeUtil", "onCheckedChanged: isChecked=" + isChecked);
                // Unchecking removes the key rather than writing false; the getBoolean default of
                // false then applies again.
                if (isChecked) {
                    preferences.edit().putBoolean("not_remind", true).apply();
                } else {
                    preferences.edit().remove("not_remind").apply();
                }
            }
        });

        if (dialog != null && !dialog.isShowing()) {
            // Taps outside the dialog do not close it, so it ends through its buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * For type 1 the dialog is dismissed only when the context is an Activity, which is then
     * finished too; with any other context the click does nothing. Other types just dismiss.
     */
    private static void dismissDialog(int type, Context context) {
        if (dialog != null && dialog.isShowing()) {
            if (type == 1) {
                boolean isActivity = context instanceof Activity;
                Log.d("NoticeUtil", "isActivity = "+isActivity);
                if (isActivity) {
                    dialog.dismiss();
                    ((Activity)context).finish();
                }
            } else {
                dialog.dismiss();
            }
        }
    }


    /**
     * Settings are opened first, so the dialog disappears only after the start attempt.
     */
    private static void onSettingClicked(Context context) {
        openAppDetails(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void openAppDetails(Context context) {
        PackageUtils.init();
        // Builds the key "manufacturer_model" in lower case without spaces, e.g. manufacturer
        // "vivo" and model "vivo X9s" give "vivo_vivox9s".
        String deviceInfo = (AppInfoHelper.getManufacturer() + "_" + AppInfoHelper.getModel()).trim().toLowerCase().replace(" ", "");
        Log.d("NoticeUtil", "deviceInfo = "+deviceInfo);
        ComponentInfo flybackInfo = ComponentLookup.find(deviceInfo);
        boolean isHideBubble = TextUtils.equals("vivo_vivox9s", (deviceInfo)) && Build.VERSION.SDK_INT >= 26;
        // Uses the generic app details screen when the device is the vivo X9s on API 26 or higher,
        // when ComponentLookup knows no component for this key, or when
        // ComponentLookup.isAvailable rejects the component it returned.
        if (isHideBubble || flybackInfo == null || !ComponentLookup.isAvailable(context, flybackInfo.getPackageName(), flybackInfo.getClassName())) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The two branches cover every SDK level: from API 9 the standard details action with
            // a package: URI, below that the old InstalledAppDetails activity with the package
            // name as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            // A missing settings activity is caught and logged, so the caller does not crash.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NoticeUtil", "exception = "+e.getMessage());
            }
        } else {
            // NEW_TASK lets this start from a non-Activity context. A failed start is not caught here.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(flybackInfo.getPackageName(), flybackInfo.getClassName()));
            context.startActivity(intent);
        }
    }

    public static void registerReceiver(Context context) {
        registerReceiver(context, null);
    }

    /**
     * A null context is ignored. Each call replaces the receiver's runnable, so only the last
     * runnable passed in is kept.
     */
    public static void registerReceiver(Context context, Runnable runnable) {
        Log.d("NoticeUtil", "registerReceive: " + context + ", " + closeReceiver);
        if (context != null) {
            if (closeReceiver == null) {
                closeReceiver = new CloseReceiver();
            }
            closeReceiver.setRunnable(runnable);
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Clears the runnable after unregistering but keeps the receiver instance, so a later
     * registerReceiver reuses it.
     */
    public static void unregisterReceiver(Context context) {
        Log.d("NoticeUtil", "unRegisterReceive: " + context + ", " + closeReceiver);
        if (context != null && closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
            closeReceiver.setRunnable(null);
        }
    }

}
