/*
 * Adds a NAME_FOR_SEARCH column to PLU and fills it for every existing row with a null-free NAME,
 * storing the name lowercased in the root locale, stripped of diacritical marks and trimmed; rows
 * whose NAME is null keep a null search name.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import android.database.Cursor;

import java.util.Locale;

import sk.zalriro.kassandra.update.base.Update;
import sk.zalriro.kassandra.util.StringUtils;

public class Update_0027 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table PLU add column NAME_FOR_SEARCH text null");
		
		Cursor cursor = db.rawQuery("select ID, CASHDESK_ID, NAME from PLU", null);
		try {
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop body
			// never runs.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				Long id = cursor.getLong(0);
				Long cashdeskId = cursor.getLong(1);
				String name = cursor.getString(2);
				
				if(name != null) {
					name = StringUtils.removeDiacriticalMarks(name.toLowerCase(Locale.ROOT)).trim();
					
					db.execSQL("update PLU set NAME_FOR_SEARCH=? where ID=? and CASHDESK_ID=?", new Object[]{name, id, cashdeskId});
				}
				
				cursor.moveToNext();
			}
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
