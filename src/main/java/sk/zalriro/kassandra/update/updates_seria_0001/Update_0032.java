/*
 * Adds two nullable columns to OPENED_BILL_ITEM, a BLUE_GASTRO_DISCOUNT item ID and its type as
 * text; existing rows get null.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0032 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table OPENED_BILL_ITEM add column BLUE_GASTRO_DISCOUNT_ITEM_ID bigint null");
		db.execSQL("alter table OPENED_BILL_ITEM add column BLUE_GASTRO_DISCOUNT_TYPE text null");
	}

}
