package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Shows the dialogs of the reward-ad flows and carries the reward callback.
 */
public class RewardAdUtil {
    private final Context context;

    private RewardAdUtil(Context context) {
        this.context = context;
    }

    public static RewardAdUtil getInstance(Context context) {
        return new RewardAdUtil(context);
    }

    /**
     * Shows the dialog unless its activity is already finishing.
     */
    public void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Result of a reward: onRewarded when the reward was granted, then onRewardResult either way.
     */
    public static class RewardCallback {
        public void onRewarded() {
        }

        public void onRewardResult(boolean rewarded) {
        }
    }
}
