/*
 * Rebuilds CASHDESK_SETTINGS in four steps: rename, create, copy and drop. The current table is
 * renamed to CASHDESK_SETTINGS_OLD, and a new CASHDESK_SETTINGS is created from the full column
 * definition with its defaults and a foreign key to CASHDESK. Every row is then copied across by
 * an insert-select that names each column, and the old table is dropped. Foreign key enforcement
 * is switched off for the whole sequence and back on at the end. The steps must run in this order,
 * since each one relies on the table names left by the step before it.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0024 extends Update{

	@Override
	public void update() throws Exception {
		db.execSQL("PRAGMA foreign_keys=OFF");
		// Renaming first frees the name CASHDESK_SETTINGS for the new table and keeps the existing
		// rows readable under the old name until the copy is done. The rename fails if a table
		// named CASHDESK_SETTINGS_OLD already exists.
		db.execSQL("alter table CASHDESK_SETTINGS rename to CASHDESK_SETTINGS_OLD");
		
		// Each column definition ends with a comma and a space, so the appended pieces join into
		// one comma-separated list. The last column before the table constraint keeps its comma
		// too, because the constraint is another element of the same list. Dropping a comma merges
		// two definitions, and the create then fails.
		StringBuilder sql = new StringBuilder();
		sql.append("create table CASHDESK_SETTINGS (");
		// A column declared integer and primary key is an alias for the SQLite rowid, so each
		// value must be a distinct integer. A duplicate id, or one that cannot be stored as an
		// integer, makes the copy fail.
		sql.append("    CASHDESK_ID integer not null primary key, ");
		// Every column except CASHDESK_ID and four nullable ones is not null with a default. The
		// defaults only fill columns that an insert leaves out. The copy below names every column,
		// so it passes each old value as it is, and a NULL landing in a not null column fails the
		// statement.
		sql.append("    ALLOWEB_AUTOMATIC_LOCK boolean default false not null, ");
		// ALLOWED_AUTOMATIC_AFTER is the first of the four nullable columns and has no default, so
		// a row inserted without it holds NULL.
		sql.append("    ALLOWED_AUTOMATIC_AFTER integer null, ");
		sql.append("    PRINT_BILL_ITEMS_ON_SECOND_ROW boolean default true not null, ");
		sql.append("    PRINT_VAT_ON_NON_FISCAL_BILL boolean default true not null, ");
		sql.append("    PRINT_CANCEL_COLORED boolean default false not null, ");
		sql.append("    PRINT_NEGATIVE_ITEMS_COLORED boolean default false not null, ");
		sql.append("    ACCOUTING_MOVE_BETWEEN_CASHDESKS boolean default true not null, ");
		sql.append("    ACCOUTING_MOVE_BETWEEN_BILLS boolean default true not null, ");
		sql.append("    ACCOUTING_SIGN_IN_BEFORE_BILL boolean default false not null, ");
		sql.append("    ACCOUTING_SIGN_IN_BEFORE_PAYMENT boolean default false not null, ");
		sql.append("    ACCOUTING_BILL_NUMBER_OBLIGATORY boolean default false not null, ");
		sql.append("    PAYMENT_ASK_AMOUNT_FOR_CASH boolean default false not null, ");
		sql.append("    PAYMENT_ASK_AMOUNT_FOR_CARD boolean default false not null, ");
		sql.append("    NEGATIVE_BILL_PRINT_COPY boolean default false not null, ");
		sql.append("    PRINT_ORDERS boolean default true not null, ");
		// PRINT_ESTIMATED_BILL is declared text and nullable, unlike the boolean flags around it,
		// so it takes any text or NULL from the old table.
		sql.append("    PRINT_ESTIMATED_BILL text null, ");
		sql.append("    CLOSING_ALLOWED_FOR_OPENED_BILL boolean default false not null, ");
		sql.append("    CLOSING_DAILY_PRINT_PLU boolean default false not null, ");
		sql.append("    CLOSING_DAILY_PRINT_DPT boolean default false not null, ");
		sql.append("    CLOSING_DAILY_PRINT_GROUPS boolean default false not null, ");
		sql.append("    CLOSING_DAILY_PRINT_TRANSACTIONS boolean default false not null, ");
		sql.append("    CLOSING_DAILY_PRINT_CASHIER boolean default false not null, ");
		sql.append("    CLOSING_DAILY_PRINT_HOURS boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_PLU boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_DPT boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_GROUPS boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_TRANSACTIONS boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_CASHIER boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_HOURS boolean default false not null, ");
		sql.append("    PRINT_BILL_SUM_BIG boolean default true not null, ");
		sql.append("    PAYMENT_CONFIRM_CASH boolean default true not null, ");
		sql.append("    ACCOUNTING_AUTOMATIC_NEW_BILL boolean default false not null, ");
		sql.append("    ACCOUNTING_BARCODE_READER boolean default false not null, ");
		// Integer columns such as this one take numeric defaults like 20, 500, 0 or 2 instead of
		// true or false.
		sql.append("    PRINT_GROUPED_ITEMS_FROM_NUMBER_OF integer default 20 not null, ");
		sql.append("    SHOW_INFO_OF_ADDITIONAL_CURRENCY boolean default false not null, ");
		sql.append("    PRINT_DISCOUNT_WITH_ITEMS boolean default true not null, ");
		sql.append("    PRINT_NOTE boolean default false not null, ");
		sql.append("    READ_CHIP_TIMEOUT integer default 20 not null, ");
		// TYPE and PLU_ORDERING are the only text columns with a default, a one-letter string in
		// each case. Together with not null, this means neither can ever hold NULL.
		sql.append("    TYPE text default 'N' not null, ");
		sql.append("    ENCODER_NUMBER integer default 0 not null, ");
		sql.append("    ENTER_GUEST_ACCOUNT boolean default false not null, ");
		sql.append("    ENCODER_READTIME integer default 500 not null, ");
		sql.append("    ENCODER_SLEEP integer default 500 not null, ");
		sql.append("    SWITCHING_CATEGORIES boolean default false not null, ");
		sql.append("    AUTOMATIC_READING_OF_NEXT_CHIP boolean default false not null, ");
		sql.append("    AUTOMATIC_DEPARTURE boolean default false not null, ");
		sql.append("    CHANGE_CENTRE boolean default false not null, ");
		sql.append("    PRINT_BILL_DURATION boolean default true not null, ");
		sql.append("    CLOSING_DAILY_PRINT_REVENUE boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_REVENUE boolean default false not null, ");
		sql.append("    PLU_PACKAGES boolean default false not null, ");
		sql.append("    REDUCTION_NON_FISCAL_BILL boolean default false not null, ");
		sql.append("    SHOW_CASHIER_NAME_ON_BILL boolean default true not null, ");
		sql.append("    PRINT_SEPARATORS boolean default true not null, ");
		sql.append("    PRINT_UNDERLINE_ON_BILL boolean default true not null, ");
		sql.append("    PRINT_TABLE_NUMBER boolean default true not null, ");
		sql.append("    AUTOMATIC_CLOSE_PAID_BILL integer default 20 not null, ");
		sql.append("    ENTERING_ZERO_PRICE boolean default false not null, ");
		sql.append("    ALLOWED_CONTRIBUTIONS boolean default true not null, ");
		sql.append("    ALLOWED_RETURN_GOODS boolean default true not null, ");
		sql.append("    AUTOMATIC_CONNECTION boolean default false not null, ");
		sql.append("    FIRE boolean default false not null, ");
		sql.append("    SPLIT_TO_DISH boolean default false not null, ");
		sql.append("    ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION boolean default false not null, ");
		sql.append("    LOCK_AFTER_ATTENDANCE_ACTION boolean default false not null, ");
		sql.append("    PRINT_TOTAL_ORDER boolean default false not null, ");
		sql.append("    FIND_GUEST_IN_OPENED_BILL boolean default true not null, ");
		sql.append("    ENTERING_REASON_OF_CANCELLATION boolean default false not null, ");
		sql.append("    REDUCTION_OF_PAYMENT_RECAPITULATION boolean default true not null, ");
		sql.append("    WL_CONTROL_NEW_ENTRY boolean default false not null, ");
		sql.append("    IMAGES_ON_PLU_BUTTONS boolean default false not null, ");
		sql.append("    PLU_ORDERING text default 'P' not null, ");
		sql.append("    TIP_ON_BILL boolean default true not null, ");
		sql.append("    STORING_FISCAL_BILL boolean default true not null, ");
		sql.append("    RECAPITULATION integer default 0 not null, ");
		sql.append("    CONDENSED_FISCAL boolean default false not null, ");
		sql.append("    CONDENSED_CREDIT boolean default false not null, ");
		sql.append("    CONDENSED_NON_FISCAL boolean default false not null, ");
		sql.append("    IMAGE_FISCAL_HEADER integer default 0 not null, ");
		sql.append("    IMAGE_FISCAL_FOOTER integer default 0 not null, ");
		sql.append("    IMAGE_CREDIT_HEADER integer default 0 not null, ");
		sql.append("    IMAGE_CREDIT_FOOTER integer default 0 not null, ");
		sql.append("    IMAGE_NON_FISCAL_HEADER integer default 0 not null, ");
		sql.append("    IMAGE_NON_FISCAL_FOOTER integer default 0 not null, ");
		sql.append("    CONFIRM_PRINT_FISCAL boolean default false not null, ");
		sql.append("    CONFIRM_PRINT_NON_FISCAL boolean default false not null, ");
		sql.append("    CLOSING_DAILY_PRINT_REVENUES boolean default false not null, ");
		sql.append("    CLOSING_MONTHLY_PRINT_REVENUES boolean default false not null, ");
		sql.append("    CATEGORY_NAMES_PLU_SHORT boolean default false not null, ");
		sql.append("    SHOW_PRINT_ERRORS boolean default true not null, ");
		sql.append("    PRINT_ICO boolean default true not null, ");
		// FISCAL_INVOICE_VAT and FISCAL_MODULE_SN, two lines apart, are the last two nullable
		// columns. Both are text with no default, so any insert that omits them leaves NULL.
		sql.append("    FISCAL_INVOICE_VAT text null, ");
		sql.append("    FM_CLAIM_COUNTER_VALUES boolean default true not null, ");
		sql.append("    FISCAL_MODULE_SN text null, ");
		sql.append("    FULLTEXT_SEARCH boolean default false not null, ");
		sql.append("    FM_DISPLAY_OUTPUT boolean default false not null, ");
		sql.append("    CHANGE_VAT boolean default false not null, ");
		sql.append("    PREFER_ALT_VAT boolean default false not null, ");
		sql.append("    CHANGE_VAT_QUESTION boolean default false not null, ");
		sql.append("    BOWA_CLOSING_TYPE integer default 2 not null, ");
		sql.append("    ALL_PAYMENTS_NEGATIVE_BILL boolean default false not null, ");
		// This constraint ties CASHDESK_ID to CASHDESK(ID) but is checked only while enforcement
		// is on, so it guards rows written after this update, not the rows copied here. When
		// enforcement is on, CASHDESK must have ID as its primary key or a unique column, or
		// SQLite reports a foreign key mismatch.
		sql.append("    constraint FKEY_CASE_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID)");
		sql.append(")");
		db.execSQL(sql.toString());

		
		// A fresh builder keeps the create text out of the insert statement. Reusing the old
		// builder without clearing it would send both statements in one string.
		sql= new StringBuilder();
		// The insert names its target columns and the select below names its source columns in the
		// same order. Values map by position, not by name, so the two lists must stay identical. A
		// column left out of both lists gets its default in every copied row: for example, a new
		// boolean column with default false would read false in each copied row.
		sql.append("insert into CASHDESK_SETTINGS (");
		sql.append("CASHDESK_ID, ");
		sql.append("ALLOWEB_AUTOMATIC_LOCK, ");
		sql.append("ALLOWED_AUTOMATIC_AFTER, ");
		sql.append("PRINT_BILL_ITEMS_ON_SECOND_ROW, ");
		sql.append("PRINT_VAT_ON_NON_FISCAL_BILL, ");
		sql.append("PRINT_CANCEL_COLORED, ");
		sql.append("PRINT_NEGATIVE_ITEMS_COLORED, ");
		sql.append("ACCOUTING_MOVE_BETWEEN_CASHDESKS, ");
		sql.append("ACCOUTING_MOVE_BETWEEN_BILLS, ");
		sql.append("ACCOUTING_SIGN_IN_BEFORE_BILL, ");
		sql.append("ACCOUTING_SIGN_IN_BEFORE_PAYMENT, ");
		sql.append("ACCOUTING_BILL_NUMBER_OBLIGATORY, ");
		sql.append("PAYMENT_ASK_AMOUNT_FOR_CASH, ");
		sql.append("PAYMENT_ASK_AMOUNT_FOR_CARD, ");
		sql.append("NEGATIVE_BILL_PRINT_COPY, ");
		sql.append("PRINT_ORDERS, ");
		sql.append("PRINT_ESTIMATED_BILL, ");
		sql.append("CLOSING_ALLOWED_FOR_OPENED_BILL, ");
		sql.append("CLOSING_DAILY_PRINT_PLU, ");
		sql.append("CLOSING_DAILY_PRINT_DPT, ");
		sql.append("CLOSING_DAILY_PRINT_GROUPS, ");
		sql.append("CLOSING_DAILY_PRINT_TRANSACTIONS, ");
		sql.append("CLOSING_DAILY_PRINT_CASHIER, ");
		sql.append("CLOSING_DAILY_PRINT_HOURS, ");
		sql.append("CLOSING_MONTHLY_PRINT_PLU, ");
		sql.append("CLOSING_MONTHLY_PRINT_DPT, ");
		sql.append("CLOSING_MONTHLY_PRINT_GROUPS, ");
		sql.append("CLOSING_MONTHLY_PRINT_TRANSACTIONS, ");
		sql.append("CLOSING_MONTHLY_PRINT_CASHIER, ");
		sql.append("CLOSING_MONTHLY_PRINT_HOURS, ");
		sql.append("PRINT_BILL_SUM_BIG, ");
		sql.append("PAYMENT_CONFIRM_CASH, ");
		sql.append("ACCOUNTING_AUTOMATIC_NEW_BILL, ");
		sql.append("ACCOUNTING_BARCODE_READER, ");
		sql.append("PRINT_GROUPED_ITEMS_FROM_NUMBER_OF, ");
		sql.append("SHOW_INFO_OF_ADDITIONAL_CURRENCY, ");
		sql.append("PRINT_DISCOUNT_WITH_ITEMS, ");
		sql.append("PRINT_NOTE, ");
		sql.append("READ_CHIP_TIMEOUT, ");
		sql.append("TYPE, ");
		sql.append("ENCODER_NUMBER, ");
		sql.append("ENTER_GUEST_ACCOUNT, ");
		sql.append("ENCODER_READTIME, ");
		sql.append("ENCODER_SLEEP, ");
		sql.append("SWITCHING_CATEGORIES, ");
		sql.append("AUTOMATIC_READING_OF_NEXT_CHIP, ");
		sql.append("AUTOMATIC_DEPARTURE, ");
		sql.append("CHANGE_CENTRE, ");
		sql.append("PRINT_BILL_DURATION, ");
		sql.append("CLOSING_DAILY_PRINT_REVENUE, ");
		sql.append("CLOSING_MONTHLY_PRINT_REVENUE, ");
		sql.append("PLU_PACKAGES, ");
		sql.append("REDUCTION_NON_FISCAL_BILL, ");
		sql.append("SHOW_CASHIER_NAME_ON_BILL, ");
		sql.append("PRINT_SEPARATORS, ");
		sql.append("PRINT_UNDERLINE_ON_BILL, ");
		sql.append("PRINT_TABLE_NUMBER, ");
		sql.append("AUTOMATIC_CLOSE_PAID_BILL, ");
		sql.append("ENTERING_ZERO_PRICE, ");
		sql.append("ALLOWED_CONTRIBUTIONS, ");
		sql.append("ALLOWED_RETURN_GOODS, ");
		sql.append("AUTOMATIC_CONNECTION, ");
		sql.append("FIRE, ");
		sql.append("SPLIT_TO_DISH, ");
		sql.append("ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION, ");
		sql.append("LOCK_AFTER_ATTENDANCE_ACTION, ");
		sql.append("PRINT_TOTAL_ORDER, ");
		sql.append("FIND_GUEST_IN_OPENED_BILL, ");
		sql.append("ENTERING_REASON_OF_CANCELLATION, ");
		sql.append("REDUCTION_OF_PAYMENT_RECAPITULATION, ");
		sql.append("WL_CONTROL_NEW_ENTRY, ");
		sql.append("IMAGES_ON_PLU_BUTTONS, ");
		sql.append("PLU_ORDERING, ");
		sql.append("TIP_ON_BILL, ");
		sql.append("STORING_FISCAL_BILL, ");
		sql.append("RECAPITULATION, ");
		sql.append("CONDENSED_FISCAL, ");
		sql.append("CONDENSED_CREDIT, ");
		sql.append("CONDENSED_NON_FISCAL, ");
		sql.append("IMAGE_FISCAL_HEADER, ");
		sql.append("IMAGE_FISCAL_FOOTER, ");
		sql.append("IMAGE_CREDIT_HEADER, ");
		sql.append("IMAGE_CREDIT_FOOTER, ");
		sql.append("IMAGE_NON_FISCAL_HEADER, ");
		sql.append("IMAGE_NON_FISCAL_FOOTER, ");
		sql.append("CONFIRM_PRINT_FISCAL, ");
		sql.append("CONFIRM_PRINT_NON_FISCAL, ");
		sql.append("CLOSING_DAILY_PRINT_REVENUES, ");
		sql.append("CLOSING_MONTHLY_PRINT_REVENUES, ");
		sql.append("CATEGORY_NAMES_PLU_SHORT, ");
		sql.append("SHOW_PRINT_ERRORS, ");
		sql.append("PRINT_ICO, ");
		sql.append("FISCAL_INVOICE_VAT, ");
		sql.append("FM_CLAIM_COUNTER_VALUES, ");
		sql.append("FISCAL_MODULE_SN, ");
		sql.append("FULLTEXT_SEARCH, ");
		sql.append("FM_DISPLAY_OUTPUT, ");
		sql.append("CHANGE_VAT, ");
		sql.append("PREFER_ALT_VAT, ");
		sql.append("CHANGE_VAT_QUESTION, ");
		sql.append("BOWA_CLOSING_TYPE, ");
		sql.append("ALL_PAYMENTS_NEGATIVE_BILL) ");
		
		// The select reads every listed column from CASHDESK_SETTINGS_OLD, so the old table must
		// already have each of these names. If one is missing, the statement fails and no row is
		// copied.
		sql.append("select ");
		sql.append("CASHDESK_ID, ");
		sql.append("ALLOWEB_AUTOMATIC_LOCK, ");
		sql.append("ALLOWED_AUTOMATIC_AFTER, ");
		sql.append("PRINT_BILL_ITEMS_ON_SECOND_ROW, ");
		sql.append("PRINT_VAT_ON_NON_FISCAL_BILL, ");
		sql.append("PRINT_CANCEL_COLORED, ");
		sql.append("PRINT_NEGATIVE_ITEMS_COLORED, ");
		sql.append("ACCOUTING_MOVE_BETWEEN_CASHDESKS, ");
		sql.append("ACCOUTING_MOVE_BETWEEN_BILLS, ");
		sql.append("ACCOUTING_SIGN_IN_BEFORE_BILL, ");
		sql.append("ACCOUTING_SIGN_IN_BEFORE_PAYMENT, ");
		sql.append("ACCOUTING_BILL_NUMBER_OBLIGATORY, ");
		sql.append("PAYMENT_ASK_AMOUNT_FOR_CASH, ");
		sql.append("PAYMENT_ASK_AMOUNT_FOR_CARD, ");
		sql.append("NEGATIVE_BILL_PRINT_COPY, ");
		sql.append("PRINT_ORDERS, ");
		sql.append("PRINT_ESTIMATED_BILL, ");
		sql.append("CLOSING_ALLOWED_FOR_OPENED_BILL, ");
		sql.append("CLOSING_DAILY_PRINT_PLU, ");
		sql.append("CLOSING_DAILY_PRINT_DPT, ");
		sql.append("CLOSING_DAILY_PRINT_GROUPS, ");
		sql.append("CLOSING_DAILY_PRINT_TRANSACTIONS, ");
		sql.append("CLOSING_DAILY_PRINT_CASHIER, ");
		sql.append("CLOSING_DAILY_PRINT_HOURS, ");
		sql.append("CLOSING_MONTHLY_PRINT_PLU, ");
		sql.append("CLOSING_MONTHLY_PRINT_DPT, ");
		sql.append("CLOSING_MONTHLY_PRINT_GROUPS, ");
		sql.append("CLOSING_MONTHLY_PRINT_TRANSACTIONS, ");
		sql.append("CLOSING_MONTHLY_PRINT_CASHIER, ");
		sql.append("CLOSING_MONTHLY_PRINT_HOURS, ");
		sql.append("PRINT_BILL_SUM_BIG, ");
		sql.append("PAYMENT_CONFIRM_CASH, ");
		sql.append("ACCOUNTING_AUTOMATIC_NEW_BILL, ");
		sql.append("ACCOUNTING_BARCODE_READER, ");
		sql.append("PRINT_GROUPED_ITEMS_FROM_NUMBER_OF, ");
		sql.append("SHOW_INFO_OF_ADDITIONAL_CURRENCY, ");
		sql.append("PRINT_DISCOUNT_WITH_ITEMS, ");
		sql.append("PRINT_NOTE, ");
		sql.append("READ_CHIP_TIMEOUT, ");
		sql.append("TYPE, ");
		sql.append("ENCODER_NUMBER, ");
		sql.append("ENTER_GUEST_ACCOUNT, ");
		sql.append("ENCODER_READTIME, ");
		sql.append("ENCODER_SLEEP, ");
		sql.append("SWITCHING_CATEGORIES, ");
		sql.append("AUTOMATIC_READING_OF_NEXT_CHIP, ");
		sql.append("AUTOMATIC_DEPARTURE, ");
		sql.append("CHANGE_CENTRE, ");
		sql.append("PRINT_BILL_DURATION, ");
		sql.append("CLOSING_DAILY_PRINT_REVENUE, ");
		sql.append("CLOSING_MONTHLY_PRINT_REVENUE, ");
		sql.append("PLU_PACKAGES, ");
		sql.append("REDUCTION_NON_FISCAL_BILL, ");
		sql.append("SHOW_CASHIER_NAME_ON_BILL, ");
		sql.append("PRINT_SEPARATORS, ");
		sql.append("PRINT_UNDERLINE_ON_BILL, ");
		sql.append("PRINT_TABLE_NUMBER, ");
		sql.append("AUTOMATIC_CLOSE_PAID_BILL, ");
		sql.append("ENTERING_ZERO_PRICE, ");
		sql.append("ALLOWED_CONTRIBUTIONS, ");
		sql.append("ALLOWED_RETURN_GOODS, ");
		sql.append("AUTOMATIC_CONNECTION, ");
		sql.append("FIRE, ");
		sql.append("SPLIT_TO_DISH, ");
		sql.append("ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION, ");
		sql.append("LOCK_AFTER_ATTENDANCE_ACTION, ");
		sql.append("PRINT_TOTAL_ORDER, ");
		sql.append("FIND_GUEST_IN_OPENED_BILL, ");
		sql.append("ENTERING_REASON_OF_CANCELLATION, ");
		sql.append("REDUCTION_OF_PAYMENT_RECAPITULATION, ");
		sql.append("WL_CONTROL_NEW_ENTRY, ");
		sql.append("IMAGES_ON_PLU_BUTTONS, ");
		sql.append("PLU_ORDERING, ");
		sql.append("TIP_ON_BILL, ");
		sql.append("STORING_FISCAL_BILL, ");
		sql.append("RECAPITULATION, ");
		sql.append("CONDENSED_FISCAL, ");
		sql.append("CONDENSED_CREDIT, ");
		sql.append("CONDENSED_NON_FISCAL, ");
		sql.append("IMAGE_FISCAL_HEADER, ");
		sql.append("IMAGE_FISCAL_FOOTER, ");
		sql.append("IMAGE_CREDIT_HEADER, ");
		sql.append("IMAGE_CREDIT_FOOTER, ");
		sql.append("IMAGE_NON_FISCAL_HEADER, ");
		sql.append("IMAGE_NON_FISCAL_FOOTER, ");
		sql.append("CONFIRM_PRINT_FISCAL, ");
		sql.append("CONFIRM_PRINT_NON_FISCAL, ");
		sql.append("CLOSING_DAILY_PRINT_REVENUES, ");
		sql.append("CLOSING_MONTHLY_PRINT_REVENUES, ");
		sql.append("CATEGORY_NAMES_PLU_SHORT, ");
		sql.append("SHOW_PRINT_ERRORS, ");
		sql.append("PRINT_ICO, ");
		sql.append("FISCAL_INVOICE_VAT, ");
		sql.append("FM_CLAIM_COUNTER_VALUES, ");
		sql.append("FISCAL_MODULE_SN, ");
		sql.append("FULLTEXT_SEARCH, ");
		sql.append("FM_DISPLAY_OUTPUT, ");
		sql.append("CHANGE_VAT, ");
		sql.append("PREFER_ALT_VAT, ");
		sql.append("CHANGE_VAT_QUESTION, ");
		sql.append("BOWA_CLOSING_TYPE, ");
		// The last select item ends with a space so that the appended from clause stays a separate
		// word. Without it, the text would read ALL_PAYMENTS_NEGATIVE_BILLfrom and the statement
		// would fail.
		sql.append("ALL_PAYMENTS_NEGATIVE_BILL ");
		// There is no where clause, so the new table gets one row per old row, and an empty old
		// table leaves an empty new one.
		sql.append("from CASHDESK_SETTINGS_OLD");
		db.execSQL(sql.toString());

		// The drop runs only after the copy has succeeded. If the insert throws, this line is
		// never reached and CASHDESK_SETTINGS_OLD still holds the rows.
		db.execSQL("drop table CASHDESK_SETTINGS_OLD");
		// This is the only place enforcement is switched back on. If any earlier statement throws,
		// update exits before reaching it and leaves foreign keys off on that connection.
		db.execSQL("PRAGMA foreign_keys=ON");
	}

}
