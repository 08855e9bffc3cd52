package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.frame;
import static com.mibelor.maid.download.UserCentreDriver.mainWithDrawerOpen;
import static com.mibelor.maid.download.UserCentreDriver.open;
import static com.mibelor.maid.download.UserCentreDriver.signIn;
import static com.mibelor.maid.download.UserCentreDriver.tap;
import static com.mibelor.maid.download.UserCentreDriver.text;
import static com.mibelor.maid.download.UserCentreDriver.userCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startServer() {
        ProcessRestart.run();
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void signInFromUserCentreShowsUserLoggedInAndNotVip() throws Exception {
        ActivityController<MainActivity> controller = mainWithDrawerOpen();
        MainActivity main = controller.get();
        View centre = userCentre(main);
        tap(centre.findViewById(R.id.iv_icon));
        LoginActivity login = open(main, LoginActivity.class);
        signIn(login, "13812345678");

        assertTrue(login.isFinishing());
        controller.pause().resume();   // back on the main screen, its drawer still open
        frame();
        assertEquals("138****5678", text(centre, R.id.tv_user_name));
        assertEquals(View.GONE, centre.findViewById(R.id.iv_vip_icon).getVisibility());
        SharedPreferences user = main.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue(user.getBoolean(CommonData.USER_STATUS, false));
        assertEquals(0, user.getInt(CommonData.USER_VIP, -1));
    }

    @Test
    public void emptyFieldsShowTheirMessageAndSendNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.f_btn_submit).performClick();
        frame();
        assertEquals(login.getString(R.string.f_account_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.f_et_account)).setText("13812345678");
        login.findViewById(R.id.f_btn_submit).performClick();
        frame();
        assertEquals(login.getString(R.string.f_password_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void backAfterPaymentStaysUntilLoggedIn() {
        Context app = RuntimeEnvironment.getApplication();
        Intent fromPay = new Intent(app, LoginActivity.class).putExtra("payPreToLogin", true);
        LoginActivity unpaid = Robolectric.buildActivity(LoginActivity.class, fromPay).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        unpaid.onBackPressed();
        assertTrue(unpaid.isFinishing());

        SpManager.putBoolean(app, "pay_pre_use_file", "user_pay_success", true);
        LoginActivity paid = Robolectric.buildActivity(LoginActivity.class, fromPay).setup().get();
        paid.onBackPressed();
        assertFalse(paid.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsOnePageOfEachAndShowsTheLoginPage() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.tv_sign_text_register).performClick();
        controller.get().findViewById(R.id.tv_sign_text_login).performClick();
        controller.recreate();
        frame();
        List<Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        for (Fragment page : pages) {
            assertEquals(page.getClass() == LoginFragment.class, !page.isHidden());
        }
    }
}
