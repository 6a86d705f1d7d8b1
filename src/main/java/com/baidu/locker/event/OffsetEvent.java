package com.baidu.locker.event;

/**
 * Bus event for the share page and image detail screens: code names the step, index the page.
 */
public class OffsetEvent {
    public int code;
    /**
     * The constructor leaves index at 0; set it before posting when the step names a page.
     */
    public int index;

    public OffsetEvent(int code) {
        this.code = code;
    }
}
