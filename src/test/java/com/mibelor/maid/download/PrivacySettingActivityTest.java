package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.frame;
import static com.mibelor.maid.download.UserCentreDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import com.galtenor.kxqp.util.CommonData;
import com.nxkj.bb18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    @Test
    public void switchPersistsAcrossRestartDocsOpenAndReviewNeedsLogin() {
        ProcessRestart.run();
        ActivityController<PrivacySettingActivity> first = Robolectric.buildActivity(PrivacySettingActivity.class).setup();
        Switch recommend = first.get().findViewById(R.id.personal_recommend_switch);
        assertTrue(recommend.isChecked());
        recommend.performClick();
        first.pause().stop().destroy();

        PrivacySettingActivity page = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        assertFalse(((Switch) page.findViewById(R.id.personal_recommend_switch)).isChecked());

        page.findViewById(R.id.privacy_item_layout).performClick();
        Intent docs = started(page, WebViewActivity.class);
        assertEquals(CommonData.PRIVACY_20_URL, docs.getStringExtra("click_url"));
        page.findViewById(R.id.permission_item_layout).performClick();
        started(page, PermissionListActivity.class);
        page.findViewById(R.id.rl_persional_info_review).performClick();
        frame();
        started(page, LoginActivity.class);
        assertEquals(page.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
    }
}
