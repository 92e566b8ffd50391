/*
 * Brings a SQLite database up to date by running numbered update classes in sequence and recording
 * progress in a version table holding a series and a version. The constructor does all the work:
 * it opens the writable database, makes sure the table exists with a valid row, reads the stored
 * series and version, then loads and runs the following update classes until none is found, and
 * closes the database on exit. Each update runs in a transaction together with the write of its
 * number, so a failing update rolls back both and its exception leaves the constructor. Two flags
 * report afterwards whether the table was created and whether any update ran.
 */
package sk.zalriro.kassandra.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import sk.zalriro.kassandra.update.base.DataVersion;
import sk.zalriro.kassandra.update.base.Update;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.StringUtils;

public class Updater {

	public static final String DV_TABLE_NAME		 = "DATA_VERSION";
	public static final String DV_SERIA_COLNAME		 = "MAJOR";
	public static final String DV_VERSION_COLNAME	 = "MINOR";
	
	public static final String UPDATE_CLASS_PREFIX = "Update_";

	private SQLiteDatabase db;

	private boolean updateExecuted = false;
	private boolean databaseWasCreated = false;
	
	public Updater(Context context, DatabaseHelper dataSource) throws Exception {
		Update update;
		String strPkg;
		Class c;
		
		Package mainPackage = getClass().getPackage();
		strPkg = mainPackage.getName() + ".updates_seria_";
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
	    
	    db = dataSource.getWritableDatabase();
	    try {
	    	validateDataVersionTable();
	    
	    	DataVersion actualDataVersion = getActualDataVersion();
	    	// Resumes at the update after the stored one: a stored version 3 starts with
	    	// Update_0004.
	    	int updCounter  = actualDataVersion.getMinor().intValue() + 1;
	    	int seriaCounter = actualDataVersion.getMajor();
	    	
	    	boolean wasExceptionClassNotFound = false;
	    	String className = "";
	    	while (true) {
		    	try {
		    		// With seria 1 and version 0 the first name tried is
		    		// sk.zalriro.kassandra.update.updates_seria_0001.Update_0001.
		    		className = strPkg + StringUtils.leftPad(Integer.valueOf(seriaCounter).toString(), 4, '0') + "." + UPDATE_CLASS_PREFIX + StringUtils.leftPad(Integer.valueOf(updCounter).toString(), 4, '0');    	
					c = classLoader.loadClass(className);
			    } catch (ClassNotFoundException e) {
			    	// pri prvom chybajucom update sa skusi prva aktualizacia nasledujucej serie
			    	if (!wasExceptionClassNotFound && updCounter != 1) {
			    		// Only one series jump per run: with series 1 version 3 and Update_0004
			    		// missing, series 2 Update_0001 is tried; after that any missing class
			    		// ends the loop, and a missing Update_0001 ends it at once.
			    		wasExceptionClassNotFound = true;
			    		seriaCounter++;
			    		updCounter = 1;
			    		continue;
			    	}
			    	break;
			    }
		    	
		    	// The loaded class needs a public no-argument constructor and must implement
		    	// Update, otherwise newInstance or the cast throws and the outer finally still
		    	// closes the database.
		    	update = (Update)c.newInstance();
	        	update.setDb(db);
	        	update.setContext(context);
	        	db.beginTransaction();
	        	try {
	        		update.update();
	        		// Nested transaction on the same database: the version row is written only if
	        		// update() returns, and both commit together when the outer transaction ends
	        		// successfully.
	        		setActualDataVersion(seriaCounter, updCounter);
	        		db.setTransactionSuccessful();
	        		// The counter advances only after a successful update; an exception skips this
	        		// and propagates.
	        		updCounter++;
	        		if (!updateExecuted) {
	        			updateExecuted = true;
	        		}
	        	} finally {
	        		db.endTransaction();
	        	}
		    	
	    	}
	    } finally {
	    	db.close();
		}
	}
	
	/**
	 * Skontroluje a validuje tabulku DV_TABLE_NAME.
	 * Ak tabulka neexistuje alebo obsahuje chybné údaje, tak sa vytvorí resp. aktualizuje do 
	 * základného stavu (seria=1, version=0)
	 */
	public void validateDataVersionTable(){
		// A null result means the query failed and the table is treated as absent; non-null with
		// both parts null means the table has no row.
		DataVersion dv = getActualDataVersion();
		if (dv != null) {
			if ((dv.getMajor() == null) && (dv.getMinor() == null)) {
				db.beginTransaction();
				try {
					// Clears any rows before inserting the base row, so the table ends up with
					// exactly one.
					db.execSQL("DELETE FROM " + DV_TABLE_NAME);
					db.execSQL("INSERT INTO " + DV_TABLE_NAME + " (" + DV_SERIA_COLNAME + ", " + DV_VERSION_COLNAME + ") VALUES (1, 0)");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} else {
			db.beginTransaction();
			ContentValues cv;
			try {
				db.execSQL("CREATE TABLE " + DV_TABLE_NAME + " ( "
													    + "  " + DV_SERIA_COLNAME + " integer DEFAULT 0 NOT NULL, "
													    + "   " + DV_VERSION_COLNAME + " integer DEFAULT 0 NOT NULL)"
												    );
				cv = new ContentValues();
				cv.put(DV_SERIA_COLNAME, 1);
				cv.put(DV_VERSION_COLNAME, 0);
				db.insertOrThrow(DV_TABLE_NAME, null, cv);
				db.setTransactionSuccessful();
				// Set only on this creating path, not when an existing table is repaired.
				databaseWasCreated = true;
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	public void setActualDataVersion(int seria, int version){
		db.beginTransaction();
		// Negative numbers are clamped to 0 before writing.
		if (seria < 0) {
			seria = 0;
		}
		if (version < 0) {
			version = 0;
		}
		try {
			// No WHERE clause, so every row is updated; this relies on validateDataVersionTable
			// leaving a single row.
			db.execSQL("UPDATE " + DV_TABLE_NAME + " SET " + DV_SERIA_COLNAME + "=" + seria + ", " + DV_VERSION_COLNAME + "=" + version);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public DataVersion getActualDataVersion(){
		Cursor cursor = null;
		Integer seria = null;
		Integer version = null;
		try {
			cursor = db.rawQuery("SELECT " + DV_SERIA_COLNAME + ", " + DV_VERSION_COLNAME + " FROM " + DV_TABLE_NAME, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				seria = cursor.getInt(0);
				// A stored series of 0 or less is read as 1, so the column default of 0 maps to
				// the first series.
				if (seria <= 0 ) {
					seria = 1;
				}
				version = cursor.getInt(1);
			}
			// With no row this returns a DataVersion whose parts are both null, not null itself.
			return new DataVersion(seria, version);
		} catch (SQLException e) {
			// A failed query, such as one on a missing table, yields null, which
			// validateDataVersionTable takes as a cue to create the table.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public boolean isDatabaseWasCreated() {
		return databaseWasCreated;
	}

	public boolean isUpdateExecuted() {
		return updateExecuted;
	}

	
}
