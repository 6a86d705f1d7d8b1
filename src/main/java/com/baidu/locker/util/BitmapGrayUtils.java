/*
 * Makes a gray, half-transparent copy of a bitmap by drawing it onto a new ARGB_8888 bitmap of the
 * same size through a zero-saturation colour matrix.
 */
package com.baidu.locker.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 灰度处理
 * 
 */
public final class BitmapGrayUtils {
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        width = bmpOriginal.getWidth();
        height = bmpOriginal.getHeight();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        // Clears the new bitmap so that any pixel the source does not cover stays transparent.
        bmpGrayscale.eraseColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        // Alpha 127 out of 255 draws the gray image at about half opacity.
        paint.setAlpha(127);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }


}
