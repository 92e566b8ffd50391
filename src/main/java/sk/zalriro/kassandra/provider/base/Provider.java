/*
 * Base class holding the database handle that providers query.
 */
package sk.zalriro.kassandra.provider.base;

import android.database.sqlite.SQLiteDatabase;

public class Provider {

	protected SQLiteDatabase db; 
	
	public Provider(SQLiteDatabase db) {
		this.db = db;
	}
	
}
