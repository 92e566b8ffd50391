/*
 * Migrates the schema one step through the inherited db handle. Foreign key enforcement is off
 * while existing tables are rebuilt, and back on before the user tables are added. It creates
 * CASHDESK with one demo row (ID 1), stores that ID as the primary cashdesk in default shared
 * preferences, and ties existing bills, areas and PLUs to it. AREA, TABLE_ON_AREA, PLU and
 * PLU_CATEGORY are each rebuilt by renaming to *_OLD, creating the new layout, copying rows and
 * dropping the old table, because SQLite's ALTER TABLE cannot change keys or constraints. The
 * order matters: CASHDESK must hold its row before PLU is copied, and USER must hold its row
 * before CASHDESK_USER.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0004 extends Update {
	/**
	 * Each step is a separate statement; the first one that fails throws out of update(), and no
	 * later step runs.
	 */
	@Override
	public void update() throws Exception {
		// FOREIGN KEYS OFF
		db.execSQL("PRAGMA foreign_keys=OFF");

		StringBuilder sql;
		ContentValues cv;

		// CASHDESK

		// table
		sql = new StringBuilder();
		// START_NEW_DAY defaults to '00:00', so rows inserted without it still satisfy not null.
		sql.append("create table CASHDESK (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    NAME text not null,");
		sql.append("    START_NEW_DAY text default '00:00' not null");
		sql.append(")");
		db.execSQL(sql.toString());

		// initial (mandatory) datarows
		cv = new ContentValues();
		// ID 1 is fixed because later statements hard-code it: the preference value, the
		// CASHDESK_ID=1 updates, and the AREA_ORDER and CASHDESK_USER demo rows.
		cv.put("ID", 1L);
		cv.put("NAME", "Demo cashdesk");
		cv.put("START_NEW_DAY", "00:00");
		// insertOrThrow raises an exception instead of returning -1, so an existing CASHDESK row
		// with ID 1 stops the update here.
		db.insertOrThrow("CASHDESK", null, cv);
		cv.clear();

		// set primary cashdesk in shared preferences
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The ID is stored as the text "1", not as a long, and must match the CASHDESK row
		// inserted above.
		editor.putString("kassandra.primaryCashdeskId", "1");
		editor.putBoolean("kassandra.demoMode", true);
		// commit() writes synchronously. These preferences live outside the database, so a later
		// failing SQL statement does not undo them.
		editor.commit();

		// demo BILLS
		db.execSQL("alter table OPENED_BILL add column CASHDESK_ID integer null");
		db.execSQL("alter table OPENED_BILL_ITEM add column CASHDESK_ID integer null");
		db.execSQL("create index IDX_OPENED_BILL_CASHDESK_ID on OPENED_BILL (CASHDESK_ID)");
		db.execSQL("create index IDX_OPENED_BILL_ITEM_CASHDESK_ID on OPENED_BILL_ITEM (CASHDESK_ID)");
		// There is no where clause, so every existing bill is assigned to the demo cashdesk
		// regardless of its content.
		db.execSQL("update OPENED_BILL set CASHDESK_ID=1"); // demo
		db.execSQL("update OPENED_BILL_ITEM set CASHDESK_ID=1"); // demo

		// AREA
		db.execSQL("alter table AREA rename to AREA_OLD");
		sql = new StringBuilder();
		sql.append("create table AREA (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    SHORT_NAME text not null,");
		sql.append("    NAME text null,");
		sql.append("    ALLOWED boolean default true not null");
		sql.append(")");
		db.execSQL(sql.toString());

		// Columns are named on both sides, so the copy depends on column names, not on the column
		// order of AREA_OLD.
		db.execSQL("insert into AREA (ID, SHORT_NAME, NAME, ALLOWED) "
				+ "select ID, SHORT_NAME, NAME, ALLOWED from AREA_OLD");

		db.execSQL("drop table AREA_OLD");

		// TABLE_ON_AREA
		db.execSQL("alter table TABLE_ON_AREA rename to TABLE_ON_AREA_OLD");
		sql = new StringBuilder();
		sql.append("create table TABLE_ON_AREA (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    AREA_ID bigint not null,");
		sql.append("    TABLE_NUMBER integer not null,");
		sql.append("    ALLOWED boolean default true not null,");
		sql.append("    DELETED boolean default false not null,");
		// This reference into AREA is not checked during the copy, because enforcement is still
		// off at this point.
		sql.append("    constraint FKEY_TABONAR_AREA_ID foreign key (AREA_ID) references AREA (ID)");
		sql.append(")");
		db.execSQL(sql.toString());

		db.execSQL("insert into TABLE_ON_AREA (ID, AREA_ID, TABLE_NUMBER, ALLOWED, DELETED) "
				+ "select ID, AREA_ID, TABLE_NUMBER, ALLOWED, DELETED from TABLE_ON_AREA_OLD");

		db.execSQL("drop table TABLE_ON_AREA_OLD");

		// In SQLite an index follows a renamed table and vanishes when that table is dropped, so
		// indexes for the new table are created after the old one is gone.
		db.execSQL("create index IDX_TABLE_ON_AREA_AREA_ID on TABLE_ON_AREA (AREA_ID)");

		// AREA_HIDDEN
		sql = new StringBuilder();
		// AREA_HIDDEN pairs an area with a cashdesk. The unique index below allows each pair only
		// once, so inserting the same area twice for one cashdesk fails.
		sql.append("create table AREA_HIDDEN (");
		sql.append("    AREA_ID bigint not null,");
		sql.append("    CASHDESK_ID bigint not null,");
		sql.append("    constraint FKEY_AREAHIDDEN_AREA_ID foreign key (AREA_ID) references AREA (ID),");
		sql.append("    constraint FKEY_AREAHIDDEN_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID)");
		sql.append(")");
		db.execSQL(sql.toString());
		db.execSQL("create unique index IDX_AREAHIDDEN_001 on AREA_HIDDEN (AREA_ID, CASHDESK_ID)");
		db.execSQL("create index IDX_AREAHIDDEN_AREA_ID on AREA_HIDDEN (AREA_ID)");
		db.execSQL("create index IDX_AREAHIDDEN_CASHDESK_ID on AREA_HIDDEN (CASHDESK_ID)");

		// AREA_ORDER
		sql = new StringBuilder();
		// AREA_ORDER holds one ORDER_NUMBER per (area, cashdesk) pair, kept unique by
		// IDX_AREAORDER_001.
		sql.append("create table AREA_ORDER (");
		sql.append("    AREA_ID bigint not null,");
		sql.append("    CASHDESK_ID bigint not null,");
		sql.append("    ORDER_NUMBER integer not null,");
		sql.append("    constraint FKEY_AREAHIDDEN_AREA_ID foreign key (AREA_ID) references AREA (ID),");
		sql.append("    constraint FKEY_AREAHIDDEN_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID)");
		sql.append(")");
		db.execSQL(sql.toString());
		db.execSQL("create unique index IDX_AREAORDER_001 on AREA_ORDER (AREA_ID, CASHDESK_ID)");
		db.execSQL("create index IDX_AREAORDER_AREA_ID on AREA_ORDER (AREA_ID)");
		db.execSQL("create index IDX_AREAORDER_CASHDESK_ID on AREA_ORDER (CASHDESK_ID)");

		// demo data
		cv = new ContentValues();
		// Foreign keys are still off, so these rows go in without checking that AREA rows 1 and 2
		// exist. They give areas 1 and 2 the positions 1 and 2 on cashdesk 1.
		cv.put("AREA_ID", 1L);
		cv.put("CASHDESK_ID", 1L);
		cv.put("ORDER_NUMBER", 1);
		db.insertOrThrow("AREA_ORDER", null, cv);
		cv.clear();
		cv.put("AREA_ID", 2L);
		cv.put("CASHDESK_ID", 1L);
		cv.put("ORDER_NUMBER", 2);
		db.insertOrThrow("AREA_ORDER", null, cv);

		// PLU
		
		// backup old table
		db.execSQL("alter table PLU rename to PLU_OLD");
		sql = new StringBuilder();
		sql.append("create table PLU (");
		sql.append("    ID bigint not null,");		
		sql.append("    CASHDESK_ID bigint not null,");
		sql.append("    PLU_CATEGORY_ID bigint null,");
		sql.append("    CODE integer null,");
		sql.append("    NAME text not null,");
		sql.append("    UNIT_PRICE real not null,");
		sql.append("    ALLOWED boolean default true not null,");
		sql.append("    ORDER_NUMBER integer null,");
		// The key is the (ID, CASHDESK_ID) pair, so the same PLU ID may appear once per cashdesk.
		sql.append("    constraint PKEY_PLU primary key (ID, CASHDESK_ID),");
		sql.append("    constraint FKEY_PLU_PLU_CATEGORY_ID foreign key (PLU_CATEGORY_ID) references PLU_CATEGORY (ID),");
		sql.append("    constraint FKEY_PLU_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID)");
		sql.append(")");
		db.execSQL(sql.toString());

		// restore old data
		db.execSQL("insert into PLU (ID, CASHDESK_ID, PLU_CATEGORY_ID, CODE, NAME, UNIT_PRICE, "
				+ "ALLOWED) "
			+"select ID, (select ID from CASHDESK), PLU_CATEGORY_ID, "
					+ "CODE, NAME, UNIT_PRICE, 1 from PLU_OLD");

		// drop old table
		db.execSQL("drop table PLU_OLD");
				
		// The copy above fills CASHDESK_ID from a scalar subquery on CASHDESK. That table holds
		// only the demo row at this point, so every PLU gets 1. ALLOWED is forced to 1 and
		// ORDER_NUMBER stays null.
		db.execSQL("create index IDX_PLU_001 on PLU (CASHDESK_ID)");
		
		// COURSE
		db.execSQL("alter table COURSE add column BACKGROUND_COLOR text default '94B6D8' not null");
		
		// PLU_CATEGORY
		db.execSQL("alter table PLU_CATEGORY rename to PLU_CATEGORY_OLD");
		sql = new StringBuilder();
		sql.append("create table PLU_CATEGORY (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    SHORT_NAME text null,");
		sql.append("    NAME text not null,");
		sql.append("    NUMBER integer null,");
		sql.append("    ORDER_NUMBER integer not null,");
		sql.append("    BACKGROUND_COLOR text default '94B6D8' not null,");
		sql.append("    ALLOWED boolean default true not null,");
		sql.append("    DELETED boolean default false not null");
		sql.append(")");
		db.execSQL(sql.toString());

		// ALLOWED and DELETED are written as 1 and 0 for every copied category, not read from
		// PLU_CATEGORY_OLD.
		db.execSQL("insert into PLU_CATEGORY (ID, SHORT_NAME, NAME, NUMBER, ORDER_NUMBER, BACKGROUND_COLOR, "
				+ "ALLOWED, DELETED) select ID, SHORT_NAME, NAME, NUMBER, ORDER_NUMBER, BACKGROUND_COLOR, "
				+ "1, 0 from PLU_CATEGORY_OLD");

		db.execSQL("drop table PLU_CATEGORY_OLD");
		
		// FOREIGN KEYS ON
		db.execSQL("PRAGMA foreign_keys=ON");
		
		// USER
		sql = new StringBuilder();
		// USER is created after enforcement is back on; from here on, every inserted foreign key
		// value is checked.
		sql.append("create table USER (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    FULL_NAME text null,");
		sql.append("    USER_NAME text not null,");
		sql.append("    QUICK_PASSWORD text null,");
		sql.append("    LANGUAGE text not null");
		sql.append(")");
		db.execSQL(sql.toString());
		
		// initial (mandatory) datarows
		cv = new ContentValues();
		cv.put("ID", 1L);
		cv.put("FULL_NAME", "Demo user");
		cv.put("USER_NAME", "demo");
		cv.put("QUICK_PASSWORD", "B5C1E9EE281E1292A2C2CFEA74C09FA8");
		cv.put("LANGUAGE", "sk");
		// This insert must come before the CASHDESK_USER insert, because that row's USER_ID 1 is
		// checked against USER.
		db.insertOrThrow("USER", null, cv);
		cv.clear();
		
		// CASHDESK_USER
		sql = new StringBuilder();
		sql.append("create table CASHDESK_USER (");
		sql.append("    CASHDESK_ID bigint not null,");
		sql.append("    USER_ID bigint not null,");
		sql.append("    constraint FKEY_CASHDESKUSER_CASHDESK foreign key (CASHDESK_ID) references CASHDESK (ID),");
		sql.append("    constraint FKEY_CASHDESKUSER_USER foreign key (USER_ID) references USER (ID)");
		sql.append(")");
		db.execSQL(sql.toString());

		// demo : the demo user is assigned to the demo cashdesk
		cv = new ContentValues();
		cv.put("CASHDESK_ID", 1L);
		cv.put("USER_ID", 1L);
		// Both keys are checked now that foreign keys are on; CASHDESK 1 and USER 1 were inserted
		// earlier in this method.
		db.insertOrThrow("CASHDESK_USER", null, cv);
		cv.clear();
		
		// The unique index is built after the single demo row is in place. From then on, each
		// cashdesk–user pair can exist only once.
		db.execSQL("create unique index IDX_CASHDESK_USER_001 on CASHDESK_USER (CASHDESK_ID, USER_ID)");
		db.execSQL("create index IDX_CASHDESK_USER_002 on CASHDESK_USER (CASHDESK_ID)");
		db.execSQL("create index IDX_CASHDESK_USER_003 on CASHDESK_USER (USER_ID)");
	}
}
