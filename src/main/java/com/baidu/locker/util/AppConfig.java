package com.baidu.locker.util;

public final class AppConfig {
    public static boolean debug = false;

    public static int designWidth = 540;
    public static int designHeight = 960;
    public static int thumbWidth = 108;
    public static int thumbHeight = 192;

    public static int retryCount = 5;

    /** The display size in pixels, filled at app start. */
    public static int screenWidth;
    public static int screenHeight;
}
