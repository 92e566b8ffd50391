/*
 * Adds nullable CANCELED_AT and CANCEL_USER_ID columns to OPENED_BILL_ITEM, then indexes
 * CANCEL_USER_ID.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0023 extends Update{

	@Override
	public void update() throws Exception {
		db.execSQL("PRAGMA foreign_keys=OFF");
		db.execSQL("alter table OPENED_BILL_ITEM add column CANCELED_AT datetime null");
		db.execSQL("alter table OPENED_BILL_ITEM add column CANCEL_USER_ID bigint null");
		// This must follow the alter statements, because CANCEL_USER_ID has to exist before it can
		// be indexed.
		db.execSQL("create index OPEBILATE_CAN_USEID on OPENED_BILL_ITEM (CANCEL_USER_ID)");
		db.execSQL("PRAGMA foreign_keys=ON");
	}
}
