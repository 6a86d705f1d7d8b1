package com.baidu.locker.unlock;

import com.baidu.locker.SplashBlurActivity;

/**
 * Interim join, not a stand-in: the voice enrolment screen (the voice issue's
 * unlock/VoiceLockSetting.java) that ValidNumberPsw mode 3 starts; an empty screen. Delete this file
 * when the real one exists.
 */
public class VoiceLockSetting extends SplashBlurActivity {
}
