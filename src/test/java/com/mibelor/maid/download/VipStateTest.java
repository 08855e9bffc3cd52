package com.mibelor.maid.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.base.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipStateTest {

    /** VIP, trial and ad-free come only from what the server stored; with nothing stored the user is none of them. */
    @Test
    public void vipOnlyFromStoredServerState() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(NetworkUtil.isVip(context, false));
        assertFalse(NetworkUtil.isAdFreeVip(context, false));
        assertFalse(NetworkUtil.isTrialVip(context));

        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).putInt(CommonData.USER_VIP, 1).commit();
        assertTrue(NetworkUtil.isVip(context, true));
        assertTrue(NetworkUtil.isAdFreeVip(context, true));

        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit()
                .putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_OVERDUE).commit();
        assertFalse(NetworkUtil.isVip(context, true));
    }
}
