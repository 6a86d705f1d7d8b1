package com.baidu.locker.event;

/**
 * Lock window animation request posted on the bus; code names the step, the other fields carry its
 * data (the drawer reuses one instance while it scrolls).
 */
public class AnimationEvent {
    /**
     * ScreenLockService reads code 1 as the unlock; read the other fields when the event arrives.
     */
    public int code;
    public int count;
    public boolean enabled;
    public float ratio;

    public AnimationEvent(int code) {
        this.code = code;
    }
}
