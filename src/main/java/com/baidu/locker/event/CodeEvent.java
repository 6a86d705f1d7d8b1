package com.baidu.locker.event;

/**
 * Bus event that carries only a code.
 */
public class CodeEvent {
    /**
     * Posters and receivers agree on what each code means; nothing here checks it.
     */
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
