package com.mibelor.maid.ad.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;
import com.mibelor.maid.download.GameAppInfo;
import com.nxkj.bb18.R;

/**
 * The launch overlay shown while a cloned app is installed or started: its icon, a "starting"
 * line, the install progress while a download runs, and an optional skip button. The setters
 * chain; show() builds the overlay on the given Activity.
 */
public class InstallCallbackManager {
    private static InstallCallbackManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GameAppInfo appInfo;
    private boolean visible;
    private boolean cancelable = true;
    private boolean showSkip = true;
    private boolean reinstall;
    // recorded with the launch; the overlay looks the same either way
    private boolean directLaunch;
    // the package whose download or install is under way, null when none is
    private volatile String busyPkg;
    private int progress;
    private Dialog dialog;
    private ImageView iconView;
    private TextView textView;
    private DownProgress progressView;
    private TextView skipView;
    private BroadcastReceiver homeReceiver;

    public static synchronized InstallCallbackManager getInstance() {
        if (instance == null) {
            instance = new InstallCallbackManager();
        }
        return instance;
    }

    public boolean isDownloading(Context context) {
        return busyPkg != null;
    }

    /** The overlay needs a live Activity. */
    public boolean canShow(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public InstallCallbackManager setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public InstallCallbackManager setAnimating(boolean animating) {
        return setVisible(animating);
    }

    public InstallCallbackManager setGameInfo(GameAppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public InstallCallbackManager setAppInfo(GameAppInfo appInfo) {
        return setGameInfo(appInfo);
    }

    public InstallCallbackManager setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public InstallCallbackManager setShowSkip(boolean showSkip) {
        this.showSkip = showSkip;
        return this;
    }

    public InstallCallbackManager setReinstall(boolean reinstall) {
        this.reinstall = reinstall;
        return this;
    }

    public InstallCallbackManager setDirectLaunch(boolean directLaunch) {
        this.directLaunch = directLaunch;
        return this;
    }

    /** Builds the overlay ahead of show(), so the first frame is ready. */
    public void prepare(Context context) {
        if (canShow(context)) {
            build(context);
        }
    }

    /** Shows the overlay when it is set visible; animate fades it in. */
    public void show(Context context, boolean animate) {
        if (!visible || !canShow(context)) {
            return;
        }
        build(context);
        bind();
        if (animate && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }

    public void dismiss() {
        hide();
    }

    /** Install or download progress of pkg, 0 to 100; 100 ends it. Any thread. */
    public void notifyProgress(final int progress, final String pkg) {
        busyPkg = progress < 100 ? pkg : null;
        this.progress = progress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bind();
            }
        });
    }

    /** Hides the overlay when the user presses home or recent apps. */
    public void register(Context context) {
        if (homeReceiver != null) {
            return;
        }
        homeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                hide();
            }
        };
        context.registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister(Context context) {
        if (homeReceiver != null) {
            context.unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }

    private void build(Context context) {
        if (dialog != null && dialog.getOwnerActivity() == context) {
            return;
        }
        hide();
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xCC000000);
        iconView = new ImageView(context);
        root.addView(iconView, new LinearLayout.LayoutParams(64 * dp, 64 * dp));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(0, 16 * dp, 0, 16 * dp);
        root.addView(textView);
        progressView = new DownProgress(context);
        progressView.setBgBlueDrawable(context);
        root.addView(progressView, new LinearLayout.LayoutParams(200 * dp, 4 * dp));
        skipView = new TextView(context);
        skipView.setTextColor(0xFFFFFFFF);
        skipView.setText(R.string.d_launch_skip);
        skipView.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        root.addView(skipView);
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setOwnerActivity((Activity) context);
        dialog.setContentView(root);
    }

    private void bind() {
        if (dialog == null) {
            return;
        }
        Context context = dialog.getContext();
        String pkg = appInfo != null ? appInfo.getAppPackageName() : null;
        String name = appInfo != null && !TextUtils.isEmpty(appInfo.getAppName()) ? appInfo.getAppName() : "";
        if (appInfo != null && appInfo.getAppIcon() != null) {
            iconView.setImageBitmap(appInfo.getAppIcon());
        }
        textView.setText(context.getString(reinstall ? R.string.d_launch_preparing : R.string.d_launch_starting, name));
        boolean busy = pkg != null && pkg.equals(busyPkg);
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        progressView.setProgress(100, busy ? progress : 0);
        skipView.setVisibility(showSkip ? View.VISIBLE : View.GONE);
        dialog.setCancelable(cancelable);
    }
}
