package com.mibelor.maid.download;

import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.util.base.AppInfoUtil;
import com.mibelor.maid.BaseActivity;
import com.nxkj.bb18.R;

/** "About": the app's name and version (the user centre starts it by the action show_about). */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i9_activity_about);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.about);
        ((TextView) findViewById(R.id.i9_tv_version)).setText(
                getString(R.string.i9_about_version, AppInfoUtil.getApkVersionName(this)));
    }
}
