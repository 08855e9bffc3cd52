package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.mainWithDrawerOpen;
import static com.mibelor.maid.download.UserCentreDriver.open;
import static com.mibelor.maid.download.UserCentreDriver.waitFor;
import static com.mibelor.maid.download.UserCentreDriver.tap;
import static com.mibelor.maid.download.UserCentreDriver.text;
import static com.mibelor.maid.download.UserCentreDriver.userCentre;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockAppActivityTest {

    @After
    public void stopServer() {
        LocalServer.stop();
        ApkUtils.setPltLoaded(false);
    }

    @Test
    public void lockingAnAddedAppMarksItLockedAndUnlockingFreesIt() throws Exception {
        ProcessRestart.run();
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ServiceHelper.addApps(app, new ArrayList<>(Arrays.asList("com.example.one", "com.example.two")));
        // icons picked by name: one of the app's preset icons, one name no drawable has
        CommonParams.getInstance().update(null, "com.example.one", Collections.singletonMap("ppath", "i9_custom_icon_blue"), 0, false);
        CommonParams.getInstance().update(null, "com.example.two", Collections.singletonMap("ppath", "no_such_icon"), 0, false);
        ApkUtils.setPltLoaded(true);   // the lock row shows once the engine is loaded
        MainActivity main = mainWithDrawerOpen().get();
        tap(userCentre(main).findViewById(R.id.rl_lock_manager));
        LockAppActivity lock = open(main, LockAppActivity.class);
        ListView list = lock.findViewById(R.id.app_listview_app);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, list.getCount());

        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> "com.example.two ".contentEquals(text(list.getChildAt(0), R.id.tv_app_name)));
        assertEquals("com.example.two_0", lock.getSharedPreferences("lock_app", 0).getString("lock_app_package", ""));
        assertEquals("com.example.two ", text(list.getChildAt(0), R.id.tv_app_name).toString());
        assertEquals(lock.getString(R.string.lockapp_lock) + "(1)", text(list.getChildAt(0), R.id.lock_game_item_header).toString());
        assertEquals(lock.getString(R.string.lockapp_unlock) + "(1)", text(list.getChildAt(1), R.id.lock_game_item_header).toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.lock_game_item_header).isShown()
                && text(list.getChildAt(0), R.id.lock_game_item_header).toString().startsWith(lock.getString(R.string.lockapp_unlock)));
        assertEquals("", lock.getSharedPreferences("lock_app", 0).getString("lock_app_package", ""));
    }

    @Test
    public void anAppAddedWhileTheEmptyPageShowsIsListedOnReturn() throws Exception {
        ProcessRestart.run();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LockAppActivity> controller = Robolectric.buildActivity(LockAppActivity.class).setup();
        LockAppActivity lock = controller.get();
        ListView list = lock.findViewById(R.id.app_listview_app);
        View empty = lock.findViewById(R.id.add_no_app_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());

        ServiceHelper.addApps(app, new ArrayList<>(Collections.singletonList("com.example.one")));
        controller.pause().resume();
        waitFor(() -> list.getCount() == 1);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
