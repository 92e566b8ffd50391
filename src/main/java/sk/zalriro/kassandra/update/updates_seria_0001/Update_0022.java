/*
 * Adds a nullable datetime column CREATED to OPENED_BILL_ITEM, leaving it NULL in existing rows,
 * with foreign key enforcement off meanwhile.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0022 extends Update{

	@Override
	public void update() throws Exception {
		db.execSQL("PRAGMA foreign_keys=OFF");
		db.execSQL("alter table OPENED_BILL_ITEM add column CREATED datetime null");
		db.execSQL("PRAGMA foreign_keys=ON");
	}

}
