/*
 * Builds Universal Image Loader display options: one set for wallpapers, with placeholder and
 * error images and a 16-bit bitmap format, and a plain set with caching and scaling only.
 */
package com.baidu.locker.util;

import android.graphics.Bitmap;

import com.baidu.locker.R;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载配置
 */
public final class ImageOptions {


    public static DisplayImageOptions createWallpaperOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Caches in memory and on disk, stretches to the exact target size, and decodes as RGB_565
        // at two bytes per pixel instead of four; an empty URI and a failed load both show the
        // error drawable.
        builder.cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(DefaultConfigurationFactory.createBitmapDisplayer())
                .showImageOnLoading(R.drawable.wallpaper_loading_bitmap)
                .showImageForEmptyUri(R.drawable.wallpaper_load_error)
                .showImageOnFail(R.drawable.wallpaper_load_error)
                .cacheOnDisk(true);

        // considerExifParams makes the loader apply the EXIF orientation when it decodes.
        return builder.considerExifParams(true).build();
    }

    public static DisplayImageOptions createPlainOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisk(true);

        return builder.considerExifParams(true).build();
    }
}
