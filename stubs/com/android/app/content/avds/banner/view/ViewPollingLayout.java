package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for the ad SDK's banner container: shows the views it is given.
 */
public class ViewPollingLayout extends FrameLayout {
    public ViewPollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViews(List<View> views) {
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
    }
}
