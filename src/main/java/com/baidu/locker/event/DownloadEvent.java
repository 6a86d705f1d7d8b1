package com.baidu.locker.event;

/**
 * Bus event that carries only a code.
 */
public class DownloadEvent {
    /**
     * LockerService posts 1 started, 5 on every progress update, 2 done, 4 failed.
     */
    public int code;

    public DownloadEvent(int code) {
        this.code = code;
    }
}
