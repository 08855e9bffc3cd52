package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.server.LocalServer;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The start, from the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new process: Robolectric keeps static fields from test to test, so the singletons the
     * start reads (some holding an earlier test's context and preferences) are dropped; and a
     * device with free storage.
     */
    static void newProcess() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(SpManager.class, "sSpMap").clear();
        ReflectionHelpers.setStaticField(DualaidApkInfoUser.class, "sHelloSP", null);
        ReflectionHelpers.setStaticField(DualaidApkInfoUser.class, "sMainSp", null);
        ReflectionHelpers.setStaticField(InitialData.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CommonParams.class, "instance", null);
        HelloActivity.ckServiceExtras = null;
        ShadowStatFs.registerStats("/data", 200000, 100000, 100000);
    }

    /** The manifest's launcher activity, started as the home screen starts it. */
    static HelloActivity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        ShadowDialog.reset();
        HelloActivity hello = (HelloActivity) Robolectric.buildActivity(HelloActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return hello;
    }

    /** Launches, agrees to the privacy dialog and returns the main screen's intent. */
    static Intent agree() {
        launch(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        LocalServer.start();
        newProcess();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void lowStorageThenConsentRejectedThenAgreedOnce() {
        ShadowStatFs.registerStats("/data", 20000, 1000, 1000);
        HelloActivity hello = launch(null);
        Dialog low = ShadowDialog.getLatestDialog();
        assertFalse(low instanceof AlertDialog);
        TextView ok = low.findViewById(R.id.tv_right);
        assertEquals(app.getString(R.string.dialog_i_know), ok.getText().toString());
        ok.performClick();
        assertTrue(hello.isFinishing());

        ShadowStatFs.registerStats("/data", 200000, 100000, 100000);
        hello = launch(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(hello.isFinishing());
        assertFalse(PrivacyHelper.isPrivacyAgreed(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent main = agree();
        assertTrue(PrivacyHelper.isPrivacyAgreed(app));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        hello = launch(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hello.isFinishing());
    }

    /**
     * The version check's offer holds the main screen back until the user puts the update off; the next start, whose
     * check no longer offers that version, opens the main screen.
     */
    @Test
    public void updateOfferedAtStartDeclined() {
        Robolectric.buildActivity(MainActivity.class, agree()).setup();
        app.getSharedPreferences("process_check_version", 0).edit()
                .putBoolean("hasNewVersion_" + AppUpdateChecker.getInstance(app).getAppVersionCode(), true).commit();
        Bundle update = new Bundle();
        update.putString("serverVersionCode", "999999");
        update.putString("showDialog", "2");
        update.putString("verName", "9.9");
        HelloActivity hello = launch(new Intent(app, HelloActivity.class).putExtra("fromCkService", update));
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView later = ShadowDialog.getLatestDialog().findViewById(R.id.tv_left);
        assertEquals(app.getString(R.string.g_update_later), later.getText().toString());
        later.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hello.isFinishing());

        launch(null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
