package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the float-window library's window: a() adds the view to the WindowManager as an
 * overlay (telling k whether that worked and p when shown); e.b() removes it.
 */
public class f {
    private final WindowManager windowManager;
    private final View view;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final p stateListener;
    private final k permissionListener;
    private boolean shown;

    f(Context context, View view, int width, int y, p stateListener, k permissionListener) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = view;
        this.stateListener = stateListener;
        this.permissionListener = permissionListener;
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = y;
    }

    public void a() {
        if (shown) {
            return;
        }
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException ex) {
            if (permissionListener != null) {
                permissionListener.b();
            }
            return;
        }
        shown = true;
        if (permissionListener != null) {
            permissionListener.a();
        }
        if (stateListener != null) {
            stateListener.a();
        }
    }

    void remove() {
        if (shown) {
            shown = false;
            windowManager.removeView(view);
            if (stateListener != null) {
                stateListener.c();
            }
        }
    }
}
