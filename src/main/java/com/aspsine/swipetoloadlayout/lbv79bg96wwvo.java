/*
 * A TextView that implements cjg19lo20fpwz and fjh56zo55ogzg. Its no-argument a() replaces the
 * displayed text through setText, and the five methods from fjh56zo55ogzg have empty bodies.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class lbv79bg96wwvo extends TextView implements cjg19lo20fpwz, fjh56zo55ogzg {
    public lbv79bg96wwvo(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor also runs through here, so both it and this one end with black
     * text, while the three-argument constructor keeps the style's colour.
     */
    public lbv79bg96wwvo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setTextColor(Color.BLACK);
    }

    public lbv79bg96wwvo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void a() {
        setText("");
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
