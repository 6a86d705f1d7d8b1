/*
 * Static helpers for the lock-screen app. They check network state, pick storage folders, read
 * package and manifest metadata, save and sample-decode bitmaps, test device support for face
 * unlock and open system or vendor settings screens. Each settings launcher, when its screen
 * starts, also starts a background thread that sleeps 200 ms and then opens UserGuideFloatWindow
 * with a "type" extra: 1 for accessibility, 0 for permissions and 2 for security. Many methods
 * catch exceptions and return a default such as false, null, "" or 0 instead of throwing.
 * getImageCacheDir and saveBitmap both build on the folder chosen by getLockerDir.
 */
package com.baidu.locker.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.locker.R;
import com.baidu.locker.UserGuideFloatWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

@SuppressLint("NewApi")
public final class NetworkUtils {

    private static Vector<String> entries = new Vector<String>();

    /**
     * 判断网络是否连接.
     * 
     * @param context
     *            context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        // Plain alias of isNetworkAvailable with the same result and logging.
        return isNetworkAvailable(context);
    }

    public static File getLockerDir(Context context) {
        File result = null;
        // With external storage mounted, releases below KitKat get a shared folder made directly
        // on the card. From KitKat on, the app-specific external files folder is used. Without
        // mounted storage the result is the internal files folder.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4系统以下
                result = new File(Environment.getExternalStorageDirectory(),
                        "baidu/locker/");
                if (!result.exists()) {
                    result.mkdirs();
                }
            } else {// 4.4系统以上,使用getExternalFilesDir()
                result = context.getExternalFilesDir("baidu/locker/");
                // getExternalFilesDir can return null when the storage is not ready. The
                // hand-built path then points at the app's external files folder, but without the
                // "baidu/locker" sub-folder.
                if (result == null) {
                    File sdDir = Environment.getExternalStorageDirectory();
                    result = new File(sdDir, "/Android/data/"
                            + context.getPackageName() + "/files/");
                    if (!result.exists()) {
                        result.mkdirs();
                    }
                }
            }
        } else {
            // Internal storage fallback, private to the app and removed with it on uninstall.
            result = context.getFilesDir();
        }
        return result;
    }

    public static File getImageCacheDir(Context context) {
        File cacheDir = new File(getLockerDir(context),
                "imagecache");
        if (!cacheDir.exists()) {
            // Uses mkdir, not mkdirs, so this relies on getLockerDir having created the parent. If
            // it did not, the cache folder is not created and the returned File may not exist.
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    /**
     * Any lookup failure, not only a missing package, is reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean ret = true;
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 判断网络是否连接.
     * 
     * @param context
     *            Context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
                NetworkInfo[] result = connect.getAllNetworkInfo();
                boolean anyConnected = false;
                if (result != null) {
                    for (int index = 0; index < result.length; index++) {
                        // True if any interface of any type reports CONNECTED. CONNECTING or
                        // SUSPENDED does not count. Every entry is scanned even after a match.
                        if (result[index].getState() == NetworkInfo.State.CONNECTED) {
                            anyConnected = true;
                        }
                    }
                }
                isConnected = anyConnected;
            }
        } catch (Exception e) {
            // If the call fails, for example without network-state permission, the result stays
            // false and is still logged.
            e.printStackTrace();
        }
        LockerLog.debug("isNetworkAvailable=" + isConnected);
        return isConnected;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo[] = cm.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        // Same scan as isNetworkAvailable, but limited to Wi-Fi entries and with a
                        // null check on each entry.
                        if (networkInfo[i] != null
                                && networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI
                                && networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LockerLog.debug("isWifiConnected=" + isConnected);
        return isConnected;
    }

    public static boolean isVersionAboveFroyo() {
        boolean result = false;
        // Strictly greater than Froyo, so API level 9 and up pass.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            result = true;
        }
        return result;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept.
            // Null is returned when no package matches or the lookup fails.
            return pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Divides by the largest power of 1024 not above the size and formats to one decimal, with no
     * unit attached, so callers must know the scale. For example, 500 gives "500.0", 1536 gives
     * "1.5" (KB) and 3145728 gives "3.0" (MB). 1024*1024*1024 still fits in an int, so the bounds
     * do not overflow.
     */
    public static String formatFileSize(long length) {
        double size = length;
        DecimalFormat df1 = new DecimalFormat("0.0");
        String resultSize = "";
        if (size < 1024) {
            resultSize = df1.format(size) + "";
        } else if (size >= 1024 && size < (1024 * 1024)) {
            resultSize = df1.format(size / 1024) + "";
        } else if (size >= (1024 * 1024)
                && size < (1024 * 1024 * 1024)) {
            resultSize = df1.format(size / (1024 * 1024)) + "";
        } else {
            resultSize = df1.format(size / (1024 * 1024 * 1024))
                    + "";
        }

        return resultSize;
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                // Loading an icon can run out of memory, so OutOfMemoryError is caught as well and
                // the result stays null.
                PackageInfo pi = getPackageInfo(context, packageName);
                if (pi != null && pi.applicationInfo != null) {
                    drawable = pi.applicationInfo.loadIcon(pm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    public static String getAppKey(Context context) {
        String appKey = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Read as an int. A missing "appkey" entry gives "0" because getInt defaults to 0. A
            // missing meta-data bundle throws instead and leaves "".
            int appkey = applicationInfo.metaData.getInt("appkey");
            appKey = String.valueOf(appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appKey;
    }

    public static String getSecKey(Context context) {
        String secKey = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A numeric manifest value is stored as an integer, so getString returns null for it
            // and the int branch reads it. A key absent under both types gives "0".
            secKey = applicationInfo.metaData.getString("seckey");
            if (TextUtils.isEmpty(secKey)) {
                secKey = String.valueOf(applicationInfo.metaData
                        .getInt("seckey"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            secKey = "";
        }
        return secKey;
    }

    /**
     * Null is ignored and close errors are only logged, so this and closeOutputStream can be
     * called from finally blocks without a try of their own.
     */
    public static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getAssetProperty(Context context, String fileName,
            String key) {
        Properties props = new Properties();
        InputStream in = null;
        String result = null;
        try {
            in = context.getAssets().open(fileName);
            props.load(in);
            result = props.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Stays "" if the own package lookup fails.
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Today as yyyyMMdd: day strings compared with compareTo sort by date.
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 返回状态栏高度
     * 
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the framework's internal status-bar dimension id by reflection and resolves it
            // to pixels for the current resources. The result is 0 if the class or field cannot be
            // reached.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object object = c.newInstance();
            Field field = c.getField("status_bar_height");
            String heightStr = field.get(object).toString();
            int resourceId = Integer.parseInt(heightStr);
            statusBarHeight = context.getResources().getDimensionPixelSize(
                    resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static boolean isSdkAtLeastGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Returns the string resource id of the first failed requirement, or -1 when face unlock is
     * supported. Checks run in order: OS version, front camera, then native library.
     */
    public static int checkFaceSupport(Context context) {
        // check os support
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return R.string.face_not_support_os;
        }

        int mCameraId = -1;
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            // One CameraInfo is reused for each camera, and the first front-facing camera found is
            // taken.
            Camera.getCameraInfo(i, info);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                mCameraId = i;
                break;
            }
        }
        // check camera support
        if (mCameraId < 0) {
            return R.string.face_not_support_front_camera;
        }

        // Looks for the native face library in the app's own library folder under the /data/data
        // path.
        File cpuLib = new File("/data/data/" + context.getPackageName()
                + "/lib/libFaceSDK.so");
        if (!cpuLib.exists()) {
            return R.string.face_not_support_cpu;
        }

        return -1;
    }

    public static boolean isServiceRunning(Context context,
            String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(1000);
        if (services == null || services.size() == 0) {
            return false;
        }

        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().equals(serviceClassName))
                return true;
        }
        return false;
    }

    /**
     * Whether the accessibility service of this package with the given class name is switched on
     * in the system settings.
     */
    public static boolean isServiceEnabled(Context context, String serviceClassName) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        // The setting is a colon-separated list of flattened component names, such as
        // "pkg/.Service:other/other.Svc". Comparing ComponentName objects accepts both the short
        // ".Service" and the full class-name forms. An entry that does not parse yields null and
        // does not match.
        ComponentName wanted = new ComponentName(context.getPackageName(), serviceClassName);
        for (String name : enabled.split(":")) {
            if (wanted.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static String saveBitmap(String filename, Context context,
            Bitmap bitmap) {
        // Writes a JPEG at quality 100 into the getLockerDir folder, overwriting any file of the
        // same name. Returns the absolute path, or null if opening the stream or compressing
        // throws.
        File mypicfile = new File(getLockerDir(context), filename);
        FileOutputStream foPic = null;
        try {
            foPic = new FileOutputStream(mypicfile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foPic);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (foPic != null) {
                try {
                    foPic.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mypicfile.getAbsolutePath();
    }

    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth,
            int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // First pass: with inJustDecodeBounds set, only outWidth and outHeight are filled and no
        // pixels are allocated.
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        try {
            // The second pass can still run out of memory. Null is returned then, or if the file
            // cannot be decoded.
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Ceiling division gives the smallest whole factor that fits each side. For example, a
        // 2000x3000 image with a 540x960 request gives heightRatio (3000+959)/960 = 4 and
        // widthRatio (2000+539)/540 = 4, so 4. An image already within both limits keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = ((height + reqHeight - 1) / reqHeight);
            final int widthRatio = ((width + reqWidth - 1) / reqWidth);
            // 选择宽和高中最大的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会小于等于目标的宽和高。
            inSampleSize = Math.max(heightRatio, widthRatio);
            inSampleSize = Math.max(1, inSampleSize);
            // 将inSampleSize规整为2的幂值
            boolean bValid = (inSampleSize & (inSampleSize - 1)) == 0;
            if (!bValid) {
                // skip til get a exponential of 2 value .
                while ((inSampleSize & (inSampleSize - 1)) != 0) {
                    inSampleSize &= inSampleSize - 1;
                }
                inSampleSize = inSampleSize << 1;
            }
        }
        return inSampleSize;
    }

    public static void openAccessibilitySettings(final Context context) {
        try {
            // The accessibility settings screen is started first. The guide window with type 1
            // follows from a background thread after a 200 ms sleep, so the caller's thread is not
            // blocked. If starting settings throws, the thread is never started.
            context.startActivity(new Intent(
                    Settings.ACTION_ACCESSIBILITY_SETTINGS));
            new Thread() {
                @Override
                public final void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(new Intent(context,
                            UserGuideFloatWindow.class).putExtra("type", 1));
                };
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPermissionSettings(final Context context) {
        try {
            // On Xiaomi, the MIUI permission editor for this package is opened. If that activity
            // is missing, the standard app-details screen is opened instead. In both cases the
            // guide window with type 0 follows.
            if (DeviceRomUtils.isXiaomi()) {
                try {
                    Intent intent = new Intent(
                            "miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", context.getPackageName());
                    context.startActivity(intent);
                } catch (ActivityNotFoundException notFound) {
                    try {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",
                                context.getPackageName(), null));
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(new Intent(context,
                                UserGuideFloatWindow.class).putExtra("type", 0));
                    };
                }.start();
            } else if (("".equalsIgnoreCase(Build.BRAND)
                    || "".equalsIgnoreCase(Build.MANUFACTURER))
                    && NetworkUtils.isPackageInstalled(context, "")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("",
                        "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
                context.startActivity(intent);
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(new Intent(context,
                                UserGuideFloatWindow.class).putExtra("type",
                                0));
                    };
                }.start();
            } else if (DeviceRomUtils.isMeizu()) {
                // On Meizu, the vendor app-security screen is requested for this package, followed
                // by the guide window. On brands that match none of the branches, nothing is
                // opened.
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.setComponent(new ComponentName("",
                        "com.meizu.safe.security.AppSecActivity"));
                intent.putExtra("packageName", context.getPackageName());
                context.startActivity(intent);
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(new Intent(context,
                                UserGuideFloatWindow.class).putExtra("type", 0));
                    };
                }.start();
            }
        } catch (Exception e) {
            // A failed startActivity in the Meizu branch, or in the branch before it, lands here
            // and skips the guide thread.
            e.printStackTrace();
        }
    }

    public static void openSecuritySettings(final Context context) {
        try {
            // Xiaomi opens developer settings, Meizu opens security settings and any other device
            // opens the screen-lock chooser. In every case the guide with type 2 follows once the
            // start call returns.
            if (DeviceRomUtils.isXiaomi()) {
                ComponentName componentName = new ComponentName(
                        "com.android.settings", "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.setAction("android.intent.action.View");
                context.startActivity(intent);
            } else if (DeviceRomUtils.isMeizu()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.SecuritySettings"));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.ChooseLockGeneric"));
                context.startActivity(intent);
            }
            new Thread() {
                @Override
                public final void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(new Intent(context,
                            UserGuideFloatWindow.class).putExtra("type", 2));
                };
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
