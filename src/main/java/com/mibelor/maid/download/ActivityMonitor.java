package com.mibelor.maid.download;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the live activities of this process and passes the lifecycle of the activities of a
 * registered class name to its callback (the last one registered for that name).
 */
public class ActivityMonitor {
    private static final List<Activity> activities = new ArrayList<>();
    private static final Map<String, Callback> callbacks = new HashMap<>();
    private static boolean initialized;

    public interface Callback {
        void onCreated(Activity activity);

        void onStarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);
    }

    public static synchronized void init(Application application, String processName) {
        if (initialized || application == null) {
            return;
        }
        initialized = true;
        Log.d("ActivityMonitor", "init: " + processName);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ActivityMonitor.class) {
                    activities.add(activity);
                }
                Callback callback = callbackFor(activity);
                if (callback != null) {
                    callback.onCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Callback callback = callbackFor(activity);
                if (callback != null) {
                    callback.onStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Callback callback = callbackFor(activity);
                if (callback != null) {
                    callback.onResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Callback callback = callbackFor(activity);
                if (callback != null) {
                    callback.onPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Callback callback = callbackFor(activity);
                if (callback != null) {
                    callback.onStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ActivityMonitor.class) {
                    activities.remove(activity);
                }
                Callback callback = callbackFor(activity);
                if (callback != null) {
                    callback.onDestroyed(activity);
                }
            }
        });
    }

    public static synchronized void register(String className, Callback callback) {
        callbacks.put(className, callback);
    }

    /** A copy, oldest first. */
    public static synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    private static synchronized Callback callbackFor(Activity activity) {
        return callbacks.get(activity.getClass().getName());
    }
}
