/*
 * Creates the OPENED_BILL_ITEM_MOVEMENT table, where each row records a date, quantity and price
 * moved from a required original bill item to an optional created item, each item ID paired with a
 * BG_ counterpart, then registers the table's ID in SEQUENCE starting at 0.
 */
package sk.zalriro.kassandra.update.updates_seria_0002;

import android.content.ContentValues;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Metoda update vytvorí potrebné tabulky: 
 * <li>OPENED_BILL_ITEM_MOVEMENT - evidencia presunov položiek</li>
 *
 */
public class Update_0005 extends Update {

	@Override
	public void update() throws Exception {
		/*
		 * Vytvor tabulku OPENED_BILL_ITEM_MOVEMENT a jej sekvenciu.
		 */
		StringBuilder sql = new StringBuilder();
		sql.append("create table OPENED_BILL_ITEM_MOVEMENT (");
		sql.append("    ID bigint not null primary key, ");
		sql.append("    BG_ID bigint null, ");
		sql.append("    CREATED_OPENED_BILL_ITEM_ID bigint null, ");
		sql.append("    BG_CREATED_OPENED_BILL_ITEM_ID bigint null, ");
		// The original item and its BG_ ID are required, while the created item IDs may stay null.
		sql.append("    ORIGINAL_OPENED_BILL_ITEM_ID bigint not null, ");
		sql.append("    BG_ORIGINAL_OPENED_BILL_ITEM_ID bigint not null, ");
		sql.append("    MOVEMENT_DATE datetime not null, ");
		sql.append("    QUANTITY numeric(10,3) not null, ");
		sql.append("    PRICE numeric(12,2) not null");
		sql.append(")");
		db.execSQL(sql.toString());
		
		ContentValues cv = new ContentValues();
		cv.put("TABLE_NAME", "OPENED_BILL_ITEM_MOVEMENT");
		cv.put("COLUMN_NAME", "ID");
		cv.put("SEQ_VALUE", 0L);
		// insertOrThrow raises an SQLException when the insert fails, so a rejected SEQUENCE row
		// aborts the update instead of passing silently.
		db.insertOrThrow("SEQUENCE", null, cv);
		cv.clear();
	}
}
