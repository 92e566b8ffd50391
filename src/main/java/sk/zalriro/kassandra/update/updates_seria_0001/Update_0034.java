/*
 * Adds a nullable TABLE_NAME text column to TABLE_ON_AREA; existing rows hold null.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0034 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table TABLE_ON_AREA add column TABLE_NAME text null");
	}

}
