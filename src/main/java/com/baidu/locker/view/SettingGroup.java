/*
 * Mutable holder tying one settings group to its FrameLayout container, the SettingItem that
 * describes it, its position index and an enabled flag. It does no layout itself; callers read and
 * set these values. enabled starts as true and index as 0.
 */
package com.baidu.locker.view;

import android.widget.FrameLayout;

public final class SettingGroup {
    /**
     * the container of the group content
     */
    private FrameLayout container;

    private SettingItem info;

    /**
     * whether the group is enabled
     */
    private boolean enabled = true;

    private int index;


    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }


    public final FrameLayout getContainer() {
        return container;
    }

    public final void setContainer(FrameLayout container) {
        this.container = container;
    }

    public final SettingItem getInfo() {
        return info;
    }

    public final void setInfo(SettingItem info) {
        this.info = info;
    }

    public final boolean isEnabled() {
        return enabled;
    }


}
