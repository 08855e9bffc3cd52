package com.mibelor.maid.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.util.encrypt.AES;
import com.mibelor.maid.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.nxkj.bb18.R;

import org.json.JSONObject;

/**
 * Sends the user's feedback text and contact to the feedback server (USERFEEDBACK_URL).
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_feedback);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_feedback);
        final EditText contentEdit = findViewById(R.id.f_et_content);
        final EditText contactEdit = findViewById(R.id.f_et_contact);
        findViewById(R.id.f_btn_submit).setOnClickListener(v ->
                submit(contentEdit.getText().toString().trim(), contactEdit.getText().toString().trim()));
    }

    private void submit(String content, String contact) {
        final Context context = this;
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToastRes(context, R.string.f_feedback_empty);
            return;
        }
        String body;
        try {
            body = AES.encryptToBase64(new JSONObject().put("content", content).put("contact", contact)
                    .put("uid", ConfigHelper.getInstance().getUid(context)).toString());
        } catch (Exception e) {
            return;
        }
        HttpClient.getInstance().post(CommonData.USERFEEDBACK_URL, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showToastRes(context, R.string.f_feedback_sent);
                finish();
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.showToastRes(context, R.string.f_request_failed);
            }
        });
    }
}
