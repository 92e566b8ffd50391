/*
 * Adds a non-null FLAG_WAS_MOVED_TO_THIS_DEVICE flag to OPENED_BILL, false for existing bills.
 */
package sk.zalriro.kassandra.update.updates_seria_0002;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0003 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table OPENED_BILL add column FLAG_WAS_MOVED_TO_THIS_DEVICE boolean default false not null");
	}

}
