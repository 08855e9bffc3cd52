package com.mibelor.maid.download.pay;

import android.content.Context;

import com.mibelor.maid.download.SpManager;
import com.galtenor.kxqp.util.ConfigHelper;

/**
 * Marks a payment started by a guest ("alipay"/"pay_aciton_with_no_login"), so the pay screen pulls
 * the VIP state from the server when it comes back.
 */
public class PayState {

    public static void setPaying(Context context, boolean paying) {
        SpManager.putBoolean3(context, "alipay", "pay_aciton_with_no_login",
                paying && !ConfigHelper.getInstance().isLogin(context));
    }
}
