package com.galtenor.kxqp.util;

/**
 * The home display style the server chose for this start.
 */
public class StyleConfig {
    private static int style;

    public static void setStyle(int displayStyle) {
        style = displayStyle;
    }
}
