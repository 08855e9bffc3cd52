package com.galtenor.kxqp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncodeUtil {

    /** Base64 (one line) of the UTF-8 bytes, the form request data takes before encryption. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
