/*
 * Holds one user's record: id, full name, login name, quick password, language and a set of
 * enabled function names, plus a catalogue of public string constants. State sits in plain fields
 * that getters return and setters replace, with no validation or normalisation. The only logic is
 * toString, which builds a display label from the full name and login name. Instances are
 * Serializable, and a fixed version id keeps that form stable.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class User extends BaseModelObject implements Serializable {

	/**
	 * Pinned at 1 so that already serialized instances still deserialize after edits to the class;
	 * changing it makes Java reject those older streams with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This first constant's value is camel-case and differs from its name, while every constant
	 * after it carries a value spelled exactly like its own name. Code that compares these values
	 * must therefore use this exact spelling here.
	 */
	public static final String ACT_KONFIGURACIA_KASSANDRA = "actKonfiguraciaKassandra";
    public static final String APPLY_PRICE_LEVEL = "APPLY_PRICE_LEVEL";
    public static final String ARCHIVE_BILLS = "ARCHIVE_BILLS";
    
    public static final String BILLS_CONCATENATION = "BILLS_CONCATENATION";
    public static final String BILL_CANCEL_CLOSED_DAY = "BILL_CANCEL_CLOSED_DAY";
    public static final String BILL_CANCEL_OPEN_DAY = "BILL_CANCEL_OPEN_DAY";
    public static final String BILL_COPY_PRINT = "BILL_COPY_PRINT";
    public static final String BILL_FINISH = "BILL_FINISH";
    public static final String BILL_ITEMS = "BILL_ITEMS";
    public static final String BILL_ITEMS_NEGATIVE = "BILL_ITEMS_NEGATIVE";
    public static final String BILL_NOTE = "BILL_NOTE";
    public static final String BILL_ITEM_NOTE = "BILL_ITEM_NOTE";
    public static final String BILL_PARTITION = "BILL_PARTITION";
    public static final String BILL_PAYMENT_CHANGE_CLOSED_DAY = "BILL_PAYMENT_CHANGE_CLOSED_DAY";
    public static final String BILL_PAYMENT_CHANGE_OPEN_DAY = "BILL_PAYMENT_CHANGE_OPEN_DAY";
    public static final String CASH_DESK_DEPOSIT = "CASH_DESK_DEPOSIT";
    public static final String CASH_DESK_LEVY = "CASH_DESK_LEVY";
    public static final String CASH_DESK_OPERATIONS = "CASH_DESK_OPERATIONS";
    public static final String CASH_DESK_STATE = "CASH_DESK_STATE";
    public static final String CASH_DESK_WITHDRAW = "CASH_DESK_WITHDRAW";
    public static final String CLAIM_PAYINGS = "CLAIM_PAYINGS";
    public static final String CLOSINGS = "CLOSINGS";
    public static final String CLOSINGS_FISCAL = "CLOSINGS_FISCAL";
    public static final String CLOSINGS_SYSTEM = "CLOSINGS_SYSTEM";
    public static final String CLOSING_FISCAL_ARCHIVE = "CLOSING_FISCAL_ARCHIVE";
    public static final String CLOSING_FISCAL_CONTINUOUS = "CLOSING_FISCAL_CONTINUOUS";
    public static final String CLOSING_FISCAL_DAILY = "CLOSING_FISCAL_DAILY";
    public static final String CLOSING_FISCAL_INTERVAL = "CLOSING_FISCAL_INTERVAL";
    public static final String CLOSING_SYSTEM_ARCHIVE = "CLOSING_SYSTEM_ARCHIVE";
    public static final String CLOSING_SYSTEM_CLEAR = "CLOSING_SYSTEM_CLEAR";
    public static final String CLOSING_SYSTEM_CONTINUOUS = "CLOSING_SYSTEM_CONTINUOUS";
    public static final String CLOSING_SYSTEM_DAILY = "CLOSING_SYSTEM_DAILY";
    public static final String CLOSING_SYSTEM_MONTHLY = "CLOSING_SYSTEM_MONTHLY";
    public static final String DAILY_BILLS = "DAILY_BILLS";
    public static final String EXT_SYS_COMINFO = "EXT_SYS_COMINFO";
    public static final String EXT_SYS_COMINFO_BILL_ITEMS_CANCEL_NOT_USED = "EXT_SYS_COMINFO_BILL_ITEMS_CANCEL_NOT_USED";
    public static final String EXT_SYS_COMINFO_BILL_ITEMS_CANCEL_USED = "EXT_SYS_COMINFO_BILL_ITEMS_CANCEL_USED";
    public static final String EXT_SYS_COMINFO_CHIP_BILLS_STATE = "EXT_SYS_COMINFO_CHIP_BILLS_STATE";
    public static final String EXT_SYS_COMINFO_CHIP_INFO_ALLOWED = "EXT_SYS_COMINFO_CHIP_INFO_ALLOWED";
    public static final String EXT_SYS_COMINFO_OPEN_BILL_CANCEL = "EXT_SYS_COMINFO_OPEN_BILL_CANCEL";
    
    public static final String FISCAL_BILLS_SEND = "FISCAL_BILLS_SEND";
    public static final String FISCAL_BILLS_REFUSE = "FISCAL_BILLS_REFUSE";

    
    public static final String GUESTS = "GUESTS";
    public static final String INVERSE_BILL = "INVERSE_BILL";
    public static final String MODE_COUNTERTOP_SALE = "MODE_COUNTERTOP_SALE";
    public static final String MODE_OPEN_BILLS = "MODE_OPEN_BILLS";
    public static final String MODE_TABLES = "MODE_TABLES";
    
    public static final String NEW_BILL_ITEMS_CANCEL = "NEW_BILL_ITEMS_CANCEL";
    public static final String NEW_BILL_ITEMS_LOWER_AMOUNT = "NEW_BILL_ITEMS_LOWER_AMOUNT";
    
    public static final String NEW_BILL_ITEMS_MODIFY = "NEW_BILL_ITEMS_MODIFY";
    public static final String OPEN_BILLS = "OPEN_BILLS";
    public static final String OPEN_BILL_CANCEL = "OPEN_BILL_CANCEL";
    
    public static final String ORDERED_BILL_ITEMS_CANCEL = "ORDERED_BILL_ITEMS_CANCEL";
    public static final String ORDERED_BILL_ITEMS_LOWER_AMOUNT = "ORDERED_BILL_ITEMS_LOWER_AMOUNT";
    public static final String ORDERED_BILL_ITEMS_MODIFY = "ORDERED_BILL_ITEMS_MODIFY";
    

    public static final String OTHER_USER_BILL_FINISH = "OTHER_USER_BILL_FINISH";
    public static final String OTHER_USER_BILL_ORDER = "OTHER_USER_BILL_ORDER";
    public static final String PAY_ON_ABIDING_GUEST_MANUALLY_SELECT_GUEST = "PAY_ON_ABIDING_GUEST_MANUALLY_SELECT_GUEST";
    
    public static final String PAY_ON_ACCOMMODATED_GUEST_MANUALLY_SELECT_GUEST = "PAY_ON_ACCOMMODATED_GUEST_MANUALLY_SELECT_GUEST";
    
    public static final String PRINT_ESTIMATED_BILL = "PRINT_ESTIMATED_BILL";
    public static final String REPORTS = "REPORTS";
    public static final String REPORTS_DAILY = "REPORTS_DAILY";
    public static final String REPORTS_MONTHLY = "REPORTS_MONTHLY";
    public static final String REPORT_DAILY_SALE_DPT = "REPORT_DAILY_SALE_DPT";
    public static final String REPORT_DAILY_SALE_HOURS = "REPORT_DAILY_SALE_HOURS";
    public static final String REPORT_DAILY_SALE_PLU = "REPORT_DAILY_SALE_PLU";
    public static final String REPORT_DAILY_SALE_SALES = "REPORT_DAILY_SALE_SALES";
    public static final String REPORT_DAILY_SALE_SALES_CASHIER = "REPORT_DAILY_SALE_SALES_CASHIER";
    public static final String REPORT_DAILY_SALE_TRANSACTIONS = "REPORT_DAILY_SALE_TRANSACTIONS";
    public static final String REPORT_DAILY_SALE_TRN_CASHIER = "REPORT_DAILY_SALE_TRN_CASHIER";
    public static final String REPORT_MONTHLY_SALE_DPT = "REPORT_MONTHLY_SALE_DPT";
    public static final String REPORT_MONTHLY_SALE_HOURS = "REPORT_MONTHLY_SALE_HOURS";
    public static final String REPORT_MONTHLY_SALE_PLU = "REPORT_MONTHLY_SALE_PLU";
    public static final String REPORT_MONTHLY_SALE_SALES = "REPORT_MONTHLY_SALE_SALES";
    public static final String REPORT_MONTHLY_SALE_SALES_CASHIER = "REPORT_MONTHLY_SALE_SALES_CASHIER";
    public static final String REPORT_MONTHLY_SALE_TRANSACTIONS = "REPORT_MONTHLY_SALE_TRANSACTIONS";
    public static final String REPORT_MONTHLY_SALE_TRN_CASHIER = "REPORT_MONTHLY_SALE_TRN_CASHIER";
    
    public static final String SEND_MESSAGE = "SEND_MESSAGE";
    public static final String TRANSFER_ALL_BILLS = "TRANSFER_ALL_BILLS";
    
    public static final String TRANSFER_OWN_BILLS = "TRANSFER_OWN_BILLS";
    
    /**
     * Boxed Long, so it stays null until setId is called.
     */
    private Long id;
    
    private String fullName;
    
    private String userName;
    
    private String quickPassword;
    
    private String language;
    
    /**
     * Starts as an empty HashSet, so a fresh user reads as having no enabled functions rather than
     * null. Because it is a set, adding the same name twice keeps only one entry.
     */
    private Set<String> enabledFunctions = new HashSet<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getQuickPassword() {
        return quickPassword;
    }

    public void setQuickPassword(String quickPassword) {
        this.quickPassword = quickPassword;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the stored set itself, not a copy, so a caller that adds or removes names changes
     * this user's functions directly.
     */
    public Set<String> getEnabledFunctions() {
        return enabledFunctions;
    }

    /**
     * Stores the given reference as is: later changes the caller makes to that set show up here.
     * Passing null makes getEnabledFunctions return null.
     */
    public void setEnabledFunctions(Set<String> enabledFunctions) {
        this.enabledFunctions = enabledFunctions;
    }

    /**
     * Merges values userName and fullName.
     * 
     * Format in case of userName and fullName present: fullName + " (" + userName + ")"
     * 
     * Format in case of userName present but fullName not: userName
     * 
     * Format in case of fullName present but userName not: fullName
     * 
     * @return formatted objects value userName and fullName.
     */
	@Override
	public String toString() {
		// Both names are trimmed before use, and a null name is skipped entirely. For example,
		// fullName "  Anna Kovac " with userName "akovac" yields "Anna Kovac (akovac)".
		StringBuilder sb = new StringBuilder();
		if (fullName != null) {
			sb.append(fullName.trim());
		}
		// Records whether an opening parenthesis was written, so the closing one is added only in
		// that case.
		boolean parentheses = false;
		// Tests the builder's length, not fullName != null. A full name that is blank or only
		// whitespace trims to nothing, so no parentheses open. For example, fullName "   " with
		// userName "jan" yields just "jan", and both names null yields an empty string.
		if (sb.length() > 0 && userName != null) {
			sb.append(" (");
			parentheses = true;
		}
		// The userName is appended even when it is blank, so fullName "Anna" with userName "  "
		// yields "Anna ()".
		if (userName != null) {
			sb.append(userName.trim());
		}
		if (parentheses) {
			sb.append(")");
		}
		return sb.toString();
	}

}
