package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON text of event parameters: getInstance().newBuilder().put(k, v)...build(). */
public class JsonParamsBuilder {
    private static final JsonParamsBuilder INSTANCE = new JsonParamsBuilder();

    private final JSONObject json = new JSONObject();

    public static JsonParamsBuilder getInstance() {
        return INSTANCE;
    }

    public JsonParamsBuilder newBuilder() {
        return new JsonParamsBuilder();
    }

    public JsonParamsBuilder create() {
        return newBuilder();
    }

    public JsonParamsBuilder newParams() {
        return newBuilder();
    }

    public JsonParamsBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String build() {
        return json.toString();
    }
}
