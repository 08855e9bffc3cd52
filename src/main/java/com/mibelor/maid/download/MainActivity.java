package com.mibelor.maid.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.banner.FlsFloatView;
import com.mibelor.maid.main.FreeTrialManager;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.nxkj.bb18.R;

/**
 * The main screen: the home fragment, with the user centre in a drawer that slides in from the
 * left. Extras: defDisplayStyle (home list style), tab_type 2 (open the pay screen, "from"
 * passed on), from "UIWrapperProvider" with uid and pkgName (show that app in the list).
 * Reaching it ends the first-run navigation (hello/nav) and tells HelloActivity to close
 * ("<pkg>.action.mainactivity.finish"). An app added ("<pkg>add_game" or
 * "<pkg>" + CommonParams.ADD_GAME_ACTION) refreshes the list; "HaveNewVersion" refreshes the user
 * centre's update dot. At its start the trial server is asked whether the free trials are over
 * (what they gave is then taken back), and the floating sign-in ball shows while it lives.
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG_HOME = "home";
    private static final String TAG_USER = "user";
    private SlidingPaneLayout drawer;
    private HomeFragment homeFragment;
    private UserCenterFragment userCenterFragment;
    private final FlsFloatView flsFloatView = new FlsFloatView();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("HaveNewVersion".equals(intent.getAction())) {
                if (userCenterFragment.isAdded()) {
                    userCenterFragment.refreshUserInfo();
                }
            } else if (homeFragment.isAdded()) {
                homeFragment.refreshApps();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g_activity_main);
        drawer = findViewById(R.id.g_drawer);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance(getIntent().getIntExtra("defDisplayStyle", -1));
            userCenterFragment = new UserCenterFragment();
            fm.beginTransaction()
                    .add(R.id.g_home_container, homeFragment, TAG_HOME)
                    .add(R.id.g_user_center_container, userCenterFragment, TAG_USER)
                    .commitNow();
        } else {
            homeFragment = (HomeFragment) fm.findFragmentByTag(TAG_HOME);
            userCenterFragment = (UserCenterFragment) fm.findFragmentByTag(TAG_USER);
        }
        drawer.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelOpened(View panel) {
                userCenterFragment.refreshUserInfo();
            }
        });

        getSharedPreferences("hello", MODE_PRIVATE).edit().putBoolean("nav", true).apply();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + "add_game");
        filter.addAction(getPackageName() + CommonParams.ADD_GAME_ACTION);
        filter.addAction("HaveNewVersion");
        filter.addAction(getPackageName() + ".action.refresh.app");
        registerReceiver(receiver, filter);
        handleExtras(getIntent());
        FreeTrialManager.getInstance().checkFreeTimeout(this);
        flsFloatView.loadFlsConfig(this, true);
        sendBroadcast(new Intent(getPackageName() + ".action.mainactivity.finish").setPackage(getPackageName()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        String from = intent.getStringExtra("from");
        if (intent.getIntExtra("tab_type", 0) == 2) {
            Intent pay = new Intent(this, PayMoreCountsActivity.class);
            pay.putExtra("from", from);
            startActivity(pay);
        } else if ("UIWrapperProvider".equals(from)) {
            String pkgName = intent.getStringExtra("pkgName");
            if (!TextUtils.isEmpty(pkgName)) {
                homeFragment.showApp(pkgName, intent.getIntExtra("uid", 0));
            }
        }
    }

    /** True while the user centre is in view. */
    public boolean isDrawerOpen() {
        return drawer != null && drawer.isOpen();
    }

    public void openDrawer() {
        drawer.openPane();
    }

    public Fragment getHomeFragment() {
        return homeFragment;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isSlideable() && drawer.isOpen()) {
            drawer.closePane();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        flsFloatView.showOrHideFloatView(this, false);
        super.onDestroy();
    }
}
