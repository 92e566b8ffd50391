/*
 * Drops the OPENED_BILL_ITEM_MOVEMENT table; without "if exists" the statement fails when the
 * table is absent.
 */
package sk.zalriro.kassandra.update.updates_seria_0002;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Zmaž tabulku OPENED_BILL_ITEM_MOVEMENT.
 *
 */
public class Update_0006 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("drop table OPENED_BILL_ITEM_MOVEMENT");
	}
}
