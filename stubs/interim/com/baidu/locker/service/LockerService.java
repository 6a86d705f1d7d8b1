package com.baidu.locker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Interim join, not a stand-in: the app's background service (src/main/java/.../service/LockerService.java,
 * the wallpaper issue's) that the settings screen's update row starts, so that screen compiles while
 * the real service is not here. Delete this file when LockerService.java is in src/main/java.
 */
public class LockerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
