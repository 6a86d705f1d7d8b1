package com.baidu.locker.util;

import com.baidu.locker.wallpaper.WallpaperInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This is the class that takes care of zipping and unzipping operation as per
 * the requirements of 'Android Locker Theme and Wallpaper'.
 */
public final class ZipUtils {
    private static boolean sDebugEnabled = false;

    /**
     * Returns null for a null stream or on any read or format error, never a partial array.
     */
    public static byte[] gunzip(InputStream inputStream) {
	byte[] outputByteArray = null;

	if (inputStream != null) {
	    GZIPInputStream gzipInputStream = null;
	    ByteArrayOutputStream byteArrayOutputStream = null;
	    try {
		gzipInputStream = new GZIPInputStream(inputStream);
		byte[] bytes = new byte[1024];
		int readBytesLen = 0;
		byteArrayOutputStream = new ByteArrayOutputStream();
		// Reads until -1, so the whole decompressed stream is held in memory.
		while ((readBytesLen = gzipInputStream.read(bytes, 0,
			bytes.length)) != -1) {
		    byteArrayOutputStream.write(bytes, 0, readBytesLen);
		}
		byteArrayOutputStream.flush();

		outputByteArray = byteArrayOutputStream.toByteArray();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    } finally {
		try {
		    if (byteArrayOutputStream != null) {
			byteArrayOutputStream.close();
		    }

		    if (gzipInputStream != null) {
			gzipInputStream.close();
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	return outputByteArray;
    }

    /**
     * To unzip zip file to destination
     * 
     * @param zipFile
     *            the zip file
     * @param desFolder
     *            the destination folder
     * @param isOverOld
     *            whether existing files are overwritten and entries extracted
     * @return the wallpaper entries found in the zip
     */
    public static List<WallpaperInfo> unzip(File zipFile, File desFolder,
	    boolean isOverOld) throws Exception {
	InputStream zipInputStream = null;
	FileOutputStream out = null;
	List<WallpaperInfo> list = new ArrayList<WallpaperInfo>();
	ZipFile zip = null;
	try {
	    if (!desFolder.exists()) {
		desFolder.mkdirs();
	    }
	    zip = new ZipFile(zipFile);
	    Enumeration<?> entries = zip.entries();

	    while (entries.hasMoreElements()) {
		ZipEntry entry = (ZipEntry) entries.nextElement();
		File file = new File(desFolder, entry.getName());
		// Entries whose canonical path lands outside desFolder, such as names with "../", are
		// skipped.
		if (!isInsideFolder(desFolder, file)) {
		    continue;
		}
		// Folder entries are no wallpapers; the folders of the files are made below.
		if (entry.isDirectory()) {
		    continue;
		}
		zipInputStream = zip.getInputStream(entry);
		// When isOverOld is false, existing files are skipped and new entries are listed without
		// being written to disk.
		if (file.exists() && file.isFile() && !isOverOld) {
		    continue;
		}
		WallpaperInfo app = new WallpaperInfo();
		// Every entry gets the extraction time as its date, not the time stored in the zip.
		app.date = System.currentTimeMillis();
		app.imagePath = file.getAbsolutePath();
		list.add(app);
		if (isOverOld) {
		    file.getParentFile().mkdirs();
		    out = new FileOutputStream(file);
		    int num;
		    byte[] buffer = new byte[1024];

		    while ((num = zipInputStream.read(buffer)) > 0) {
			out.write(buffer, 0, num);
		    }
		    NetworkUtils.closeOutputStream(out);
		}
	    }
	} finally {
	    // Closing the ZipFile closes the entry streams too.
	    NetworkUtils.closeInputStream(zipInputStream);
	    NetworkUtils.closeOutputStream(out);
	    if (zip != null) {
		zip.close();
	    }
	}
	return list;
    }

    private static boolean isInsideFolder(File folder, File file)
	    throws IOException {
	String base = folder.getCanonicalPath();
	// The trailing separator stops a sibling such as "/a/bc" from matching base "/a/b".
	if (!base.endsWith(File.separator)) {
	    base = base + File.separator;
	}
	return file.getCanonicalPath().startsWith(base);
    }
}
