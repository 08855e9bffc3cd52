package com.mibelor.maid.server;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.util.Map;

/** One request to the server stand-in (LocalServer): path is the app URL's host + path. */
public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final String body;
    private final Headers headers;

    Request(String method, String path, Map<String, String> query, String body, Headers headers) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.headers = headers;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /**
     * The parameters the app sent: a JSON body, plain or encrypted with CommonData.AESKey, else the
     * query's "data" read the same way; empty when none can be read (a body encrypted with the
     * withheld AES.AES_KEY arrives empty).
     */
    public JSONObject json() {
        for (String text : new String[]{body, query.get("data")}) {
            for (String plain : new String[]{text, text == null ? null : LocalServer.aesDecrypt(text)}) {
                try {
                    return new JSONObject(plain);
                } catch (Exception e) {
                    // not this form
                }
            }
        }
        return new JSONObject();
    }
}
