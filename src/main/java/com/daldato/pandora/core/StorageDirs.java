/*
 * Gives a hosted process its own storage area and mirrors the Context file, database, cache and
 * preference calls on top of it. The constructor picks two base paths once from Pandora.mode: in
 * the mode named by its comment the host app's own data and external directories are used,
 * otherwise a pandora/<processName> subtree under each, and both are created up front. The
 * directory getters build their File lazily under one lock, create it on demand and give new
 * internal directories owner and group rwx plus other-execute permissions. Outside that mode
 * preference names are prefixed with the process name so processes keep separate files.
 */
package com.daldato.pandora.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.FileUtils;

import com.daldato.library.dxbase.LogHelper;
import com.daldato.pandora.Pandora;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class StorageDirs {
	/**
	 * The separators on both sides let a process name be appended directly, so name p gives <data
	 * parent>/pandora/p.
	 */
	private final static String PANDORA_DIR = File.separator + "pandora" + File.separator;
	private final static String SYSTEM_DATA_DIR = File.separator + "data" + File.separator + "system";
	private final static String ANDROID_DATA_DIR = File.separator + "Android" + File.separator + "data" + File.separator;
    private final static String DATA_DIR_SUFFIX = File.separator + "data";
    private static final String[] EMPTY_LIST = new String[0];
    
    /**
     * Guards the lazy setup of the cached directory fields below.
     */
    private final Object lock = new Object();
    private final String processName;
    
    private Context context;
	private File databaseDir;
    private File cacheDir;
    private File filesDir;
    private File externalCacheDir;
    private File externalFilesDir;
    private File obbDir;
	private String baseDir;
	private String externalBaseDir;
	private String externalDataDir;
	
	/**
	 * Always equals baseDir; parent of the databases, cache, files and app_ directories.
	 */
	private String rootDir;
	
	public StorageDirs(Context ctx, String processName, boolean isSystemPkg) {
		context = ctx;
		this.processName = processName;
        // In this mode the host app's own directories are used directly
        if ((Pandora.mode & ~0xffffff) == 16777216
        		&& (Pandora.mode & 0xff0000) == 65536) {
        	baseDir = context.getFilesDir().getParent();
        	ensureDirectory(baseDir);
        	externalBaseDir = ExternalStorage.getStorageDir().getPath() + ANDROID_DATA_DIR + context.getPackageName();
            ensureDirectory(externalBaseDir);
        } else {
        	baseDir = context.getFilesDir().getParent() + PANDORA_DIR + this.processName;
            ensureDirectory(baseDir);
            externalBaseDir = ExternalStorage.getStorageDir().getPath() + ANDROID_DATA_DIR + context.getPackageName() + PANDORA_DIR + this.processName;
            ensureDirectory(externalBaseDir);
        }
    	externalDataDir = externalBaseDir + DATA_DIR_SUFFIX;
    	ensureDirectory(externalDataDir);
        rootDir = baseDir;
    }
	
	/**
	 * Outside the host mode, process "p" asking for "settings" gets the preference file
	 * "p_settings".
	 */
	public final SharedPreferences getSharedPrefs(String name, int mode) {
        if ((Pandora.mode & ~0xffffff) == 16777216
        		&& (Pandora.mode & 0xff0000) == 65536) {
        	return context.getSharedPreferences(name, mode);
        } else {
        	return context.getSharedPreferences(processName + "_" + name, mode);
        }
    }
	
	/**
	 * resolveFile creates the parent directory first; permissions are set after opening, once the
	 * file exists, and mode affects only those permission bits.
	 */
	public final SQLiteDatabase openDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File f = resolveFile(name, true);
        SQLiteDatabase r = SQLiteDatabase.openOrCreateDatabase(f, factory);
        setFilePermissions(f.getPath(), mode, 0);
        return r;
    }
	
	public final SQLiteDatabase openDatabaseWithHandler(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errHandler) {
        File f = resolveFile(name, true);
        SQLiteDatabase r = SQLiteDatabase.openOrCreateDatabase(f.getPath(), factory, errHandler);
        setFilePermissions(f.getPath(), mode, 0);
        return r;
    }
	
	/**
	 * Any exception, such as a relative name with a separator or an empty name, makes this return
	 * false; only the named file is deleted.
	 */
	public final boolean deleteDatabase(String name) {
        try {
            File f = resolveFile(name, false);
            return f.delete();
        } catch (Exception e) {}  
        return false;
    }
	
	public final File getDatabaseFile(String name) {
    	return resolveFile(name, false);
    }
	
	/**
	 * list() returns null when the directory is missing or unreadable, which is mapped to an empty
	 * array.
	 */
	public final String[] listDatabases() {
        final String[] list = getDatabaseDir().list();
        if (list != null) {
            return list;
        }
        return EMPTY_LIST;
    }

	/**
	 * An absolute name is split at its last separator: "/a/b/x.db" gives dir "/a/b" and name
	 * "/x.db", which File still joins to "/a/b/x.db". A relative name goes under the database
	 * directory and must not contain a separator. An empty name throws at charAt(0).
	 */
	private File resolveFile(String name, boolean create) {
        File dir, f;
        if (name.charAt(0) == File.separatorChar) {
            String dirPath = name.substring(0, name.lastIndexOf(File.separatorChar));
            dir = new File(dirPath);
            name = name.substring(name.lastIndexOf(File.separatorChar));
            f = new File(dir, name);
        } else {
            dir = getDatabaseDir();
            f = childFile(dir, name);
        }

        // Permissions are applied only when this call actually created the directory.
        if (create && !dir.isDirectory() && dir.mkdirs()) {
            FileUtils.setPermissions(dir.getPath(), FileUtils.S_IRWXU|
                    FileUtils.S_IRWXG|FileUtils.S_IXOTH,
                    -1, -1);
        }
        return f;
    }

	/**
	 * new File(null, "databases") has the bare path "databases", so the check below sends a null
	 * rootDir to /data/system instead.
	 */
	private File getDatabaseDir() {
        synchronized (lock) {
            if (databaseDir == null) {
            	databaseDir = new File(rootDir, "databases");
            }
            if (databaseDir.getPath().equals("databases")) {
            	databaseDir = new File(SYSTEM_DATA_DIR);
            }
            return databaseDir;
        }
    }

	private static File childFile(File base, String name) {
        if (name.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException("File " + name + " contains a path separator");
        }
        return new File(base, name);
    }

	/**
	 * Starts from owner and group read/write plus the caller's extra bits, then adds world read or
	 * write for the matching Context mode flags; MODE_WORLD_READABLE alone adds S_IROTH.
	 */
	private static void setFilePermissions(String name, int mode, int extraPermissions) {
        int perms = FileUtils.S_IRUSR|FileUtils.S_IWUSR
            |FileUtils.S_IRGRP|FileUtils.S_IWGRP
            |extraPermissions;
        if ((mode&Context.MODE_WORLD_READABLE) != 0) {
            perms |= FileUtils.S_IROTH;
        }
        if ((mode&Context.MODE_WORLD_WRITEABLE) != 0) {
            perms |= FileUtils.S_IWOTH;
        }
        FileUtils.setPermissions(name, perms, -1, -1);
    }
	
	/**
	 * Returns null if the directory cannot be created; permissions are set only when it is newly
	 * made.
	 */
	public final File getCacheDir() {
        synchronized (lock) {
            if (cacheDir == null) {
            	cacheDir = new File(rootDir, "cache");
            }
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    LogHelper.warn("Unable to create cache directory");
                    return null;
                }
                FileUtils.setPermissions(
                        cacheDir.getPath(),
                        FileUtils.S_IRWXU|FileUtils.S_IRWXG|FileUtils.S_IXOTH,
                        -1, -1);
            }
            return cacheDir;
        }
    }

	public final File getExternalCacheDir() {
		synchronized (lock) {
            if (externalCacheDir == null) {
            	externalCacheDir = new File(externalBaseDir, "cache");
            }
            if (!externalCacheDir.exists()) {
            	try {
        			// An IOException while creating the .nomedia marker is ignored and does not
        			// stop the directory from being made.
        			new File(ExternalStorage.getNoMediaDir(), ".nomedia").createNewFile();
        		} catch (IOException e) {}
                // External directories get no explicit permissions, unlike the internal ones.
                if (!externalCacheDir.mkdirs()) {
                    LogHelper.warn("Unable to create external cache directory");
                    return null;
                }
            }
            return externalCacheDir;
        }
    }
	
	/**
	 * A name with a path separator throws IllegalArgumentException from childFile.
	 */
	public final FileInputStream openFileInput(String name) throws FileNotFoundException {
        File f = childFile(getFilesDir(), name);
        return new FileInputStream(f);
    }
	
	/**
	 * MODE_APPEND picks append over truncate; other mode bits only drive the permissions.
	 */
	public final FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		final boolean append = (mode&Context.MODE_APPEND) != 0;
        File f = childFile(getFilesDir(), name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f, append);
            setFilePermissions(f.getPath(), mode, 0);
        } catch (FileNotFoundException e) {
            // Make sure the directory exists and try it again
            File parent = f.getParentFile();
            // mkdir creates one level only; if the second open also fails, its
            // FileNotFoundException reaches the caller.
            parent.mkdir();
            FileUtils.setPermissions(
                parent.getPath(),
                FileUtils.S_IRWXU|FileUtils.S_IRWXG|FileUtils.S_IXOTH,
                -1, -1);
            fos = new FileOutputStream(f, append);
            setFilePermissions(f.getPath(), mode, 0);
        }
        return fos;
    }

	public final boolean deleteFilesFile(String name) {
        File f = childFile(getFilesDir(), name);
        return f.delete();
    }
	
	public final File getFilesDir() {
        synchronized (lock) {
            if (filesDir == null) {
            	filesDir = new File(rootDir, "files");
            }
            if (!filesDir.exists()) {
                if (!filesDir.mkdirs()) {
                    LogHelper.warn("Unable to create files directory " + filesDir.getPath());
                    return null;
                }
                FileUtils.setPermissions(
                        filesDir.getPath(),
                        FileUtils.S_IRWXU|FileUtils.S_IRWXG|FileUtils.S_IXOTH,
                        -1, -1);
            }
            return filesDir;
        }
    }

	/**
	 * A non-null type adds a subdirectory, so "Music" gives <external base>/files/Music; null is
	 * returned when either level cannot be created.
	 */
	public final File getExternalFilesDir(String type) {
		synchronized (lock) {
            if (externalFilesDir == null) {
            	externalFilesDir = new File(externalBaseDir, "files");
            }
            
            if (!externalFilesDir.exists()) {
            	try {
        			new File(ExternalStorage.getNoMediaDir(), ".nomedia").createNewFile();
        		} catch (IOException e) {}
                if (!externalFilesDir.mkdirs()) {
                    LogHelper.warn("Unable to create external files directory");
                    return null;
                }
            }
            if (type == null) {
                return externalFilesDir;
            }
            File dir = new File(externalFilesDir, type);
            if (!dir.exists() && !dir.mkdirs()) {
                LogHelper.warn("Unable to create external media directory " + dir);
                return null;
            }
            return dir;
        }
	}
	
	public final File getFilesFile(String name) {
        return childFile(getFilesDir(), name);
    }
	
	public final String[] listFiles() {
        final String[] list = getFilesDir().list();
        if (list != null) {
            return list;
        }
        return EMPTY_LIST;
    }

	/**
	 * Only the path is built; the obb directory is never created here.
	 */
	public final File getObbDir() {
        synchronized (lock) {
            if (obbDir == null) {
            	obbDir = new File(externalBaseDir, "obb");
            }
            return obbDir;
        }
    }

	/**
	 * "web" gives <rootDir>/app_web. This path takes no lock and caches nothing, creates one level
	 * only, and leaves an existing directory's permissions unchanged.
	 */
	public final File getAppDir(String name, int mode) {
		name = "app_" + name;
		File appDir = new File(rootDir, name);
        if (!appDir.exists()) {
        	appDir.mkdir();
            setFilePermissions(appDir.getPath(), mode,
                    FileUtils.S_IRWXU|FileUtils.S_IRWXG|FileUtils.S_IXOTH);
        }
        return appDir;
	}
	
	/**
	 * A regular file at the path is deleted so a directory can take its place. The result is true
	 * even when mkdirs fails; false comes only from an exception.
	 */
	public static boolean ensureDirectory(String name)
    {
        try
        {
            File f = new File(name);

            // first make sure it's not a file
            if(f.exists() && !f.isDirectory()) {
                f.delete();
            }

            if(!f.exists()) {
                f.mkdirs();
            }
            return true;
        }
        catch(Exception e)
        {
            LogHelper.error("ensureDirectory - " + e);
            return false;
        }
    }
}
