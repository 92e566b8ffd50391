/*
 * Adds a boolean SEPARATOR column to PLU. Because it is not null, SQLite needs the default 0,
 * which also fills every existing row.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0026 extends Update{

	@Override
	public void update() throws Exception {
		db.execSQL("alter table PLU add column SEPARATOR boolean default 0 not null");
	}
}
