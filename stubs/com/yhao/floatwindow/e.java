package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the float-window library's entry point (com.yhao.floatwindow): builds one floating
 * window (a(Context) ... a()), hands it out (a()) and destroys it (b()).
 */
public class e {
    private static f window;

    public static f a() {
        return window;
    }

    public static Builder a(Context context) {
        return new Builder(context);
    }

    /** Removes the window's view and forgets the window. */
    public static void b() {
        if (window != null) {
            window.remove();
            window = null;
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width;
        private float yRatio;
        private p stateListener;
        private k permissionListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder a(View view) {
            this.view = view;
            return this;
        }

        /** Width in pixels. */
        public Builder a(int width) {
            this.width = width;
            return this;
        }

        /** Top edge as a fraction of the screen height. */
        public Builder a(int screenType, float ratio) {
            yRatio = ratio;
            return this;
        }

        /** Move type; the stand-in window does not move. */
        public Builder b(int moveType) {
            return this;
        }

        public Builder a(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public Builder a(boolean desktopShow) {
            return this;
        }

        public Builder a(p listener) {
            stateListener = listener;
            return this;
        }

        public Builder a(k listener) {
            permissionListener = listener;
            return this;
        }

        public void a() {
            int y = (int) (yRatio * context.getResources().getDisplayMetrics().heightPixels);
            window = new f(context, view, width, y, stateListener, permissionListener);
        }
    }
}
