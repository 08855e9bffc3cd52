package com.mibelor.maid.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Holds a launch back while the app is being reinstalled in the background.
 */
public class DelayedLaunchHelper {
    private static final long POLL_MS = 500;

    /** A start during a background reinstall takes long, so its overlay waits 5 minutes. */
    public static boolean isLongDelay(String pkg) {
        return AppInstallManager.isReInstalling(pkg);
    }

    /**
     * Returns true and calls onLaunch on the main thread once the reinstall is done (at most 5
     * minutes on); false when no reinstall runs and the caller launches itself.
     */
    public static boolean delayLaunch(Context context, GameAppInfo info, final DelayCallback callback) {
        final String pkg = info.getAppPackageName();
        if (!AppInstallManager.isReInstalling(pkg)) {
            return false;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final long end = SystemClock.uptimeMillis() + TimeUnit.MINUTES.toMillis(5);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppInstallManager.isReInstalling(pkg) && SystemClock.uptimeMillis() < end) {
                    handler.postDelayed(this, POLL_MS);
                } else {
                    callback.onLaunch();
                }
            }
        }, POLL_MS);
        return true;
    }

    public interface DelayCallback {
        void onLaunch();
    }
}
