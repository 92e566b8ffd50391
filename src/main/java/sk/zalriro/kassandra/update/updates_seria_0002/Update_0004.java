/*
 * Adds a nullable RETAIL_SALES_EAN column, declared varchar(20), to the OPENED_BILL table.
 */
package sk.zalriro.kassandra.update.updates_seria_0002;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0004 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table OPENED_BILL add column RETAIL_SALES_EAN varchar(20) null");
	}

}
