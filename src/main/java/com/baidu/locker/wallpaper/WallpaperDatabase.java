/*
 * Keeps lock-screen wallpaper records in a SQLite database through one process-wide instance.
 * Table pwp holds saved wallpapers keyed by the String hash of their path. Table online_wp holds
 * the online list, split by its type column. Writes to pwp go through saveWallpaper or
 * updateWallpaper, which choose insert or update from hasKey. saveWallpaper then drops the
 * selection of each other selected wallpaper. The dataChanged flag is set by writes to pwp and
 * cleared by getAllWallpapers and getOtherLocalWallpapers, so callers can poll isDataChanged to
 * see whether a reload is due. Database calls sit in try blocks that log or print the error and
 * return an empty list, null, 0 or -1.
 */
package com.baidu.locker.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WallpaperDatabase {
    /**
     * Read by the inner DatabaseHelper's constructor; instance field initializers run before the
     * constructor body, so both are already set when the helper is built below.
     */
    private String dbName = "wallpaper.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty, so a schema change needs
     * code there as well.
     */
    private int dbVersion = 1;
    private static String wallpaperTable = "pwp";
    private static String onlineTable = "online_wp";
    private static WallpaperDatabase instance;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Starts true so the first isDataChanged check reports that a load is due.
     */
    private boolean dataChanged = true;
    private Context appContext;

    private WallpaperDatabase(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to an Activity; getLocalWallpapers uses it to resolve private files.
		appContext = context.getApplicationContext();
        dbHelper = new DatabaseHelper(context.getApplicationContext());
        try {
            // The first call runs DatabaseHelper.onCreate. If opening fails, database stays null,
            // and every later database call throws inside its try block and falls back to its
            // default result.
            database = dbHelper.getWritableDatabase();
        } catch(Exception ex) {
            LockerLog.debug(ex.getMessage());
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Synchronized so concurrent first calls build a single instance; only the context passed on
     * the first call is used.
     */
    public static synchronized WallpaperDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new WallpaperDatabase(context);
        }

        return instance;
    }

    /**
     * 保存或更新壁纸记录，并取消或删除之前选中的壁纸
     *
     * @param info
     * @return 更新的行数或插入的行号，出错时为0
     */
    public synchronized long saveWallpaper(WallpaperInfo info) {
        if(info == null) {
            return 0;
        }

        // The result is the row count from update (normally 1), or the new row id from insert.
        // SQLiteDatabase.insert returns -1 on error rather than throwing.
        long rowID = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("path", info.imagePath);
        initialValues.put("data", info.date);
        initialValues.put("online", info.isOnline);
        initialValues.put("selected", info.isSelected);
        initialValues.put("isDefault", info.isDefault);
        // imagePath must be non-null: its hashCode is taken here, outside the try, so a null path
        // throws to the caller. Saving the same path again yields the same key, so the existing
        // row is updated.
        boolean isExist = hasKey(info.imagePath.hashCode());
        try {

            if(isExist) {
                // The key is spliced in as an integer literal; a negative hash gives "key=-123",
                // which SQLite reads as a negative number.
                rowID = database.update(wallpaperTable, initialValues, "key=" + info.imagePath.hashCode(), null);
            } else {
                initialValues.put("key", info.imagePath.hashCode());
                rowID = database.insert(wallpaperTable, null, initialValues);
            }
            // 其他已选中的壁纸：在线或内置的取消选中，其余的从数据库和磁盘删除
            List<WallpaperInfo> listLocal = querySelected();
            if (listLocal != null && listLocal.size() > 0) {
                for (WallpaperInfo info1 : listLocal) {
                    if (info1 != null && !TextUtils.isEmpty(info1.imagePath)
                            && info1.imagePath.hashCode() != info.imagePath.hashCode()) {
                        // Online wallpapers and paths containing "/com.baidu.locker" keep their
                        // row and file and only lose the selected flag. Any other previously
                        // selected wallpaper has its row deleted and its image file removed from
                        // disk.
                        if (info1.isOnline || info1.imagePath.contains("/com.baidu.locker")) {
                            ContentValues oldCV = new ContentValues();
                            oldCV.put("selected", false);
                            database.update(wallpaperTable, oldCV, "key = ? ", new String[]{String.valueOf(info1.imagePath.hashCode())});
                        } else {
                            database.delete(wallpaperTable, "key = ? ", new String[]{String.valueOf(info1.imagePath.hashCode())});
                            File file = new File(info1.imagePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }

            // Only reached when every step above succeeded.
            dataChanged = true;
        } catch(Exception ex) {
            LockerLog.error(ex.getMessage());
            rowID = 0;
        }

        return rowID;
    }

    /**
     * Writes the same columns as saveWallpaper plus type, but leaves other selected rows untouched
     * and is not synchronized. It is the only method that writes pwp's type column, which
     * getOtherLocalWallpapers filters on.
     */
    public long updateWallpaper(WallpaperInfo info) {
        if(info == null) {
            return 0;
        }
        long rowID = 0;
        ContentValues cv = new ContentValues();
        cv.put("path", info.imagePath);
        cv.put("data", info.date);
        cv.put("online", info.isOnline);
        cv.put("selected", info.isSelected);
        cv.put("isDefault", info.isDefault);
        cv.put("type", info.type);
        boolean isExist = hasKey(info.imagePath.hashCode());
        try {
            if(isExist) {
                rowID = database.update(wallpaperTable, cv, "key=" + info.imagePath.hashCode(), null);
            } else {
                cv.put("key", info.imagePath.hashCode());
                rowID = database.insert(wallpaperTable, null, cv);
            }
            dataChanged = true;
        } catch(Exception ex) {
            LockerLog.error(ex.getMessage());
        }

        return rowID;
    }

    /**
     * Collects every selected path; the list is empty when nothing is selected or the query fails.
     */
    public List<String> getSelectedPaths() {
        List<String> selectedList = new ArrayList<String>();
        Cursor c = null;
        try {
            String[] columns = new String[]{"path"};
            String whereCause = "selected = ?";
            String[] args = {"1"};

            c = database.query(wallpaperTable, columns, whereCause, args, null, null, null);
            if(c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    String path = c.getString(c.getColumnIndex("path"));
                    selectedList.add(path);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return selectedList;
    }

    /**
     * 获取当前选中图片路径
     */
    public synchronized String getSelectedPath() {
        // Returns the path of the first selected row the query yields, or null when none match or
        // the query fails. The finally block still closes the cursor after the early return.
        Cursor c = null;
        try {
            String[] columns = new String[]{"path"};
            String whereCause = "selected = ?";
            String[] args = {"1"};

            c = database.query(wallpaperTable, columns, whereCause, args, null, null, null);
            if(c != null && c.getCount() > 0) {
                c.moveToFirst();
                String selectPath = c.getString(c.getColumnIndex("path"));
                return selectPath;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return null;
    }

    /**
     * 查询当前选中的壁纸
     */
    private synchronized List<WallpaperInfo> querySelected() {

        // Synchronized on the same lock as saveWallpaper, which calls this while holding it; Java
        // monitors are reentrant, so that does not deadlock.
        List<WallpaperInfo> selectedList = new ArrayList<WallpaperInfo>();
        Cursor c = null;
        try {
            String[] columns = null;
            String whereCause = "selected = ?";
            String[] args = {"1"};

            c = database.query(wallpaperTable, columns, whereCause, args, null, null, null);
            if(c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    WallpaperInfo info = new WallpaperInfo();
                    info.imagePath = c.getString(c.getColumnIndex("path"));
                    // SQLite stores a Boolean put into a TEXT column as the text "1" or "0".
                    // Reading it as a string and comparing it with "1" recovers the flag, and the
                    // "selected = ?" filter with "1" relies on the same storage.
                    info.isOnline = "1".equals(c.getString(c.getColumnIndex("online")));
                    info.isSelected = "1".equals(c.getString(c.getColumnIndex("selected")));
                    info.isDefault = "1".equals(c.getString(c.getColumnIndex("isDefault")));
                    selectedList.add(info);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return selectedList;
    }

    /**
     * 获取数据库中的所有pwp
     */
    public ArrayList<WallpaperInfo> getAllWallpapers() {
        ArrayList<WallpaperInfo> wpList = new ArrayList<WallpaperInfo>();
        Cursor c = null;
        try {
            String[] columns = null;
            String whereCause = null;

            // Newest first by the data column, which holds the date.
            c = database.query(wallpaperTable, columns, whereCause, null, null, null, "data desc");
            if(c != null) {
                while(c.moveToNext()) {
                    WallpaperInfo info = new WallpaperInfo();
                    info.imagePath = c.getString(c.getColumnIndex("path"));
                    info.isOnline = "1".equals(c.getString(c.getColumnIndex("online")));
                    info.isSelected = "1".equals(c.getString(c.getColumnIndex("selected")));
                    info.isDefault = "1".equals(c.getString(c.getColumnIndex("isDefault")));
                    wpList.add(info);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Cleared in finally, so even a failed read marks the data as consumed.
            dataChanged = false;
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return wpList;
    }

    /**
     * 是否已存在该key的记录
     */
    private boolean hasKey(int hashCode) {
        Cursor c = null;
        boolean hasKey = false;
        try {
            // Any query error leaves hasKey false, so saveWallpaper and updateWallpaper then try
            // an insert.
            String whereCause = "key=" + hashCode;
            String[] columns = new String[]{"path"};
            c = database.query(wallpaperTable, columns, whereCause, null, null, null, null);
            if(c != null) {
                hasKey = c.getCount() > 0;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return hasKey;
    }

    /**
     * Removes only the pwp row, not the image file. dataChanged is set only when at least one row
     * was actually deleted.
     */
    public void deleteByPath(String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }

        try {
            String where = "path=?";
            String[] args = {path};
            if(database.delete(wallpaperTable, where, args) > 0) {
                dataChanged = true;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 获取数据库中的默认壁纸
     */
    public List<WallpaperInfo> getDefaultWallpapers() {
        // No ORDER BY, so rows come in table order; WallpaperFileObserver takes the first one. The
        // date and type columns are not read back.
        List<WallpaperInfo> wpList = new ArrayList<WallpaperInfo>();
        Cursor c = null;
        try {
            String[] columns = null;
            String whereCause = "isDefault = ?";
            String[] args = {"1"};
            c = database.query(wallpaperTable, columns, whereCause, args, null, null, null);
            if(c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    WallpaperInfo info = new WallpaperInfo();
                    info.imagePath = c.getString(c.getColumnIndex("path"));
                    info.isOnline = "1".equals(c.getString(c.getColumnIndex("online")));
                    info.isSelected = "1".equals(c.getString(c.getColumnIndex("selected")));
                    info.isDefault = "1".equals(c.getString(c.getColumnIndex("isDefault")));
                    wpList.add(info);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return wpList;
    }

    /**
     * Inner (non-static) class so its constructor can read the outer instance's dbName and
     * dbVersion.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // A clash on key aborts the statement, while a clash on path replaces the existing
                // row. Inserting a path already stored therefore deletes the old row instead of
                // failing.
                db.execSQL("create table " + wallpaperTable + "(key INTEGER PRIMARY KEY ON CONFLICT ABORT"
                        + ",path TEXT UNIQUE ON CONFLICT REPLACE,data long, online TEXT,selected TEXT"
                        + ",type TEXT,isDefault TEXT)");
                db.execSQL("create table " + onlineTable + "(id integer primary key autoincrement,path TEXT UNIQUE ON CONFLICT REPLACE"
                        + ",url_mini TEXT,online TEXT,selected TEXT"
                        + ",type TEXT,isDefault TEXT)");
            } catch(Exception ex) {
                // If creation fails, the tables are missing and later queries end in their catch
                // blocks.
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Each row is a separate insert with no transaction. The sum adds the row ids that insert
     * returns: ids 3 and 4 give 7, and a failed insert adds -1. A path already in online_wp
     * replaces its earlier row. A null element throws outside the try.
     */
    public final long insertOnlineWallpapers(List<WallpaperInfo> data) {
        if (data == null || data.size() <= 0) {
            return 0L;
        }

        int total = 0;
        for (WallpaperInfo info : data) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("path", info.imagePath);
            initialValues.put("url_mini", info.miniUrl);
            initialValues.put("online", info.isOnline);
            initialValues.put("selected", info.isSelected);
            initialValues.put("isDefault", info.isDefault);
            initialValues.put("type", info.type);

            try {
                total += database.insert(onlineTable, null, initialValues);
            } catch(Exception ex) {
                LockerLog.error(ex.getMessage());
            }
        }
        return total;
    }

    /**
     * Returns every online_wp row in table order; type is not read back.
     */
    public final List<WallpaperInfo> getOnlineWallpapers() {
        List<WallpaperInfo> onlines = new ArrayList<WallpaperInfo>();
        Cursor c = null;
        try {
            String[] columns = null;
            String whereCause = null;

            c = database.query(onlineTable, columns, whereCause, null, null, null, null);
            if(c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    WallpaperInfo info = new WallpaperInfo();
                    info.imagePath = c.getString(c.getColumnIndex("path"));
                    info.miniUrl = c.getString(c.getColumnIndex("url_mini"));
                    info.isOnline = "1".equals(c.getString(c.getColumnIndex("online")));
                    info.isSelected = "1".equals(c.getString(c.getColumnIndex("selected")));
                    info.isDefault = "1".equals(c.getString(c.getColumnIndex("isDefault")));
                    onlines.add(info);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return onlines;
    }
    
    /**
     * Takes online_wp rows of type 2 and maps each stored path through Md5Util.md5String to a file
     * name in the app's private files directory. A row is kept only if that file exists, is
     * non-empty and is not filter, and imagePath is replaced by the file's absolute path. A null
     * filter excludes nothing.
     */
    public final List<WallpaperInfo> getLocalWallpapers(String filter) {
		List<WallpaperInfo> list = new ArrayList<WallpaperInfo>();
		Cursor c = null;
		try {
			c = database.query(onlineTable, null, "type=2", null, null, null, null);
			if(c != null) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						WallpaperInfo info = new WallpaperInfo();
						info.imagePath = c.getString(c.getColumnIndex("path"));
						if (!TextUtils.isEmpty(info.imagePath)) {
							String filename = Md5Util.md5String(info.imagePath);
							if (filename != null) {
								File file = appContext.getFileStreamPath(filename);
								if (!file.getAbsolutePath().equals(filter) 
										&& (file.exists() && file.length() > 0)) {
									info.imagePath = file.getAbsolutePath();
									list.add(info);
								}
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return list;
	}
    
    /**
     * Takes pwp rows of type 2, newest first, whose stored path differs from filter and names an
     * existing, non-empty file. filter must be non-null: otherwise the first row with a path
     * throws, and the catch returns whatever was collected so far.
     */
    public final ArrayList<WallpaperInfo> getOtherLocalWallpapers(String filter) {
		ArrayList<WallpaperInfo> list = new ArrayList<WallpaperInfo>();
		Cursor c = null;
		try {
			c = database.query(wallpaperTable, null, "type=2",
					null, null, null, "data desc");
			if(c != null) {
				while(c.moveToNext()) {
					WallpaperInfo info = new WallpaperInfo();
					info.imagePath = c.getString(c.getColumnIndex("path"));
					if (!TextUtils.isEmpty(info.imagePath) 
							&& !filter.equals(info.imagePath)) {
						File file = new File(info.imagePath);
						if (file.exists() && file.length() > 0) {
							list.add(info);
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// Cleared in finally, as in getAllWallpapers.
			dataChanged = false;
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return list;
	}
    
    /**
     * Removes online_wp rows whose type is not 2. A row with a null type matches neither "type<>2"
     * nor "type=2", so neither this nor deleteOnlineWallpapers removes it. Returns -1 on error.
     */
    public final int deleteLocalWallpapers() {
		int delCount = -1;
		try {
			delCount = database.delete(onlineTable, "type<>2", null);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return delCount;
	}
    
    /**
     * Removes online_wp rows of type 2; -1 on error.
     */
    public final int deleteOnlineWallpapers() {
		int delCount = -1;
		try {
			delCount = database.delete(onlineTable, "type=2", null);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return delCount;
	}
}
