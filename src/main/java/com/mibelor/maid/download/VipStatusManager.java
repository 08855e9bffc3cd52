package com.mibelor.maid.download;

import android.content.Context;

import com.mibelor.maid.ad.banner.PayQueryResult;
import com.mibelor.maid.ad.banner.ShareManager;
import com.mibelor.maid.ad.banner.VipRightsDialogUtil;

/**
 * VIP offer state: flash sale, free trial applied, and the server's paid-state query.
 */
public class VipStatusManager {

    private static VipStatusManager instance;

    public static synchronized VipStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new VipStatusManager();
        }
        return instance;
    }

    /** A flash sale runs while the server's coupon of the VIP rights dialog is unused. */
    public boolean isFlashSaleOver() {
        return VipRightsDialogUtil.discountInfo == null || VipRightsDialogUtil.discountInfo.isUse != 0;
    }

    public void setFreeTrialApplied(Context context, boolean applied) {
        SpManager.putBoolean3(context, "alipay", "free_trial_applied", applied);
    }

    public boolean isFreeTrialApplied(Context context) {
        return SpManager.getBoolean(context, "alipay", "free_trial_applied", false);
    }

    /** Blocking: asks the server whether this device has paid. */
    public PayQueryResult queryPayResult(Context context) throws Exception {
        return ShareManager.getInstance().queryAlreadyPaid(context);
    }
}
