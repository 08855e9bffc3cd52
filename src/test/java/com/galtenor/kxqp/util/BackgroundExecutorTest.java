package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundExecutorTest {

    /** ShortcutActivity queues the record lookup and then the resume work: they must run in that order. */
    @Test
    public void serialTasksRunInSubmissionOrder() throws Exception {
        List<Integer> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            Runnable task = () -> {
                try {
                    Thread.sleep(n % 3);
                } catch (InterruptedException ignored) {
                }
                order.add(n);
                done.countDown();
            };
            if (i % 2 == 0) {
                BackgroundExecutor.runOnBackground(task);
            } else {
                BackgroundExecutor.runSerial(task);
            }
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) order.get(i));
        }
    }
}
