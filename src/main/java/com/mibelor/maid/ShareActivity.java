package com.mibelor.maid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibelor.maid.ad.banner.ShareManager;
import com.nxkj.bb18.R;

/**
 * Share with friends (started by its class name): sends the stored share content and code
 * through the system share sheet, then closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = ShareManager.getInstance().getShareContent(this);
        String code = ShareManager.getInstance().getShareCode(this);
        String text = (TextUtils.isEmpty(content) ? getString(R.string.app_name) : content)
                + (TextUtils.isEmpty(code) ? "" : " " + code);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
