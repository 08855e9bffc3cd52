package com.mibelor.maid.download;

import static com.mibelor.maid.download.ProcessRestart.idleUntil;
import static com.mibelor.maid.download.ProcessRestart.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nxkj.bb18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideAddUtilTest {

    @Before
    public void newProcess() {
        ProcessRestart.run();
    }

    /** The picker's rows as shown: "name" or "name ✓" when ticked. */
    private static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_app_name);
            CheckBox box = list.getChildAt(i).findViewById(R.id.item_checkbox);
            rows.add(name.getText() + (box.isChecked() ? " ✓" : ""));
        }
        return rows;
    }

    @Test
    public void theFirstRunPickerAddsTheTickedRecommendedApps() throws Exception {
        install("com.tencent.mm", "微信");
        install("com.tencent.mobileqq", "QQ");
        install("com.ss.android.ugc.aweme", "抖音");
        install("com.example.other", "Other");
        Robolectric.buildActivity(GuideActivity.class).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.recycler_guide_add);
        assertEquals(Arrays.asList("微信 ✓", "QQ", "抖音"), rows(list));

        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("微信 ✓", "QQ ✓", "抖音"), rows(list));
        picker.findViewById(R.id.guide_add_import).performClick();
        assertFalse(picker.isShowing());

        idleUntil(() -> AppInfoProvider.getInstance().getApplicationInfo(0, "com.tencent.mobileqq", 0) != null);
        assertNotNull(AppInfoProvider.getInstance().getApplicationInfo(0, "com.tencent.mm", 0));
        GridView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.g_app_grid);
        List<String> added = new ArrayList<>();
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            added.add(((TextView) home.getAdapter().getView(i, null, home).findViewById(R.id.g_app_name)).getText().toString());
        }
        assertEquals(Arrays.asList("微信", "QQ"), added);
    }
}
