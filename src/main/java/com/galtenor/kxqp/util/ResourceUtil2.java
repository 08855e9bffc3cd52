package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Resource helper: layouts, strings, colours and drawables by id, and by name for the callers
 * that name a resource instead of using R.
 */
public class ResourceUtil2 {

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflateLayout(Context context, int layoutId) {
        return inflate(context, layoutId);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static String getStringById(Context context, int id) {
        return getString(context, id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    public static View getLayout(Context context, String name) {
        return inflate(context, getIdentifier(context, name, "layout"));
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static String getString(Context context, String name) {
        return getString(context, getIdentifier(context, name, "string"));
    }

    public static int getColorByName(Context context, String name) {
        return getColor(context, getIdentifier(context, name, "color"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
