/*
 * Chooses camera picture and preview sizes from the device's supported list by minimum width and
 * width-to-height ratio, and reports the screen's height-to-width ratio. Both choosers sort the
 * list by width with SizeComparator and take the first size that passes both tests, falling back
 * to the narrowest.
 */
package com.baidu.locker.unlock.face.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CameraSizeChooser {
    private static CameraSizeChooser instance = null;
    private SizeComparator comparator = new SizeComparator();

    public static CameraSizeChooser getInstance() {
        if (instance == null) {
            instance = new CameraSizeChooser();
        }
        return instance;
    }

    /**
     * 按宽度升序排序后，返回第一个宽度不小于preferredSize且宽高比与aspectRatio相差不超过0.1的尺寸，
     * 找不到时返回宽度最小的尺寸。
     */
    public final Camera.Size chooseSize(final List<Size> supportedSizeList, final float aspectRatio,
            final int preferredSize) {
        int chooseIndex = 0;
        // Sorts the caller's list in place, so the camera parameters' list is reordered too.
        Collections.sort(supportedSizeList, comparator);
        for (Size size : supportedSizeList) {
            if (size.width >= preferredSize && isAspectMatch(size, aspectRatio)) {
                break;
            }
            chooseIndex++;
        }
        // No match falls back to index 0, the narrowest size. With widths 320x240, 640x480,
        // 1280x720, ratio 1.3 and preferred 480, 320 is too narrow and 640x480 (1.33) matches. An
        // empty list makes get(0) throw IndexOutOfBoundsException.
        if (chooseIndex == supportedSizeList.size()) {
            chooseIndex = 0;
        }
        return supportedSizeList.get(chooseIndex);
    }

    /**
     * 与chooseSize规则相同，用于选择拍照尺寸。
     */
    public final Camera.Size chooseClosestSize(final List<Size> supportedSizeList, final float aspectRatio,
            final int preferredSize) {
        int chooseIndex = 0;
        Collections.sort(supportedSizeList, comparator);
        for (Size size : supportedSizeList) {
            if (size.width >= preferredSize && isAspectMatch(size, aspectRatio)) {
                break;
            }
            chooseIndex++;
        }
        if (chooseIndex == supportedSizeList.size()) {
            chooseIndex = 0;
        }
        return supportedSizeList.get(chooseIndex);
    }

    /**
     * Returns height over width, so a 1080x1920 screen gives about 1.78, the inverse of the
     * width-over-height ratio isAspectMatch compares.
     */
    public static float getScreenAspectRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Point screenResolution = new Point(width, height);
        float screenRatio = (float) screenResolution.y / (float) screenResolution.x;
        return screenRatio;
    }

    private static boolean isAspectMatch(Size size, float aspectRatio) {
        float sizeAspectRatio = (float) size.width / (float) size.height;
        // Inclusive tolerance of 0.1 either side of the target ratio.
        return (Math.abs(sizeAspectRatio - aspectRatio) <= 0.1);
    }

    public final class SizeComparator implements Comparator {

        /**
         * Orders by width only; sizes of equal width compare as 0 and keep their list order under
         * the stable Collections.sort.
         */
        @Override
        public final int compare(Object lhs, Object rhs) {
            Camera.Size left = (Size) lhs;
            Camera.Size right = (Size) rhs;
            if (left.width == right.width) {
                return 0;
            } else if (left.width > right.width) {
                return 1;
            } else {
                return -1;
            }
        }

    }

}
