package sk.zalriro.kassandra.update.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One data update step. Updater creates it by name through the public no-arg constructor, sets the
 * database and context and calls update() inside a transaction.
 */
public abstract class Update {

	protected SQLiteDatabase db;

	protected Context context;

	public Update() {
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void update() throws Exception;
}
