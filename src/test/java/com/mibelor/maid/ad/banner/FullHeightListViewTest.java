package com.mibelor.maid.ad.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nxkj.bb18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullHeightListViewTest {

    /** Rows of a fixed height, their text from the app's resources (aapt's R). */
    private static BaseAdapter rows(int count, int height) {
        return new BaseAdapter() {
            public int getCount() { return count; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convert, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText(R.string.app_name);
                row.setMinHeight(height);
                row.setMaxHeight(height);
                row.setLayoutParams(new AbsListView.LayoutParams(100, height));
                return row;
            }
        };
    }

    @Test
    public void measuresAllRowsAndDividersUnlessCapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullHeightListView list = new FullHeightListView(activity);
        list.setDividerHeight(2);
        list.setAdapter(rows(3, 100));
        TextView first = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.app_name), first.getText().toString());

        int width = MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY);
        list.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(306, list.getMeasuredHeight());
        list.measure(width, MeasureSpec.makeMeasureSpec(250, MeasureSpec.AT_MOST));
        assertEquals(250, list.getMeasuredHeight());
        list.measure(width, MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
        assertEquals(120, list.getMeasuredHeight());
    }
}
