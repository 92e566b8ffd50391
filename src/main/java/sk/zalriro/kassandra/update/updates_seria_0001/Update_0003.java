/*
 * Adds a nullable LAST_CHANGE timestamp to OPENED_BILL; existing rows get null.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0003 extends Update {
	public void update() throws Exception {
		db.execSQL("alter table OPENED_BILL add column LAST_CHANGE datetime null");
	}
}
