package com.mibelor.maid.download;

import static com.mibelor.maid.TestApps.PKG;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.TestApps;
import com.mibelor.maid.server.LaunchRoutes;
import com.mibelor.maid.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VmFlagManagerTest {

    @After
    public void tearDown() {
        LaunchRoutes.VM_FLAGS.clear();
        // the installed-app list the flag request read is cached process-wide
        PackageListUtil.clearCache();
        LocalServer.stop();
    }

    @Test
    public void configuredCommandBitsReachTheFlagCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApps.reset(app);
        TestApps.add(app, 0);
        ApkUtils.setPltLoaded(true);
        // the server's flags for the app: capability bit 37 and command bit 1 (add the admin bit)
        long flag = (1L << 37) | 2;
        LaunchRoutes.VM_FLAGS.put(PKG, flag);
        LocalServer.start();

        VmFlagManager.getInstance(app).pullFlagConfig();
        for (int i = 0; i < 100 && !SpManager.getBoolean(app, "vm_flag_config", "vm_flag_pull_success", false); i++) {
            TestApps.settle(1);
        }
        assertEquals(flag, VmFlagManager.getInstance(app).computeFlag(0, PKG));
        // an app the engine does not hold gets nothing applied
        assertEquals(0, VmFlagManager.getInstance(app).computeFlag(1, PKG));
    }
}
