package com.baidu.locker.event;

/**
 * Thrown when the camera cannot be opened.
 */
public class LockerException extends Exception {
}
