/*
 * Declares a two-method contract for switching a torch on and off.
 */
package com.baidu.locker.drawer;

public abstract interface TorchControl {
    public abstract void turnOn();

    public abstract void turnOff();
}
