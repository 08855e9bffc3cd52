package com.galtenor.kxqp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtenor.kxqp.GameUtilBuild;
import com.mibelor.maid.download.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentFlagTest {

    /** The launcher writes the consent once; every place that asks for it reads that one flag. */
    @Test
    public void oneWriteReadUnderEveryName() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PrivacyHelper.isPrivacyAgreed(context) || PrivacyHelper.isAgreed(context)
                || PrivacyHelper.isUserAgreed(context) || GameUtilBuild.isUserAgree(context));

        SpManager.putBoolean3(context, "user_phone_info", "user_agree_privacy", true);

        assertTrue(PrivacyHelper.isPrivacyAgreed(context));
        assertTrue(PrivacyHelper.isAgreed(context));
        assertTrue(PrivacyHelper.isUserAgreed(context));
        assertTrue(GameUtilBuild.isUserAgree(context));
    }
}
