package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mibelor.maid.TestApps;
import com.mibelor.maid.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbUtilTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void obbListIsFetchedOnlyOnceTheIntervalHasPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.start();
        // a list fetched 30 s ago, the server asking for a new one every 60 s
        long last = System.currentTimeMillis() - 30000;
        SpManager.putLong2(app, "obb_config", "get_interval", 60L);
        SpManager.putLong2(app, "obb_config", "get_last_time", last);

        ObbUtil.getInstance().refreshObbConfig(app);
        TestApps.settle(20);
        assertEquals(last, SpManager.getLong(app, "obb_config", "get_last_time", 0L));

        last = System.currentTimeMillis() - 61000;
        SpManager.putLong2(app, "obb_config", "get_last_time", last);
        ObbUtil.getInstance().refreshObbConfig(app);
        for (int i = 0; i < 50 && SpManager.getLong(app, "obb_config", "get_last_time", 0L) == last; i++) {
            TestApps.settle(1);
        }
        assertTrue(SpManager.getLong(app, "obb_config", "get_last_time", 0L) > last + 60000);
    }
}
