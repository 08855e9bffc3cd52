package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.open;
import static com.mibelor.maid.download.UserCentreDriver.signIn;
import static com.mibelor.maid.download.UserCentreDriver.text;
import static com.mibelor.maid.download.UserCentreDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerActivityTest {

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
    public void showsTheServersAccountInfoAndSavesItToAFile() throws Exception {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13912345678");
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.findViewById(R.id.rl_persional_info_download).performClick();
        UserInfoManagerActivity info = open(privacy, UserInfoManagerActivity.class);
        View page = info.getWindow().getDecorView();
        waitFor(() -> text(page, R.id.tv_user_phone_value).length() > 0);
        assertEquals("13912345678", text(page, R.id.tv_user_name_value).toString());
        assertEquals("13912345678", text(page, R.id.tv_user_phone_value).toString());
        assertFalse(info.isFinishing());

        info.findViewById(R.id.tv_apply_download).performClick();
        File saved = new File(text(page, R.id.tv_download_info).toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_download_info).getVisibility());
        assertEquals("用户名称：13912345678\n手机号：13912345678\n注册时间：" + text(page, R.id.tv_user_register_time_value),
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneThenTheReviewOpens() throws Exception {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice");
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.findViewById(R.id.rl_persional_info_review).performClick();
        BindPhoneActivity bind = open(privacy, BindPhoneActivity.class);
        ((TextView) bind.findViewById(R.id.f_et_phone)).setText("13900000000");
        bind.findViewById(R.id.f_btn_send_code).performClick();
        waitFor(() -> bind.getString(R.string.f_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(bind.getString(R.string.f_code_sent), ShadowToast.getTextOfLatestToast());
        ((TextView) bind.findViewById(R.id.f_et_code)).setText("1234");
        bind.findViewById(R.id.f_btn_submit).performClick();
        waitFor(bind::isFinishing);
        assertEquals(bind.getString(R.string.f_bind_done), ShadowToast.getTextOfLatestToast());

        privacy.findViewById(R.id.rl_persional_info_review).performClick();
        open(privacy, UserInfoManagerActivity.class);
    }

    @Test
    public void withNoSignedInUserTheScreenClosesInsteadOfWaitingBehindItsDialog() {
        UserInfoManagerActivity info = Robolectric.buildActivity(UserInfoManagerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(info.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(info.getString(R.string.server_exception), ShadowToast.getTextOfLatestToast());
    }
}
