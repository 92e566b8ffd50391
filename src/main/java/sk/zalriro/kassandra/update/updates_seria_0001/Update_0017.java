/*
 * Creates CASHDESK_SETTINGS, which holds one row of settings per cash desk, keyed by CASHDESK_ID
 * and tied to CASHDESK by a foreign key. The SQL is built as one string in a StringBuilder and run
 * in a single execSQL call, with foreign key enforcement switched off around it. The table is
 * created empty. Every column except CASHDESK_ID, ALLOWED_AUTOMATIC_AFTER, PRINT_ESTIMATED_BILL,
 * FISCAL_INVOICE_VAT and FISCAL_MODULE_SN is not null with a default, so an insert that names only
 * CASHDESK_ID gets a complete row.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 17
 * Vytvorenie tabuľky CASHDESK_SETTINGS s nastaveniami jednotlivých pokladní.
 */
public class Update_0017 extends Update {

    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        // Each fragment ends with a comma except the constraint line, so a new column must go
        // before the constraint and keep its trailing comma, or the statement will not parse.
        StringBuilder createQuery = new StringBuilder();

        createQuery.append("create table CASHDESK_SETTINGS (");
        // As an integer primary key the id is the row key, so a second row for the same cash desk
        // is rejected. It has no default and must be given on insert.
        createQuery.append("    CASHDESK_ID integer not null primary key, ");
        createQuery.append("    ALLOWEB_AUTOMATIC_LOCK boolean default false not null, ");
        // ALLOWED_AUTOMATIC_AFTER is nullable and has no default, so a row that omits it holds
        // null rather than a number.
        createQuery.append("    ALLOWED_AUTOMATIC_AFTER integer null, ");
        createQuery.append("    PRINT_BILL_ITEMS_ON_SECOND_ROW boolean default true not null, ");
        createQuery.append("    PRINT_VAT_ON_NON_FISCAL_BILL boolean default true not null, ");
        createQuery.append("    PRINT_CANCEL_COLORED boolean default false not null, ");
        createQuery.append("    PRINT_NEGATIVE_ITEMS_COLORED boolean default false not null, ");
        createQuery.append("    ACCOUTING_MOVE_BETWEEN_CASHDESKS boolean default true not null, ");
        createQuery.append("    ACCOUTING_MOVE_BETWEEN_BILLS boolean default true not null, ");
        createQuery.append("    ACCOUTING_SIGN_IN_BEFORE_BILL boolean default false not null, ");
        createQuery.append("    ACCOUTING_SIGN_IN_BEFORE_PAYMENT boolean default false not null, ");
        createQuery.append("    ACCOUTING_BILL_NUMBER_OBLIGATORY boolean default false not null, ");
        createQuery.append("    PAYMENT_ASK_AMOUNT_FOR_CASH boolean default false not null, ");
        createQuery.append("    PAYMENT_ASK_AMOUNT_FOR_CARD boolean default false not null, ");
        createQuery.append("    NEGATIVE_BILL_PRINT_COPY boolean default false not null, ");
        createQuery.append("    PRINT_ORDERS boolean default true not null, ");
        // PRINT_ESTIMATED_BILL is text rather than boolean and may be null.
        createQuery.append("    PRINT_ESTIMATED_BILL text null, ");
        createQuery.append("    CLOSING_ALLOWED_FOR_OPENED_BILL boolean default false not null, ");
        // The daily and monthly closing flags come in matching sets (PLU, DPT, GROUPS,
        // TRANSACTIONS, CASHIER, HOURS), all off by default.
        createQuery.append("    CLOSING_DAILY_PRINT_PLU boolean default false not null, ");
        createQuery.append("    CLOSING_DAILY_PRINT_DPT boolean default false not null, ");
        createQuery.append("    CLOSING_DAILY_PRINT_GROUPS boolean default false not null, ");
        createQuery.append("    CLOSING_DAILY_PRINT_TRANSACTIONS boolean default false not null, ");
        createQuery.append("    CLOSING_DAILY_PRINT_CASHIER boolean default false not null, ");
        createQuery.append("    CLOSING_DAILY_PRINT_HOURS boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_PLU boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_DPT boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_GROUPS boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_TRANSACTIONS boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_CASHIER boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_HOURS boolean default false not null, ");
        createQuery.append("    PRINT_BILL_SUM_BIG boolean default true not null, ");
        createQuery.append("    PAYMENT_CONFIRM_CASH boolean default true not null, ");
        createQuery.append("    ACCOUNTING_AUTOMATIC_NEW_BILL boolean default false not null, ");
        createQuery.append("    ACCOUNTING_BARCODE_READER boolean default false not null, ");
        // The integer columns with non-zero defaults keep those numbers as given. The table sets
        // no range on them, so code that reads them must accept any integer.
        createQuery.append("    PRINT_GROUPED_ITEMS_FROM_NUMBER_OF integer default 20 not null, ");
        createQuery.append("    SHOW_INFO_OF_ADDITIONAL_CURRENCY boolean default false not null, ");
        createQuery.append("    PRINT_DISCOUNT_WITH_ITEMS boolean default true not null, ");
        createQuery.append("    PRINT_NOTE boolean default false not null, ");
        createQuery.append("    READ_CHIP_TIMEOUT integer default 20 not null, ");
        // TYPE and PLU_ORDERING are single-letter text codes with defaults 'N' and 'P', and the
        // table does not restrict them to any set of letters.
        createQuery.append("    TYPE text default 'N' not null, ");
        createQuery.append("    ENCODER_NUMBER integer default 0 not null, ");
        createQuery.append("    ENTER_GUEST_ACCOUNT boolean default false not null, ");
        createQuery.append("    ENCODER_READTIME integer default 500 not null, ");
        createQuery.append("    ENCODER_SLEEP integer default 500 not null, ");
        createQuery.append("    SWITCHING_CATEGORIES boolean default false not null, ");
        createQuery.append("    AUTOMATIC_READING_OF_NEXT_CHIP boolean default false not null, ");
        createQuery.append("    AUTOMATIC_DEPARTURE boolean default false not null, ");
        createQuery.append("    CHANGE_CENTRE boolean default false not null, ");
        createQuery.append("    PRINT_BILL_DURATION boolean default true not null, ");
        // CLOSING_DAILY_PRINT_REVENUE and CLOSING_MONTHLY_PRINT_REVENUE here and the REVENUES
        // columns further down are four distinct columns, each with its own value, so reads and
        // writes must use the exact name.
        createQuery.append("    CLOSING_DAILY_PRINT_REVENUE boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_REVENUE boolean default false not null, ");
        createQuery.append("    PLU_PACKAGES boolean default false not null, ");
        createQuery.append("    REDUCTION_NON_FISCAL_BILL boolean default false not null, ");
        createQuery.append("    SHOW_CASHIER_NAME_ON_BILL boolean default true not null, ");
        createQuery.append("    PRINT_SEPARATORS boolean default true not null, ");
        createQuery.append("    PRINT_UNDERLINE_ON_BILL boolean default true not null, ");
        createQuery.append("    PRINT_TABLE_NUMBER boolean default true not null, ");
        // AUTOMATIC_CLOSE_PAID_BILL and AUTOMATIC_CLOSE_CARD_READING are integers with defaults 20
        // and 5, not flags, although they sit among boolean settings.
        createQuery.append("    AUTOMATIC_CLOSE_PAID_BILL integer default 20 not null, ");
        createQuery.append("    ENTERING_ZERO_PRICE boolean default false not null, ");
        createQuery.append("    ALLOWED_CONTRIBUTIONS boolean default true not null, ");
        createQuery.append("    ALLOWED_RETURN_GOODS boolean default true not null, ");
        createQuery.append("    AUTOMATIC_CONNECTION boolean default false not null, ");
        createQuery.append("    FIRE boolean default false not null, ");
        createQuery.append("    SPLIT_TO_DISH boolean default false not null, ");
        createQuery.append("    ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION boolean default false not null, ");
        createQuery.append("    LOCK_AFTER_ATTENDANCE_ACTION boolean default false not null, ");
        createQuery.append("    PRINT_TOTAL_ORDER boolean default false not null, ");
        createQuery.append("    FIND_GUEST_IN_OPENED_BILL boolean default true not null, ");
        createQuery.append("    ENTERING_REASON_OF_CANCELLATION boolean default false not null, ");
        createQuery.append("    REDUCTION_OF_PAYMENT_RECAPITULATION boolean default true not null, ");
        createQuery.append("    WL_CONTROL_NEW_ENTRY boolean default false not null, ");
        createQuery.append("    AUTOMATIC_CLOSE_CARD_READING integer default 5 not null, ");
        createQuery.append("    IMAGES_ON_PLU_BUTTONS boolean default false not null, ");
        createQuery.append("    PLU_ORDERING text default 'P' not null, ");
        createQuery.append("    TIP_ON_BILL boolean default true not null, ");
        createQuery.append("    STORING_FISCAL_BILL boolean default true not null, ");
        // RECAPITULATION is an integer, not a boolean, and starts at 0.
        createQuery.append("    RECAPITULATION integer default 0 not null, ");
        createQuery.append("    CONDENSED_FISCAL boolean default false not null, ");
        createQuery.append("    CONDENSED_CREDIT boolean default false not null, ");
        createQuery.append("    CONDENSED_NON_FISCAL boolean default false not null, ");
        // The six IMAGE_ columns cover the header and footer for fiscal, credit and non-fiscal
        // documents, each an integer defaulting to 0.
        createQuery.append("    IMAGE_FISCAL_HEADER integer default 0 not null, ");
        createQuery.append("    IMAGE_FISCAL_FOOTER integer default 0 not null, ");
        createQuery.append("    IMAGE_CREDIT_HEADER integer default 0 not null, ");
        createQuery.append("    IMAGE_CREDIT_FOOTER integer default 0 not null, ");
        createQuery.append("    IMAGE_NON_FISCAL_HEADER integer default 0 not null, ");
        createQuery.append("    IMAGE_NON_FISCAL_FOOTER integer default 0 not null, ");
        createQuery.append("    CONFIRM_PRINT_FISCAL boolean default false not null, ");
        createQuery.append("    CONFIRM_PRINT_NON_FISCAL boolean default false not null, ");
        createQuery.append("    CLOSING_DAILY_PRINT_REVENUES boolean default false not null, ");
        createQuery.append("    CLOSING_MONTHLY_PRINT_REVENUES boolean default false not null, ");
        createQuery.append("    CATEGORY_NAMES_PLU_SHORT boolean default false not null, ");
        createQuery.append("    SHOW_PRINT_ERRORS boolean default true not null, ");
        createQuery.append("    PRINT_ICO boolean default true not null, ");
        // FISCAL_INVOICE_VAT and FISCAL_MODULE_SN are nullable text with no default, so new rows
        // hold null until they are set.
        createQuery.append("    FISCAL_INVOICE_VAT text null, ");
        createQuery.append("    FM_CLAIM_COUNTER_VALUES boolean default true not null, ");
        createQuery.append("    FISCAL_MODULE_SN text null, ");
        createQuery.append("    FULLTEXT_SEARCH boolean default false not null, ");
        createQuery.append("    FM_DISPLAY_OUTPUT boolean default false not null, ");
        // CHANGE_VAT, PREFER_ALT_VAT and CHANGE_VAT_QUESTION are three independent flags, all off
        // by default, and the table does not tie one to another.
        createQuery.append("    CHANGE_VAT boolean default false not null, ");
        createQuery.append("    PREFER_ALT_VAT boolean default false not null, ");
        createQuery.append("    CHANGE_VAT_QUESTION boolean default false not null, ");
        createQuery.append("    BOWA_CLOSING_TYPE integer default 2 not null, ");
        createQuery.append("    ALL_PAYMENTS_NEGATIVE_BILL boolean default false not null, ");
        // The only constraint links CASHDESK_ID to CASHDESK (ID). With enforcement on, inserting
        // settings for an unknown cash desk fails, and a CASHDESK row still referenced here cannot
        // be deleted.
        createQuery.append("    constraint FKEY_CASE_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID)");
        createQuery.append(")");

        // SQLite gives a column declared boolean numeric affinity, so the false and true defaults
        // are stored as 0 and 1.
        db.execSQL(createQuery.toString());

        // Enforcement is switched back on after the create, so later statements are checked again.
        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
