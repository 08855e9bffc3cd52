package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.download.util.Md5Utils;
import com.mibelor.maid.server.LocalServer;
import com.mibelor.maid.server.UpdateRoutes;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The app update, offered at the start and from the user centre's update row (the app is version 100). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process that the user started before (privacy agreed), on a device with free storage. */
    @Before
    public void setUp() {
        HelloActivityTest.newProcess();
        ReflectionHelpers.setStaticField(SpUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(AppUpdateChecker.class, "instance", null);
        SpManager.putBoolean(app, "user_phone_info", "user_agree_privacy", true);
        app.getSharedPreferences("hello", 0).edit().putBoolean("nav", true).commit();
        LocalServer.start();
    }

    @After
    public void tearDown() {
        UpdateRoutes.LATEST.clear();
        UpdateRoutes.broken = false;
        LocalServer.stop();
    }

    @Test
    public void theStartOffersTheNewVersionAndUpdateDownloadsAndInstallsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, dot(updateRow(main)));
        HelloActivity hello = startApp();
        Dialog dialog = updateDialog();
        assertEquals("发现新版本 2.0.0", text(dialog, com.qamob.R.id.tv_title));
        assertTrue(SpUtil.getInstance(app).getBoolean("isNewVersion", false));
        assertEquals("main", lastBroadcast("HaveNewVersion").getStringExtra("from"));
        assertEquals(View.VISIBLE, dot(updateRow(main)));

        dialog.findViewById(R.id.tv_right).performClick();
        Intent install = runDownload();
        assertTrue(hello.isFinishing());
        File apk = new File(DownloadDialogUtil.getDownloadDir(app), "maid_200.apk");
        assertEquals(SpUtil.getInstance(app).getString("MD5", null), Md5Utils.getFileMd5(apk));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.nxkj.bb18.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/apk/maid_200.apk"));
        int progress = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals(app.getPackageName() + ".download.progress")) {
                assertTrue(i.getIntExtra("progress", -1) > progress);
                progress = i.getIntExtra("progress", -1);
            }
        }
        assertEquals(100, progress);
    }

    @Test
    public void theUserCentreRowOffersTheNewVersionWithTheDotUntilIgnored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        updateRow(main).performClick();
        Dialog dialog = awaitUpdateDialog();
        assertEquals("发现新版本 2.0.0", text(dialog, com.qamob.R.id.tv_title));
        assertEquals("usercenter", lastBroadcast("HaveNewVersion").getStringExtra("from"));
        assertEquals(View.VISIBLE, dot(updateRow(main)));

        dialog.findViewById(R.id.tv_left).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(SpUtil.getInstance(app).getBoolean("update_ignore", false));
        assertEquals(View.GONE, dot(updateRow(main)));

        Thread.sleep(300);
        updateRow(main).performClick();
        awaitUpdateDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(runDownload().getData().getPath().endsWith("/apk/maid_200.apk"));

        UpdateRoutes.LATEST.put("versionCode", "100");
        ShadowDialog.reset();
        Thread.sleep(300);
        updateRow(main).performClick();
        awaitToast("当前已是最新版本");
        assertNull(updateDialog());
    }

    /** Only a version code above the app's is offered at the start. */
    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        for (String code : new String[]{"99", "100"}) {
            UpdateRoutes.LATEST.put("versionCode", code);
            assertNull(code, startApp());
            assertFalse(app.getSharedPreferences("process_check_version", 0).getBoolean("hasNewVersion_100", true));
        }
        UpdateRoutes.LATEST.put("versionCode", "101");
        assertNotNull(startApp());
    }

    /** "Later" on a normal update keeps it from the next start; a forced one is offered anyway and stays up. */
    @Test
    public void aDeclinedUpdateIsNotOfferedAgainUnlessForced() throws Exception {
        startApp();
        updateDialog().findViewById(R.id.tv_left).performClick();
        assertEquals("2.0.0", SpUtil.getInstance(app).getString("isCheckVn", null));
        assertNull(startApp());

        UpdateRoutes.LATEST.put("showDialog", "3");
        assertNotNull(startApp());
        Dialog forced = updateDialog();
        assertEquals("退出", text(forced, R.id.tv_left));
        forced.findViewById(R.id.tv_left).performClick();
        assertTrue(forced.isShowing());
    }

    /** An APK that arrives broken is not installed, and the download is not left as running: a retry gets it. */
    @Test
    public void aBrokenDownloadIsNotInstalledAndCanBeRetried() throws Exception {
        startApp();
        UpdateRoutes.broken = true;
        updateDialog().findViewById(R.id.tv_right).performClick();
        assertNull(runDownload());
        assertEquals("failed", app.getSharedPreferences("kxqp", 0).getString("apkDownloadStatus", null));
        assertFalse(new File(DownloadDialogUtil.getDownloadDir(app), "maid_200.apk").exists());

        UpdateRoutes.broken = false;
        UpdateDialogUtil.downloadApk(app, AppUpdateChecker.getInstance(app).getUpdateInfo().getDownloadUrl());
        assertNotNull(runDownload());
    }

    /**
     * Launches the app from its icon and runs the version check the start asks for; returns the
     * screen the check opens with the update dialog, or null when it opens none.
     */
    private HelloActivity startApp() throws Exception {
        ShadowDialog.reset();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(HelloActivity.class, launch).setup();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null
                    && service.getComponent().getClassName().equals(CheckVersionService.class.getName())) {
                Robolectric.buildService(CheckVersionService.class, service).create().startCommand(0, 1);
            }
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CheckVersion")) {
                t.join(20000);
            }
        }
        HelloActivity.ckServiceExtras = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.hasExtra("fromCkService")) {
                HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, next).setup().get();
                ShadowLooper.idleMainLooper();
                return hello;
            }
        }
        return null;
    }

    /** Runs the download the update started; returns the installer intent it opens, or null. */
    private Intent runDownload() throws Exception {
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(app).getNextStartedService();
        while (request.getComponent() != null) {
            request = shadowOf(app).getNextStartedService();
        }
        ResolveInfo service = app.getPackageManager().resolveService(request, 0);
        assertEquals(DownloadService.class.getName(), service.serviceInfo.name);
        Robolectric.buildService(DownloadService.class, request).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !DownloadService.downloading.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(DownloadService.downloading.isEmpty());
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static Dialog awaitUpdateDialog() throws InterruptedException {
        for (int i = 0; i < 200 && updateDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return updateDialog();
    }

    /** The update dialog on screen (the one with two buttons), or null. */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_right) != null) {
                return d;
            }
        }
        return null;
    }

    private void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** The user centre's "check update" row. */
    private static View updateRow(Activity main) {
        RecyclerView list = main.findViewById(R.id.user_setting_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.setting_title);
            if (title != null && "检查更新".contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no update row");
    }

    private static int dot(View row) {
        return row.findViewById(R.id.notification_img).getVisibility();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
