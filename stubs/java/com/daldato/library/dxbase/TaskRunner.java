/* Stand-in for the maker's base library (com.daldato.library.dxbase, not available): runs work off the main thread and posts to it. */
package com.daldato.library.dxbase;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner {
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        background.execute(task);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
