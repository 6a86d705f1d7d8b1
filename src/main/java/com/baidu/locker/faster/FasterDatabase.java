/*
 * Keeps quick-toggle switch settings and two ordered app lists in a local SQLite database with
 * three tables: switch rows keyed by id, and faster_app and locker_app rows holding package,
 * position, name and intent. One shared instance from getInstance owns a single writable
 * connection, opened through the inner helper, which creates all three tables when the file is
 * first made. Switches are upserted, first checking for the id and then updating or inserting, and
 * are read back split by status and sorted by position. App rows are only appended, so saving the
 * same list twice without clearing leaves each app twice. Every query and write catches its
 * exceptions and falls back to an empty list, 0 or -1.
 */
package com.baidu.locker.faster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.locker.R;
import com.baidu.locker.util.LockerLog;

import java.util.ArrayList;
import java.util.List;

public final class FasterDatabase {
	/**
	 * Built lazily under the class lock in getInstance, and replaced whenever its connection is
	 * null.
	 */
	private static FasterDatabase instance = null;
	/**
	 * Passed to the helper; SQLiteOpenHelper compares the version with the one stored in the file
	 * to choose between onCreate and onUpgrade.
	 */
	private String databaseName = "faster.db";
	private int databaseVersion = 1;
	
	/**
	 * Used both in the create statements and in every query, so a rename must stay the same in all
	 * of them.
	 */
	private static String switchTable = "switch";
	private static String fasterAppTable = "faster_app";
	private static String lockerAppTable = "locker_app";

	private DbHelper dbHelper;
	private SQLiteDatabase database;
	private Context appContext;

	/**
	 * Private so instances come only from getInstance. Only the application context is kept, so
	 * the long-lived singleton holds no short-lived context. If opening throws, database stays
	 * null and the error is just logged.
	 */
	private FasterDatabase(Context context) {
		appContext = context.getApplicationContext();
		dbHelper = new DbHelper(context.getApplicationContext());
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			LockerLog.debug(e.getMessage());
		}
	}
	
	public static synchronized FasterDatabase getInstance(Context context) {
		// A database that failed to open is opened again instead of being kept null.
		if (instance == null || instance.database == null) {
			instance = new FasterDatabase(context);
		}
		return instance;
	}

	// save switch into DB
	private long saveSwitch(SwitchItem entry) {
		// Gives 0 for a null entry or a thrown write; otherwise the update count, 1 for an
		// existing id, or the new row id.
		long result = 0;
		if (entry != null) {
			ContentValues values = new ContentValues();
			values.put("status", entry.status);
			values.put("name", entry.name);
			values.put("position", entry.postion);

			// The id is an INTEGER PRIMARY KEY with ON CONFLICT ABORT, so inserting an id already
			// present would fail; hence the existence check first.
			boolean exist = hasSwitch(entry.id);
			try {
				if (exist) {
					result = database.update(switchTable, values, "id=" + entry.id,
							null);
				} else {
					// The id is put only on insert; an update finds the row through the where
					// clause and leaves its id alone.
					values.put("id", entry.id);
					result = database.insert(switchTable, null, values);
				}
			} catch (Exception e) {
				LockerLog.error(e.getMessage());
			}
		}
		return result;
	}

	// check if switch exist in DB
	private boolean hasSwitch(int id) {
		Cursor cursor = null;
		try {
			// An empty projection is enough because only the row count matters. Any exception
			// yields false, so the caller tries an insert.
			cursor = database.query(switchTable, new String[] {}, "id=" + id, null,
					null, null, null);
			return cursor != null ? cursor.getCount() > 0 : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Seeds five inactive switches at positions 0 to 4. Position order differs from id order:
	 * bluetooth, id 6, sits at position 3, before flash light, id 4, at position 4. Because
	 * saveSwitch upserts, calling this again resets the name, status and position of these five
	 * ids and leaves other rows untouched.
	 */
	public void initDefaultSwitches() {
		SwitchItem wifi = new SwitchItem();
		wifi.id = 0;
		wifi.name = appContext.getString(R.string.faster_switch_wifi);
		wifi.status = 0;
		wifi.postion = 0;
		saveSwitch(wifi);

		SwitchItem vibrate = new SwitchItem();
		vibrate.id = 2;
		vibrate.name = appContext.getString(R.string.faster_switch_vibration);
		vibrate.status = 0;
		vibrate.postion = 1;
		saveSwitch(vibrate);

		SwitchItem screen = new SwitchItem();
		screen.id = 3;
		screen.name = appContext
				.getString(R.string.faster_switch_auto_rotation);
		screen.status = 0;
		screen.postion = 2;
		saveSwitch(screen);

		SwitchItem bluetooth = new SwitchItem();
		bluetooth.id = 6;
		bluetooth.name = appContext.getString(R.string.faster_switch_blue_tooth);
		bluetooth.status = 0;
		bluetooth.postion = 3;
		saveSwitch(bluetooth);

		SwitchItem flashLight = new SwitchItem();
		flashLight.id = 4;
		flashLight.name = appContext
				.getString(R.string.faster_switch_flash_light);
		flashLight.status = 0;
		flashLight.postion = 4;
		saveSwitch(flashLight);
	}
	
	/**
	 * Status is set from the query filter, not read from the cursor. No rows or an exception give
	 * an empty list.
	 */
	public List<SwitchItem> getInactiveSwitches() {
		List<SwitchItem> switches = new ArrayList<SwitchItem>();
		Cursor cursor = null;
		try {
			cursor = database.query(switchTable, null, "status = ? ", new String[] { String.valueOf(0)}, null,
					null, "position asc");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						SwitchItem item = new SwitchItem();
						item.id = cursor.getInt(cursor.getColumnIndex("id"));
						item.name = cursor.getString(cursor
								.getColumnIndex("name"));
						item.postion = cursor.getInt(cursor
								.getColumnIndex("position"));
						item.status = 0;
						switches.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return switches;
	}
	
	/**
	 * Mirrors getInactiveSwitches with status 1.
	 */
	public List<SwitchItem> getActiveSwitches() {
		List<SwitchItem> switches = new ArrayList<SwitchItem>();
		Cursor cursor = null;
		try {
			cursor = database.query(switchTable, null, "status = ? ", new String[] { String.valueOf(1)}, null,
					null, "position asc");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						SwitchItem item = new SwitchItem();
						item.id = cursor.getInt(cursor.getColumnIndex("id"));
						item.name = cursor.getString(cursor
								.getColumnIndex("name"));
						item.postion = cursor.getInt(cursor
								.getColumnIndex("position"));
						item.status = 1;
						switches.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return switches;
	}

	/**
	 * save all new status switches
	 * return 0: switches is empty or an insert/update failed
	 * otherwise: sum of the update counts and inserted row ids
	 */
	public long saveSwitches(List<SwitchItem> switches) {
		long result = 0;

		// Each entry is upserted separately with no surrounding transaction, so when one write
		// throws, 0 is returned while the rows written earlier in the loop stay saved.
		if (switches != null && switches.size() != 0) {
			for (int index = 0; index < switches.size(); ++index) {
				SwitchItem entry = switches.get(index);
				ContentValues values = new ContentValues();
				values.put("status", entry.status);
				values.put("name", entry.name);
				values.put("position", entry.postion);

				boolean exist = hasSwitch(entry.id);
				try {
					if (exist) {
						// An update adds the rows changed, 1 for a matching id; an insert adds the
						// new rowid, which equals the id because INTEGER PRIMARY KEY aliases the
						// rowid. Updating id 0 and inserting id 6 gives 1 + 6 = 7.
						result +=
							(long) database.update(switchTable, values, "id=" + entry.id, null);
					} else {
						values.put("id", entry.id);
						result += database.insert(switchTable, null, values);
					}
				} catch (Exception e) {
					LockerLog.error(e.getMessage());
					return 0;
				}
			}
		}
		return result;
	}

	/**
	 * save all Faster Apps
	 * return 0: apps is empty or an insert failed
	 * otherwise: sum of the inserted row ids
	 */
	public long saveFasterApps(List<AppInfo> apps) {
		long result = 0;
		if (apps != null && apps.size() != 0) {
			for (int index = 0; index < apps.size(); ++index) {
				AppInfo info = apps.get(index);
				// Placeholder entries never reach the table, so getFasterApps never returns them.
				if (info.isPlaceholder()) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("name", info.name);
				values.put("pkg", info.pkg);
				values.put("position", info.postion);
				values.put("intent", info.intent);
				try {
					// The table has no key, so each call only appends rows.
					result += database.insert(fasterAppTable, null, values);
				} catch (Exception e) {
					LockerLog.error(e.getMessage());
					return 0;
				}
			}
		}
		return result;
	}
	
	public int clearFasterApps() {
		// Starts at -1 so a failure can be told apart from a delete that removed 0 rows.
		int result = -1;
		try {
			result = database.delete(fasterAppTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<AppInfo> getFasterApps() {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		Cursor cursor = null;
		try {
			// Reads all rows sorted by position; no rows or an exception give an empty list.
			cursor = database.query(fasterAppTable, null, null, null,null, null, "position asc");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						AppInfo info = new AppInfo();
						info.pkg = cursor
								.getString(cursor.getColumnIndex("pkg"));
						info.name = cursor.getString(cursor
								.getColumnIndex("name"));
						info.postion = cursor.getInt(cursor
								.getColumnIndex("position"));
						info.intent = cursor
								.getString(cursor.getColumnIndex("intent"));
						apps.add(info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return apps;
	}
	
	/**
	 * save all Locker Apps
	 * return 0: apps is empty or an insert failed
	 * otherwise: sum of the inserted row ids
	 */
	public long saveLockerApps(List<AppInfo> apps) {
		long result = 0;
		if (apps != null && apps.size() != 0) {
			for (int index = 0; index < apps.size(); ++index) {
				// Unlike saveFasterApps, this does not skip placeholder entries.
				AppInfo info = apps.get(index);
				ContentValues values = new ContentValues();
				values.put("name", info.name);
				values.put("pkg", info.pkg);
				values.put("position", info.postion);
				values.put("intent", info.intent);
				try {
					result += database.insert(lockerAppTable, null, values);
				} catch (Exception e) {
					LockerLog.error(e.getMessage());
					return 0;
				}
			}
		}
		return result;
	}
	
	public int clearLockerApps() {
		// -1 marks a failure, as in clearFasterApps.
		int result = -1;
		try {
			result = database.delete(lockerAppTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<AppInfo> getLockerApps() {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		Cursor cursor = null;
		try {
			// Sorted by position like getFasterApps; no rows or an exception give an empty list.
			cursor = database.query(lockerAppTable, null, null, null,
					null, null, "position asc");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						AppInfo info = new AppInfo();
						info.pkg = cursor
								.getString(cursor.getColumnIndex("pkg"));
						info.name = cursor.getString(cursor
								.getColumnIndex("name"));
						info.postion = cursor.getInt(cursor
								.getColumnIndex("position"));
						info.intent = cursor
								.getString(cursor.getColumnIndex("intent"));
						apps.add(info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return apps;
	}

	/**
	 * Non-static inner class, so it reads the outer instance's databaseName and databaseVersion.
	 */
	private final class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, databaseName, null, databaseVersion);
		}

		@Override
		public final void onCreate(SQLiteDatabase sqliteDatabase) {
			// All three creates share one try, so when one throws, the statements after it are
			// skipped and the error is only printed.
			try {
				// ON CONFLICT ABORT makes a second row with the same id fail, which is why every
				// switch write checks hasSwitch first.
				sqliteDatabase.execSQL("create table " + switchTable
						+ "(id INTEGER PRIMARY" + " KEY"
						+ " ON CONFLICT ABORT,"
						+ "status integer,position integer,name TEXT"
						+ ")");

				sqliteDatabase.execSQL("create table " + fasterAppTable + "(pkg TEXT,position integer,name TEXT,intent TEXT)");
				sqliteDatabase.execSQL("create table " + lockerAppTable + "(pkg TEXT,position integer,name TEXT,intent TEXT)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called only when databaseVersion is higher than the stored version, and it changes
		 * nothing.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}
	}
}
