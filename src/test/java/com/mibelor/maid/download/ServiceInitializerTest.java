package com.mibelor.maid.download;

import static com.mibelor.maid.download.ProcessRestart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.spush.PushMessageCenter;
import com.android.spush.SPushService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.push.PushFactory;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.server.LocalServer;
import com.mibelor.maid.server.PushRoutes;
import com.nxkj.bb18.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Push from the start (vendor registration, the app's own pull) to the notification and the page it opens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInitializerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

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
        ReflectionHelpers.setStaticField(PushFactory.class, "pushControl", null);
        ShadowStatFs.registerStats("/data", 200000, 100000, 100000);
        PushRoutes.PUSH_IDS.clear();
    }

    /** The page a notification opens, as a tap starts it. */
    private Intent tap(int id) {
        Notification n = shadowOf(notifications).getNotification(id);
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The push service as the system runs it for a start request. */
    private void runService(Intent start) throws InterruptedException {
        int before = shadowOf(notifications).size();
        Robolectric.buildService(SPushService.class, start).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(notifications).size() > before);
    }

    @Test
    public void pushRegisteredAtConsentAndPulledMessageShownAndOpened() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.buildActivity(HelloActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !PushRoutes.PUSH_IDS.isEmpty());
        JSONObject report = PushRoutes.PUSH_IDS.get(0);
        assertEquals("xiaomi", report.getString("vendor"));
        assertTrue(report.getString("pushId").startsWith("xiaomi-"));
        assertEquals(1, report.getInt("chid"));

        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !SPushService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        runService(start);
        Intent open = tap(11);
        assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("新功能上线", shadowOf(notifications).getNotification(11).extras.getString(Notification.EXTRA_TITLE));

        InfoDetailActivity page = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
        assertEquals("新功能上线", ((TextView) page.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("双开应用启动更快了。", ((TextView) page.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals("点击查看详情", ((TextView) page.findViewById(R.id.tv_message_tail)).getText().toString());
    }

    /** Each type to its handler: target to the message page, vip to the VIP page, others kept unshown; a message once. */
    @Test
    public void messagesDispatchedByTypeOnceAndTheHourlyPullArmed() throws Exception {
        Intent start = new Intent(app.getPackageName() + ".action.PULL_INFO_ALARM").setClass(app, SPushService.class);
        runService(start);
        idleUntil(() -> shadowOf(notifications).size() == 2);
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(InfoDetailActivity.class.getName(), tap(11).getComponent().getClassName());
        Intent vip = tap(12);
        assertEquals(PayMoreCountsActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("vip", vip.getStringExtra("notification"));
        assertEquals(12, vip.getIntExtra("index", 0));
        assertNull(tap(13));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(app.getPackageName() + ".action.RESET_TIME_ALARM", alarm.getAction());
        notifications.cancelAll();
        ServiceController<SPushService> hourly = Robolectric.buildService(SPushService.class, alarm).create().startCommand(0, 1);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        hourly.destroy();
        assertEquals(0, shadowOf(notifications).size());
        List<String> kept = new ArrayList<>();
        PushMessageCenter.getInstance().loadMessages(app, messages -> messages.forEach(m -> kept.add(m.getType() + m.getStatus())));
        assertEquals(List.of("target0", "vip0", "news0"), kept);
    }
}
