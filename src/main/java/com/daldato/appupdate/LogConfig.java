package com.daldato.appupdate;

/**
 * Debug logging switch of the update library.
 */
public final class LogConfig {
    /**
     * While false, the Log.d calls guarded by it never run.
     */
    public static final boolean DEBUG = false;
}
