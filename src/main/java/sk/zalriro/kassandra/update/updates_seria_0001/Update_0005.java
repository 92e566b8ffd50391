/*
 * Rebuilds OPENED_BILL_ITEM and OPENED_BILL with a new nullable USER_ID column, plus ORDER_NUMBER
 * on items and SYNCHRONIZED_BILL on bills. Both tables go through the rename, create, copy and
 * drop sequence while foreign key enforcement is off. After the copy it deletes every bill item
 * and bill and turns enforcement back on. It then walks the bills in ID order inside one
 * transaction, numbering each bill's items in steps of ten.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import android.content.ContentValues;
import android.database.Cursor;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0005 extends Update {
	@Override
	public void update() throws Exception {
		// FOREIGN KEYS OFF
		db.execSQL("PRAGMA foreign_keys=OFF");

		StringBuilder sql;

		// OPENED_BILL_ITEM

		// create table with new layout and migrate data
		// (add USER_ID and ORDER_NUMBER columns)
		db.execSQL("alter table OPENED_BILL_ITEM rename to OPENED_BILL_ITEM_OLD");
		sql = new StringBuilder();
		sql.append("create table OPENED_BILL_ITEM (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    OPENED_BILL_ID bigint not null,");
		sql.append("    NAME text not null,");
		sql.append("    NOTE text null,");
		sql.append("    PLU_ID bigint not null,");
		sql.append("    COURSE_ID bigint null,");
		sql.append("    QUANTITY numeric(10,3) not null,");
		sql.append("    LAST_QUANTITY_INCREMENT numeric(10,3) default 0 not null,");
		sql.append("    UNIT_PRICE numeric(10,2) not null,");
		sql.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ID bigint null,");
		sql.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ORDER integer null,");
		sql.append("    CASHDESK_ID integer null,");
		sql.append("    USER_ID bigint null,");
		sql.append("    ORDER_NUMBER int null,");
		sql.append("    constraint FKEY_OPBIIT_OPENED_BILL_ID foreign key (OPENED_BILL_ID) references OPENED_BILL (ID),");
		sql.append("    constraint FKEY_OPBIIT_PLU_ID foreign key (PLU_ID) references PLU (ID),");
		sql.append("    constraint FKEY_OPBIIT_USER_ID foreign key (USER_ID) references USER (ID),");
		sql.append("    constraint FKEY_OPBIIT_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID),");
		sql.append("    constraint FKEY_OPBIIT_COURSE_ID foreign key (COURSE_ID) references COURSE (ID)");
		sql.append(")");
		db.execSQL(sql.toString());
		// LAST_QUANTITY_INCREMENT is left out of the column list, so copied rows take its default
		// 0. USER_ID gets null and ORDER_NUMBER gets 99 in every row.
		db.execSQL("insert into OPENED_BILL_ITEM (ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, COURSE_ID, QUANTITY, "
				+ "UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, "
				+ "BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, USER_ID, ORDER_NUMBER) "
			+ "select ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, COURSE_ID, QUANTITY, "
				+ "UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, "
				+ "BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, null, 99 "
					+ "from OPENED_BILL_ITEM_OLD");
		db.execSQL("drop table OPENED_BILL_ITEM_OLD");
		// The index of this name followed the renamed table and was dropped with it, so it can be
		// recreated only after the drop.
		db.execSQL("create index IDX_OPENED_BILL_ITEM_CASHDESK_ID on OPENED_BILL_ITEM (CASHDESK_ID)");
		
		// OPENED_BILL

		// create table with new layout and migrate data
		// (add USER_ID and SYNCHRONIZED_BILL columns)
		db.execSQL("alter table OPENED_BILL rename to OPENED_BILL_OLD");
		sql = new StringBuilder();
		sql.append("create table OPENED_BILL (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    BLUE_GASTRO_OPENED_BILL_ID bigint null,");
		sql.append("    TABLE_ON_AREA_ID bigint null,");
		sql.append("    NAME text not null,");
		sql.append("    NOTE text null,");
		sql.append("    CREATED datetime not null,");
		sql.append("    PRICE numeric(12,2) not null,");
		sql.append("    CANCELED boolean default false not null,");
		sql.append("    LAST_CHANGE datetime null,");
		// CASHDESK_ID is now not null, so the copy below throws on any old bill whose CASHDESK_ID
		// is null.
		sql.append("    CASHDESK_ID integer not null,");
		sql.append("    USER_ID bigint null,");
		sql.append("    SYNCHRONIZED_BILL boolean default false not null,");
		sql.append("    constraint FKEY_OPBL_TABLE_ON_AREA_ID foreign key (TABLE_ON_AREA_ID) references TABLE_ON_AREA (ID),");
		sql.append("    constraint FKEY_OPBL_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID),");
		sql.append("    constraint FKEY_OPBL_USER_ID foreign key (USER_ID) references USER (ID)");
		sql.append(")");
		db.execSQL(sql.toString());
		// SYNCHRONIZED_BILL is written as 0 and USER_ID as null for every copied bill.
		db.execSQL("insert into OPENED_BILL (ID, BLUE_GASTRO_OPENED_BILL_ID, TABLE_ON_AREA_ID, NAME, "
				+ "NOTE, CREATED, PRICE, CANCELED, LAST_CHANGE, "
				+ "CASHDESK_ID, USER_ID, SYNCHRONIZED_BILL) "
			+ "select ID, BLUE_GASTRO_OPENED_BILL_ID, TABLE_ON_AREA_ID, NAME, "
				+ "NOTE, CREATED, PRICE, CANCELED, LAST_CHANGE, "
				+ "CASHDESK_ID, null, 0 from OPENED_BILL_OLD");
		db.execSQL("drop table OPENED_BILL_OLD");
		db.execSQL("create index IDX_OPENED_BILL_CASHDESK_ID on OPENED_BILL (CASHDESK_ID)");

		// remove demo bills
		db.execSQL("delete from OPENED_BILL_ITEM");
		db.execSQL("delete from OPENED_BILL");

		// FOREIGN KEYS ON
		db.execSQL("PRAGMA foreign_keys=ON");
		
		// order number demo data
		Cursor cursorBills = db.rawQuery("select ID from OPENED_BILL order by ID", null);
		// All the updates in the loop commit together. endTransaction commits only if
		// setTransactionSuccessful ran, so any exception rolls them all back.
		db.beginTransaction();
		try {
			cursorBills.moveToFirst();
			// On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
			// runs.
			while(!cursorBills.isAfterLast()) {
				Long id = cursorBills.getLong(0);

				Cursor cursorBillItems = db.rawQuery("select ID from OPENED_BILL_ITEM "
						+ "where OPENED_BILL_ID=? order by ID", new String[] {id.toString()});
				try {
					cursorBillItems.moveToFirst();
					// The counter restarts at 0 for each bill.
					int i = 0;
					while(!cursorBillItems.isAfterLast()) {
						Long idItem = cursorBillItems.getLong(0);
						
						ContentValues cv = new ContentValues();
						// For a bill with three items, i+=10 yields 10, 20 and 30, leaving a gap
						// of nine between neighbouring numbers.
						cv.put("ORDER_NUMBER", i+=10);
						db.update("OPENED_TABLE_ITEM", cv, "ID=?", new String[] { idItem.toString() });
						
						cursorBillItems.moveToNext();
					}					
				}
				finally {
					// The item cursor is closed in finally for each bill, so a failing update does
					// not leak it.
					if(cursorBillItems != null) 
						cursorBillItems.close();
				}
				
				cursorBills.moveToNext();
			}
			db.setTransactionSuccessful();
		}
		finally {
			// The nested finally closes the bill cursor even when endTransaction itself throws.
			try {
				db.endTransaction();
			}
			finally {
				if(cursorBills != null)
					cursorBills.close();
			}
		}
	}
}
