package sk.zalriro.kassandra.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the application database. The schema belongs to update.Updater, which keeps its own
 * version in DATA_VERSION, so onCreate and onUpgrade do nothing. Foreign keys stay off.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/** Must differ from "kassandra_stack_db", which Update_0036 deletes. */
	public static final String DATABASE_NAME = "kassandra_db";

	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
