package com.mibelor.maid.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.nxkj.bb18.R;

/**
 * The first-start guide. Its start button marks the guide as done (hello/nav, hello/guide_viewed,
 * extractInfo/gameCenterFirstStart, which HelloActivity reads) and opens the main screen with
 * the display style it was given. "<pkg>action.finish.self" closes it.
 */
public class GuideActivity extends FragmentActivity {

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g_activity_guide);
        findViewById(R.id.g_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        registerReceiver(finishReceiver, new IntentFilter(getPackageName() + "action.finish.self"));
        // The first-run picker of recommended apps, shown over the guide when any is installed.
        GuideAddUtil.getInstance().show(this, new GuideAddUtil.AddCallback());
    }

    private void finishGuide() {
        getSharedPreferences("hello", MODE_PRIVATE).edit()
                .putBoolean("nav", true).putBoolean("guide_viewed", true).commit();
        getSharedPreferences("extractInfo", MODE_PRIVATE).edit()
                .putBoolean("gameCenterFirstStart", false).commit();
        Intent main = new Intent(this, MainActivity.class);
        main.putExtra("defDisplayStyle", getIntent().getIntExtra("defDisplayStyle", -1));
        startActivity(main);
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
