package com.mibelor.maid.download;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.google.gson.Gson;

/**
 * Keeps, as JSON in preferences, the server's start-tip config and the record of tips shown.
 */
public class StartAppConfigStore {
    private static final String CONFIG_FILE = "global_config_from_server";
    private static final String CONFIG_KEY = "start_app_config";
    private static final String USED_FILE = "has_pop_dialog";
    private static final String USED_KEY = "used_start_app_config";

    /** The start-tip config as the server sent it, or null when there is none. */
    public static StartAppConfigBean getStartAppConfig(Context context) {
        return parse(SpManager.getString(context, CONFIG_FILE, CONFIG_KEY, ""), StartAppConfigBean.class);
    }

    /** Never null. */
    public static UsedStartAppConfigBean getUsedStartAppConfig(Context context) {
        UsedStartAppConfigBean bean = parse(SpManager.getString(context, USED_FILE, USED_KEY, ""),
                UsedStartAppConfigBean.class);
        return bean != null ? bean : new UsedStartAppConfigBean();
    }

    public static void saveUsedStartAppConfig(Context context, UsedStartAppConfigBean bean) {
        SpManager.putString3(context, USED_FILE, USED_KEY, new Gson().toJson(bean));
    }

    private static <T> T parse(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
