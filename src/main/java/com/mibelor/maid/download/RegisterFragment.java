package com.mibelor.maid.download;

import com.galtenor.kxqp.util.CommonData;
import com.nxkj.bb18.R;

import org.json.JSONObject;

/**
 * The register page of LoginActivity: account and password go to registerUrl; on success the
 * login page opens with the new account filled in.
 */
public class RegisterFragment extends LoginFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.f_fragment_register;
    }

    @Override
    protected String getUrl() {
        return CommonData.registerUrl;
    }

    @Override
    protected void onDone(String account, JSONObject data) {
        ToastUtil.showToastRes(host(), R.string.f_register_done);
        host().setLastAccount(account);
        host().showFragment(0);
    }
}
