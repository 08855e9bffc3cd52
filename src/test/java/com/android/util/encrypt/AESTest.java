package com.android.util.encrypt;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Request bodies and replies under the app's keys. */
@RunWith(RobolectricTestRunner.class)
public class AESTest {

    @Test
    public void roundTripWithTheCodesKey() {
        String reply = "{\"code\":1,\"msg\":\"登录成功\"}";
        String sent = new String(Base64.encode(AES.encrypt(reply.getBytes(StandardCharsets.UTF_8),
                CommonData.AESKey.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT));
        assertEquals(reply, AES.decryptFromBase64(sent, CommonData.AESKey));
    }

    /** The default key is withheld: what the app encrypts with it goes out empty, and nothing decrypts with it. */
    @Test
    public void withheldDefaultKeyGivesEmpty() {
        String sent = new String(Base64.encode(AES.encrypt("{}".getBytes(StandardCharsets.UTF_8),
                CommonData.AESKey.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT));
        assertEquals("", AES.encryptToBase64("{\"uid\":1}"));
        assertEquals("", AES.decryptFromBase64(sent));
        assertEquals("", AES.decryptFromBase64(sent, "short"));
    }
}
