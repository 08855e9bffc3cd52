package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * View lookups and skin setters. The name argument of the setters is the view's skin key; the
 * app ships one skin, so the value given is applied as it is.
 */
public class ViewUtil {

    public static View find(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    public static View find(int id, Activity activity) {
        return activity.findViewById(id);
    }

    public static View findView(int id, View root) {
        return find(id, root);
    }

    public static View findViewById(int id, View root) {
        return find(id, root);
    }

    /** Inflates the layout with this resource name. */
    public static View getView(Context context, String layoutName) {
        return ResourceUtil2.getLayout(context, layoutName);
    }

    public static void setBackground(View view, int color, String name) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setBackground(View view, Drawable drawable, String name) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void applySkin(View view, int color, String name) {
        setBackground(view, color, name);
    }

    public static void setText(TextView view, CharSequence text, String name) {
        view.setText(text);
    }
}
