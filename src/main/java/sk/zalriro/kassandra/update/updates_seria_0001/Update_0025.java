/*
 * Adds a nullable bigint column TRANSACTION_ID to OPENED_BILL, leaving it NULL in existing rows,
 * with foreign keys off.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0025 extends Update{

	@Override
	public void update() throws Exception {
		db.execSQL("PRAGMA foreign_keys=OFF");
		db.execSQL("alter table OPENED_BILL add column TRANSACTION_ID bigint null");
		db.execSQL("PRAGMA foreign_keys=ON");
	}
}
