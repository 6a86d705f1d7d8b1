/*
 * Holds one plug-in package's file path, its install and update times and one untyped extra value
 * in public final fields, each set once by the constructor.
 */
package com.daldato.pandora.core;

/**
 * A plug-in package placed in a process slot.
 */
public final class ProcessRecord {
    public final String apkPath;
    public final long installTime;
    public final long updateTime;
    public final Object extra;

    public ProcessRecord(String apkPath, long installTime, long updateTime, Object extra) {
        this.apkPath = apkPath;
        this.installTime = installTime;
        this.updateTime = updateTime;
        this.extra = extra;
    }
}
