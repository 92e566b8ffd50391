/*
 * Creates the first schema through the inherited db handle and fills it with starter rows: PLU
 * categories and items, courses, areas with their tables, and empty bill tables with their ID
 * counters. update() runs execSQL for each create table statement and follows it with
 * insertOrThrow calls for that table's rows, all built in one reused ContentValues that is cleared
 * after every insert. Each table is created before anything refers to it: PLU_CATEGORY before PLU,
 * AREA before TABLE_ON_AREA, and PLU, COURSE and OPENED_BILL before OPENED_BILL_ITEM. SEQUENCE is
 * created first but filled last, with one zero counter for each bill table.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import android.content.ContentValues;

import java.math.BigDecimal;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0001 extends Update {
	/**
	 * No transaction is opened here, so if a statement fails, the exception leaves the tables and
	 * rows created before it in place and stops the rest.
	 */
	public void update() throws Exception {
		// tabulka pre sekvenciu
			StringBuilder sb = new StringBuilder();
			// The composite primary key allows one counter row per table and column pair, so
			// inserting the same pair twice fails.
			sb.append("create table SEQUENCE (");
			sb.append("    TABLE_NAME text not null,");
			sb.append("    COLUMN_NAME text not null,");
			sb.append("    SEQ_VALUE bigint not null,");
			sb.append("    constraint PKEY_SEQUENCE primary key (TABLE_NAME, COLUMN_NAME)");
			// Each appended piece except the last column line ends in a comma, so a column added
			// at the end must also add a comma to the line before it.
			sb.append(")");
			db.execSQL(sb.toString());
		
		// tabulka plu_category
			sb = new StringBuilder();
			sb.append("create table PLU_CATEGORY (");
			sb.append("    ID bigint not null primary key,");
			sb.append("    SHORT_NAME text null,");
			sb.append("    NAME text not null,");
			sb.append("    NUMBER integer null,");
			sb.append("    ORDER_NUMBER integer not null,");
			sb.append("    BACKGROUND_COLOR text null");
			sb.append(")");
			db.execSQL(sb.toString());
		
		// vlozenie zakladnych kategorii PLU
			ContentValues cv = new ContentValues();
			// Every row supplies its ID, because the ID columns are not null and have no default;
			// the l suffix makes the value a long for the bigint column.
			cv.put("ID", 1l);
			cv.put("SHORT_NAME", "POL");
			cv.put("NAME", "Polievky");
			cv.put("NUMBER", 100);
			// All three categories share ORDER_NUMBER 99 and one color, and differ only in ID,
			// names and NUMBER, which steps 100, 110, 120.
			cv.put("ORDER_NUMBER", 99);
			cv.put("BACKGROUND_COLOR", "94B6D8");
			db.insertOrThrow("PLU_CATEGORY", null, cv);
			// Clearing is needed because cv is reused: a key left from this row would go into the
			// next insert, and for another table it would name a column that does not exist.
			cv.clear();
			
			cv.put("ID", 2l);
			cv.put("SHORT_NAME", "HLJ");
			cv.put("NAME", "Hlavne jedla");
			cv.put("NUMBER", 110);
			cv.put("ORDER_NUMBER", 99);
			cv.put("BACKGROUND_COLOR", "94B6D8");
			db.insertOrThrow("PLU_CATEGORY", null, cv);
			cv.clear();

			cv.put("ID", 3l);
			cv.put("SHORT_NAME", "NAP");
			cv.put("NAME", "Napoje");
			cv.put("NUMBER", 120);
			cv.put("ORDER_NUMBER", 99);
			cv.put("BACKGROUND_COLOR", "94B6D8");
			db.insertOrThrow("PLU_CATEGORY", null, cv);
			cv.clear();

		// tabulka plu
			sb = new StringBuilder();
			sb.append("create table PLU (");
			sb.append("    ID bigint not null primary key,");
			sb.append("    PLU_CATEGORY_ID bigint null,");
			sb.append("    CODE integer null,");
			sb.append("    NAME text not null,");
			sb.append("    UNIT_PRICE real not null,");
			// PLU_CATEGORY_ID is nullable, so an item may have no category; the rows below point
			// at category IDs 1 to 3 inserted above.
			sb.append("    constraint FKEY_PLU_CATEGORY_ID foreign key (PLU_CATEGORY_ID) references PLU_CATEGORY (ID)");
			sb.append(")");
			db.execSQL(sb.toString());

		// vlozenie zakladnych PLU
			cv.put("ID", 1l);
			cv.put("PLU_CATEGORY_ID", 1l);
			cv.put("CODE", 6033);
			cv.put("NAME", "Sosovicova polievka");
			// UNIT_PRICE is a real column, so the decimal text becomes the nearest double; 0.45 is
			// stored as a binary approximation, not as an exact two-place value.
			cv.put("UNIT_PRICE", new BigDecimal("0.45").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 2l);
			cv.put("PLU_CATEGORY_ID", 1l);
			cv.put("CODE", 6034);
			cv.put("NAME", "Rajcinova polievka");
			cv.put("UNIT_PRICE", new BigDecimal("0.40").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 3l);
			cv.put("PLU_CATEGORY_ID", 1l);
			cv.put("CODE", 6035);
			cv.put("NAME", "Hovadzi vyvar");
			cv.put("UNIT_PRICE", new BigDecimal("0.63").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 4l);
			cv.put("PLU_CATEGORY_ID", 1l);
			cv.put("CODE", 6036);
			cv.put("NAME", "Kapustnica");
			cv.put("UNIT_PRICE", new BigDecimal("0.50").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 5l);
			cv.put("PLU_CATEGORY_ID", 2l);
			cv.put("CODE", 4011);
			cv.put("NAME", "Pstruh na masle");
			cv.put("UNIT_PRICE", new BigDecimal("3.25").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 6l);
			cv.put("PLU_CATEGORY_ID", 2l);
			cv.put("CODE", 4012);
			cv.put("NAME", "Grilovane kuracie kridelka");
			cv.put("UNIT_PRICE", new BigDecimal("2.99").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 7l);
			cv.put("PLU_CATEGORY_ID", 2l);
			cv.put("CODE", 4013);
			cv.put("NAME", "Kolozvarska kapusta");
			cv.put("UNIT_PRICE", new BigDecimal("4.00").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 8l);
			cv.put("PLU_CATEGORY_ID", 3l);
			cv.put("CODE", 1011);
			cv.put("NAME", "Pivo Kelt 10L");
			cv.put("UNIT_PRICE", new BigDecimal("1.20").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

			cv.put("ID", 9l);
			cv.put("PLU_CATEGORY_ID", 3l);
			cv.put("CODE", 1012);
			cv.put("NAME", "Cervene vino, rozlievane 1dl");
			cv.put("UNIT_PRICE", new BigDecimal("0.65").doubleValue());
			db.insertOrThrow("PLU", null, cv);
			cv.clear();

		// tabulka course - chody
			sb = new StringBuilder();
			sb.append("create table COURSE (");
			sb.append("    ID bigint not null primary key,");
			sb.append("    NAME text not null,");
			sb.append("    ORDER_NUMBER int not null,");
			sb.append("    SYSTEM boolean default false not null");
			sb.append(")");
			db.execSQL(sb.toString());

		// vlozenie zakladnych chodov
			cv.put("ID", 1l);
			cv.put("NAME", "Predjedlo");
			cv.put("ORDER_NUMBER", 1);
			cv.put("SYSTEM", false);
			db.insertOrThrow("COURSE", null, cv);
			cv.clear();

			cv.put("ID", 2l);
			cv.put("NAME", "Hlavny chod");
			cv.put("ORDER_NUMBER", 2);
			cv.put("SYSTEM", false);
			db.insertOrThrow("COURSE", null, cv);
			cv.clear();

			cv.put("ID", 3l);
			cv.put("NAME", "Dezert");
			cv.put("ORDER_NUMBER", 3);
			cv.put("SYSTEM", false);
			db.insertOrThrow("COURSE", null, cv);
			cv.clear();

			cv.put("ID", 4l);
			cv.put("NAME", "Ostatne");
			cv.put("ORDER_NUMBER", 4);
			// Only the fourth course, Ostatne, is flagged SYSTEM, and it takes the last
			// ORDER_NUMBER, 4.
			cv.put("SYSTEM", true);
			db.insertOrThrow("COURSE", null, cv);
			cv.clear();

		// tabulka AREA - miestnosti
			sb = new StringBuilder();
			sb.append("create table AREA (");
			sb.append("    ID bigint not null primary key,");
			sb.append("    BLUE_GASTRO_AREA_ID bigint null,");
			sb.append("    SHORT_NAME text not null,");
			sb.append("    NAME text null,");
			sb.append("    ALLOWED boolean default true not null,");
			sb.append("    ORDER_NUMBER integer null");
			sb.append(")");
			db.execSQL(sb.toString());

		// vlozenie zakladnych miestnosti
			cv.put("ID", 1l);
			// BLUE_GASTRO_AREA_ID runs one below the local ID here: area 1 maps to 0 and area 2
			// maps to 1.
			cv.put("BLUE_GASTRO_AREA_ID", 0l);
			cv.put("SHORT_NAME", "Ba");
			cv.put("NAME", "Bar");
			cv.put("ALLOWED", true);
			cv.put("ORDER_NUMBER", 0);
			db.insertOrThrow("AREA", null, cv);
			cv.clear();

			cv.put("ID", 2l);
			cv.put("BLUE_GASTRO_AREA_ID", 1l);
			cv.put("SHORT_NAME", "Re");
			cv.put("NAME", "Restauracia");
			cv.put("ALLOWED", true);
			cv.put("ORDER_NUMBER", 1);
			db.insertOrThrow("AREA", null, cv);
			cv.clear();

		// tabulka TABLE_ON_AREA - stoly
			sb = new StringBuilder();
			sb.append("create table TABLE_ON_AREA (");
			sb.append("    ID bigint not null primary key,");
			sb.append("    BLUE_GASTRO_TABLE_ID bigint null,");
			sb.append("    AREA_ID bigint not null,");
			// TABLE_NUMBER restarts in each area, as the seed rows show (1 to 3 in area 1, 1 to 5
			// in area 2), so it is unique only together with AREA_ID, and no constraint enforces
			// even that.
			sb.append("    TABLE_NUMBER integer not null,");
			sb.append("    ALLOWED boolean default true not null,");
			sb.append("    DELETED boolean default false not null,");
			sb.append("    constraint FKEY_TABONAR_AREA_ID foreign key (AREA_ID) references AREA (ID)");
			sb.append(")");
			db.execSQL(sb.toString());

		// vlozenie zakladnych stolov
			cv.put("ID", 1l);
			// BLUE_GASTRO_TABLE_ID is the local ID minus one across all eight rows; for example,
			// ID 4, table 1 of area 2, gets 3.
			cv.put("BLUE_GASTRO_TABLE_ID", 0l);
			cv.put("AREA_ID", 1l);
			cv.put("TABLE_NUMBER", 1);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

			cv.put("ID", 2l);
			cv.put("BLUE_GASTRO_TABLE_ID", 1l);
			cv.put("AREA_ID", 1l);
			cv.put("TABLE_NUMBER", 2);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

			cv.put("ID", 3l);
			cv.put("BLUE_GASTRO_TABLE_ID", 2l);
			cv.put("AREA_ID", 1l);
			cv.put("TABLE_NUMBER", 3);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

			cv.put("ID", 4l);
			cv.put("BLUE_GASTRO_TABLE_ID", 3l);
			cv.put("AREA_ID", 2l);
			cv.put("TABLE_NUMBER", 1);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

			cv.put("ID", 5l);
			cv.put("BLUE_GASTRO_TABLE_ID", 4l);
			cv.put("AREA_ID", 2l);
			cv.put("TABLE_NUMBER", 2);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

			cv.put("ID", 6l);
			cv.put("BLUE_GASTRO_TABLE_ID", 5l);
			cv.put("AREA_ID", 2l);
			cv.put("TABLE_NUMBER", 3);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

			cv.put("ID", 7l);
			cv.put("BLUE_GASTRO_TABLE_ID", 6l);
			cv.put("AREA_ID", 2l);
			cv.put("TABLE_NUMBER", 4);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

			cv.put("ID", 8l);
			cv.put("BLUE_GASTRO_TABLE_ID", 7l);
			cv.put("AREA_ID", 2l);
			cv.put("TABLE_NUMBER", 5);
			cv.put("ALLOWED", true);
			cv.put("DELETED", false);
			db.insertOrThrow("TABLE_ON_AREA", null, cv);
			cv.clear();

		// tabulka OPENED_BILL - otvorene ucty
			sb = new StringBuilder();
			// No seed rows go into this table; the SEQUENCE row for OPENED_BILL and ID, added at
			// the end, starts at zero.
			sb.append("create table OPENED_BILL (");
			sb.append("    ID bigint not null primary key,");
			sb.append("    BLUE_GASTRO_OPENED_BILL_ID bigint null,");
			sb.append("    TABLE_ON_AREA_ID bigint null,");
			sb.append("    NAME text not null,");
			sb.append("    NOTE text null,");
			sb.append("    CREATED datetime not null,");
			// Under SQLite the (12,2) size gives NUMERIC affinity but is not enforced, so neither
			// the digit count nor the two decimal places is checked on insert.
			sb.append("    PRICE numeric(12,2) not null,");
			sb.append("    constraint FKEY_OPBL_TABLE_ON_AREA_ID foreign key (TABLE_ON_AREA_ID) references TABLE_ON_AREA (ID)");
			sb.append(")");
			db.execSQL(sb.toString());

		// tabulka OPENED_BILL_ITEM - polozky otvorenych uctov
			sb = new StringBuilder();
			sb.append("create table OPENED_BILL_ITEM (");
			sb.append("    ID bigint not null primary key,");
			sb.append("    OPENED_BILL_ID bigint not null,");
			sb.append("    NAME text not null,");
			sb.append("    NOTE text null,");
			sb.append("    PLU_ID bigint not null,");
			sb.append("    COURSE_ID bigint null,");
			// QUANTITY keeps three decimal places against two for UNIT_PRICE, so fractional
			// amounts such as 0.5 fit; the same unenforced-size rule applies.
			sb.append("    QUANTITY numeric(10,3) not null,");
			sb.append("    UNIT_PRICE numeric(10,2) not null,");
			sb.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ID bigint null,");
			sb.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ORDER integer null,");
			// PLU_ID is required while COURSE_ID may be null, so every item names a PLU but need
			// not belong to a course.
			sb.append("    constraint FKEY_OPBIIT_OPENED_BILL_ID foreign key (OPENED_BILL_ID) references OPENED_BILL (ID),");
			sb.append("    constraint FKEY_OPBIIT_PLU_ID foreign key (PLU_ID) references PLU (ID),");
			sb.append("    constraint FKEY_OPBIIT_COURSE_ID foreign key (COURSE_ID) references COURSE (ID)");
			sb.append(")");
			db.execSQL(sb.toString());

		// inicializacia sekvencie
			cv.put("TABLE_NAME", "OPENED_BILL");
			cv.put("COLUMN_NAME", "ID");
			// Both counters start at 0, matching the empty bill tables; inserting either pair
			// again would break the composite primary key.
			cv.put("SEQ_VALUE", 0l);
			db.insertOrThrow("SEQUENCE", null, cv);
			cv.clear();

			cv.put("TABLE_NAME", "OPENED_BILL_ITEM");
			cv.put("COLUMN_NAME", "ID");
			cv.put("SEQ_VALUE", 0l);
			db.insertOrThrow("SEQUENCE", null, cv);
			cv.clear();
	}
}
