package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.frame;
import static com.mibelor.maid.download.UserCentreDriver.mainWithDrawerOpen;
import static com.mibelor.maid.download.UserCentreDriver.open;
import static com.mibelor.maid.download.UserCentreDriver.started;
import static com.mibelor.maid.download.UserCentreDriver.tap;
import static com.mibelor.maid.download.UserCentreDriver.text;
import static com.mibelor.maid.download.UserCentreDriver.userCentre;
import static com.mibelor.maid.download.UserCentreDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    @Before
    public void startServer() {
        ProcessRestart.run();
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** The settings row with this title. */
    private static View row(View centre, int title) {
        RecyclerView rows = centre.findViewById(R.id.user_setting_recycler);
        String wanted = centre.getContext().getString(title);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (wanted.contentEquals(((TextView) row.findViewById(R.id.setting_title)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + wanted);
    }

    @Test
    public void drawerShowsUserCentreLoggedOutAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = mainWithDrawerOpen().get();
        View centre = userCentre(main);
        assertEquals(main.getString(R.string.user_unlogin), text(centre, R.id.tv_user_name));
        assertEquals(View.GONE, centre.findViewById(R.id.iv_vip_icon).getVisibility());

        tap(row(centre, R.string.open_vip));
        started(main, PayMoreCountsActivity.class);
        tap(row(centre, R.string.memory_clean));
        started(main, MemoryCleanActivity.class);
        tap(row(centre, R.string.privacy_setting));
        started(main, PrivacySettingActivity.class);
        tap(row(centre, R.string.about));
        AboutActivity about = open(main, AboutActivity.class);
        assertEquals(main.getString(R.string.about), text(about.getWindow().getDecorView(), R.id.f_tv_title));
        tap(row(centre, R.string.task_clean));
        waitFor(() -> main.getString(R.string.clean_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.clean_complete), ShadowToast.getTextOfLatestToast());

        tap(centre.findViewById(R.id.iv_icon));
        started(main, LoginActivity.class);
        tap(centre.findViewById(R.id.rl_share_friend));
        started(main, ShareActivity.class);
        tap(centre.findViewById(R.id.rl_notification_center));
        started(main, NotificationCenterActivity.class);
        tap(centre.findViewById(R.id.rl_my_ticket));
        started(main, MyTicketActivity.class);
        tap(centre.findViewById(R.id.rl_more_settings));
        started(main, MoreSettingsActivity.class);
        tap(centre.findViewById(R.id.rl_notify_manage));
        started(main, NotifyManageActivity.class);
        tap(centre.findViewById(R.id.rl_help_feedback));
        started(main, FeedbackActivity.class);
    }

    @Test
    public void showsMaskedPhoneAndVipBadgeOnlyFromStoredServerLevel() throws Exception {
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        user.edit().putBoolean(CommonData.USER_STATUS, true).putString(CommonData.USER_ID, "7")
                .putString(CommonData.USER_PHONENUMBER, "13812345678").commit();
        MainActivity main = mainWithDrawerOpen().get();
        View centre = userCentre(main);
        UserCenterFragment fragment = (UserCenterFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.g_user_center_container);
        assertEquals("138****5678", text(centre, R.id.tv_user_name));
        View badge = centre.findViewById(R.id.iv_vip_icon);
        assertEquals(View.GONE, badge.getVisibility());

        user.edit().putInt(CommonData.USER_VIP, 4).commit();   // 4: the server's "expired"
        fragment.refreshUserInfo();
        assertEquals(View.GONE, badge.getVisibility());
        user.edit().putInt(CommonData.USER_VIP, 2).putString(CommonData.USER_NICKNAME, "Kim").commit();
        fragment.refreshUserInfo();
        frame();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("Kim", text(centre, R.id.tv_user_name));
        // the customer-service row is a member benefit: it follows the stored level
        tap(row(centre, R.string.consult_customer_service));
        started(main, CustomerConsultActivity.class);
    }
}
