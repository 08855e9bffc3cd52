package com.galtenor.kxqp.customer;

import android.app.Activity;
import android.os.Bundle;

import com.mibelor.maid.main.CustomerConsultUtil;
import com.galtenor.kxqp.util.CommonData;

/**
 * Opens the customer-service chat page with the device and app report, then closes.
 */
public class CustomerConsultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomerConsultUtil.dealChatUrl(this, CommonData.CUSTOMER_CONSULT);
        finish();
    }
}
