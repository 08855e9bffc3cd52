package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.nxkj.bb18.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the main screen's drawer and the screens it starts, as a user would. */
final class UserCentreDriver {

    /** Lets worker threads post back and the main looper run (time moves on 50 ms a step). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** One frame: pending layouts run. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A tap, then a pause past the user centre's 300 ms double-tap guard. */
    static void tap(View view) throws InterruptedException {
        view.performClick();
        Thread.sleep(310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
    }

    /** The main screen with its drawer (the user centre) slid open by the home page's user button. */
    static ActivityController<MainActivity> mainWithDrawerOpen() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.g_home_user).performClick();
        SlidingPaneLayout drawer = main.findViewById(R.id.g_drawer);
        // Robolectric draws no frames: the slide animation advances frame by frame here.
        int[] frames = {0};
        waitFor(() -> {
            drawer.computeScroll();
            return main.isDrawerOpen() && ++frames[0] > 10;
        });
        return controller;
    }

    static View userCentre(MainActivity main) {
        return main.findViewById(R.id.g_user_center_container);
    }

    static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    /** The activity the screen started next, which must be the one the manifest resolves it to. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(intent + " declared", info);
        assertEquals(expected.getName(), info.activityInfo.name);
        return new Intent(intent).setClassName(from, info.activityInfo.name);
    }

    static <T extends Activity> T open(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** Signs in through the login page with this account and any password. */
    static void signIn(LoginActivity login, String account) throws InterruptedException {
        ((TextView) login.findViewById(R.id.f_et_account)).setText(account);
        ((TextView) login.findViewById(R.id.f_et_password)).setText("secret");
        login.findViewById(R.id.f_cb_protocol).performClick();
        login.findViewById(R.id.f_btn_submit).performClick();
        waitFor(login::isFinishing);
    }
}
