package com.mibelor.maid.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.mibelor.maid.TestApps;
import com.mibelor.maid.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VmLoaderTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void newerEngineFromServerIsDownloadedAndLoadedAtNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the process start put the APK's own engine jar in place
        assertTrue(VmLoader.isPluginDownloaded(app));
        assertEquals(DualaidApkInfoUser.getApkCompVersion(), DualaidApkInfoUser.getCurrentUseCompVersion(app));
        assertFalse(VmLoader.isTargetDownloaded(app));

        LocalServer.start();
        VmLoader.pullUpdateInfo(app);
        for (int i = 0; i < 100 && DualaidApkInfoUser.getSeverCompVersion(app) == 0; i++) {
            TestApps.settle(1);
        }
        assertTrue(VmLoader.isTargetDownloaded(app));
        assertEquals(88604, VmLoader.getVmConfig(app).getData().getVersion());
        assertEquals(88604, DualaidApkInfoUser.getSeverCompVersion(app));

        assertTrue(VmLoader.getInstance(app).loadVm(app));
        assertEquals(88604, DualaidApkInfoUser.getCurrentUseCompVersion(app));
    }

    @Test
    public void aNewerServerEngineThatWasNeverDownloadedLeavesTheApksOwnInPlace() {
        Application app = RuntimeEnvironment.getApplication();
        DualaidApkInfoUser.setSeverCompVersion(app, DualaidApkInfoUser.getApkCompVersion() + 1);
        new File(app.getApplicationInfo().dataDir, VmLoader.cacheDirName + File.separator + VmLoader.jarFileName).delete();

        assertTrue(VmLoader.getInstance(app).loadVm(app));
        assertTrue(VmLoader.isPluginDownloaded(app));
        assertEquals(DualaidApkInfoUser.getApkCompVersion(), DualaidApkInfoUser.getCurrentUseCompVersion(app));
    }
}
