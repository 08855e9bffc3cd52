package com.mibelor.maid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelor.maid.server.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start command's host program (not app code, not a test): it plays the device's part under
 * Robolectric. It starts the server stand-in, then the manifest's launcher activity as the home
 * screen does, and runs every activity and service the app starts (the activity stack with its
 * lifecycle and launch modes, finished activities destroyed with their windows). For each screen
 * it prints the texts on view, the screen's and its dialogs', and saves a PNG of it in
 * target/start/. -Dtap="text,text" taps, in turn, the view that shows each text, as a finger
 * would (a dialog's first), "hint=text" types text into the field with that hint, and "@icon" closes every screen
 * and taps the app's icon again;
 * -DfreeMb=N is the free space on /data (default 400); -Dinstalled="A,B" puts other apps on the
 * device (starting one leaves the app). The app's own console output goes to target/start/app.log.
 * Run: mvn -B -ntp -q test -Dtest=StartApp -Dinstalled=Game -Dtap=同意并继续,以后再说,添加应用,添加,Game
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final PrintStream OUT = System.out;
    private static final PrintStream ERR = System.err;
    private static final File DIR = new File("target/start");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private int shots;
    private int toasts;

    @BeforeClass
    public static void logToFile() throws Exception {
        DIR.mkdirs();
        PrintStream log = new PrintStream(new FileOutputStream(new File(DIR, "app.log")), true, "UTF-8");
        System.setOut(log);
        System.setErr(log);
    }

    @AfterClass
    public static void logBack() {
        System.setOut(OUT);
        System.setErr(ERR);
    }

    @Test
    public void start() throws Exception {
        LocalServer.start();
        try {
            long blocks = Long.getLong("freeMb", 400) * 256;
            ShadowStatFs.registerStats("/data", (int) blocks * 2, (int) blocks, (int) blocks);
            Application app = RuntimeEnvironment.getApplication();
            for (String label : System.getProperty("installed", "").split(",")) {
                if (!label.isEmpty()) {
                    install(label);
                }
            }
            Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            app.startActivity(icon);
            follow();
            for (String text : System.getProperty("tap", "").split(",")) {
                if (text.equals("@icon")) {
                    // back until the app leaves (same process and data), then the home screen's icon
                    OUT.println("== every screen closed, then the app's icon");
                    for (ActivityController<? extends Activity> c : stack) {
                        c.get().finish();
                    }
                    follow();
                    app.startActivity(icon);
                    follow();
                } else if (text.contains("=")) {
                    String[] typed = text.split("=", 2);
                    OUT.println("== type \"" + typed[1] + "\" in \"" + typed[0] + "\"" + type(typed[0], typed[1]));
                    follow();
                } else if (!text.isEmpty()) {
                    OUT.println("== tap \"" + text + "\"" + tap(text));
                    follow();
                }
            }
        } catch (RuntimeException e) {
            // the app's process dies: say where, the whole trace goes to the log
            e.printStackTrace();
            StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
            for (StackTraceElement f : e.getStackTrace()) {
                if (f.getClassName().startsWith("com.") && !f.getClassName().startsWith(StartApp.class.getName())) {
                    at = f;
                    break;
                }
            }
            OUT.println("== the app has stopped: " + e + "\n   at " + at + " (the whole trace is in target/start/app.log)");
        } finally {
            LocalServer.stop();
        }
    }

    /** An app on the device besides this one: com.example.<label>, labelled so, with its APK file and launcher activity. */
    private static void install(String label) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example." + label.toLowerCase().replaceAll("[^a-z0-9]", "");
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        File apk = new File(DIR, "apps/" + pi.packageName + "/base.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        pi.applicationInfo.sourceDir = apk.getAbsolutePath();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        ComponentName main = new ComponentName(pi.packageName, pi.packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs what the app asks to start, in order, until it asks for nothing more for a while; then shows the screen. */
    private void follow() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        do {
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                ResolveInfo r = intent.getComponent() != null ? null
                        : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
                String name = r != null ? r.serviceInfo.name : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
                if (name == null) {
                    OUT.println("-- no service for " + intent);
                    continue;
                }
                Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                OUT.println("-- service " + cls.getSimpleName() + " " + intent.getAction());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
            while ((intent = app.getNextStartedActivity()) != null) {
                startActivity(intent);
            }
            settle();
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    destroy(c);
                }
            }
            Activity top = top();
            if (top != null && stopped.remove(top)) {
                controller(top).restart().resume();
                settle();
            }
        } while (asked(app) || settle() && asked(app));
        show();
    }

    private void startActivity(Intent intent) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo r = pm.resolveActivity(intent, 0);
            component = r == null ? null : new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        }
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            OUT.println("-- leaves the app: " + intent);
            return;
        }
        ActivityInfo info = pm.getActivityInfo(component, 0);
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(component.getClassName())
                    && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && c.get() == top())) {
                while (top() != c.get()) {
                    destroy(controller(top()));
                }
                if (stopped.remove(c.get())) {
                    c.restart().resume();
                }
                c.newIntent(intent);
                return;
            }
        }
        Activity top = top();
        if (top != null && !stopped.contains(top)) {
            controller(top).pause().stop();
            stopped.add(top);
        }
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent.setComponent(component)).setup());
    }

    /**
     * The activity and the windows it holds go (finished, or cleared by a launch mode). A finished one hands its result
     * to the activity under it when that one started it for a result.
     */
    private void destroy(ActivityController<? extends Activity> c) {
        int at = stack.indexOf(c);
        if (c.get().isFinishing()) {
            OUT.println("-- " + c.get().getClass().getSimpleName() + " finished");
            try {
                shadowOf(stack.get(at - 1).get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                        shadowOf(c.get()).getResultIntent());
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                // nothing under it, or not started for a result (Robolectric knows no request for its intent)
            }
        }
        for (Dialog d : dialogs(c.get())) {
            d.dismiss();
        }
        if (!stopped.remove(c.get())) {
            c.pause().stop();
        }
        c.destroy();
        stack.remove(c);
    }

    /**
     * Two seconds pass on the device's clock (animations, delayed work), the windows drawn at each step as the screen
     * draws its frames (scrolls and slides advance as they are drawn); the app's own threads get real time too. A toast
     * shown meanwhile is printed.
     */
    private boolean settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            if (top() != null) {
                screenshot(windows());
            }
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                OUT.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        return true;
    }

    private static boolean asked(ShadowApplication app) {
        return app.peekNextStartedService() != null || app.peekNextStartedActivity() != null;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalStateException(a + " is not running");
    }

    private static List<Dialog> dialogs(Activity owner) {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == owner) {
                list.add(d);
            }
        }
        return list;
    }

    /** The windows on view, bottom to top: the top activity's, then its dialogs'. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
            for (Dialog d : dialogs(top())) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void show() throws Exception {
        Activity top = top();
        if (top == null) {
            OUT.println("== no screen: the app has closed");
            return;
        }
        OUT.println("== " + top.getClass().getSimpleName());
        List<View> roots = windows();
        for (View root : roots) {
            StringBuilder sb = new StringBuilder();
            texts(root, sb);
            OUT.println((root == roots.get(0) ? "  " : "   dialog:") + (sb.length() > 0 ? sb : " (no text)"));
        }
        File png = new File(DIR, (++shots) + "-" + top.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot(roots).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OUT.println("   png: " + png.getPath());
    }

    /** The windows drawn as the window manager stacks them, each dialog over its dimmed backdrop. */
    private static Bitmap screenshot(List<View> roots) {
        View screen = roots.get(0);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != screen && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(root == screen ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, shot.getWidth(), shot.getHeight()), at);
            canvas.save();
            canvas.translate(at.left, at.top);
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
            sb.append(" [").append(((TextView) v).getText().toString().replace('\n', ' ')).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * A finger's tap on the middle of the view that shows this text (else one whose text holds it), in the top-most
     * window that has one, scrolled into view first. As the window manager does, the top-most window on view that holds
     * the point or is modal takes it; windows of stopped activities (their dialogs too) are hidden on a device and get
     * none. "#name" taps the view with that id (one that shows no text). Says what it reached: nothing when no view
     * from this one up to its window is pressed by it.
     */
    private String tap(String text) throws InterruptedException {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = text.startsWith("#") ? roots.get(i).findViewById(roots.get(i).getResources()
                    .getIdentifier(text.substring(1), "id", RuntimeEnvironment.getApplication().getPackageName()))
                    : find(roots.get(i), text, true);
            if (v == null && !text.startsWith("#")) {
                v = find(roots.get(i), text, false);
            }
            if (v != null && v.isShown()) {
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                settle();
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                float x = at[0] + v.getWidth() / 2f;
                float y = at[1] + v.getHeight() / 2f;
                for (int j = roots.size() - 1; j >= 0; j--) {
                    View root = roots.get(j);
                    root.getLocationOnScreen(at);
                    boolean modal = (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                            & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
                    Rect bounds = new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight());
                    if (j == 0 || modal || bounds.contains((int) x, (int) y)) {
                        long t = SystemClock.uptimeMillis();
                        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
                        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
                        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                            if (p.isPressed()) {
                                return "";
                            }
                        }
                        return ": the tap reaches nothing at (" + (int) x + ", " + (int) y + ")";
                    }
                }
            }
        }
        return ": nothing on view shows it";
    }

    /** Types the text into the field on view whose hint holds this one, in the top-most window that has one. */
    private String type(String hint, String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (View v : roots.get(i).getTouchables()) {
                if (v instanceof EditText && v.isShown() && String.valueOf(((EditText) v).getHint()).contains(hint)) {
                    v.requestFocus();
                    ((EditText) v).setText(text);
                    return "";
                }
            }
        }
        return ": no field on view has that hint";
    }

    /**
     * The first view on view that shows this text, whole or (not whole) as part of its text; one that takes clicks (or
     * whose parent does) before one that does not, as a selected tab beside a button of the same text.
     */
    private static View find(View root, String text, boolean whole) {
        List<View> found = new ArrayList<>();
        collect(root, text, whole, found);
        for (View v : found) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable() && p.isEnabled()) {
                    return v;
                }
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View v, String text, boolean whole, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && (whole ? text.contentEquals(((TextView) v).getText())
                : ((TextView) v).getText().toString().contains(text))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, whole, found);
            }
        }
    }
}
