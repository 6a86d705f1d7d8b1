package com.daldato.pandora.core;

import android.os.Environment;

import java.io.File;

/**
 * External storage locations used by StorageDirs.
 */
public final class ExternalStorage {
    public static File getStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Android/data on external storage, the folder that keeps a .nomedia marker.
     */
    public static File getNoMediaDir() {
        // Always resolved under the current external storage root, so it follows getStorageDir.
        return new File(getStorageDir(), "Android" + File.separator + "data");
    }
}
