package com.baidu.locker.drawer;

/**
 * Contract for a key watcher that is started and stopped.
 */
public abstract interface KeyMonitor {
    public abstract void stop();

    public abstract void start();
}
