/*
 * Holds one push record: an integer id, a JSON array of targets and a type string, all set once by
 * the constructor. The TYPE_ constants name the known type strings, and flag is a public marker
 * that getFlag reads.
 */
package com.android.spush;

import org.json.JSONArray;

public class PushInfo {
    /**
     * One array is shared by every record built with null targets, so adding to it through
     * getTargets affects all of them.
     */
    public static final JSONArray EMPTY_TARGETS = new JSONArray();
    public static String TYPE_BATCH = "batch";
    public static String TYPE_MULTI_TARGET = "multiTarget";
    public static String TYPE_NEWS = "news";
    public static String TYPE_OFFICIAL_ACTIVITY = "officalActivity";
    public static String TYPE_PUSH_JAR = "pushJar";
    public static String TYPE_SKIP_TARGET = "skipTarget";
    public static String TYPE_TARGET = "target";
    public static String TYPE_THIRD_APP = "thirdApp";
    public static String TYPE_UPDATE = "update";
    public static String TYPE_VIP = "vip";
    /**
     * These are the type strings in a fixed order, without pushJar.
     */
    private static final String[] TYPE_NAMES = {"vip", "update", "officalActivity", "news", "target", "batch", "skipTarget", "thirdApp", "multiTarget"};
    public boolean flag = false;
    private int pushId;
    private JSONArray targets;
    private String type;

    public PushInfo(int pushId, JSONArray targets, String type) {
        this.pushId = pushId;
        this.targets = targets;
        this.type = type;
    }

    public int getPushId() {
        return this.pushId;
    }

    /**
     * Returns the shared empty array instead of null, so callers can iterate without checking.
     */
    public JSONArray getTargets() {
        if (this.targets == null) {
            return EMPTY_TARGETS;
        }
        return this.targets;
    }

    public String getType() {
        return this.type;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
