package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ByteDance applog SDK's static facade: records the config, common fields and
 * events it is given and sends nothing; it has no server-assigned ids, so they read "".
 */
public class a_2 {
    public static boolean flag;
    public static n config;
    public static final JSONObject userFields = new JSONObject();
    public static final Map<String, Object> eventFields = new HashMap<>();
    public static final List<String> events = new ArrayList<>();

    public static void a(boolean value) {
        flag = value;
    }

    public static void a(Context context, n config) {
        a_2.config = config;
        if (config.initListener != null) {
            config.initListener.onInit(true, null);
        }
    }

    public static void a(Context context, n config, Activity activity) {
        a(context, config);
    }

    public static void a(JSONObject fields) {
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                userFields.put(key, fields.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void a(HashMap<String, Object> fields) {
        eventFields.putAll(fields);
    }

    public static void a(String event) {
        events.add(event);
    }

    public static String c() {
        return "";
    }

    public static String d() {
        return "";
    }

    public static String e() {
        return "";
    }
}
