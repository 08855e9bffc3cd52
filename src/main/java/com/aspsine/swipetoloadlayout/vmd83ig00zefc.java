/*
 * A FrameLayout that implements fjh56zo55ogzg and qay04hf30yotm with empty bodies, so every
 * callback it gets does nothing.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class vmd83ig00zefc extends FrameLayout implements fjh56zo55ogzg, qay04hf30yotm {

    /**
     * The constructors chain down to the three-argument form and add no setup of their own.
     */
    public vmd83ig00zefc(Context context) {
        this(context, null);
    }

    public vmd83ig00zefc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public vmd83ig00zefc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void a() {

    }

    @Override
    public void a(int yScrolled, boolean isComplete, boolean automatic) {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }


}
