package com.mibelor.maid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Host program, not app code: starts the app under Robolectric as a device would. It starts the
 * server stand-in, launches the manifest's launcher activity, runs every activity and service the
 * app starts, and prints what each screen shows (its visible texts), saving a PNG of it in
 * target/start/. -Dtap="text1,text2" taps, in order, the view that shows each text (as a user would);
 * -DfreeMb=N sets the free space on /data (default 400). The app's own console output goes to
 * target/start/app.log.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dtap=同意并继续
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final PrintStream OUT = System.out;
    private final File dir = new File("target/start");
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int shots;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        PrintStream log = new PrintStream(new FileOutputStream(new File(dir, "app.log")), true, "UTF-8");
        System.setOut(log);
        System.setErr(log);
        try {
            run();
        } finally {
            System.setOut(OUT);
            System.setErr(OUT);
        }
    }

    private void run() throws Exception {
        long blocks = Long.getLong("freeMb", 400) * 256;
        ShadowStatFs.registerStats("/data", (int) blocks * 2, (int) blocks, (int) blocks);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(launch);
        follow();
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                OUT.println("== tap \"" + text + "\"");
                if (!tap(text)) {
                    OUT.println("   (nothing shows \"" + text + "\")");
                }
                follow();
            }
        }
    }

    /** Runs what the app has started (services, then activities) until nothing more starts. */
    private void follow() throws Exception {
        settle();
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                OUT.println("-- service " + cls.getSimpleName() + " " + service.getAction());
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                settle();
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Activity top = top();
                if (top != null) {
                    controllerOf(top).pause().stop();
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(cls, next).setup());
                settle();
                changed = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    OUT.println("-- " + c.get().getClass().getSimpleName() + " finished");
                    c.pause().stop().destroy();
                    activities.remove(c);
                    changed = true;
                }
            }
            Activity top = top();
            if (changed && top != null && !top.hasWindowFocus()) {
                controllerOf(top).start().resume();
            }
            settle();
        }
        show();
    }

    /** Two seconds pass on the device's clock (animations, delayed work); the app's own threads get real time too. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalStateException();
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void show() throws Exception {
        Activity top = top();
        OUT.println("== screen: " + (top == null ? "(none: the app has closed)" : top.getClass().getSimpleName()));
        for (View root : windows()) {
            StringBuilder sb = new StringBuilder();
            texts(root, sb);
            OUT.println("   " + (root == windows().get(0) && top != null ? "screen" : "dialog") + ":" + sb);
        }
        if (top != null) {
            Bitmap shot = screenshot(top);
            File png = new File(dir, (++shots) + "-" + top.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            OUT.println("   saved " + png.getPath());
        }
    }

    /** The screen as the window manager stacks it: the activity, then each dialog over its dimmed backdrop. */
    private Bitmap screenshot(Activity top) {
        View screen = top.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != screen && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return shot;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A finger's tap on the middle of the (top-most) view that shows this text. */
    private boolean tap(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), text);
            if (v != null) {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                float x = at[0] + v.getWidth() / 2f;
                float y = at[1] + v.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return true;
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
