package com.mibelor.maid.net;

/**
 * Finishes a server URL taken from CommonData: callers append "&name=value" parameters, so the
 * URL always leaves here with a query part. It also holds the app's one server setting: every
 * place that opens a URL passes it through local().
 */
public class ServerUrl {
    /**
     * The setting, read only in local(): the system property "maid.server", a base such as
     * "http://127.0.0.1:8080/" (the server stand-in sets it). Unset, every URL keeps its host.
     */
    public static final String SETTING = "maid.server";

    public static String getUrl(String url) {
        if (url == null || url.contains("?")) {
            return local(url);
        }
        return local(url + "?");
    }

    public static String build(String url) { return getUrl(url); }

    public static String resolve(String url) { return getUrl(url); }

    /**
     * With the setting on, http(s)://host/path becomes base + "host/path" (also for the test
     * addresses and the full URLs other classes hold); a URL already under the base, one of
     * another scheme (file:, content:) and any URL with the setting unset stay as they are.
     */
    public static String local(String url) {
        String base = System.getProperty(SETTING);
        if (base == null || base.isEmpty() || url == null || url.startsWith(base)) {
            return url;
        }
        int start = url.regionMatches(true, 0, "https://", 0, 8) ? 8
                : url.regionMatches(true, 0, "http://", 0, 7) ? 7 : -1;
        return start < 0 ? url : base + url.substring(start);
    }
}
