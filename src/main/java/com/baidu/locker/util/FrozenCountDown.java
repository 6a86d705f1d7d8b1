/*
 * Counts a stored freeze time down one second at a time on a Handler, saving the seconds left to
 * LockerPreferences on each tick. It posts SwitchEvent(1) on every tick and SwitchEvent(2) when
 * the count reaches zero. Each new instance starts from the last saved value.
 */
package com.baidu.locker.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.locker.event.SwitchEvent;
import de.greenrobot.event.EventBus;

public final class FrozenCountDown{

    private Context appContext;
    private int remainingSeconds;
    private LockerPreferences config;
    private Handler handler;
    public FrozenCountDown(Context ctx) {
        remainingSeconds = 0;

        // The no-argument Handler binds to the looper of the thread that builds this object, so
        // that thread must have one; every tick runs there.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                case 1:
                    // Example: a saved 3 ticks 3→2→1→0 at one-second steps, then the fourth tick
                    // finds 0, clears the queue, posts SwitchEvent(2) and saves 0.
                    if (remainingSeconds == 0) {
                        handler.removeCallbacksAndMessages(null);
                        EventBus.getDefault().post(new SwitchEvent(2));
                        config.setScreenFrozenTime(0);
                        LockerLog.debug("handleMessage mCountDown：" + remainingSeconds);
                    } else {
                        remainingSeconds--;
                        removeMessages(1);
                        // A copy is sent because the handled message is recycled after
                        // handleMessage returns; removeMessages first keeps just one tick pending.
                        sendMessageDelayed(Message.obtain(msg), 1000L);
                        EventBus.getDefault().post(new SwitchEvent(1));
                        config.setScreenFrozenTime(remainingSeconds);
                        LockerLog.debug("handleMessage mCountDown：" + remainingSeconds);
                    }

                    return;
                }

            }
        };
        appContext = ctx.getApplicationContext();
        config = new LockerPreferences(appContext);
        remainingSeconds = config.getScreenFrozenTime();

        LockerLog.debug("FrozenTimeRevert mCountDown：" + remainingSeconds);
        // config is assigned before this first tick is sent, which matters because every tick
        // writes through it.
        Message.obtain(handler, 1).sendToTarget();
    }


}
