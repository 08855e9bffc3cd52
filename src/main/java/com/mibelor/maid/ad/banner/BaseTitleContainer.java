package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical container whose first child is a title added by the subclass; the children from the
 * layout follow below it.
 */
public class BaseTitleContainer extends LinearLayout {

    public BaseTitleContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseTitleContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
