package com.baidu.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.locker.R;

/**
 * One dot of the 4-digit PIN row: lit while its digit is entered, unlit otherwise. The look comes
 * from the psw_led selector (selected = lit).
 */
public class NumberLockLed extends View {

    public NumberLockLed(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the psw_led selector background, turnOn and turnOff have no visible effect.
        setBackgroundResource(R.drawable.psw_led);
    }

    public final void turnOn() {
        setSelected(true);
    }

    public final void turnOff() {
        setSelected(false);
    }
}
