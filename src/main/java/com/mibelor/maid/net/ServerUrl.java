package com.mibelor.maid.net;

/**
 * Finishes a server URL taken from CommonData: callers append "&name=value" parameters, so the
 * URL always leaves here with a query part.
 */
public class ServerUrl {
    public static String getUrl(String url) {
        if (url == null || url.contains("?")) {
            return url;
        }
        return url + "?";
    }

    public static String build(String url) { return getUrl(url); }

    public static String resolve(String url) { return getUrl(url); }
}
