/*
 * Shows runtime-permission prompts and related guidance UI for storage, phone state, the
 * installed-app list and package installs, using request helpers and a callback slot inherited
 * from SdkInitializer. The request methods call ActivityCompat.requestPermissions on the given
 * Context cast to Activity, so callers must pass an Activity, and the outcome arrives later
 * through the activity's permission result. showPermissionResultDialog takes the permission and
 * grant arrays and the request code from that result, explains any denial, and either re-requests
 * or opens the app's settings screen. Dialogs are built with CustomNoticeDialogUtil.Builder and
 * shown here if the builder did not already show them. User choices such as refusal times and the
 * install-hint opt-out are stored through SpManager.
 */
package com.mibelor.maid.download;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.ad.banner.TriangleDrawable;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.util.AppSettingsUtil;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.SdkInitializer;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.permission.PermissionCallback;
import com.qq.e.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil extends SdkInitializer {
    private static boolean installPermissionRequested;
    public static String pendingAction;
    public static Bundle savedBundle;
    public static boolean permissionGranted;
    private static boolean permissionHint;
    /**
     * Set when an installed-app-list denial sends the user to system settings. The next call that
     * finds the permission held then runs GameUtilBuild.initLocalAppInfo once and clears the flag.
     */
    private static boolean needInitLocalAppInfo;
    private static boolean installPermissionShown;

    public static void setPermissionHint(boolean hint) {
        permissionHint = hint;
    }

    public static boolean isInstallPermissionShown() {
        return installPermissionShown;
    }

    public static void setInstallPermissionShown(boolean shown) {
        installPermissionShown = shown;
    }

    public static boolean requestStoragePermission(Context context) {
        return requestStoragePermission(context, null);
    }

    public static boolean requestStoragePermission(Context context, PermissionCallback callback) {
        return requestStoragePermissionWithCode(context, REQUEST_CODE_STORAGE, callback);
    }

    public static boolean requestStoragePermissionWithCode(Context context, int requestCode, PermissionCallback callback) {
        // The return value says whether storage was already permitted before this call, not the
        // outcome of the request, which arrives later through the activity's permission result.
        boolean isPermitted = AppGlobal.hasStoragePermission(context, false);
        if (!isPermitted) {
            // The callback is stored only when a request is actually issued. When storage is
            // already permitted it is neither stored nor invoked, so callers must act on a true
            // return themselves.
            pendingCallback = callback;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // The cast needs an Activity context. Any other Context throws ClassCastException
            // here, and unlike the phone-state variant this call is not wrapped in a try.
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        return isPermitted;
    }

    public static boolean requestPhoneStatePermission(Context context) {
        return requestPhoneStatePermission(context, null);
    }

    public static boolean requestPhoneStatePermission(Context context, PermissionCallback callback) {
        boolean isPermitted = AppGlobal.hasPhoneStatePermission(context);
        List<String> permissions = new ArrayList<>();
        if (!isPermitted) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // The list can only hold READ_PHONE_STATE, so this check is the same as !isPermitted.
        if (permissions.size() > 0) {
            pendingCallback = callback;
            String[] permissionArray = permissions.toArray(new String[]{});
            try {
                // Request code 3 is the code that showPermissionResultDialog maps back to a
                // phone-state re-request. The return value has the opposite sense to the storage
                // method: true means a prompt was launched, false means the permission was already
                // held or the request threw.
                ActivityCompat.requestPermissions((Activity) context, permissionArray, 3);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PermissionUtil", "checkPhoneStatePermission: has exception = " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Expects the parallel arrays from a permission-result callback, so grantResults must be at
     * least as long as permissions or the loop throws.
     */
    public static void showPermissionResultDialog(final Context context, String[] permissions, int[] grantResults, final int requestCode) {
        boolean shouldShowRationale = false;
        int missingType = 0;
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            int result = grantResults[i];
            // Rationale is ORed over every permission in the result. If even one permission can
            // still be prompted, the right button re-requests instead of opening settings.
            shouldShowRationale |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, perm);
            Log.d("PermissionUtil", "onRequestPermissionsResult: permission = " + perm + ", result = " + shouldShowRationale);
            // Denials add flag values: phone state adds 2 and WRITE_EXTERNAL_STORAGE adds 1. For
            // example, both denied gives 3 and selects the combined message. A
            // READ_EXTERNAL_STORAGE denial is not counted.
            if (TextUtils.equals(perm, Manifest.permission.READ_PHONE_STATE)) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    missingType += 2;
                }
            }
            if (TextUtils.equals(perm, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    missingType += 1;
                }
            }
        }
        String hintKey;
        if (missingType == 1) {
            hintKey = "permission_for_main_sd";
        } else if (missingType == 2) {
            hintKey = "permission_for_main_phone";
        } else if (missingType == 3) {
            hintKey = "permission_for_main_sd_phone";
        } else {
            // Zero means neither tracked permission was denied, so no dialog is shown. Any value
            // other than 1, 2 or 3 also lands here.
            Log.d("PermissionUtil", "onRequestPermissionsResult: has all permission");
            return;
        }
        String appName = ResourceUtil2.getStringById(context, R.string.app_name);
        // The resource string is a format pattern, and its placeholder receives the app name.
        String content = String.format(ResourceUtil2.getString(context, hintKey), appName);
        final int finalMissingType = missingType;
        final boolean finalShouldShow = shouldShowRationale;
        Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setContent(content)
                .setContentLeftAligned(true)
                .setLeftText(context.getResources().getString(com.nxkj.bb18.R.string.wont))
                .setRightText(context.getResources().getString(com.nxkj.bb18.R.string.permission_go_01))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A refusal time is recorded only when exactly one permission was missing.
                        // Declining the combined case (3) stores nothing.
                        if (finalMissingType == 1) {
                            SpManager.putLong2(context, "user_phone_info", "permission_storage", System.currentTimeMillis());
                        } else if (finalMissingType == 2) {
                            SpManager.putLong2(context, "user_phone_info", "permission_read_phone_info", System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("PermissionUtil", "onClickRight: " + finalShouldShow + ", " + requestCode);
                        // With rationale available the system will still prompt, so the request is
                        // issued again: codes 2 and 4 count as storage, 3 as phone state, and any
                        // other code does nothing. Without rationale the system no longer asks, so
                        // the only route left is the app details settings screen.
                        if (finalShouldShow) {
                            if (requestCode == 2 || requestCode == 4) {
                                requestStoragePermission(context);
                            } else if (requestCode == 3) {
                                requestPhoneStatePermission(context);
                            }
                        } else {
                            Intent intent = AppSettingsUtil.getAppDetailsSettingsIntent(context.getPackageName());
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                        }
                    }
                })
                .show(context);
        // Builder.show may return a dialog that is not yet visible. In that case outside touches
        // are blocked and the dialog is shown here.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public static void showRequestPermissionDialog(final Context context, String content, final Runnable cancleAction, final Runnable okAction) {
        Log.d("PermissionUtil", "showDialogForRequestPermission: ");
        int leftStringId = com.nxkj.bb18.R.string.wont;
        int rightStringId = com.nxkj.bb18.R.string.permission_go_01;
        // The ad mode switch only changes the two button labels. The actions stay the same.
        if (!AdModeSwitch.isEnabled()) {
            leftStringId = com.nxkj.bb18.R.string.refuse;
            rightStringId = com.nxkj.bb18.R.string.permission_go_03;
        }
        Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setContent(content)
                .setContentLeftAligned(true)
                .setLeftText(context.getResources().getString(leftStringId))
                .setRightText(context.getResources().getString(rightStringId))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                                      @Override
                                      public void onClickLeft(Dialog dialog) {
                                          if (dialog != null && dialog.isShowing()) {
                                              dialog.dismiss();
                                          }
                                          Log.d("PermissionUtil", "showDialogForRequestPermission onClickLeft: ");
                                          if (cancleAction != null) {
                                              cancleAction.run();
                                          }
                                      }

                                      @Override
                                      public void onClickRight(Dialog dialog) {
                                          if (dialog != null && dialog.isShowing()) {
                                              dialog.dismiss();
                                          }
                                          if (okAction != null) {
                                              okAction.run();
                                          }
                                      }
                                  }
                )
                .show(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false); //点击外部不可dismiss
            dialog.show();
            // The back listener is attached only when the dialog was shown here. It fires on
            // ACTION_DOWN so cancleAction runs once per press, and returning false leaves the key
            // unconsumed so the dialog's default back handling still runs.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (cancleAction != null) {
                            cancleAction.run();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns true when a guidance dialog has been posted to the UI thread, so the caller can hold
     * its launch. Returns false on API 29 or lower, for any other package, when the user opted
     * out, or when installs are already allowed.
     */
    public static boolean checkFreeFireInstallPermission(final Context context, String packageName,
                                                         final CustomNoticeDialogUtil.CancelListener cancelListener, final CustomNoticeDialogUtil.CancelListener dismissListener) {
        if (Build.VERSION.SDK_INT <= 29) {
            return false;
        }
        boolean isIgnored = SpManager.getBoolean(context, "global_config_from_server", "freefire_install_permission_hint", false);
        // Only reached on API 30 and above, where canRequestPackageInstalls exists.
        boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
        LogUtil.info("PermissionUtil", "checkFreeFireInstallPermission: ignore=" + isIgnored + ", " + canInstall);
        if (TextUtils.equals("com.dts.freefireth", packageName) && !isIgnored && !canInstall) {
            // The dialog is posted to the UI thread, so this method may be called from a worker
            // thread and returns true before the dialog appears.
            BackgroundExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new CustomNoticeDialogUtil.Builder()
                            .setContentLeftAligned(true)
                            .setTitle(context.getString(com.nxkj.bb18.R.string.hint))
                            .setContent(context.getString(com.nxkj.bb18.R.string.start_freefire_tips))
                            .setCheckBoxVisible(true)
                            .setCheckBoxText(context.getString(com.nxkj.bb18.R.string.remind_never))
                            .setCheckedChangeListener(new CustomNoticeDialogUtil.CheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(boolean isChecked) {
                                    // Checking the box stores the opt-out flag that the isIgnored
                                    // check reads. Unchecking it writes false again.
                                    SpManager.putBoolean3(context, "global_config_from_server", "freefire_install_permission_hint", isChecked);
                                }
                            })
                            .setLeftText(context.getString(com.nxkj.bb18.R.string.not_care))
                            .setRightText(context.getString(com.nxkj.bb18.R.string.go_settings))
                            .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                                @Override
                                public void onClickLeft(Dialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // Called without a null check, so callers must supply a
                                    // non-null cancelListener.
                                    cancelListener.onCanceled();
                                }

                                @Override
                                public void onClickRight(Dialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                    // Opens the per-app "install unknown apps" settings page for
                                    // this app, selected by the package: URI.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    context.startActivity(intent);
                                }
                            })
                            .setCancelListener(dismissListener)
                            .show(context);
                    Log.d("PermissionUtil", "run: mDialog=" + dialog + ", " + context);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Shows a 5-second tooltip bubble above anchorView with a downward triangle at its left edge.
     * Does nothing when anchorView is null.
     */
    public static void showPrivacyGuidePopup(final Context context, View anchorView) {
        if (anchorView == null) {
            return;
        }
        final PopupWindow popup = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(com.nxkj.bb18.R.layout.text_guide_optimized_layout, null);
        TextView tvGuide = (TextView) contentView.findViewById(com.nxkj.bb18.R.id.guide_text);
        View triangleView = contentView.findViewById(com.nxkj.bb18.R.id.guide_triangle_view);
        int start = DimenUtil.dip2px(context, 5f);
        int bgColor = context.getResources().getColor(com.nxkj.bb18.R.color.color_3f3f3f);
        tvGuide.setText(com.nxkj.bb18.R.string.toast_for_agree_privacy);
        // The triangle is 12x6 dp, sits below the text and is inset 5 dp from the left, so it
        // points down at the anchor's left side.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DimenUtil.dip2px(context, 12f), DimenUtil.dip2px(context, 6f));
        lp.addRule(RelativeLayout.BELOW, com.nxkj.bb18.R.id.guide_text);
        lp.leftMargin = start;
        triangleView.setLayoutParams(lp);
        // The triangle is drawn in the bubble's background color, so the two read as one shape.
        TriangleDrawable triangleDrawable = new TriangleDrawable(bgColor, Gravity.BOTTOM);
        ViewUtil.setBackground(triangleView, triangleDrawable, "guide_triangle_view");
        popup.setContentView(contentView);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        try {
            // The content is measured before showing so its height is known for the upward offset.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int height = contentView.getMeasuredHeight();
        int margin = DimenUtil.dip2px(context, 20f);
        // A negative y offset lifts the popup above the anchor instead of below it. For example, a
        // 120 px content at density 2 gives -(120 + 40) = -160 px.
        popup.showAsDropDown(anchorView, 0, -(height + margin));
        // The popup is dismissed after 5 s only if the context is an Activity that is not
        // finishing. Otherwise it stays until an outside touch closes it.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        popup.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000L);
    }

    /**
     * Grants immediately when the permission is held. Otherwise it shows an explanation dialog
     * whose right button starts the system request and whose left button or back press reports
     * denial.
     */
    public static void requestInstalledAppListPermission(final Context context, final PermissionCallback callback) {
        boolean hasPermission = hasGetInstalledAppsPermission(context);
        // The shortcut needs a non-null callback as well as the permission.
        if (hasPermission && callback != null) {
            if (needInitLocalAppInfo) {
                GameUtilBuild.initLocalAppInfo(context);
                needInitLocalAppInfo = false;
            }
            callback.onPermissionGranted();
            return;
        }
        String string = context.getResources().getString(com.nxkj.bb18.R.string.request_app_installed_list);
        Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setContent(string)
                .setContentLeftAligned(true)
                .setLeftText(context.getResources().getString(com.nxkj.bb18.R.string.refuse))
                .setRightText(context.getResources().getString(com.nxkj.bb18.R.string.permission_go_03))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                                      @Override
                                      public void onClickLeft(Dialog dialog) {
                                          if (dialog != null && dialog.isShowing()) {
                                              dialog.dismiss();
                                          }
                                          if (callback != null) {
                                              callback.onPermissionDenied();
                                          }
                                      }

                                      @Override
                                      public void onClickRight(Dialog dialog) {
                                          if (dialog != null && dialog.isShowing()) {
                                              dialog.dismiss();
                                          }
                                          final long startInitTime = System.currentTimeMillis();
                                          Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onClickRight: ");
                                          // The request result arrives asynchronously through this
                                          // inner callback, timed from startInitTime.
                                          requestGetInstalledAppsPermission(context, new PermissionCallback() {
                                              @Override
                                              public void onPermissionGranted() {
                                                  Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionGranted: ");
                                                  Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionGranted: start");
                                                  // Local app info is initialized on a worker thread,
                                                  // and the caller's onPermissionGranted runs on the
                                                  // UI thread only after that initialization finishes.
                                                  BackgroundExecutor.runOnWorkerThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          GameUtilBuild.initLocalAppInfo(context);
                                                          BackgroundExecutor.runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  if (callback != null) {
                                                                      callback.onPermissionGranted();
                                                                  }
                                                              }
                                                          });
                                                      }
                                                  });
                                                  Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionGranted: end");
                                              }

                                              @Override
                                              public void onPermissionDenied() {
                                                  // For example, a denial after 300 ms with no
                                                  // rationale goes to settings. A denial after 2500
                                                  // ms, or any denial with rationale, just reports
                                                  // onPermissionDenied. Math.abs makes a backward
                                                  // clock jump count by its size.
                                                  long diffTime = System.currentTimeMillis() - startInitTime;
                                                  boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "com.android.permission.GET_INSTALLED_APPS");
                                                  Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionDenied: diffTime = " + diffTime + ", " + shouldShowRationale);
                                                  // A denial that returns almost at once without rationale means the system no longer asks; send the user to settings
                                                  if (shouldShowRationale || Math.abs(diffTime) > 1000) {
                                                      if (callback != null) {
                                                          callback.onPermissionDenied();
                                                      }
                                                      return;
                                                  }
                                                  // Marks that app info must be initialized on the
                                                  // next successful check, since a grant made in
                                                  // settings never reaches this callback.
                                                  needInitLocalAppInfo = true;
                                                  Intent intent = AppSettingsUtil.getAppDetailsSettingsIntent(context.getPackageName());
                                                  // On this path the caller's callback is not invoked.
                                                  // The outcome is only seen the next time this method
                                                  // runs.
                                                  context.startActivity(intent);
                                              }
                                          });
                                      }
                                  }

                )
                .show(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false); //点击外部不可dismiss
            dialog.show();
            // Back sends a denial to the callback. The listener is attached only when the dialog
            // was shown here.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d("PermissionUtil", "onKey: back");
                        if (callback != null) {
                            callback.onPermissionDenied();
                        }
                    }
                    return false;
                }
            });
        }
    }
}
