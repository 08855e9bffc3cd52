package com.mibelor.maid.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.permission.PermissionCallback;

/**
 * The storage permission step of a shortcut launch: asked once (request code 4, before scoped
 * storage); granted continues the launch, denied cancels it.
 */
public class PermissionFlow {
    private static final int REQUEST_CODE = 4;

    public static void check(Context context, GameAppInfo info, final Runnable onGranted, final Runnable onCancel) {
        boolean asked = SpManager.getBoolean(context, "permission_file", "check_once_permission_for_shortcut", false);
        if (asked || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !(context instanceof Activity)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }
        SpManager.putBoolean3(context, "permission_file", "check_once_permission_for_shortcut", true);
        PermissionUtil.pendingCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                onGranted.run();
            }

            @Override
            public void onPermissionDenied() {
                onCancel.run();
            }
        };
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }
}
