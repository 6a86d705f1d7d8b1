package com.baidu.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Interim join, not a stand-in: view/ShareLayout.java (the settings issue makes it compile) as the
 * face lock screen's layout and code use it; it does not pull down. Delete this file when the real
 * one compiles.
 */
public class ShareLayout extends RelativeLayout {
    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void startCollapse() {
    }
}
