package com.mibelor.maid.common.util;

import java.util.Map;

public class UrlBuilder {

    /** Appends the parameters (values as given, already encoded by the caller) to the url's query. */
    public static String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return sb.toString();
    }
}
