package com.mibelor.maid.net;

import static org.junit.Assert.assertEquals;

import com.galtenor.kxqp.util.CommonData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlTest {
    private final String saved = System.getProperty(ServerUrl.SETTING);

    @After
    public void restore() {
        if (saved == null) {
            System.clearProperty(ServerUrl.SETTING);
        } else {
            System.setProperty(ServerUrl.SETTING, saved);
        }
    }

    /** With the setting on, no server URL of the app leaves the machine; unset, each keeps its host. */
    @Test
    public void theSettingPointsEveryServerUrlAtItsBase() throws Exception {
        String base = "http://127.0.0.1:9/";
        for (Field f : CommonData.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class
                    && String.valueOf(f.get(null)).contains("://")) {
                String url = (String) f.get(null);
                System.clearProperty(ServerUrl.SETTING);
                assertEquals(url, ServerUrl.local(url));
                System.setProperty(ServerUrl.SETTING, base);
                String local = ServerUrl.local(url);
                assertEquals(f.getName(), base + url.substring(url.indexOf("://") + 3), local);
                assertEquals(local, ServerUrl.local(local));
            }
        }
        assertEquals("file:///sdcard/a.png", ServerUrl.local("file:///sdcard/a.png"));
    }
}
