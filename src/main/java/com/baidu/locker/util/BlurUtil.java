/*
 * Blurs a bitmap with the native ImageBlur library, either in place or on a mutable copy.
 */
package com.baidu.locker.util;

import android.graphics.Bitmap;

import com.baidu.locker.jni.ImageBlur;

public final class BlurUtil {
    /**
     * Returns null for a radius of zero or less, even after a copy was made. It also returns null
     * for any Throwable, such as a missing native library or running out of memory during the
     * copy. Otherwise it returns the blurred bitmap, which is the input itself when inPlace is
     * true.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int inRadius, boolean inPlace) {
        Bitmap src=null;
         try {
            if (inPlace) {
                src = bitmap;
            } else {
                src = bitmap.copy(bitmap.getConfig(), true);
            }

            if (inRadius <= 0) {
                return null;
            } else {
                src = doBlurJniArray(src, inRadius);
            }
            return src;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }


    private static Bitmap doBlurJniArray(Bitmap bmp, int radius) {
        ImageBlur.blurBitMap(bmp, radius);
        return bmp;
    }
}
