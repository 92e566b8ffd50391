/*
 * Adds a nullable DPH_ID column to PLU and to OPENED_BILL_ITEM, rebuilding each table with the
 * rename, create, copy and drop sequence while foreign key enforcement is off. Each table's
 * cashdesk index is recreated after its old table is dropped. Copied rows get DPH_ID null in both
 * tables.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0006 extends Update {
	@Override
	public void update() throws Exception {
		// FOREIGN KEYS OFF
		db.execSQL("PRAGMA foreign_keys=OFF");

		StringBuilder sql = new StringBuilder();

		// PLU (adding DPH_ID column)
		
		// backup old table
		db.execSQL("alter table PLU rename to PLU_OLD");
		sql = new StringBuilder();
		sql.append("create table PLU (");
		sql.append("    ID bigint not null,");
		sql.append("    CASHDESK_ID bigint not null,");
		sql.append("    PLU_CATEGORY_ID bigint null,");
		sql.append("    DPH_ID bigint null,");
		sql.append("    CODE integer null,");
		sql.append("    NAME text not null,");
		sql.append("    UNIT_PRICE real not null,");
		sql.append("    ALLOWED boolean default true not null,");
		sql.append("    ORDER_NUMBER integer null,");
		// The key stays the composite (ID, CASHDESK_ID) pair; DPH_ID gets no foreign key
		// constraint here.
		sql.append("    constraint PKEY_PLU primary key (ID, CASHDESK_ID),");
		sql.append("    constraint FKEY_PLU_PLU_CATEGORY_ID foreign key (PLU_CATEGORY_ID) references PLU_CATEGORY (ID),");
		sql.append("    constraint FKEY_PLU_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID)");
		sql.append(")");
		db.execSQL(sql.toString());

		// restore old data
		db.execSQL("insert into PLU (ID, CASHDESK_ID, PLU_CATEGORY_ID, DPH_ID, CODE, NAME, UNIT_PRICE, "
				+ "ALLOWED) "
			+"select ID, (select ID from CASHDESK), PLU_CATEGORY_ID, null, "
					+ "CODE, NAME, UNIT_PRICE, 1 from PLU_OLD");

		// drop old table
		db.execSQL("drop table PLU_OLD");
				
		// The copy above takes CASHDESK_ID from a scalar subquery on CASHDESK, not from PLU_OLD.
		// With one cashdesk row, every PLU gets that row's ID; with several, SQLite uses the first
		// row the subquery returns. ORDER_NUMBER is not listed, so it becomes null, and ALLOWED is
		// set to 1.
		db.execSQL("create index IDX_PLU_001 on PLU (CASHDESK_ID)");
		
		// OPENED_BILL_ITEM (adding DPH_ID column)
		
		// backup old table
		db.execSQL("alter table OPENED_BILL_ITEM rename to OPENED_BILL_ITEM_OLD");
		sql = new StringBuilder();
		sql.append("create table OPENED_BILL_ITEM (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    OPENED_BILL_ID bigint not null,");
		sql.append("    NAME text not null,");
		sql.append("    NOTE text null,");
		sql.append("    PLU_ID bigint not null,");
		sql.append("    DPH_ID bigint null,");
		sql.append("    COURSE_ID bigint null,");
		sql.append("    QUANTITY numeric(10,3) not null,");
		sql.append("    LAST_QUANTITY_INCREMENT numeric(10,3) default 0 not null,");
		sql.append("    UNIT_PRICE numeric(10,2) not null,");
		sql.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ID bigint null,");
		sql.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ORDER integer null,");
		sql.append("    CASHDESK_ID integer null,");
		sql.append("    USER_ID bigint null,");
		// ORDER_NUMBER is now not null; the copy below satisfies that by writing 99 into every
		// row.
		sql.append("    ORDER_NUMBER int not null,");
		sql.append("    constraint FKEY_OPBIIT_OPENED_BILL_ID foreign key (OPENED_BILL_ID) references OPENED_BILL (ID),");
		sql.append("    constraint FKEY_OPBIIT_PLU_ID foreign key (PLU_ID) references PLU (ID),");
		sql.append("    constraint FKEY_OPBIIT_USER_ID foreign key (USER_ID) references USER (ID),");
		sql.append("    constraint FKEY_OPBIIT_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID),");
		sql.append("    constraint FKEY_OPBIIT_COURSE_ID foreign key (COURSE_ID) references COURSE (ID)");
		sql.append(")");
		db.execSQL(sql.toString());

		// restore old data
		db.execSQL("insert into OPENED_BILL_ITEM (ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, DPH_ID, COURSE_ID, QUANTITY, "
				+ "UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, "
				+ "BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, USER_ID, ORDER_NUMBER) "
			+ "select ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, null, COURSE_ID, QUANTITY, "
				+ "UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, "
				+ "BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, null, 99 "
					+ "from OPENED_BILL_ITEM_OLD");

		db.execSQL("drop table OPENED_BILL_ITEM_OLD");
		// The copy above writes USER_ID as null and ORDER_NUMBER as 99 instead of reading them
		// from OPENED_BILL_ITEM_OLD, and LAST_QUANTITY_INCREMENT takes its default 0. The index is
		// recreated only here because the old one was dropped with OPENED_BILL_ITEM_OLD.
		db.execSQL("create index IDX_OPENED_BILL_ITEM_CASHDESK_ID on OPENED_BILL_ITEM (CASHDESK_ID)");
		
		// FOREIGN KEYS ON
		db.execSQL("PRAGMA foreign_keys=ON");
	}
}
