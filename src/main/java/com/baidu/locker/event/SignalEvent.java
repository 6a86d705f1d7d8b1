package com.baidu.locker.event;

/**
 * Bus event: the daily splash wallpaper is ready.
 */
public class SignalEvent {
}
