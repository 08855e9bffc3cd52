package com.galtenor.kxqp.util.common;

/** Names (app, model, brand) as they go into request JSON: trimmed, never null. */
public class AppNameUtil {

    public static String format(String name) {
        return name == null ? "" : name.trim();
    }
}
