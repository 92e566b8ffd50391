/*
 * Adds a non-null WHOLE_QUANTITY flag to PLU, set to false on existing rows.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0035 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table PLU add column WHOLE_QUANTITY boolean default false not null");
	}

}
