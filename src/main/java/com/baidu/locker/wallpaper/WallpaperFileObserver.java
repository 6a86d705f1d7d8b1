/*
 * Watches one directory. When an entry is deleted or moved out of it, a new thread checks whether
 * that entry was the selected wallpaper, and if so saves the first default wallpaper as selected
 * through WallpaperDatabase. It then loads whatever path is now selected and hands the decoded
 * bitmap to LockWallpaperManager. The static enabled flag switches this handling off for all
 * instances.
 */
package com.baidu.locker.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.FileObserver;
import android.text.TextUtils;

import com.baidu.locker.util.ImageOptions;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.view.LockWallpaperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public final class WallpaperFileObserver extends FileObserver {
    /**
     * Static and checked inside the worker thread, so it is read when the thread runs, not when
     * the event arrives.
     */
    public static boolean enabled = true;
    private String path;
    private Context context;

    public WallpaperFileObserver(Context context, String path) {
        super(path);
        this.path = path;
        this.context = context;
    }

    @Override
    public final void onEvent(final int event, final String name) {
        switch(event) {
            // MOVED_FROM falls through to DELETE, so both events get the same handling.
            case FileObserver.MOVED_FROM:
                case FileObserver.DELETE:
                    // Database queries and synchronous image decoding run on a fresh thread,
                    // keeping them off the observer's event thread.
                    new Thread() {
                        @Override
                        public final void run() {
                            if(enabled) {
                                // name is relative to the watched directory, so it is joined to
                                // form the full path stored in the database.
                                String path = WallpaperFileObserver.this.path + File.separator + name;
                                LockerLog.debug("path = " + WallpaperFileObserver.this.path + "; event = " + event);

                                String selecedImagePath = WallpaperDatabase.getInstance(context).getSelectedPath();
                                LockerLog.debug("selecedImagePath = " + selecedImagePath);
                                if(!TextUtils.isEmpty(selecedImagePath) && !TextUtils.isEmpty(path) && selecedImagePath.equals(path)) {
                                    List<WallpaperInfo> defaults = WallpaperDatabase.getInstance(context).getDefaultWallpapers();
                                    if(defaults != null && defaults.size() > 0) {
                                        WallpaperInfo info = defaults.get(0);
                                        // Stamping the current time makes the default sort newest
                                        // in date-ordered lists, and saveWallpaper clears or
                                        // deletes the other selected entries.
                                        info.date = System.currentTimeMillis();
                                        info.isSelected = true;
                                        WallpaperDatabase.getInstance(context).saveWallpaper(info);
                                    }
                                }

                                // Runs for every handled event, even when the removed file was not
                                // the selected one.
                                String selectedPath = WallpaperDatabase.getInstance(context).getSelectedPath();
                                if(!TextUtils.isEmpty(selectedPath)) {
                                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + selectedPath, ImageOptions.createPlainOptions());
                                    if(bitmap != null) {
                                        // The instance is requested before the static setter is
                                        // called, and its result is not kept.
                                        LockWallpaperManager.getInstance(context);
                                        LockWallpaperManager.setScreenBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    }.start();
                    break;
                
            default:
                break;
        }
    }
}
