package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.base.NetworkUtil;

/**
 * The free-trial VIP flag and the VIP questions of the support pages, on the same USERINFO
 * preferences as ConfigHelper.
 */
public class ChannelHelper {
    private static final ChannelHelper INSTANCE = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return INSTANCE;
    }

    /** Set only when the trial server reported the trial as granted. */
    public void setFreeVip(Context context, boolean freeVip) {
        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit()
                .putBoolean(ConfigHelper.KEY_FREE_VIP, freeVip).apply();
    }

    public String getRid(Context context) {
        return ConfigHelper.getInstance().getRid(context);
    }

    public boolean isVipUser(SharedPreferences sp, String key) {
        return sp.getBoolean(key, false);
    }

    public boolean isVipActive(Context context) {
        return NetworkUtil.isVip(context, false);
    }
}
