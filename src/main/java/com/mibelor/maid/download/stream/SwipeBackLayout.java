package com.mibelor.maid.download.stream;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Wraps a page so that swiping it to the right slides it away; the host finishes when the panel
 * opens.
 */
public class SwipeBackLayout extends SlidingPaneLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
