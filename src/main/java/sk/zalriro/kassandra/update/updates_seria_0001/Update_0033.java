/*
 * Adds a nullable EAN text column to PLU; existing rows start with null.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0033 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table PLU add column EAN text null");
	}

}
