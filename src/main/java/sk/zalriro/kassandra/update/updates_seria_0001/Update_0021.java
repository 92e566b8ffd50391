/*
 * Adds a nullable text column CONTROL_STRING to OPENED_BILL, with foreign key enforcement off
 * during the change.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0021 extends Update{

	@Override
	public void update() throws Exception {
		db.execSQL("PRAGMA foreign_keys=OFF");
		db.execSQL("alter table OPENED_BILL add column CONTROL_STRING text null");
		db.execSQL("PRAGMA foreign_keys=ON");
	}

}
