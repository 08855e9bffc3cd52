/*
 * Base Activity that relays its create, start, stop and destroy callbacks to registered
 * LifecycleListener objects, so other code can follow an activity's lifecycle without subclassing
 * it. Listeners are kept in a per-activity list, each added once, and are called in registration
 * order after the framework's own handling has run.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

abstract class LifecycleActivity extends Activity {

    public interface LifecycleListener {
        void onActivityDestroyed(LifecycleActivity activity);

        void onActivityStopped(LifecycleActivity activity);

        void onActivityStarted(LifecycleActivity activity);

        void onActivityCreated(LifecycleActivity activity);
    }

    /**
     * No-op implementation, so a listener can extend it and override only the events it needs.
     */
    public static class LifecycleAdapter implements LifecycleListener {

        @Override
        public void onActivityDestroyed(LifecycleActivity activity) {

        }

        @Override
        public void onActivityStopped(LifecycleActivity activity) {

        }

        @Override
        public void onActivityStarted(LifecycleActivity activity) {

        }

        @Override
        public void onActivityCreated(LifecycleActivity activity) {

        }
    }

    /**
     * Owned by this activity and not cleared on destroy, so listeners stay in the list after
     * onDestroy unless removed.
     */
    private final ArrayList<LifecycleListener> mListeners = new ArrayList<>();

    public void addListener(LifecycleListener listener) {
        // Duplicates are judged with equals, so registering the same listener twice still gives
        // one notification per event.
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }
    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(LifecycleListener listener) {
         mListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only listeners added before super.onCreate returns receive onActivityCreated. Listeners must not
        // add or remove listeners while being notified, because the for-each loop would throw
        // ConcurrentModificationException.
        for (LifecycleListener listener : mListeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        // As in every hook here, listeners are notified only after the super call, so the
        // framework's own handling has already finished.
        super.onDestroy();

        for (LifecycleListener listener : mListeners) {
            listener.onActivityDestroyed(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : mListeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : mListeners) {
            listener.onActivityStopped(this);
        }
    }

}
