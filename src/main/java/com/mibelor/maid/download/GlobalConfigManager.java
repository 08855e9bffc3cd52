package com.mibelor.maid.download;

import android.text.TextUtils;

import com.galtenor.kxqp.model.GlobalConfigBean;
import com.google.gson.Gson;

/**
 * The global configuration reply of the server (CommonData.GLOBAL_CONFIG_URL), stored as JSON in
 * "global_config_from_server/global_config".
 */
public class GlobalConfigManager {
    /** The stored reply, "" when none was stored. */
    public static String getConfig() {
        return SpManager.getString(AppGlobal.getAppContext(), "global_config_from_server", "global_config", "");
    }

    /** The parsed reply, null when empty or unreadable. */
    public static GlobalConfigBean parseConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, GlobalConfigBean.class);
        } catch (Exception e) {
            return null;
        }
    }
}
