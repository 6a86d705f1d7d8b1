package com.baidu.locker.wallpaper;

import java.io.Serializable;

/**
 * One wallpaper: an online one (image and thumbnail urls) or a local file, with its flags as
 * WallpaperDatabase stores them.
 */
public class WallpaperInfo implements Serializable {
    /**
     * A fixed id keeps stored instances readable as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public String type;
    public String imagePath;
    public String miniUrl;
    public long date;
    public boolean isOnline;
    public boolean isSelected;
    public boolean isDefault;
    /** a picture of the user's own (not online, not shipped) */
    public boolean isLocal;
    /** a photo just taken with the camera */
    public boolean isCameraPhoto;
}
