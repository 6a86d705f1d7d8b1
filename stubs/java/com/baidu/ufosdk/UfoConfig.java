// Stand-in for the feedback SDK's configuration (com.baidu.ufosdk): filled by UfoSdk, read by the feedback screens.
package com.baidu.ufosdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public final class UfoConfig {

    public static Context context;
    public static String submitUrl = "";
    public static String userId = "";
    public static Bitmap defaultIcon;
    public static int logLevel = Log.WARN;
    public static boolean debug;
    public static boolean flag;
    public static String textC = "";
    public static String textD = "";
    public static int numberG;

    public static int backgroundColor = 0xff333333;
    public static int buttonColor = 0xffbbbbbb;
    public static int buttonPressedColor = 0xff5c5c5c;
    public static int replyTextColor = 0xff333333;
    public static int userTextColor = 0xff333333;

    public static String backText = "";
    public static float backTextSize = 16;
    public static int backTextColor = 0xffffffff;
    public static int titleTextColor = 0xffffffff;
    public static float titleTextSize = 18;
    public static float inputHintTextSize = 14;
    public static float errorTextSize = 14;
    public static float reloadButtonTextSize = 14;

    private UfoConfig() {
    }
}
