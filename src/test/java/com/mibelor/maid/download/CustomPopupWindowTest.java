package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.waitFor;
import static com.mibelor.maid.download.UserCentreDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupWindowTest {

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** Long-presses the app at this place of the home list and picks the menu row with this label. */
    private static PopupWindow pick(GridView grid, int position, int label) throws Exception {
        ShadowApplication device = shadowOf((Application) RuntimeEnvironment.getApplication());
        PopupWindow before = device.getLatestPopupWindow();
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        waitFor(() -> device.getLatestPopupWindow() != before && device.getLatestPopupWindow().isShowing());
        PopupWindow popup = device.getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.recycle_view);
        String wanted = grid.getContext().getString(label);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (wanted.contentEquals(text(row, R.id.item_pop_repair_tv))) {
                row.performClick();
                return popup;
            }
        }
        throw new AssertionError("no menu row " + wanted);
    }

    @Test
    public void longPressMenuRenamesThroughTheFilterAndDeletesTheApp() throws Exception {
        ProcessRestart.run();
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ServiceHelper.addApps(app, new ArrayList<>(Arrays.asList("com.example.one", "com.example.two")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.g_app_grid);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("com.example.one", text(grid.getChildAt(0), R.id.g_app_name).toString());

        pick(grid, 0, R.string.pop_custom_icon);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.pop_name_edit);
        name.setText("微信 @a_b.c#1!");   // only letters, digits, @ _ . and CJK stay
        assertEquals("微信@a_b.c1", name.getText().toString());
        rename.findViewById(R.id.pop_sure_but).performClick();
        waitFor(() -> "微信@a_b.c1".contentEquals(text(grid.getChildAt(0), R.id.g_app_name)));
        assertEquals("微信@a_b.c1", text(grid.getChildAt(0), R.id.g_app_name).toString());

        PopupWindow popup = pick(grid, 0, R.string.pop_delete_app);
        waitFor(() -> "com.example.two".contentEquals(text(grid.getChildAt(0), R.id.g_app_name)));
        assertFalse(popup.isShowing());
        assertEquals(1, grid.getCount());
        assertEquals("com.example.two", text(grid.getChildAt(0), R.id.g_app_name).toString());
        assertNull(AppInfoProvider.getInstance().getApplicationInfo(0, "com.example.one", 0));
    }
}
