/*
 * Adds CANCELED to OPENED_BILL; its default fills existing rows, as not null requires.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0002 extends Update {
	public void update() throws Exception {
		db.execSQL("alter table OPENED_BILL add column CANCELED boolean default false not null");
	}
}
