package com.mibelor.maid.download;

import static com.mibelor.maid.download.ProcessRestart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.android.util.encrypt.AES;
import com.brisania.module.umeng.util.UmengUtil;
import com.bytedance.applog.a_2;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.server.LocalServer;
import com.mibelor.maid.server.PushRoutes;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The analytics the start path reaches (ByteDance BI, Umeng, the ad statistics), through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsInitializerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void newProcess() {
        ProcessRestart.run();
        ReflectionHelpers.setStaticField(DualaidApkInfoUser.class, "sHelloSP", null);
        ReflectionHelpers.setStaticField(DualaidApkInfoUser.class, "sMainSp", null);
        ReflectionHelpers.setStaticField(UmengUtil.class, "mHasInit", false);
        ReflectionHelpers.setStaticField(GameUtilBuild.class, "statisticsStarted", false);
        a_2.config = null;
        a_2.events.clear();
        UMConfigure.initialized = false;
        PushRoutes.EVENTS.clear();
        ShadowStatFs.registerStats("/data", 200000, 100000, 100000);
    }

    private void launch() {
        ShadowDialog.reset();
        Robolectric.buildActivity(HelloActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ShadowLooper.idleMainLooper();
    }

    private void agree() {
        launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void consentStartsBiAndUmengAndALaterStartReportsActive() throws Exception {
        agree();
        assertEquals("1_1", a_2.config.channel);
        assertTrue(a_2.userFields.has("da_app_version_code"));
        byte[] payload = "{\"event\":\"launch\"}".getBytes(StandardCharsets.UTF_8);
        byte[] sent = a_2.config.encryptor.encrypt(payload, payload.length);
        assertEquals("{\"event\":\"launch\"}", new String(AES.decrypt(sent, CommonData.AESKey.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8));
        assertTrue(UMConfigure.initialized);
        assertEquals("1-1", UMConfigure.channel);
        assertTrue(a_2.events.isEmpty());

        launch();
        assertEquals(List.of("da_app_activie"), a_2.events);
    }

    /** The server's ad statistics: first run after interval + timespan x 10 s (1 h + 60 s), then every hour. */
    @Test
    public void advStatisticsRunAfterIntervalPlusTimespanThenHourly() throws Exception {
        agree();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        idleUntil(() -> main.getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() > 3_600_000);
        main.idleFor(Duration.ofMinutes(60));
        Thread.sleep(300);
        assertEquals(0, advRuns());
        main.idleFor(Duration.ofMinutes(2));
        idleUntil(() -> advRuns() == 1);
        assertEquals(1, advRuns());
        main.idleFor(Duration.ofMinutes(60));
        idleUntil(() -> advRuns() == 2);
        assertEquals(2, advRuns());
    }

    /** The "adv" events of fun id 3 the statistics server received. */
    private static int advRuns() {
        int runs = 0;
        for (JSONObject event : PushRoutes.EVENTS) {
            if ("adv".equals(event.optString("name")) && "3".equals(event.optString("description"))) {
                runs++;
            }
        }
        return runs;
    }
}
