package com.mibelor.maid.server;

import java.nio.charset.StandardCharsets;

/** The answer of a route of the server stand-in (LocalServer). */
public class Response {
    final int code;
    final String type;
    final byte[] body;

    private Response(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    public static Response json(String body) {
        return new Response(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static Response text(String body) {
        return new Response(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(byte[] body, String contentType) {
        return new Response(200, contentType, body);
    }

    public static Response status(int code, String body) {
        return new Response(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
