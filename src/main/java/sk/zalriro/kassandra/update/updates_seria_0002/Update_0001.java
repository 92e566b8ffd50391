/*
 * Adds half-portion columns: on PLU a non-null HALF_PORTION_ALLOWED flag defaulting to false,
 * nullable amount and price percentages and a TYPE text; on OPENED_BILL_ITEM a non-null
 * HALF_PORTION flag defaulting to false.
 */
package sk.zalriro.kassandra.update.updates_seria_0002;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0001 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table PLU add column HALF_PORTION_ALLOWED boolean default false not null");
		db.execSQL("alter table PLU add column HALF_PORTION_AMOUNT_PERC real null");
		db.execSQL("alter table PLU add column HALF_PORTION_PRICE_PERC real null");
		db.execSQL("alter table PLU add column TYPE text null");

		db.execSQL("alter table OPENED_BILL_ITEM add column HALF_PORTION boolean default false not null");
	}
}
