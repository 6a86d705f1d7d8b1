/*
 * Checks that grayscale conversion keeps the dimensions of a bitmap that is not square.
 */
package com.baidu.locker.util;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BitmapGrayUtilsTest {

    @Test
    public void aPortraitBitmapKeepsItsSize() {
        // The bitmap is 30 x 50, taller than wide, so swapping width and height would fail both
        // asserts.
        Bitmap gray = BitmapGrayUtils.toGrayscale(Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888));
        assertEquals(30, gray.getWidth());
        assertEquals(50, gray.getHeight());
    }
}
