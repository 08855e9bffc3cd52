package com.mibelor.maid.download;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server configurations the app keeps as JSON (global config, VM config, VM flags), for the
 * debug log.
 */
public class JsonConfigUtil {
    private static final String[][] CONFIGS = {
            {"global_config_from_server", "global_config"},
            {"platform", "server_config_vm_ver"},
            {"vm_flag_config", "flag_bean_json"}};

    /** A JSON array with one object per stored config; entries that are not JSON objects are left out. */
    public static String getConfig(Context context) {
        JSONArray array = new JSONArray();
        for (String[] config : CONFIGS) {
            String json = SpManager.getString(context, config[0], config[1], "");
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            try {
                array.put(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }
}
