package com.example.bytedancebi.crypto;

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The analytics payload cipher BiManager hands to the applog SDK: AES with the app's key
 * (CommonData.AESKey) over the first size bytes of the buffer. Returns null when it cannot encrypt.
 */
public class ByteCipher {

    public static byte[] encrypt(byte[] data, int size) {
        if (data == null) {
            return null;
        }
        int length = size > 0 && size < data.length ? size : data.length;
        return AES.encrypt(Arrays.copyOf(data, length), CommonData.AESKey.getBytes(StandardCharsets.UTF_8));
    }
}
