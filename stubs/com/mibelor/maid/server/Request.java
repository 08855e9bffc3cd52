package com.mibelor.maid.server;

import com.sun.net.httpserver.Headers;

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
}
