package com.mibelor.maid.ad.banner;

import static com.mibelor.maid.download.banner.PayMoreCountsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.banner.SharePrizeActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // The process-wide caches of the "hello" preferences belong to an earlier test's app.
        clear(ShareManager.class, "sInstance");
        clear(DualaidApkInfoUser.class, "sHelloSP");
        clear(DualaidApkInfoUser.class, "sMainSp");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void shareScreenShowsUnpaidFiltersTheCodeChecksTheDeviceIdAndShares() throws InterruptedException {
        app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                .putString("share_code", "K7P2QX").putString("share_content", "Try it").commit();
        SharePrizeActivity share = Robolectric.buildActivity(SharePrizeActivity.class).setup().get();
        TextView paid = share.findViewById(R.id.f_tv_paid_state);
        await(() -> share.getString(R.string.f_unpaid).contentEquals(paid.getText()));
        assertEquals(share.getString(R.string.f_my_share_code, "K7P2QX"),
                ((TextView) share.findViewById(R.id.f_tv_share_code)).getText().toString());

        EditText friendCode = share.findViewById(R.id.f_et_friend_code);
        friendCode.setText("ab-1 c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab1c", friendCode.getText().toString());
        assertEquals(share.getString(R.string.shared_toast_edit_fail), ShadowToast.getTextOfLatestToast());

        // No device id can be read, so the code is not sent: the dialog says why.
        share.findViewById(R.id.f_btn_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(R.id.fl_content);
        assertEquals(share.getString(R.string.open_imei_dialog, share.getString(R.string.app_name)),
                ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

        share.findViewById(R.id.f_btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try it K7P2QX", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privateDialogWaitsOutTheNewUsersDaysThenStaysAllowed() {
        ShareManager share = ShareManager.getInstance();
        SharedPreferences hello = app.getSharedPreferences("hello", Context.MODE_PRIVATE);
        hello.edit().putBoolean("new_usr", true).commit();
        assertFalse(share.shouldShowPrivateDialog(app));
        SpManager.putBoolean3(app, "user_phone_info", "user_agree_privacy", true);

        assertFalse(share.shouldShowPrivateDialog(app));
        assertTrue(hello.getLong("show_private_time", 0) > 0);
        assertFalse(share.shouldShowPrivateDialog(app));

        hello.edit().putLong("show_private_time", System.currentTimeMillis() - 2 * DAY).commit();
        assertFalse(share.shouldShowPrivateDialog(app));
        hello.edit().putLong("show_private_time", System.currentTimeMillis() - 3 * DAY - 1).commit();
        assertTrue(share.shouldShowPrivateDialog(app));
        assertEquals(-1, hello.getLong("show_private_time", 0));
        assertTrue(share.shouldShowPrivateDialog(app));
    }
}
