package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.SmtServService;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.TestApps;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

/** The main screen the start leads to. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServer.start();
        HelloActivityTest.newProcess();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void listsTheAddedAppsWithTheUserCentreInTheDrawer() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        CommonParams.getInstance().init(app);
        CommonParams.getInstance().submitGame("7", game.packageName, null, "0");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, HelloActivityTest.agree()).setup().get();
        assertSame(main.getHomeFragment(), main.getSupportFragmentManager().findFragmentById(R.id.g_home_container));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.g_user_center_container) instanceof UserCenterFragment);
        assertFalse(main.isDrawerOpen());

        GridView apps = main.findViewById(R.id.g_app_grid);
        assertEquals(1, apps.getCount());
        assertEquals("Game", ((TextView) apps.getChildAt(0).findViewById(R.id.g_app_name)).getText().toString());
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(ShortcutActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("7", launch.getStringExtra("gameid"));
        assertEquals(game.packageName, launch.getStringExtra("gamelib"));
        assertEquals(0, launch.getIntExtra("user", -1));
    }

    @Test
    public void anAddedAppShowsTheIconFileTheServiceMakesFromTheInstalledApp() throws Exception {
        TestApps.reset(app);
        TestApps.add(app, 0);
        // an icon file that is missing or no image decodes to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GridView apps = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.g_app_grid);
        assertNull(icon(apps));

        // the list asked the service for the icon file the app lacks; the service's refresh shows it
        Intent check;
        do {
            check = shadowOf(app).getNextStartedService();
        } while (!(app.getPackageName() + ".action_check_cache_icon").equals(check.getAction()));
        Robolectric.buildService(SmtServService.class, check).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertNotNull(icon(apps));
    }

    private static Bitmap icon(GridView apps) {
        return ((BitmapDrawable) ((ImageView) apps.getChildAt(0).findViewById(R.id.g_app_icon)).getDrawable()).getBitmap();
    }
}
