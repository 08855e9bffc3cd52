package com.mibelor.maid.download.banner;

import com.mibelor.maid.download.WebViewActivity;
import com.galtenor.kxqp.util.CommonData;

/**
 * The share gift page (the share rules on the web).
 */
public class GiftActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return CommonData.SHARE_RULE_URL;
    }
}
