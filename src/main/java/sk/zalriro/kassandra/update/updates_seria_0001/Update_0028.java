/*
 * Adds a non-null ENFORCE_NOTES flag to PLU_CATEGORY, set to 0 on existing rows.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0028 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table PLU_CATEGORY add column ENFORCE_NOTES boolean default 0 not null");
	}
}
