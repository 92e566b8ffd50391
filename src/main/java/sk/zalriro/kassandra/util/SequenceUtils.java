package sk.zalriro.kassandra.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Utility metody, pre pracu so sequencami.
 */
public class SequenceUtils {
	private static volatile Object synobjSequence = new Object();

	/**
	 * Vytiahne dalsiu hodnotu zo sequence.
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return pokial sa neda alokovat dany sequence vrati null 
	 */
	public static final Long nextSequenceValue(SQLiteDatabase db, String tableName, String columnName) {
		synchronized (synobjSequence) {
			Cursor q = db.rawQuery(
					"select SEQ_VALUE from SEQUENCE where TABLE_NAME=? and COLUMN_NAME=?",
					new String[] {
						tableName, columnName
					});
			
			try {
				q.moveToFirst();
				if (q.isAfterLast())
					return null;
				Long id = q.getLong(0);
				id++;
				ContentValues cv = new ContentValues(); 
				cv.put("SEQ_VALUE", id);
				db.update("SEQUENCE", cv, "TABLE_NAME=? and COLUMN_NAME=?",
						new String[] {
							tableName, columnName
						});
				return id;
			} finally {
				if (q != null)
					q.close();
			}
		}
	}

}
