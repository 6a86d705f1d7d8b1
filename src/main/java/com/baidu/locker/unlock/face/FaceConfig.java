package com.baidu.locker.unlock.face;

/**
 * Static fields shared across the process; threshold starts at 50.
 */
public final class FaceConfig {
    public static boolean enabled = false;
    public static float threshold = 50;
    /** Face server app id, one value for enrolment and unlock (their templates must match). */
    public static String appId = "10031";
}
