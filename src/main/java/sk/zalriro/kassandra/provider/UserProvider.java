/*
 * Reads and writes users in a local SQLite database; each user's enabled functions live in a
 * separate USER_ENABLED_FUNCS table keyed by USER_ID. The lookup methods run a query, take the
 * first row and pass the cursor to fillUserFromCursor, which builds the User and runs a second
 * query for its functions. storeUser updates or inserts the USER row and then rewrites that user's
 * function rows. The database handle comes from the Provider base class.
 */
package sk.zalriro.kassandra.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.base.Provider;

@SuppressLint("DefaultLocale")
public class UserProvider extends Provider {
	
	public UserProvider(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * The match ignores case and surrounding spaces on both sides: the argument is trimmed and
	 * upper-cased in Java, and the column with trim(upper()) in SQL. A null argument throws
	 * NullPointerException before the query runs. If several users share the code, only the first
	 * row returned is used. Returns null when nothing matches.
	 */
	public User getUserViaQuickPassword(String quickPassword) {
		Cursor cursor = db.rawQuery("select * from USER where trim(upper(QUICK_PASSWORD))=?"
										, new String[]{quickPassword.trim().toUpperCase()});
		try {
			cursor.moveToFirst();
			
			// moveToFirst on an empty cursor leaves it after the last row, so this is the
			// not-found check.
			if (cursor.isAfterLast())
				return null;
			
			return fillUserFromCursor(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Same matching as the one-argument overload, limited to users linked to the given cashdesk
	 * through CASHDESK_USER.
	 */
	public User getUserViaQuickPassword(long primaryCashdeskId, String quickPassword) {
		Cursor cursor = db.rawQuery("select A.* from USER A join CASHDESK_USER B on A.ID=B.USER_ID where B.CASHDESK_ID=? and trim(upper(A.QUICK_PASSWORD))=?"
										, new String[]{String.valueOf(primaryCashdeskId),quickPassword.trim().toUpperCase()});
		try {
			cursor.moveToFirst();
			
			if (cursor.isAfterLast())
				return null;
			
			return fillUserFromCursor(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns null if no USER row has this ID.
	 */
	public User getUser(long userId) {
		Cursor cursor = db.rawQuery("select * from USER where ID=?"
										, new String[]{String.valueOf(userId)});
		try {
			cursor.moveToFirst();
			
			if (cursor.isAfterLast())
				return null;
			
			return fillUserFromCursor(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void deleteUserViaId(long userId) {
		db.delete("USER", "ID=?", new String[] {String.valueOf(userId)});
	}

	/**
	 * With a null ID the update is skipped, the insert always runs, and no function rows are
	 * deleted or written. insertOrThrow raises SQLException on a constraint failure instead of
	 * returning -1.
	 */
	public void storeUser(User user) {
		ContentValues cv = new ContentValues();
		cv.put("ID", user.getId());
		cv.put("FULL_NAME", user.getFullName());
		cv.put("USER_NAME", user.getUserName());
		cv.put("QUICK_PASSWORD", user.getQuickPassword());
		cv.put("LANGUAGE", user.getLanguage());
		
		// skus najprv update
		int updatedRows = 0;
		
		if (user.getId() != null)
			updatedRows = db.update("USER", cv, "ID=?", new String[]{user.getId().toString()} );
				
		// ak nebol ziaden riadok zmeneny (to znamena neexistoval este taky user), tak vkladaj novy zaznam
		if (updatedRows <= 0)
			db.insertOrThrow("USER", null, cv);

		// Function rows are rebuilt from scratch: the existing ones for this ID are deleted before
		// the current list is inserted, so an empty list leaves the user with none. Null entries
		// in the list are skipped.
		if (user.getId() != null)
			db.delete("USER_ENABLED_FUNCS", "USER_ID=?", new String[] {user.getId().toString()});
		
		if (user.getEnabledFunctions() != null && user.getId() != null) {
			for (String func : user.getEnabledFunctions()) {
				if (func != null) {
					// cv is reused, so clear drops the USER columns before the two function
					// columns are filled.
					cv.clear();
					cv.put("USER_ID", user.getId());
					cv.put("ENABLED_FUNC", func);
					db.insertOrThrow("USER_ENABLED_FUNCS", null, cv);
				}
			}
		}
	}

	/**
	 * Expects the cursor already on a row holding USER columns and does not move it. FULL_NAME and
	 * QUICK_PASSWORD are checked for SQL NULL. The other columns are read directly. Functions are
	 * appended to the list from getEnabledFunctions, so a new User must return a non-null list.
	 * Each call runs one extra query, so listing N users costs N+1 queries.
	 */
	private User fillUserFromCursor(Cursor cursor) {
		User user = new User();
		
		user.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		user.setFullName(!cursor.isNull(cursor.getColumnIndex("FULL_NAME")) ? cursor.getString(cursor.getColumnIndex("FULL_NAME")) : null);
		user.setUserName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
		user.setQuickPassword(!cursor.isNull(cursor.getColumnIndex("QUICK_PASSWORD")) ? cursor.getString(cursor.getColumnIndex("QUICK_PASSWORD")) : null);
		user.setLanguage(cursor.getString(cursor.getColumnIndex("LANGUAGE")));

		Cursor cursorFunc = db.rawQuery("select ENABLED_FUNC from USER_ENABLED_FUNCS where USER_ID=?"
										, new String[]{user.getId().toString()});
		try {
			cursorFunc.moveToFirst();
			
			while (!cursorFunc.isAfterLast()) {
				user.getEnabledFunctions().add(cursorFunc.getString(0));
				cursorFunc.moveToNext();
			}
		} finally {
			if (cursorFunc != null)
				cursorFunc.close();
		}
		
		return user;
	}
	
	/**
	 * Sorted by FULL_NAME, then USER_NAME; an empty table gives an empty list, not null.
	 */
	public List<User> listUserAll() {
		List<User> list = new LinkedList<User>();
		Cursor cursor = db.rawQuery("select * from USER order by FULL_NAME, USER_NAME", null);
		try {
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				list.add(fillUserFromCursor(cursor));
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return list;
	}

}
