/*
 * Guesses the device maker from Build fields and decides whether an app-op check is needed to
 * learn if the app holds a permission; it answers true wherever no check is made.
 * isPermissionAllowed picks a branch by maker and SDK level, and the check calls
 * AppOpsManager.checkOp through reflection.
 */
package com.baidu.locker.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *
 * 判断设备ROM的工具类，用于判断是否有悬浮窗权限。
 *
 */
public final class DeviceRomUtils {

    /**
     * 判断是否是华为设备
     */

    public static boolean isHuawei() {
        // Matching ignores case, so "HUAWEI" also counts.
        return "huawei".equalsIgnoreCase(Build.BRAND)
                || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 判断手机厂商是否为小米
     */
    @SuppressLint("DefaultLocale")
    public static boolean isXiaomi() {
        // Any one of the four fields matching is enough; MODEL is lowered with the default locale
        // and then compared exactly.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || "miui".equalsIgnoreCase(Build.ID)
                || Build.MODEL.toLowerCase().equals("miui")
                || "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 判断手机厂商是否为魅族
     */
    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.BRAND)
                || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isPermissionAllowed(Context context) {
        boolean hasPermission = true;
        int sdk = Build.VERSION.SDK_INT;


        // Google-branded or Motorola-made devices on API 23 or later skip the check.
        boolean isMotoOnOs6 = ("google".equalsIgnoreCase(Build.BRAND)
                || "motorola".equalsIgnoreCase(Build.MANUFACTURER)) && sdk >= Build.VERSION_CODES.M;

        // Order matters: a device that matches several makers takes the first branch that fits,
        // and the Huawei branch keeps the initial true.
        if (isMotoOnOs6) {
            hasPermission = true;
        } else if (isHuawei()) {
            //huawei: permission treated as granted

        } else if ("samsung".equalsIgnoreCase(Build.BRAND)
                || "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            //TODO:samsung permission cannot be determined
            hasPermission = true;
        } else if (isXiaomi() || isMeizu()) {
            // Xiaomi and Meizu are checked from KITKAT on; older releases keep true.
            if (sdk >= Build.VERSION_CODES.KITKAT) {
                hasPermission = checkAppOp(context, 24);
            }
        } else if (sdk > Build.VERSION_CODES.KITKAT) {
            // Other makers are checked only above KITKAT, so an unlisted device on KITKAT itself
            // keeps true.
            hasPermission = checkAppOp(context, 24);
        }

        return hasPermission;
    }

    /**
     * 检测 Appop
     * Only use for OS version >= 4.4
     */
    @SuppressLint("InlinedApi")
    private static boolean checkAppOp(Context context, int permission) {
        boolean canDrawOverlays = false;
        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        try {
            Integer ret = invokeAppOpsMethod(appOpsMgr, "checkOp", permission, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED counts. The -1 returned when reflection fails, or any other mode,
            // gives false, and a cast or unboxing error is caught and also gives false.
            canDrawOverlays = ret == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canDrawOverlays;
    }

    private static Integer invokeAppOpsMethod(AppOpsManager appOpsMgr, String method, int permission, int uid, String packageName) {
       Integer ret = -1;
        Class clz = appOpsMgr.getClass();
        try {
            // The method is found by name with the signature (int, int, String); any lookup or
            // invoke failure is printed and leaves ret at -1.
            Method mth = clz.getMethod(method, int.class, int.class, String.class);
            Object obj = mth.invoke(appOpsMgr, permission, uid, packageName);
            ret = (Integer)obj;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
