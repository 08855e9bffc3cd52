package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Chained puts into a JSONObject. */
public class JsonBuilder {
    private final JSONObject json;

    public JsonBuilder(JSONObject json) {
        this.json = json;
    }

    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
