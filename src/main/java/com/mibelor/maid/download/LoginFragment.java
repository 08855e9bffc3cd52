package com.mibelor.maid.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.util.encrypt.AES;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.nxkj.bb18.R;

import org.json.JSONObject;

/**
 * The login page of LoginActivity: account and password go to the sign-in server (loginUrl). A
 * reply with code 1 logs the user in with the "data" the server sent (uid, phone, nickname, vip).
 */
public class LoginFragment extends Fragment {

    protected EditText accountEdit;
    protected EditText passwordEdit;
    private CheckBox protocolBox;

    protected int getLayoutId() {
        return R.layout.f_fragment_login;
    }

    protected String getUrl() {
        return CommonData.loginUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        accountEdit = root.findViewById(R.id.f_et_account);
        passwordEdit = root.findViewById(R.id.f_et_password);
        protocolBox = root.findViewById(R.id.f_cb_protocol);
        protocolBox.setOnCheckedChangeListener((box, checked) -> host().setProtocolChecked(checked));
        host().setProtocolText(root.findViewById(R.id.f_tv_protocol));
        root.findViewById(R.id.f_btn_submit).setOnClickListener(v -> submit());
        onShow();
        return root;
    }

    /** Called by LoginActivity each time this page is shown (before the views exist the first time). */
    public void onShow() {
        if (accountEdit == null || !isAdded()) {
            return;
        }
        protocolBox.setChecked(host().isProtocolChecked());
        String last = host().getLastAccount();
        if (!TextUtils.isEmpty(last)) {
            accountEdit.setText(last);
        }
    }

    protected LoginActivity host() {
        return (LoginActivity) requireActivity();
    }

    private void submit() {
        final Context context = requireContext().getApplicationContext();
        final String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToastRes(context, R.string.f_account_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastRes(context, R.string.f_password_empty);
            return;
        }
        if (!host().isProtocolChecked()) {
            ToastUtil.showToastRes(context, R.string.f_protocol_unchecked);
            return;
        }
        host().hideInputKeyBoard(passwordEdit);
        String body;
        try {
            body = EngineChecker.encrypt(new JSONObject().put("account", account).put("password", password)
                    .put("aid", EngineChecker.getAndroidId(context)).toString(), CommonData.AESKey);
        } catch (Exception e) {
            return;
        }
        HttpClient.getInstance().post(getUrl(), body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(AES.decryptFromBase64(response, CommonData.AESKey));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json == null || json.optInt("code") != 1) {
                    String msg = json == null ? "" : json.optString("msg");
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastRes(context, R.string.f_request_failed);
                    } else {
                        ToastUtil.showToast(context, msg);
                    }
                } else if (isAdded()) {
                    JSONObject data = json.optJSONObject("data");
                    onDone(account, data == null ? new JSONObject() : data);
                }
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.showToastRes(context, R.string.f_request_failed);
            }
        });
    }

    /** Logged in: the user record as the server sent it, VIP level included. */
    protected void onDone(String account, JSONObject data) {
        SharedPreferences sp = host().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        sp.edit().putBoolean(CommonData.USER_STATUS, true)
                .putString(CommonData.USER_ID, data.optString("uid"))
                .putString(CommonData.USER_NAME, account)
                .putString(CommonData.USER_PHONENUMBER, data.optString("phone"))
                .putString(CommonData.USER_NICKNAME, data.optString("nickname"))
                .apply();
        ConfigHelper.getInstance().putInt(sp, CommonData.USER_VIP, data.optInt("vip"));
        host().setAccountName(account);
        host().exitActivity();
    }
}
