/*
 * Checks that the pool does not run a second task with the same name while the first is still
 * running. Two latches hold the first run inside run() until the second add has had 300 ms to
 * start, so any extra run would show in the counter.
 */
package com.baidu.locker.util;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LockerThreadPoolTest {

    @Test
    public void aNamedTaskAddedAgainWhileItRunsRunsOnce() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        class Task extends NamedRunnable {
            Task() {
                super("same");
            }

            @Override
            public void run() {
                runs.incrementAndGet();
                started.countDown();
                try {
                    // The wait is bounded, so a pool that never releases cannot hang the test for
                    // more than 5 s.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        LockerThreadPool.getInstance().addTask(new Task());
        // The second task is added only after the first has really started, so both tasks are live
        // at the same time.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        LockerThreadPool.getInstance().addTask(new Task());
        Thread.sleep(300);
        release.countDown();
        assertEquals(1, runs.get());
    }
}
