package com.mibelor.maid.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.util.encrypt.AES;
import com.mibelor.maid.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.nxkj.bb18.R;

import org.json.JSONObject;

/**
 * Binds a phone number to the account: a code is sent to the phone (INDENTIFY_URL), then number
 * and code go to BOUND_PHONE_URL; the bound number is kept in "USERINFO".
 */
public class BindPhoneActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_bind_phone);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_bind_phone);
        phoneEdit = findViewById(R.id.f_et_phone);
        codeEdit = findViewById(R.id.f_et_code);
        findViewById(R.id.f_btn_send_code).setOnClickListener(v -> sendCode());
        findViewById(R.id.f_btn_submit).setOnClickListener(v -> bind());
    }

    private String phone() {
        String phone = phoneEdit.getText().toString().trim();
        if (phone.length() != 11) {
            ToastUtil.showToastRes(this, R.string.f_phone_invalid);
            return null;
        }
        return phone;
    }

    private void sendCode() {
        final String phone = phone();
        if (phone != null) {
            request(CommonData.INDENTIFY_URL, phone, null);
        }
    }

    private void bind() {
        final String phone = phone();
        String code = codeEdit.getText().toString().trim();
        if (phone == null) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastRes(this, R.string.f_code_empty);
            return;
        }
        request(CommonData.BOUND_PHONE_URL, phone, code);
    }

    /** A reply with code 1 is success; binding then stores the number and closes. */
    private void request(String url, final String phone, final String code) {
        final Context context = this;
        final SharedPreferences sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
        String body;
        try {
            String user = UserUtil.getInstance().buildRequestParams(sp, context);
            JSONObject params = new JSONObject(TextUtils.isEmpty(user) ? "{}" : user).put("phone", phone);
            if (code != null) {
                params.put("code", code);
            }
            body = AES.encryptToBase64(params.toString());
        } catch (Exception e) {
            return;
        }
        HttpClient.getInstance().post(url, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                boolean ok = false;
                try {
                    ok = new JSONObject(AES.decryptFromBase64(response, CommonData.AESKey)).optInt("code") == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!ok) {
                    ToastUtil.showToastRes(context, R.string.f_request_failed);
                } else if (code == null) {
                    ToastUtil.showToastRes(context, R.string.f_code_sent);
                } else {
                    sp.edit().putString(CommonData.USER_PHONENUMBER, phone).apply();
                    ToastUtil.showToastRes(context, R.string.f_bind_done);
                    finish();
                }
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.showToastRes(context, R.string.f_request_failed);
            }
        });
    }
}
