package com.mibelor.maid.download;

import static com.mibelor.maid.download.ProcessRestart.idleUntil;
import static com.mibelor.maid.download.ProcessRestart.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nxkj.bb18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AddGameActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        ProcessRestart.run();
    }

    private static AddGameActivity openAddScreen(MainActivity main, int rows) throws InterruptedException {
        main.findViewById(R.id.g_home_add).performClick();
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        idleUntil(() -> list(add).getCount() == rows);
        return add;
    }

    private static ListAdapter list(AddGameActivity add) {
        return ((ListView) add.findViewById(R.id.add_game_lv)).getAdapter();
    }

    /** Each row as the user reads it: "[header2] [letter] name", hidden headers left out. */
    private static List<String> rows(AddGameActivity add) {
        List<String> rows = new ArrayList<>();
        ListView lv = add.findViewById(R.id.add_game_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String text = "";
            for (int[] ids : new int[][]{{R.id.game_item_header2_layout, R.id.game_item_header2},
                    {R.id.game_item_header_layout, R.id.game_item_header}}) {
                if (row.findViewById(ids[0]).getVisibility() == View.VISIBLE) {
                    text += "[" + ((TextView) row.findViewById(ids[1])).getText() + "] ";
                }
            }
            rows.add(text + ((TextView) row.findViewById(R.id.add_game_tv)).getText());
        }
        return rows;
    }

    private static void pick(AddGameActivity add, int position) throws InterruptedException {
        ListView lv = add.findViewById(R.id.add_game_lv);
        lv.getAdapter().getView(position, null, lv).findViewById(R.id.game_item_ll).performClick();
        idleUntil(add::isFinishing);
    }

    private static List<String> homeApps(MainActivity main) {
        GridView grid = main.findViewById(R.id.g_app_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.g_app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickedAppsGoIntoTheVirtualSpaceAndStayOnTheMainScreenAfterARestart() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        install("com.android.vending", "Store");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AddGameActivity add = openAddScreen(main, 3);
        assertEquals(Arrays.asList("[全部应用(3)] [A] Alpha", "[B] Beta", "[G] Gamma"), rows(add));
        pick(add, 0);
        add = openAddScreen(main, 2);
        assertEquals(Arrays.asList("[全部应用(2)] [B] Beta", "[G] Gamma"), rows(add));
        pick(add, 0);
        idleUntil(() -> homeApps(main).size() == 2);
        assertEquals(Arrays.asList("Alpha", "Beta"), homeApps(main));

        ProcessRestart.run();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Alpha", "Beta"), homeApps(again));
        for (String pkg : new String[]{"com.example.alpha", "com.example.beta"}) {
            assertEquals("/data/app/" + pkg + "/base.apk",
                    AppInfoProvider.getInstance().getApplicationInfo(0, pkg, 0).sourceDir);
        }
        assertEquals(Arrays.asList("[全部应用(1)] [G] Gamma"), rows(openAddScreen(again, 1)));
    }

    @Test
    public void hotAppsComeFirstThenEveryAppByLetter() throws Exception {
        List<String> hot = new ArrayList<>();
        Set<String> hotNames = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            install("com.hot.h" + i, "Hot" + i);
            hot.add("\"com.hot.h" + i + "\"");
            hotNames.add("Hot" + i);
        }
        hot.add(0, "\"com.android.vending\"");
        hot.add(1, "\"com.not.installed\"");
        app.getSharedPreferences("guide_config", Context.MODE_PRIVATE).edit().putString("hot", hot.toString()).commit();
        install("com.android.vending", "Store");
        install("com.example.beta", "beta");
        install("com.example.alpha", "Alpha");

        AddGameActivity add = openAddScreen(Robolectric.buildActivity(MainActivity.class).setup().get(), 8 + 11);
        List<String> rows = rows(add);
        assertEquals("[热门应用] Hot0", rows.get(0));
        for (int i = 1; i < 8; i++) {
            assertEquals("Hot" + i, rows.get(i));
        }
        assertEquals("[其他应用(11)] [A] Alpha", rows.get(8));
        assertEquals("[B] beta", rows.get(9));
        assertEquals("[H] ", rows.get(10).substring(0, 4));
        Set<String> letterH = new HashSet<>();
        for (String row : rows.subList(10, 19)) {
            letterH.add(row.replace("[H] ", ""));
        }
        assertEquals(hotNames, letterH);
    }

    @Test
    public void blackListHidesTheStoreAndTheAppItselfOrWhatTheServerListNames() {
        assertTrue(SearchGameListUtil.isInBlackList(app, "com.android.vending"));
        assertTrue(SearchGameListUtil.isInBlackList(app, app.getPackageName()));
        assertFalse(SearchGameListUtil.isInBlackList(app, "com.example.alpha"));
        app.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit().putString("black_list", "com.bank;").commit();
        assertTrue(SearchGameListUtil.isInBlackList(app, "com.bank.mobile"));
        assertFalse(SearchGameListUtil.isInBlackList(app, "com.android.vending"));
    }
}
