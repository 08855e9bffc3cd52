package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Where the app runs its work: a worker pool, one serial queue, and the main looper. Callers use
 * several names for each; they are grouped below.
 */
public class BackgroundExecutor {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    /** One thread: tasks run one at a time, in the order they were submitted. */
    private static final ThreadPoolExecutor SERIAL = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Token of the delayed main-thread posts, so cancelPending can drop them. */
    private static final Object DELAYED = new Object();

    // Worker pool: no order between tasks.
    public static void execute(Runnable task) {
        WORKERS.execute(task);
    }

    public static void executeAsync(Runnable task) {
        execute(task);
    }

    public static void executeTask(Runnable task) {
        execute(task);
    }

    public static void executeLater(Runnable task) {
        execute(task);
    }

    public static void post(Runnable task) {
        execute(task);
    }

    public static void runOnIo(Runnable task) {
        execute(task);
    }

    public static void runOnWorker(Runnable task) {
        execute(task);
    }

    public static void runOnWorkerThread(Runnable task) {
        execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    // Serial queue: submission order is kept (ShortcutActivity's runOnBackground -> runSerial
    // pairs rely on it).
    public static void runSerial(Runnable task) {
        SERIAL.execute(task);
    }

    public static void executeSerial(Runnable task) {
        runSerial(task);
    }

    public static void runOnBackground(Runnable task) {
        runSerial(task);
    }

    // Main looper.
    public static void postToMain(Runnable task) {
        MAIN.post(task);
    }

    public static void runOnUiThread(Runnable task) {
        postToMain(task);
    }

    public static void runOnUiThreadSafe(Runnable task) {
        postToMain(task);
    }

    public static void runOnUi(Runnable task) {
        postToMain(task);
    }

    public static void runOnMain(Runnable task) {
        postToMain(task);
    }

    public static void runOnMainThread(Runnable task) {
        postToMain(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postAtTime(task, DELAYED, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Runs the task on the main thread once its queue is idle. */
    public static void runOnIdle(final Runnable task) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        task.run();
                        return false;
                    }
                });
            }
        });
    }

    /** Drops the main-thread posts made with this tag as token. */
    public static void cancelByTag(String tag) {
        MAIN.removeCallbacksAndMessages(tag);
    }

    /** Drops the work that has not started yet: queued serial tasks and delayed posts. */
    public static void cancelPending() {
        SERIAL.getQueue().clear();
        MAIN.removeCallbacksAndMessages(DELAYED);
    }
}
