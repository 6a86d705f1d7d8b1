package com.baidu.locker.event;

/**
 * Bus event that carries only a code.
 */
public class ProgressEvent {
    /**
     * GestureLockSetting shows the pattern-too-short text for 1 and clears the text for any other
     * code.
     */
    public int code;

    public ProgressEvent(int code) {
        this.code = code;
    }
}
