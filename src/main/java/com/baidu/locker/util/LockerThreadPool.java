package com.baidu.locker.util;

import java.util.Queue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description：线程池
 */
public class LockerThreadPool {

    private static LockerThreadPool instance;

    private ThreadPoolExecutor executor;

    private Queue<Runnable> taskQueue;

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
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
        taskQueue = executor.getQueue();
    }


    public final void addTask(NamedRunnable task) {

        if (!taskQueue.contains(task)) {
            LockerLog.debug("LockerThreadPool add " + task.getKey());
            executor.execute(task);
        } else {
            LockerLog.debug("LockerThreadPool duplicate " + task.getKey());
        }
    }


}
