// Stand-in for the feedback SDK's drawable helper (com.baidu.ufosdk.util). Asset pictures are not compiled, so a
// .9.png one is stretched whole.
package com.baidu.ufosdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** The asset ufo_res/name as a drawable, or null when it is missing. */
    public static Drawable getDrawable(Context context, String name) {
        Bitmap bitmap = ImageUtils.loadBitmap(context, name);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
