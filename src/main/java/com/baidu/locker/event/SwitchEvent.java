package com.baidu.locker.event;

/**
 * Bus event that carries only a code.
 */
public class SwitchEvent {
    /**
     * Posters and receivers agree on what each code means; nothing here checks its range.
     */
    public int code;

    public SwitchEvent(int code) {
        this.code = code;
    }
}
