// Stand-in for the feedback SDK's image helper (com.baidu.ufosdk.util): pictures from the assets under ufo_res/.
package com.baidu.ufosdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /** The asset ufo_res/name, or null when it is missing. */
    public static Bitmap loadBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open("ufo_res/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadCameraIcon(Context context) {
        return loadBitmap(context, "ufo_camera_icon.png");
    }

    /** A background that shows the pressed picture while pressed, else the normal one (none when null). */
    public static Drawable createSelector(Context context, String normal, String pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_pressed }, DrawableUtils.getDrawable(context, pressed));
        selector.addState(new int[0], normal == null ? new ColorDrawable(0) : DrawableUtils.getDrawable(context, normal));
        return selector;
    }
}
