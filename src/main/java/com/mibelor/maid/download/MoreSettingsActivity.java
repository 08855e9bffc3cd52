package com.mibelor.maid.download;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.nxkj.bb18.R;

/**
 * More settings: privacy settings, notification management and, when logged in, log out (the
 * account record written at login is removed).
 */
public class MoreSettingsActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_list);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_more_settings);
        ListView listView = findViewById(R.id.f_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                startActivity(new Intent(this, PrivacySettingActivity.class));
            } else if (position == 1) {
                startActivity(new Intent(this, NotifyManageActivity.class));
            } else {
                logout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.clear();
        adapter.add(getString(R.string.f_privacy_settings));
        adapter.add(getString(R.string.f_notify_manage));
        if (ConfigHelper.getInstance().isLogin(this)) {
            adapter.add(getString(R.string.f_logout));
        }
    }

    private void logout() {
        SharedPreferences sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
        sp.edit().putBoolean(CommonData.USER_STATUS, false).remove(CommonData.USER_ID)
                .remove(CommonData.USER_NAME).remove(CommonData.USER_PHONENUMBER)
                .remove(CommonData.USER_NICKNAME).remove(CommonData.USER_VIP).apply();
        ToastUtil.showToastRes(this, R.string.f_logged_out);
        finish();
    }
}
