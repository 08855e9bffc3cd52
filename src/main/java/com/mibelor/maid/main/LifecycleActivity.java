package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity base that forwards onCreate, onStart, onStop and onDestroy to registered listeners,
 * each after the framework call.
 */
abstract class LifecycleActivity extends Activity {

    public interface LifecycleListener {
        void onDestroy2(LifecycleActivity activity);

        void onStop2(LifecycleActivity activity);

        void onStart2(LifecycleActivity activity);

        void onCreate2(LifecycleActivity activity);
    }

    /**
     * No-op implementation, so a listener overrides only the events it needs.
     */
    public static class LifecycleAdapter implements LifecycleListener {

        @Override
        public void onDestroy2(LifecycleActivity activity) {

        }

        @Override
        public void onStop2(LifecycleActivity activity) {

        }

        @Override
        public void onStart2(LifecycleActivity activity) {

        }

        @Override
        public void onCreate2(LifecycleActivity activity) {

        }
    }

    private final ArrayList<LifecycleListener> mListeners = new ArrayList<>();

    /**
     * A listener that is already registered (by equals) is not added again.
     */
    public void addListener(LifecycleListener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }
    public void removeListener(LifecycleListener listener) {
         mListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only listeners added before super.onCreate returns receive onCreate2. Listeners must not
        // add or remove listeners while being notified, because the for-each loop would throw
        // ConcurrentModificationException.
        for (LifecycleListener listener : mListeners) {
            listener.onCreate2(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (LifecycleListener listener : mListeners) {
            listener.onDestroy2(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : mListeners) {
            listener.onStart2(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : mListeners) {
            listener.onStop2(this);
        }
    }

}
