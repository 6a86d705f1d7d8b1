/*
 * Runs NamedRunnable tasks on one process-wide pool and drops any task whose key matches a task
 * that was added and has not yet finished.
 */
package com.baidu.locker.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description：线程池
 */
public class LockerThreadPool {

    private static LockerThreadPool instance;

    private ThreadPoolExecutor executor;

    // Tasks added and not yet finished; the executor's hand-off queue never holds any.
    private final Set<Runnable> taskQueue = Collections.synchronizedSet(new HashSet<Runnable>());

    /**
     * Creates the single instance lazily; the lock is taken only while the instance is still null.
     */
    public static LockerThreadPool getInstance() {

        if (instance == null) {
            synchronized (LockerThreadPool.class) {
                if (instance == null) {
                    instance = new LockerThreadPool();
                }
            }
        }

        return instance;
    }


    private LockerThreadPool() {
        // With zero core threads, no thread limit and a SynchronousQueue, each task goes straight
        // to an idle thread or a new one, and idle threads end after 60 seconds.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>()) {
            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // Removing the task when it finishes, whether it returned or threw, lets a task
                // with the same key be added again.
                taskQueue.remove(r);
            }
        };
    }


    public final void addTask(NamedRunnable task) {

        // Set.add uses NamedRunnable.equals, so while a task keyed "sync" is running, a second
        // "sync" task is logged and skipped.
        if (taskQueue.add(task)) {
            LockerLog.debug("LockerThreadPool add " + task.getKey());
            executor.execute(task);
        } else {
            LockerLog.debug("LockerThreadPool duplicate " + task.getKey());
        }
    }


}
