/*
 * Base class for runnables identified by a string key; equality and hash use only the key, so sets
 * treat tasks with equal keys as duplicates.
 */
package com.baidu.locker.util;

/**
 * 任务队列 名字
 */
public abstract class NamedRunnable implements Runnable {
    private String key;

    public final String getKey() {
        return key;
    }

    public NamedRunnable(String key) {
        // A null key is stored as "", so equals and hashCode never meet null.
        this.key = key == null ? "" : key;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof NamedRunnable)) {
            return false;
        } else {
            NamedRunnable otherNamedRunnable = (NamedRunnable) other;
            return this.key.equals(otherNamedRunnable.key);
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 3 + 20;
    }
}
