/*
 * Maps cashdesks, their one-row settings and cashdesk–user assignments between model objects and
 * three SQLite tables: CASHDESK, CASHDESK_SETTINGS and CASHDESK_USER. Writes go through
 * ContentValues. Cashdesks and assignments use an update-then-insert pattern, while settings are
 * deleted and reinserted as a whole row on every store. Reads run raw queries, turn each row into
 * a fresh model object through the private fill methods, and close the cursor in a finally block.
 * The settings row is keyed by CASHDESK_ID, which comes from the settings object's own id, so that
 * id has to equal the owning cashdesk's id for storeCashdesk and getCashdeskSettings to line up.
 */
package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.CashdeskSettings;
import sk.zalriro.kassandra.model.CashdeskUser;
import sk.zalriro.kassandra.provider.base.Provider;

/**
 * Provider for cashdesk.
 * 
 */
public class CashdeskProvider extends Provider {

	/**
	 * Passes the database to the base class, whose db field every method here reads and writes
	 * through; no method here opens a transaction of its own.
	 */
	public CashdeskProvider(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Removes the settings row and then the cashdesk row for one id. Each delete just affects zero
	 * rows when nothing matches, so an unknown id changes nothing.
	 */
	public void deleteCashdeskViaId(long cashdeskId) {
		// first settings
		db.delete("CASHDESK_SETTINGS", "CASHDESK_ID = ?",
				new String[] { String.valueOf(cashdeskId) });
		// then cashdesk
		db.delete("CASHDESK", "ID=?", new String[] { String.valueOf(cashdeskId) });
	}
	
	/**
	 * Deletes the single assignment of one user to one cashdesk. Both ids must match, so (3, 7)
	 * leaves the rows (3, 8) and (4, 7) in place.
	 */
	public void deleteCashdeskUserViaIds(long cashdeskId, long userId) {
		db.delete("CASHDESK_USER",
				"CASHDESK_ID=? and USER_ID=?", new String[] {
						String.valueOf(cashdeskId), String.valueOf(userId) });
	}

	/**
	 * Saves a cashdesk and then its settings. The cashdesk row is updated by ID when the id is
	 * set. It is inserted when the id is null or when the update touched no row. If insertOrThrow
	 * fails, it throws SQLException before the settings are written. The cashdesk must carry a
	 * settings object with a non-null id, because storeCashdeskSettings dereferences it.
	 */
	public void storeCashdesk(Cashdesk cashdesk) {
		ContentValues cv = new ContentValues();
		cv.put("ID", cashdesk.getId());
		cv.put("NAME", cashdesk.getName());
		cv.put("START_NEW_DAY", cashdesk.getStartNewDay());
		
		// Stays 0 when there is no id, which routes the next step to the insert.
		int updatedRows = 0;
		if (cashdesk.getId() != null) {
			updatedRows = db.update("CASHDESK", cv, "ID=?",
					new String[] { cashdesk.getId().toString() });
		}
		// Covers both a new cashdesk and an id that no row matches. With id 5 and no row 5, update
		// returns 0 and the row is inserted with ID 5.
		if (updatedRows <= 0) {
			db.insertOrThrow("CASHDESK", null, cv);
		}
		
		
		// then cashdesk settings
		this.storeCashdeskSettings(cashdesk.getCashdeskSettings());		
	}

	/**
	 * Replaces the whole settings row for cs.getId() by deleting any existing row and inserting a
	 * new one. As long as rows are written only here, there is at most one row per CASHDESK_ID.
	 * The id, getType() and getPluOrdering() must be non-null, because each is dereferenced with
	 * toString().
	 */
	private void storeCashdeskSettings(CashdeskSettings cs) {
		// Deleting first lets the insert below act as an upsert without reading the previous row;
		// a missing row just gives a delete count of 0.
		db.delete("CASHDESK_SETTINGS", "CASHDESK_ID=?",
				new String[] { cs.getId().toString() });

		// Boolean values are bound as 1 or 0 when the row is inserted.
		// fillCashdeskSettingsFromCursor turns them back into flags by testing for == 1.
		ContentValues cv = new ContentValues();
		cv.put("CASHDESK_ID", cs.getId());
		cv.put("ALLOWEB_AUTOMATIC_LOCK", cs.isAllowebAutomaticLock());
		cv.put("ALLOWED_AUTOMATIC_AFTER", cs.getAllowedAutomaticAfter());
		cv.put("PRINT_BILL_ITEMS_ON_SECOND_ROW", cs.isPrintBillItemsOnSecondRow());
		cv.put("PRINT_VAT_ON_NON_FISCAL_BILL", cs.isPrintVatOnNonFiscalBill());
		cv.put("PRINT_CANCEL_COLORED", cs.isPrintCancelColored());
		cv.put("PRINT_NEGATIVE_ITEMS_COLORED", cs.isPrintNegativeItemsColored());
		cv.put("ACCOUTING_MOVE_BETWEEN_CASHDESKS", cs.isAccoutingMoveBetweenCashdesks());
		cv.put("ACCOUTING_MOVE_BETWEEN_BILLS", cs.isAccoutingMoveBetweenBills());
		cv.put("ACCOUTING_SIGN_IN_BEFORE_BILL", cs.isAccoutingSignInBeforeBill());
		cv.put("ACCOUTING_SIGN_IN_BEFORE_PAYMENT", cs.isAccoutingSignInBeforePayment());
		cv.put("ACCOUTING_BILL_NUMBER_OBLIGATORY", cs.isAccoutingBillNumberObligatory());
		cv.put("PAYMENT_ASK_AMOUNT_FOR_CASH", cs.isPaymentAskAmountForCash());
		cv.put("PAYMENT_ASK_AMOUNT_FOR_CARD", cs.isPaymentAskAmountForCard());
		cv.put("NEGATIVE_BILL_PRINT_COPY", cs.isNegativeBillPrintCopy());
		cv.put("PRINT_ORDERS", cs.isPrintOrders());
		cv.put("PRINT_ESTIMATED_BILL", cs.getPrintEstimatedBill());
		cv.put("CLOSING_ALLOWED_FOR_OPENED_BILL", cs.isClosingAllowedForOpenedBill());
		cv.put("CLOSING_DAILY_PRINT_PLU", cs.isClosingDailyPrintPLU());
		cv.put("CLOSING_DAILY_PRINT_DPT", cs.isClosingDailyPrintDPT());
		cv.put("CLOSING_DAILY_PRINT_GROUPS", cs.isClosingDailyPrintGroups());
		cv.put("CLOSING_DAILY_PRINT_TRANSACTIONS", cs.isClosingDailyPrintTransactions());
		cv.put("CLOSING_DAILY_PRINT_CASHIER", cs.isClosingDailyPrintCashier());
		cv.put("CLOSING_DAILY_PRINT_HOURS", cs.isClosingDailyPrintHours());
		cv.put("CLOSING_MONTHLY_PRINT_PLU", cs.isClosingMonthlyPrintPLU());
		cv.put("CLOSING_MONTHLY_PRINT_DPT", cs.isClosingMonthlyPrintDPT());
		cv.put("CLOSING_MONTHLY_PRINT_GROUPS", cs.isClosingMonthlyPrintGroups());
		cv.put("CLOSING_MONTHLY_PRINT_TRANSACTIONS", cs.isClosingMonthlyPrintTransactions());
		cv.put("CLOSING_MONTHLY_PRINT_CASHIER", cs.isClosingMonthlyPrintCashier());
		cv.put("CLOSING_MONTHLY_PRINT_HOURS", cs.isClosingMonthlyPrintHours());
		cv.put("PRINT_BILL_SUM_BIG", cs.isPrintBillSumBig());
		cv.put("PAYMENT_CONFIRM_CASH", cs.isPaymentConfirmCash());
		cv.put("ACCOUNTING_AUTOMATIC_NEW_BILL", cs.isAccountingAutomaticNewBill());
		cv.put("ACCOUNTING_BARCODE_READER", cs.isAccountingBarcodeReader());
		cv.put("PRINT_GROUPED_ITEMS_FROM_NUMBER_OF", cs.getPrintGroupedItemsFromNumberOf());
		cv.put("SHOW_INFO_OF_ADDITIONAL_CURRENCY", cs.isShowInfoOfAdditionalCurrency());
		cv.put("PRINT_DISCOUNT_WITH_ITEMS", cs.isPrintDiscountWithItems());
		cv.put("PRINT_NOTE", cs.isPrintNote());
		cv.put("READ_CHIP_TIMEOUT", cs.getReadChipTimeout());
		// Only the string form of the type is stored, and reading keeps just its first character,
		// so a value whose string is "K" comes back as 'K'.
		cv.put("TYPE", cs.getType().toString());
		cv.put("ENCODER_NUMBER", cs.getEncoderNumber());
		cv.put("ENTER_GUEST_ACCOUNT", cs.isEnterGuestAccount());
		cv.put("ENCODER_READTIME", cs.getEncoderReadtime());
		cv.put("ENCODER_SLEEP", cs.getEncoderSleep());
		cv.put("SWITCHING_CATEGORIES", cs.isSwitchingCategories());
		cv.put("AUTOMATIC_READING_OF_NEXT_CHIP", cs.isAutomaticReadingOfNextChip());
		cv.put("AUTOMATIC_DEPARTURE", cs.isAutomaticDeparture());
		cv.put("CHANGE_CENTRE", cs.isChangeCentre());
		cv.put("PRINT_BILL_DURATION", cs.isPrintBillDuration());
		cv.put("CLOSING_DAILY_PRINT_REVENUE", cs.isClosingDailyPrintRevenue());
		cv.put("CLOSING_MONTHLY_PRINT_REVENUE", cs.isClosingMonthlyPrintRevenue());
		cv.put("PLU_PACKAGES", cs.isPluPackages());
		cv.put("REDUCTION_NON_FISCAL_BILL", cs.isReductionNonFiscalBill());
		cv.put("SHOW_CASHIER_NAME_ON_BILL", cs.isShowCashierNameOnBill());
		cv.put("PRINT_SEPARATORS", cs.isPrintSeparators());
		cv.put("PRINT_UNDERLINE_ON_BILL", cs.isPrintUnderlineOnBill());
		cv.put("PRINT_TABLE_NUMBER", cs.isPrintTableNumber());
		cv.put("AUTOMATIC_CLOSE_PAID_BILL", cs.getAutomaticClosePaidBill());
		cv.put("ENTERING_ZERO_PRICE", cs.isEnteringZeroPrice());
		cv.put("ALLOWED_CONTRIBUTIONS", cs.isAllowedContributions());
		cv.put("ALLOWED_RETURN_GOODS", cs.isAllowedReturnGoods());
		cv.put("AUTOMATIC_CONNECTION", cs.isAutomaticConnection());
		cv.put("FIRE", cs.isFire());
		cv.put("SPLIT_TO_DISH", cs.isSplitToDish());
		cv.put("ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION", cs.isAccountingLockAfterCashdeskAction());
		cv.put("LOCK_AFTER_ATTENDANCE_ACTION", cs.isLockAfterAttendanceAction());
		cv.put("PRINT_TOTAL_ORDER", cs.isPrintTotalOrder());
		cv.put("FIND_GUEST_IN_OPENED_BILL", cs.isFindGuestInOpenedBill());
		cv.put("ENTERING_REASON_OF_CANCELLATION", cs.isEnteringReasonOfCancellation());
		cv.put("REDUCTION_OF_PAYMENT_RECAPITULATION", cs.isReductionOfPaymentRecapitulation());
		cv.put("WL_CONTROL_NEW_ENTRY", cs.isWlControlNewEntry());
		cv.put("IMAGES_ON_PLU_BUTTONS", cs.isImagesOnPLUButtons());
		// Uses the same one-character string scheme as TYPE. The value must be non-null here and
		// non-empty when read back.
		cv.put("PLU_ORDERING", cs.getPluOrdering().toString());
		cv.put("TIP_ON_BILL", cs.isTipOnBill());
		cv.put("STORING_FISCAL_BILL", cs.isStoringFiscalBill());
		cv.put("RECAPITULATION", cs.getRecapitulation());
		cv.put("CONDENSED_FISCAL", cs.isCondensedFiscal());
		cv.put("CONDENSED_CREDIT", cs.isCondensedCredit());
		cv.put("CONDENSED_NON_FISCAL", cs.isCondensedNonFiscal());
		cv.put("IMAGE_FISCAL_HEADER", cs.getImageFiscalHeader());
		cv.put("IMAGE_FISCAL_FOOTER", cs.getImageFiscalFooter());
		cv.put("IMAGE_CREDIT_HEADER", cs.getImageCreditHeader());
		cv.put("IMAGE_CREDIT_FOOTER", cs.getImageCreditFooter());
		cv.put("IMAGE_NON_FISCAL_HEADER", cs.getImageNonFiscalHeader());
		cv.put("IMAGE_NON_FISCAL_FOOTER", cs.getImageNonFiscalFooter());
		cv.put("CONFIRM_PRINT_FISCAL", cs.isConfirmPrintFiscal());
		cv.put("CONFIRM_PRINT_NON_FISCAL", cs.isConfirmPrintNonFiscal());
		cv.put("CLOSING_DAILY_PRINT_REVENUES", cs.isClosingDailyPrintRevenues());
		cv.put("CLOSING_MONTHLY_PRINT_REVENUES", cs.isClosingMonthlyPrintRevenues());
		cv.put("CATEGORY_NAMES_PLU_SHORT", cs.isCategoryNamesPLUShort());
		cv.put("SHOW_PRINT_ERRORS", cs.isShowPrintErrors());
		cv.put("PRINT_ICO", cs.isPrintICO());
		// An absent value is stored as the empty string rather than NULL, and the reader turns
		// that back into null. A value whose string is "A" is stored as "A".
		cv.put("FISCAL_INVOICE_VAT", (cs.getFiscalInvoiceVat()!=null) ? cs.getFiscalInvoiceVat().toString() : "");
		cv.put("FM_CLAIM_COUNTER_VALUES", cs.isFmClaimCounterValues());
		cv.put("FISCAL_MODULE_SN", cs.getFiscalModuleSN());
		cv.put("FULLTEXT_SEARCH", cs.isFulltextSearch());
		cv.put("FM_DISPLAY_OUTPUT", cs.isFmDisplayOutput());
		cv.put("CHANGE_VAT", cs.isChangeVat());
		cv.put("PREFER_ALT_VAT", cs.isPreferAltVat());
		cv.put("CHANGE_VAT_QUESTION", cs.isChangeVatQuestion());
		cv.put("BOWA_CLOSING_TYPE", cs.getBowaClosingType());
		cv.put("ALL_PAYMENTS_NEGATIVE_BILL", cs.isAllPaymentsNegativeBill());

		// Throws SQLException if the insert fails, and by then the old row has already been
		// deleted.
		db.insertOrThrow("CASHDESK_SETTINGS", null, cv);
	}
	
	/**
	 * Records that a user is assigned to a cashdesk. The update writes the same two key values it
	 * matches on, so it changes no data and only reports whether the pair already exists. When it
	 * returns 0, the pair is inserted, so storing (3, 7) twice leaves one row. Both ids must be
	 * non-null, because toString() is called on each.
	 */
	public void storeCashdeskUser(CashdeskUser cashdeskUser) {
		ContentValues cv = new ContentValues();
		cv.put("CASHDESK_ID", cashdeskUser.getCashdeskId());
		cv.put("USER_ID", cashdeskUser.getUserId());

		int updatedRows = db.update("CASHDESK_USER", cv,
				"CASHDESK_ID=? and USER_ID=?", new String[] {
						cashdeskUser.getCashdeskId().toString(),
						cashdeskUser.getUserId().toString() });
		if (updatedRows <= 0) {
			db.insertOrThrow("CASHDESK_USER", null, cv);
		}	
	}

	/**
	 * Loads one cashdesk row by id, or returns null when no row matches. Only ID, NAME and
	 * START_NEW_DAY are filled; settings come separately from getCashdeskSettings.
	 */
	public Cashdesk getCashdesk(long id) {
		Cashdesk cashdesk = null;

		// The id is bound as a query argument, so its string form, e.g. "42", is compared with ID
		// by SQLite instead of being written into the SQL text.
		Cursor c = db.rawQuery("select * from CASHDESK where ID=?",
				new String[] { String.valueOf(id) });
		try {
			// On an empty result the cursor reports isAfterLast after moveToFirst, so the check
			// below is what keeps an unknown id away from the fill method.
			c.moveToFirst();
			if (!c.isAfterLast()) {
				cashdesk = fillCashdeskFromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cashdesk;
	}

	/**
	 * Loads the settings row whose CASHDESK_ID equals id, or returns null when there is none. A
	 * null id is sent as the text "null" by String.valueOf rather than failing here.
	 */
	public CashdeskSettings getCashdeskSettings(Integer id) {
		CashdeskSettings cashdeskSettings = null;

		Cursor c = db.rawQuery("select * from CASHDESK_SETTINGS where CASHDESK_ID=?",
				new String[] { String.valueOf(id) });
		try {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				cashdeskSettings = fillCashdeskSettingsFromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cashdeskSettings;
	}

	/**
	 * Builds a Cashdesk from the current cursor row without moving the cursor, so callers must
	 * position it first. Columns are looked up by name, so the query must return ID, NAME and
	 * START_NEW_DAY under those names, as select * and select A.* do.
	 */
	private Cashdesk fillCashdeskFromCursor(Cursor c) {
		Cashdesk cashdesk = new Cashdesk();

		cashdesk.setId(c.getLong(c.getColumnIndex("ID")));
		cashdesk.setName(c.getString(c.getColumnIndex("NAME")));
		cashdesk.setStartNewDay(c.getString(c.getColumnIndex("START_NEW_DAY")));
		
		return cashdesk;
	}

	/**
	 * Builds settings from the current row without moving the cursor. A flag column becomes true
	 * only when it holds exactly 1, so 0 or any other number, such as 2, gives false. Counters and
	 * codes such as ENCODER_NUMBER or READ_CHIP_TIMEOUT are copied as int. Column names here must
	 * stay identical to those written in storeCashdeskSettings, so adding a setting means editing
	 * both methods.
	 */
	private CashdeskSettings fillCashdeskSettingsFromCursor(Cursor c) {
		CashdeskSettings cs = new CashdeskSettings();
		// The row's CASHDESK_ID becomes the settings id, which is the same key
		// storeCashdeskSettings writes from cs.getId().
		cs.setId(c.getInt(c.getColumnIndex("CASHDESK_ID")));
		cs.setAccountingAutomaticNewBill(c.getInt(c.getColumnIndex("ACCOUNTING_AUTOMATIC_NEW_BILL")) == 1);
		cs.setAccountingBarcodeReader(c.getInt(c.getColumnIndex("ACCOUNTING_BARCODE_READER")) == 1);
		cs.setAccountingLockAfterCashdeskAction(c.getInt(c.getColumnIndex("ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION")) == 1);
		cs.setAccoutingBillNumberObligatory(c.getInt(c.getColumnIndex("ACCOUTING_BILL_NUMBER_OBLIGATORY")) == 1);
		cs.setAccoutingMoveBetweenBills(c.getInt(c.getColumnIndex("ACCOUTING_MOVE_BETWEEN_BILLS")) == 1);
		cs.setAccoutingMoveBetweenCashdesks(c.getInt(c.getColumnIndex("ACCOUTING_MOVE_BETWEEN_CASHDESKS")) == 1);
		cs.setAccoutingSignInBeforeBill(c.getInt(c.getColumnIndex("ACCOUTING_SIGN_IN_BEFORE_BILL")) == 1);
		cs.setAccoutingSignInBeforePayment(c.getInt(c.getColumnIndex("ACCOUTING_SIGN_IN_BEFORE_PAYMENT")) == 1);
		cs.setAllowebAutomaticLock(c.getInt(c.getColumnIndex("ALLOWEB_AUTOMATIC_LOCK")) == 1);
		cs.setAllowedAutomaticAfter(c.getInt(c.getColumnIndex("ALLOWED_AUTOMATIC_AFTER")));
		cs.setAllowedContributions(c.getInt(c.getColumnIndex("ALLOWED_CONTRIBUTIONS")) == 1);
		cs.setAllowedReturnGoods(c.getInt(c.getColumnIndex("ALLOWED_RETURN_GOODS")) == 1);
		cs.setAllPaymentsNegativeBill(c.getInt(c.getColumnIndex("ALL_PAYMENTS_NEGATIVE_BILL")) == 1);
		cs.setAutomaticClosePaidBill(c.getInt(c.getColumnIndex("AUTOMATIC_CLOSE_PAID_BILL")));
		cs.setAutomaticConnection(c.getInt(c.getColumnIndex("AUTOMATIC_CONNECTION")) == 1);
		cs.setAutomaticDeparture(c.getInt(c.getColumnIndex("AUTOMATIC_DEPARTURE")) == 1);
		cs.setAutomaticReadingOfNextChip(c.getInt(c.getColumnIndex("AUTOMATIC_READING_OF_NEXT_CHIP")) == 1);
		cs.setBowaClosingType(c.getInt(c.getColumnIndex("BOWA_CLOSING_TYPE")));
		cs.setCategoryNamesPLUShort(c.getInt(c.getColumnIndex("CATEGORY_NAMES_PLU_SHORT")) == 1);
		cs.setChangeCentre(c.getInt(c.getColumnIndex("CHANGE_CENTRE")) == 1);
		cs.setChangeVat(c.getInt(c.getColumnIndex("CHANGE_VAT")) == 1);
		cs.setChangeVatQuestion(c.getInt(c.getColumnIndex("CHANGE_VAT_QUESTION")) == 1);
		cs.setClosingAllowedForOpenedBill(c.getInt(c.getColumnIndex("CLOSING_ALLOWED_FOR_OPENED_BILL")) == 1);
		cs.setClosingDailyPrintCashier(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_CASHIER")) == 1);
		cs.setClosingDailyPrintDPT(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_DPT")) == 1);
		cs.setClosingDailyPrintGroups(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_GROUPS")) == 1);
		cs.setClosingDailyPrintHours(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_HOURS")) == 1);
		cs.setClosingDailyPrintPLU(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_PLU")) == 1);
		cs.setClosingDailyPrintRevenue(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_REVENUE")) == 1);
		cs.setClosingDailyPrintRevenues(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_REVENUES")) == 1);
		cs.setClosingDailyPrintTransactions(c.getInt(c.getColumnIndex("CLOSING_DAILY_PRINT_TRANSACTIONS")) == 1);
		cs.setClosingMonthlyPrintCashier(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_CASHIER")) == 1);
		cs.setClosingMonthlyPrintDPT(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_DPT")) == 1);
		cs.setClosingMonthlyPrintGroups(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_GROUPS")) == 1);
		cs.setClosingMonthlyPrintHours(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_HOURS")) == 1);
		cs.setClosingMonthlyPrintPLU(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_PLU")) == 1);
		cs.setClosingMonthlyPrintRevenue(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_REVENUE")) == 1);
		cs.setClosingMonthlyPrintRevenues(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_REVENUES")) == 1);
		cs.setClosingMonthlyPrintTransactions(c.getInt(c.getColumnIndex("CLOSING_MONTHLY_PRINT_TRANSACTIONS")) == 1);
		cs.setCondensedCredit(c.getInt(c.getColumnIndex("CONDENSED_CREDIT")) == 1);
		cs.setCondensedFiscal(c.getInt(c.getColumnIndex("CONDENSED_FISCAL")) == 1);
		cs.setCondensedNonFiscal(c.getInt(c.getColumnIndex("CONDENSED_NON_FISCAL")) == 1);
		cs.setConfirmPrintFiscal(c.getInt(c.getColumnIndex("CONFIRM_PRINT_FISCAL")) == 1);
		cs.setConfirmPrintNonFiscal(c.getInt(c.getColumnIndex("CONFIRM_PRINT_NON_FISCAL")) == 1);
		cs.setEncoderNumber(c.getInt(c.getColumnIndex("ENCODER_NUMBER")));
		cs.setEncoderReadtime(c.getInt(c.getColumnIndex("ENCODER_READTIME")));
		cs.setEncoderSleep(c.getInt(c.getColumnIndex("ENCODER_SLEEP")));
		cs.setEnterGuestAccount(c.getInt(c.getColumnIndex("ENTER_GUEST_ACCOUNT")) == 1);
		cs.setEnteringReasonOfCancellation(c.getInt(c.getColumnIndex("ENTERING_REASON_OF_CANCELLATION")) == 1);
		cs.setEnteringZeroPrice(c.getInt(c.getColumnIndex("ENTERING_ZERO_PRICE")) == 1);
		cs.setFindGuestInOpenedBill(c.getInt(c.getColumnIndex("FIND_GUEST_IN_OPENED_BILL")) == 1);
		cs.setFire(c.getInt(c.getColumnIndex("FIRE")) == 1);
		// An empty string means no value and becomes null; otherwise the first character is kept,
		// so "A" gives 'A'.
		cs.setFiscalInvoiceVat((c.getString(c.getColumnIndex("FISCAL_INVOICE_VAT")).toCharArray()).length != 0 ? Array.getChar(c.getString(c.getColumnIndex("FISCAL_INVOICE_VAT")).toCharArray(), 0) : null);
		cs.setFiscalModuleSN(c.getString(c.getColumnIndex("FISCAL_MODULE_SN")));
		cs.setFmClaimCounterValues(c.getInt(c.getColumnIndex("FM_CLAIM_COUNTER_VALUES")) == 1);
		cs.setFmDisplayOutput(c.getInt(c.getColumnIndex("FM_DISPLAY_OUTPUT")) == 1);
		cs.setFulltextSearch(c.getInt(c.getColumnIndex("FULLTEXT_SEARCH")) == 1);
		cs.setImageCreditFooter(c.getInt(c.getColumnIndex("IMAGE_CREDIT_FOOTER")));
		cs.setImageCreditHeader(c.getInt(c.getColumnIndex("IMAGE_CREDIT_HEADER")));
		cs.setImageFiscalFooter(c.getInt(c.getColumnIndex("IMAGE_FISCAL_FOOTER")));
		cs.setImageFiscalHeader(c.getInt(c.getColumnIndex("IMAGE_FISCAL_HEADER")));
		cs.setImageNonFiscalFooter(c.getInt(c.getColumnIndex("IMAGE_NON_FISCAL_FOOTER")));
		cs.setImageNonFiscalHeader(c.getInt(c.getColumnIndex("IMAGE_NON_FISCAL_HEADER")));
		cs.setImagesOnPLUButtons(c.getInt(c.getColumnIndex("IMAGES_ON_PLU_BUTTONS")) == 1);
		cs.setLockAfterAttendanceAction(c.getInt(c.getColumnIndex("LOCK_AFTER_ATTENDANCE_ACTION")) == 1);
		cs.setNegativeBillPrintCopy(c.getInt(c.getColumnIndex("NEGATIVE_BILL_PRINT_COPY")) == 1);
		cs.setPaymentAskAmountForCard(c.getInt(c.getColumnIndex("PAYMENT_ASK_AMOUNT_FOR_CARD")) == 1);
		cs.setPaymentAskAmountForCash(c.getInt(c.getColumnIndex("PAYMENT_ASK_AMOUNT_FOR_CASH")) == 1);
		cs.setPaymentConfirmCash(c.getInt(c.getColumnIndex("PAYMENT_CONFIRM_CASH")) == 1);
		// Keeps only the first character of the stored string. The column must hold at least one
		// character, because Array.getChar throws when index 0 is past the end of an empty array.
		cs.setPluOrdering(Array.getChar(c.getString(c.getColumnIndex("PLU_ORDERING")).toCharArray(), 0));
		cs.setPluPackages(c.getInt(c.getColumnIndex("PLU_PACKAGES")) == 1);
		cs.setPreferAltVat(c.getInt(c.getColumnIndex("PREFER_ALT_VAT")) == 1);
		cs.setPrintBillDuration(c.getInt(c.getColumnIndex("PRINT_BILL_DURATION")) == 1);
		cs.setPrintBillItemsOnSecondRow(c.getInt(c.getColumnIndex("PRINT_BILL_ITEMS_ON_SECOND_ROW")) == 1);
		cs.setPrintBillSumBig(c.getInt(c.getColumnIndex("PRINT_BILL_SUM_BIG")) == 1);
		cs.setPrintCancelColored(c.getInt(c.getColumnIndex("PRINT_CANCEL_COLORED")) == 1);
		cs.setPrintDiscountWithItems(c.getInt(c.getColumnIndex("PRINT_DISCOUNT_WITH_ITEMS")) == 1);
		cs.setPrintEstimatedBill(c.getString(c.getColumnIndex("PRINT_ESTIMATED_BILL")));
		cs.setPrintGroupedItemsFromNumberOf(c.getInt(c.getColumnIndex("PRINT_GROUPED_ITEMS_FROM_NUMBER_OF")));
		cs.setPrintICO(c.getInt(c.getColumnIndex("PRINT_ICO")) == 1);
		cs.setPrintNegativeItemsColored(c.getInt(c.getColumnIndex("PRINT_NEGATIVE_ITEMS_COLORED")) == 1);
		cs.setPrintNote(c.getInt(c.getColumnIndex("PRINT_NOTE")) == 1);
		cs.setPrintOrders(c.getInt(c.getColumnIndex("PRINT_ORDERS")) == 1);
		cs.setPrintSeparators(c.getInt(c.getColumnIndex("PRINT_SEPARATORS")) == 1);
		cs.setPrintTableNumber(c.getInt(c.getColumnIndex("PRINT_TABLE_NUMBER")) == 1);
		cs.setPrintTotalOrder(c.getInt(c.getColumnIndex("PRINT_TOTAL_ORDER")) == 1);
		cs.setPrintUnderlineOnBill(c.getInt(c.getColumnIndex("PRINT_UNDERLINE_ON_BILL")) == 1);
		cs.setPrintVatOnNonFiscalBill(c.getInt(c.getColumnIndex("PRINT_VAT_ON_NON_FISCAL_BILL")) == 1);
		cs.setReadChipTimeout(c.getInt(c.getColumnIndex("READ_CHIP_TIMEOUT")));
		cs.setRecapitulation(c.getInt(c.getColumnIndex("RECAPITULATION")));
		cs.setReductionNonFiscalBill(c.getInt(c.getColumnIndex("REDUCTION_NON_FISCAL_BILL")) == 1);
		cs.setReductionOfPaymentRecapitulation(c.getInt(c.getColumnIndex("REDUCTION_OF_PAYMENT_RECAPITULATION")) == 1);
		cs.setShowCashierNameOnBill(c.getInt(c.getColumnIndex("SHOW_CASHIER_NAME_ON_BILL")) == 1);
		cs.setShowInfoOfAdditionalCurrency(c.getInt(c.getColumnIndex("SHOW_INFO_OF_ADDITIONAL_CURRENCY")) == 1);
		cs.setShowPrintErrors(c.getInt(c.getColumnIndex("SHOW_PRINT_ERRORS")) == 1);
		cs.setSplitToDish(c.getInt(c.getColumnIndex("SPLIT_TO_DISH")) == 1);
		cs.setStoringFiscalBill(c.getInt(c.getColumnIndex("STORING_FISCAL_BILL")) == 1);
		cs.setSwitchingCategories(c.getInt(c.getColumnIndex("SWITCHING_CATEGORIES")) == 1);
		cs.setTipOnBill(c.getInt(c.getColumnIndex("TIP_ON_BILL")) == 1);
		// Uses the same first-character read as PLU_ORDERING, with the same need for a non-empty
		// value.
		cs.setType(Array.getChar(c.getString(c.getColumnIndex("TYPE")).toCharArray(), 0));
		cs.setWlControlNewEntry(c.getInt(c.getColumnIndex("WL_CONTROL_NEW_ENTRY")) == 1);
		return cs;
	}
	
	/**
	 * Returns every cashdesk sorted by NAME, or an empty list when the table is empty. Each
	 * element carries only the CASHDESK columns, not settings.
	 */
	public List<Cashdesk> listCashdeskAll() {
		List<Cashdesk> list = new LinkedList<>();

		Cursor c = db.rawQuery("select * from CASHDESK order by NAME", null);
		try {
			c.moveToFirst();
			// Each pass fills one object from the current row before moveToNext, so the loop stops
			// once the cursor steps past the last row.
			while (!c.isAfterLast()) {
				list.add(this.fillCashdeskFromCursor(c));
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}
	
	/**
	 * Returns the cashdesks assigned to one user, sorted by name, or an empty list when there are
	 * none. The join yields one row per matching CASHDESK_USER row, so a cashdesk appears once as
	 * long as its pair is stored once, as storeCashdeskUser does. Selecting A.* limits the columns
	 * to those of CASHDESK, which is what fillCashdeskFromCursor reads.
	 */
	public List<Cashdesk> listCashdeskForUser(long userId) {
		List<Cashdesk> list = new LinkedList<>();

		Cursor c = db.rawQuery("select A.* from CASHDESK A join CASHDESK_USER B on A.ID=B.CASHDESK_ID where B.USER_ID=? order by A.NAME",
				new String[] { String.valueOf(userId)});
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(this.fillCashdeskFromCursor(c));
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}
	
	/**
	 * Returns every cashdesk–user pair ordered by cashdesk id, then user id, e.g. (1, 2), (1, 5),
	 * (2, 1). An empty table gives an empty list.
	 */
	public List<CashdeskUser> listCashdeskUserAll() {
		List<CashdeskUser> list = new LinkedList<>();

		Cursor c = db.rawQuery("select * from CASHDESK_USER order by CASHDESK_ID, USER_ID", null);
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// A new object per row, so the returned elements share no state with each other or
				// with the cursor.
				CashdeskUser cu = new CashdeskUser();
				cu.setCashdeskId(c.getLong(c.getColumnIndex("CASHDESK_ID")));
				cu.setUserId(c.getLong(c.getColumnIndex("USER_ID")));
				list.add(cu);
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

}
