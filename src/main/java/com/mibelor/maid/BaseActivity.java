package com.mibelor.maid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.maid.download.AppUpdateChecker;

/**
 * Base of the app's screens: marks when its own onCreate has run, passes the "ignore not
 * remind" choice to the update checker and switches the status bar between light and dark
 * icons.
 */
public class BaseActivity extends FragmentActivity {
    /** True once onCreate here has run; a subclass clears it before super.onCreate. */
    protected boolean baseInitDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInitDone = true;
    }

    /** When set, the update dialog shows even for a version the user chose not to be reminded of. */
    public void setIgnoreNotRemindFlag(boolean ignore) {
        AppUpdateChecker.getInstance(this).setIgnoreNotRemind(ignore);
    }

    /** Dark status-bar icons for a light page (true), light icons otherwise. */
    public void refreshStatus(boolean lightPage) {
        if (Build.VERSION.SDK_INT < 23 || getWindow() == null) {
            return;
        }
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = lightPage ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public void updateBaseState(boolean lightPage) {
        refreshStatus(lightPage);
    }

    public void updateStatusBar(boolean lightPage) {
        refreshStatus(lightPage);
    }

    /** Shows the drawable in the status-bar strip: the window background behind a transparent bar. */
    public void setTopBackground(Activity activity, Drawable drawable) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(drawable);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
