/*
 * Records an unlock pattern drawn twice on a LocusPassWordView. firstPattern holds the first
 * drawing between the two steps. A matching second drawing saves the hash, sets lock type 2,
 * resets the failed-attempt count and closes the screen. A mismatch starts over. ProgressEvents
 * from the bus show or clear the too-short message.
 */
package com.baidu.locker.unlock;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.SplashBlurActivity;
import com.baidu.locker.event.ProgressEvent;
import com.baidu.locker.unlock.gesture.component.LocusPassWordView;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;

import de.greenrobot.event.EventBus;

/**
 * Sets the unlock pattern: drawn twice, then stored as the Md5Util hash of the pattern string
 * (the one GesturePswListener checks), and the lock type becomes 2.
 */
public class GestureLockSetting extends SplashBlurActivity implements LocusPassWordView.DrawCompleteCallback {
    private LocusPassWordView gesturePad;
    private TextView typeDesc;
    private TextView typeResult;
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_lock_setting);
        initTitleView();
        titleView.show();
        // The "reSetPsw" flag changes only the title; unlike the PIN screen, a reset still sets
        // the lock type.
        titleView.setTitleRes(getIntentFlag("reSetPsw", false) ? R.string.reconfig_gesture_psw
                : R.string.open_lock_type_gesture);
        typeDesc = (TextView) findViewById(R.id.type_desc);
        typeResult = (TextView) findViewById(R.id.type_result);
        typeDesc.setText(R.string.draw_psw_sj);
        gesturePad = (LocusPassWordView) findViewById(R.id.gesture_pad);
        gesturePad.setOnCompleteListener(this);
        // Registered for ProgressEvent and unregistered in onDestroy, so no events arrive after
        // the screen closes.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDrawComplete(String pattern) {
        // The pad clears 300 ms after every drawing, whatever the outcome.
        gesturePad.clearPattern(300L);
        if (firstPattern == null) {
            firstPattern = pattern;
            typeDesc.setText(R.string.again_gesture_psw);
        } else if (firstPattern.equals(pattern)) {
            LockerPreferences prefs = new LockerPreferences(this);
            prefs.setGesturePsw(Md5Util.md5String(pattern));
            prefs.setLockType(2);
            prefs.setGestureFailedTime(0);
            finish();
        } else {
            // A mismatch forgets the first drawing, so the user must draw twice again.
            firstPattern = null;
            typeDesc.setText(R.string.draw_psw_sj);
            typeResult.setText(R.string.gesture_not_match);
        }
    }

    public void onEventMainThread(ProgressEvent event) {
        // Code 1 shows the too-short message; any other code clears the text.
        typeResult.setText(event.code == 1 ? getString(R.string.gesture_psw_short) : "");
    }
}
