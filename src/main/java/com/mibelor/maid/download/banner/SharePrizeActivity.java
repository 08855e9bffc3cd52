package com.mibelor.maid.download.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.util.encrypt.AES;
import com.mibelor.maid.BaseActivity;
import com.mibelor.maid.ad.banner.PayQueryResult;
import com.mibelor.maid.ad.banner.ShareInfo;
import com.mibelor.maid.ad.banner.ShareManager;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.ToastUtil;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.nxkj.bb18.R;

/**
 * Share for a prize: the user's share code and content to send to friends, a friend's code to
 * enter (sent with the share info to SHARE_REGISTER_URL after the device id check), and the
 * server's paid state of this device.
 */
public class SharePrizeActivity extends BaseActivity {

    private TextView paidStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_share_prize);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_share_prize);
        final String shareCode = ShareManager.getInstance().getShareCode(this);
        ((TextView) findViewById(R.id.f_tv_share_code)).setText(getString(R.string.f_my_share_code,
                TextUtils.isEmpty(shareCode) ? "" : shareCode));
        paidStateView = findViewById(R.id.f_tv_paid_state);
        final EditText friendCodeEdit = findViewById(R.id.f_et_friend_code);
        findViewById(R.id.f_btn_share).setOnClickListener(v -> share(shareCode));
        findViewById(R.id.f_btn_submit).setOnClickListener(v ->
                submitFriendCode(friendCodeEdit.getText().toString().trim(), shareCode));
        queryPaidState();
    }

    private void share(String shareCode) {
        String content = ShareManager.getInstance().getShareContent(this);
        String text = (TextUtils.isEmpty(content) ? getString(R.string.app_name) : content)
                + (TextUtils.isEmpty(shareCode) ? "" : " " + shareCode);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.f_share_prize)));
    }

    private void submitFriendCode(String friendCode, String shareCode) {
        final Context context = this;
        if (TextUtils.isEmpty(friendCode)) {
            ToastUtil.showToastRes(context, R.string.f_code_empty);
            return;
        }
        if (!ShareManager.getInstance().checkImei(context)) {
            return;
        }
        ShareInfo info = ShareManager.getInstance().collectShareInfoWithCodes(context, friendCode, shareCode);
        String json = info.toJson(friendCode);
        if (json == null) {
            return;
        }
        HttpClient.getInstance().post(CommonData.SHARE_REGISTER_URL, AES.encryptToBase64(json),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ToastUtil.showToastRes(context, R.string.f_code_submitted);
                    }

                    @Override
                    public void onFailed(String message) {
                        ToastUtil.showToastRes(context, R.string.f_request_failed);
                    }
                });
    }

    private void queryPaidState() {
        BackgroundExecutor.execute(() -> {
            boolean paid = false;
            try {
                PayQueryResult result = ShareManager.getInstance().queryAlreadyPaid(getApplicationContext());
                paid = result.getQueryResult() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean shown = paid;
            runOnUiThread(() -> paidStateView.setText(shown ? R.string.f_paid : R.string.f_unpaid));
        });
    }
}
