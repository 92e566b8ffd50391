/*
 * Gathers the database's table and column names as string constants, so queries can refer to them
 * by field instead of by literal. Tables has one constant per table, and Columns has a nested
 * class with the same name for every one of those constants, listing that table's column names.
 * Every constant's value is exactly its own identifier. None of these classes holds any state, so
 * everything is read through static fields.
 */
package sk.zalriro.kassandra;

/**
 * The class has no instance fields, so all the names live only in its static nested classes.
 */
public final class KDB {
	
	
	
	/**
	 * Public no-argument constructor; an instance made with it carries no data, and every name
	 * below can be used without one.
	 */
	public KDB(){}
	
	/**
	 * Table names, one per table, each equal to its identifier, so KDB.Tables.PLU yields "PLU".
	 * These are compile-time constants, so the Java compiler copies their values into the classes
	 * that use them, and changing a value means recompiling those classes too.
	 */
	public final static class Tables {
		/**
		 * The same string also names the nested class Columns.CASHDESK, which lists this table's
		 * columns, and every constant in Tables pairs with a Columns class in this way.
		 */
		public final static String CASHDESK = "CASHDESK";
		public final static String USER = "USER";
		public final static String SEQUENCE = "SEQUENCE";	
		/**
		 * "NOTE" is also the value of Columns.OPENED_BILL.NOTE and Columns.OPENED_BILL_ITEM.NOTE,
		 * so the string alone does not tell a table name from a column name; only the field it
		 * came from does.
		 */
		public final static String NOTE = "NOTE"; 
		public final static String PLU_CATEGORY = "PLU_CATEGORY";
		public final static String COURSE = "COURSE"; 
		public final static String PLU = "PLU";
		public final static String COURSE_PLU_CATEGORY = "COURSE_PLU_CATEGORY";
		public final static String AREA = "AREA";
		public final static String AREA_HIDDEN = "AREA_HIDDEN"; 
		public final static String AREA_ORDER = "AREA_ORDER";
		public final static String TABLE_ON_AREA = "TABLE_ON_AREA";
		public final static String OPENED_BILL = "OPENED_BILL";
		public final static String OPENED_BILL_ITEM = "OPENED_BILL_ITEM";
		public final static String USER_ENABLED_FUNCS = "USER_ENABLED_FUNCS";
		public final static String CASHDESK_USER = "CASHDESK_USER";
		public final static String CASHDESK_SETTINGS = "CASHDESK_SETTINGS";
		public final static String EXTERNAL_MESSAGE = "EXTERNAL_MESSAGE";
		public final static String HAPPY_HOURS = "HAPPY_HOURS";
	}
	
	/**
	 * Column names grouped by table: Columns.X holds the columns of table Tables.X. Names such as
	 * ID, NAME or CASHDESK_ID recur in several nested classes as separate fields with equal
	 * values, so Columns.PLU.ID and Columns.AREA.ID are both "ID". The enclosing class in the
	 * reference is what ties a name to its table.
	 */
	public final static class Columns {
		/**
		 * Three columns; ID is the same string as the ID field of every other nested class that
		 * has one.
		 */
		public final static class CASHDESK {
			public final static String ID = "ID";
			public final static String NAME = "NAME";
			public final static String START_NEW_DAY = "START_NEW_DAY";
		}
		/**
		 * Its key column is the plain "ID", while CASHDESK_USER and USER_ENABLED_FUNCS name their
		 * user column USER_ID.
		 */
		public final static class USER {
			public final static String ID = "ID";
			public final static String USER_NAME = "USER_NAME";
			public final static String FULL_NAME = "FULL_NAME";
			public final static String QUICK_PASSWORD = "QUICK_PASSWORD";
			public final static String LANGUAGE = "LANGUAGE";
		}
		/**
		 * Only two id columns and no ID column of its own, unlike CASHDESK and USER.
		 */
		public final static class CASHDESK_USER {
			public final static String CASHDESK_ID = "CASHDESK_ID";
			public final static String USER_ID = "USER_ID";
		}
		/**
		 * Unlike most tables here this one has no ID column; it starts with CASHDESK_ID and TYPE.
		 * Each field below is one column whose value matches its identifier character for
		 * character, so a lookup must use the exact field.
		 */
		public final static class CASHDESK_SETTINGS {
			public final static String CASHDESK_ID = "CASHDESK_ID";
			public final static String TYPE = "TYPE";
			/**
			 * Identifiers in this class begin with either ACCOUTING_ or ACCOUNTING_. Each value
			 * copies its own identifier, so both prefixes are column names as written and neither
			 * can be swapped for the other.
			 */
			public final static String ACCOUTING_MOVE_BETWEEN_CASHDESKS = "ACCOUTING_MOVE_BETWEEN_CASHDESKS";
			public final static String ACCOUTING_MOVE_BETWEEN_BILLS = "ACCOUTING_MOVE_BETWEEN_BILLS";
			public final static String ACCOUTING_SIGN_IN_BEFORE_PAYMENT = "ACCOUTING_SIGN_IN_BEFORE_PAYMENT";
			public final static String ACCOUNTING_BARCODE_READER = "ACCOUNTING_BARCODE_READER";
			public final static String ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION = "ACCOUNTING_LOCK_AFTER_CASHDESK_ACTION";
			public final static String ACCOUTING_SIGN_IN_BEFORE_BILL = "ACCOUTING_SIGN_IN_BEFORE_BILL";
			public final static String ACCOUNTING_AUTOMATIC_NEW_BILL = "ACCOUNTING_AUTOMATIC_NEW_BILL";
			public final static String LOCK_AFTER_ATTENDANCE_ACTION = "LOCK_AFTER_ATTENDANCE_ACTION";
			public final static String ACCOUTING_BILL_NUMBER_OBLIGATORY = "ACCOUTING_BILL_NUMBER_OBLIGATORY";
			public final static String ALL_PAYMENTS_NEGATIVE_BILL = "ALL_PAYMENTS_NEGATIVE_BILL";
			public final static String ALLOWED_CONTRIBUTIONS = "ALLOWED_CONTRIBUTIONS";
			public final static String ALLOWED_RETURN_GOODS = "ALLOWED_RETURN_GOODS";
			public final static String ALLOWED_AUTOMATIC_AFTER = "ALLOWED_AUTOMATIC_AFTER";
			public final static String ALLOWEB_AUTOMATIC_LOCK = "ALLOWEB_AUTOMATIC_LOCK";
			public final static String AUTOMATIC_DEPARTURE = "AUTOMATIC_DEPARTURE";
			public final static String AUTOMATIC_CLOSE_PAID_BILL = "AUTOMATIC_CLOSE_PAID_BILL";
			public final static String CLOSING_ALLOWED_FOR_OPENED_BILL = "CLOSING_ALLOWED_FOR_OPENED_BILL";
			public final static String STORING_FISCAL_BILL = "STORING_FISCAL_BILL";
			public final static String SHOW_CASHIER_NAME_ON_BILL = "SHOW_CASHIER_NAME_ON_BILL";
			public final static String SHOW_PRINT_ERRORS = "SHOW_PRINT_ERRORS";
			public final static String CONFIRM_PRINT_FISCAL = "CONFIRM_PRINT_FISCAL";
			public final static String CONFIRM_PRINT_NON_FISCAL = "CONFIRM_PRINT_NON_FISCAL";
			public final static String NEGATIVE_BILL_PRINT_COPY = "NEGATIVE_BILL_PRINT_COPY";
			public final static String REDUCTION_NON_FISCAL_BILL = "REDUCTION_NON_FISCAL_BILL";
			public final static String PRINT_VAT_ON_NON_FISCAL_BILL = "PRINT_VAT_ON_NON_FISCAL_BILL";
			public final static String REDUCTION_OF_PAYMENT_RECAPITULATION = "REDUCTION_OF_PAYMENT_RECAPITULATION";
			public final static String PRINT_GROUPED_ITEMS_FROM_NUMBER_OF = "PRINT_GROUPED_ITEMS_FROM_NUMBER_OF";
			public final static String PRINT_SEPARATORS = "PRINT_SEPARATORS";
			public final static String PRINT_BILL_DURATION = "PRINT_BILL_DURATION";
			public final static String CONDENSED_FISCAL = "CONDENSED_FISCAL";
			public final static String CONDENSED_NON_FISCAL = "CONDENSED_NON_FISCAL";
			public final static String CONDENSED_CREDIT = "CONDENSED_CREDIT";
			public final static String IMAGE_FISCAL_HEADER = "IMAGE_FISCAL_HEADER";
			public final static String IMAGE_FISCAL_FOOTER = "IMAGE_FISCAL_FOOTER";
			public final static String IMAGE_NON_FISCAL_HEADER = "IMAGE_NON_FISCAL_HEADER";
			public final static String IMAGE_NON_FISCAL_FOOTER = "IMAGE_NON_FISCAL_FOOTER";
			public final static String IMAGE_CREDIT_HEADER = "IMAGE_CREDIT_HEADER";
			public final static String IMAGE_CREDIT_FOOTER = "IMAGE_CREDIT_FOOTER";
			public final static String PAYMENT_ASK_AMOUNT_FOR_CASH = "PAYMENT_ASK_AMOUNT_FOR_CASH";
			public final static String PAYMENT_ASK_AMOUNT_FOR_CARD = "PAYMENT_ASK_AMOUNT_FOR_CARD";
			public final static String PAYMENT_CONFIRM_CASH = "PAYMENT_CONFIRM_CASH";
			public final static String PRINT_NOTE = "PRINT_NOTE";
			public final static String TIP_ON_BILL = "TIP_ON_BILL";
			public final static String AUTOMATIC_CONNECTION = "AUTOMATIC_CONNECTION";
			public final static String CHANGE_CENTRE = "CHANGE_CENTRE";
			public final static String FISCAL_MODULE_SN = "FISCAL_MODULE_SN";
			public final static String ENCODER_NUMBER = "ENCODER_NUMBER";
			public final static String ENCODER_READTIME = "ENCODER_READTIME";
			public final static String ENCODER_SLEEP = "ENCODER_SLEEP";
			public final static String ENTERING_ZERO_PRICE = "ENTERING_ZERO_PRICE";
			public final static String ENTERING_REASON_OF_CANCELLATION = "ENTERING_REASON_OF_CANCELLATION";
			public final static String READ_CHIP_TIMEOUT = "READ_CHIP_TIMEOUT";
			public final static String ENTER_GUEST_ACCOUNT = "ENTER_GUEST_ACCOUNT";
			public final static String PLU_ORDERING = "PLU_ORDERING";
			public final static String CHANGE_VAT = "CHANGE_VAT";
			public final static String PREFER_ALT_VAT = "PREFER_ALT_VAT";
			public final static String CHANGE_VAT_QUESTION = "CHANGE_VAT_QUESTION";
			public final static String IMAGES_ON_PLU_BUTTONS = "IMAGES_ON_PLU_BUTTONS";
			public final static String CATEGORY_NAMES_PLU_SHORT = "CATEGORY_NAMES_PLU_SHORT";
			public final static String FISCAL_INVOICE_VAT = "FISCAL_INVOICE_VAT";
			public final static String SHOW_INFO_OF_ADDITIONAL_CURRENCY = "SHOW_INFO_OF_ADDITIONAL_CURRENCY";
			public final static String SPLIT_TO_DISH = "SPLIT_TO_DISH";
			public final static String AUTOMATIC_READING_OF_NEXT_CHIP = "AUTOMATIC_READING_OF_NEXT_CHIP";
			public final static String FULLTEXT_SEARCH = "FULLTEXT_SEARCH";
			public final static String FIND_GUEST_IN_OPENED_BILL = "FIND_GUEST_IN_OPENED_BILL";
			/**
			 * Monthly and daily closing columns come in parallel sets with the same suffixes: PLU,
			 * GROUPS, CASHIER, DPT, HOURS, TRANSACTIONS, REVENUES and REVENUE. The extra spaces
			 * around = in some declarations do not change any value.
			 */
			public final static String CLOSING_MONTHLY_PRINT_PLU = "CLOSING_MONTHLY_PRINT_PLU";
			public final static String CLOSING_MONTHLY_PRINT_GROUPS  =   "CLOSING_MONTHLY_PRINT_GROUPS";
			public final static String CLOSING_MONTHLY_PRINT_CASHIER  =   "CLOSING_MONTHLY_PRINT_CASHIER";
			public final static String CLOSING_MONTHLY_PRINT_DPT  =   "CLOSING_MONTHLY_PRINT_DPT";
			public final static String CLOSING_MONTHLY_PRINT_HOURS  =   "CLOSING_MONTHLY_PRINT_HOURS";
			public final static String CLOSING_MONTHLY_PRINT_TRANSACTIONS  =   "CLOSING_MONTHLY_PRINT_TRANSACTIONS";
			/**
			 * REVENUES and REVENUE are two distinct columns whose names differ only by the final
			 * S; picking the wrong field reads the other column.
			 */
			public final static String CLOSING_MONTHLY_PRINT_REVENUES  =   "CLOSING_MONTHLY_PRINT_REVENUES";
			public final static String CLOSING_MONTHLY_PRINT_REVENUE = "CLOSING_MONTHLY_PRINT_REVENUE";
			public final static String CLOSING_DAILY_PRINT_PLU = "CLOSING_DAILY_PRINT_PLU";
			public final static String CLOSING_DAILY_PRINT_GROUPS  =   "CLOSING_DAILY_PRINT_GROUPS";
			public final static String CLOSING_DAILY_PRINT_CASHIER  =   "CLOSING_DAILY_PRINT_CASHIER";
			public final static String CLOSING_DAILY_PRINT_DPT  =   "CLOSING_DAILY_PRINT_DPT";
			public final static String CLOSING_DAILY_PRINT_HOURS  =   "CLOSING_DAILY_PRINT_HOURS";
			public final static String CLOSING_DAILY_PRINT_TRANSACTIONS  =   "CLOSING_DAILY_PRINT_TRANSACTIONS";
			/**
			 * The same REVENUES and REVENUE pair as in the monthly set, with the same one-letter
			 * difference.
			 */
			public final static String CLOSING_DAILY_PRINT_REVENUES  =   "CLOSING_DAILY_PRINT_REVENUES";
			public final static String CLOSING_DAILY_PRINT_REVENUE = "CLOSING_DAILY_PRINT_REVENUE";
			public final static String PRINT_NEGATIVE_ITEMS_COLORED = "PRINT_NEGATIVE_ITEMS_COLORED";
			public final static String PRINT_BILL_ITEMS_ON_SECOND_ROW = "PRINT_BILL_ITEMS_ON_SECOND_ROW";
			public final static String PRINT_BILL_SUM_BIG = "PRINT_BILL_SUM_BIG";
			public final static String FM_DISPLAY_OUTPUT = "FM_DISPLAY_OUTPUT";
			public final static String FM_CLAIM_COUNTER_VALUES = "FM_CLAIM_COUNTER_VALUES";
			public final static String BOWA_CLOSING_TYPE = "BOWA_CLOSING_TYPE";
			public final static String SWITCHING_CATEGORIES = "SWITCHING_CATEGORIES";
			public final static String PRINT_ESTIMATED_BILL = "PRINT_ESTIMATED_BILL";
			public final static String PRINT_DISCOUNT_WITH_ITEMS = "PRINT_DISCOUNT_WITH_ITEMS";
			public final static String PRINT_TABLE_NUMBER = "PRINT_TABLE_NUMBER"; 
			public final static String PRINT_ICO = "PRINT_ICO";
			public final static String PRINT_ORDERS = "PRINT_ORDERS";
			public final static String PRINT_TOTAL_ORDER = "PRINT_TOTAL_ORDER";
			public final static String PLU_PACKAGES = "PLU_PACKAGES";
			public final static String PRINT_CANCEL_COLORED = "PRINT_CANCEL_COLORED";
			public final static String FIRE = "FIRE";
			public final static String RECAPITULATION = "RECAPITULATION";
			public final static String WL_CONTROL_NEW_ENTRY = "WL_CONTROL_NEW_ENTRY";
			/**
			 * A new setting column is added as one more field in this class, with a value equal to
			 * its identifier.
			 */
			public final static String PRINT_UNDERLINE_ON_BILL = "PRINT_UNDERLINE_ON_BILL";
		
		}
		/**
		 * Besides ID and TEXT this table has KATEGORIA_ID and TYPE; CASHDESK_SETTINGS and PLU each
		 * have their own TYPE column with the same string.
		 */
		public final static class NOTE {
			public final static String ID = "ID";
			public final static String TEXT = "TEXT";
			public final static String KATEGORIA_ID = "KATEGORIA_ID";
			public final static String TYPE = "TYPE";
		}
		/**
		 * Each row has its own ID, a CASHDESK_ID, a DAY_OF_WEEK and a TIME_FROM and TIME_TO pair.
		 * This class fixes only the names, not the format of the values stored in them.
		 */
		public final static class HAPPY_HOURS {
			public final static String ID = "ID";
			public final static String CASHDESK_ID = "CASHDESK_ID";
			public final static String DAY_OF_WEEK = "DAY_OF_WEEK";
			public final static String TIME_FROM = "TIME_FROM";
			public final static String TIME_TO = "TIME_TO";
		    
		}
		/**
		 * CREATED has the same string as the CREATED columns of OPENED_BILL and OPENED_BILL_ITEM.
		 */
		public final static class EXTERNAL_MESSAGE {
			public final static String ID = "ID";
			public final static String CREATED = "CREATED";
			public final static String TITLE = "TITLE";
			public final static String SUBTITLE = "SUBTITLE";
			public final static String MESSAGE= "MESSAGE";
		    
		}
		/**
		 * NUMBER and ORDER_NUMBER are distinct columns, as are DELETED and ALLOWED, so one field
		 * of a pair cannot stand in for the other.
		 */
		public final static class PLU_CATEGORY {
			public final static String ID = "ID";
			public final static String NUMBER = "NUMBER";
			public final static String NAME = "NAME";
			public final static String SHORT_NAME = "SHORT_NAME";
			public final static String COURSE_ID = "COURSE_ID";
			public final static String ORDER_NUMBER = "ORDER_NUMBER";
			public final static String DELETED = "DELETED";
			public final static String ALLOWED = "ALLOWED";
			public final static String BACKGROUND_COLOR = "BACKGROUND_COLOR";
			public final static String ENFORCE_NOTES = "ENFORCE_NOTES";
		}
		/**
		 * ORDER_NUMBER and BACKGROUND_COLOR have the same strings as the PLU_CATEGORY fields with
		 * those names.
		 */
		public final static class COURSE {
			public final static String ID = "ID";
			public final static String NAME = "NAME";
			public final static String CODE = "CODE";
			public final static String ORDER_NUMBER = "ORDER_NUMBER";
			public final static String BACKGROUND_COLOR = "BACKGROUND_COLOR";
			public final static String SYSTEM = "SYSTEM";
		}
		
		/**
		 * CODE and EAN are both kept, and NAME_FOR_SEARCH is a column separate from NAME.
		 */
		public final static class PLU {
			public final static String ID = "ID";
			public final static String CODE = "CODE";
			public final static String EAN = "EAN";
			public final static String NAME = "NAME";
			public final static String NAME_FOR_SEARCH = "NAME_FOR_SEARCH";
			/**
			 * PLU_CATEGORY_ID has the PLU_CATEGORY table name as its prefix, and
			 * COURSE_PLU_CATEGORY uses the same string for its own column.
			 */
			public final static String PLU_CATEGORY_ID = "PLU_CATEGORY_ID";
			public final static String UNIT_PRICE = "UNIT_PRICE";
			/**
			 * A second price column next to UNIT_PRICE; OPENED_BILL_ITEM has UNIT_PRICE but no _2
			 * variant.
			 */
			public final static String UNIT_PRICE_2 = "UNIT_PRICE_2";
			public final static String WHOLE_QUANTITY = "WHOLE_QUANTITY";
			public final static String ORDER_NUMBER = "ORDER_NUMBER";
			public final static String ALLOWED = "ALLOWED";
			public final static String CASHDESK_ID = "CASHDESK_ID";
			public final static String DPH_ID = "DPH_ID";
			public final static String HALF_PORTION_ALLOWED = "HALF_PORTION_ALLOWED";
			/**
			 * This table has three HALF_PORTION_ columns, while OPENED_BILL_ITEM has only
			 * HALF_PORTION.
			 */
			public final static String HALF_PORTION_AMOUNT_PERC = "HALF_PORTION_AMOUNT_PERC";
			public final static String HALF_PORTION_PRICE_PERC = "HALF_PORTION_PRICE_PERC";
			public final static String TYPE = "TYPE";
			public final static String DATE_DM_REALIZATION = "DATE_DM_REALIZATION";
			public final static String PLU_DM = "PLU_DM";
			/**
			 * PLU_DM_TIME_FROM and PLU_DM_TIME_TO, and the INT pair after them, are four separate
			 * columns; neither pair is an alias of the other.
			 */
			public final static String PLU_DM_TIME_FROM = "PLU_DM_TIME_FROM";
			public final static String PLU_DM_TIME_TO = "PLU_DM_TIME_TO";
			public final static String PLU_DM_INT_TIME_FROM = "PLU_DM_INT_TIME_FROM";
			public final static String PLU_DM_INT_TIME_TO = "PLU_DM_INT_TIME_TO";
			public final static String SEPARATOR = "SEPARATOR";
		}
		
		/**
		 * Two id columns whose strings equal PLU_CATEGORY.COURSE_ID and
		 * OPENED_BILL_ITEM.COURSE_ID, and PLU.PLU_CATEGORY_ID.
		 */
		public final static class COURSE_PLU_CATEGORY {
			public final static String COURSE_ID = "COURSE_ID";
			public final static String PLU_CATEGORY_ID = "PLU_CATEGORY_ID";
		}
		/**
		 * SHORT_NAME and ALLOWED have the same strings as the PLU_CATEGORY fields with those
		 * names.
		 */
		public final static class AREA {
			public final static String ID = "ID";
			public final static String NAME = "NAME";
			public final static String SHORT_NAME = "SHORT_NAME";
			public final static String ALLOWED = "ALLOWED";
		}
		/**
		 * Only the AREA_ID and CASHDESK_ID pair; AREA_ORDER has the same pair plus ORDER_NUMBER.
		 */
		public final static class AREA_HIDDEN {
			public final static String AREA_ID = "AREA_ID";
			public final static String CASHDESK_ID = "CASHDESK_ID";
		}
		public final static class AREA_ORDER {
			public final static String AREA_ID = "AREA_ID";
			public final static String CASHDESK_ID = "CASHDESK_ID";
			public final static String ORDER_NUMBER = "ORDER_NUMBER";
		}
		/**
		 * TABLE_NAME here is the same string as SEQUENCE.TABLE_NAME, so the nested class decides
		 * which table the name is meant for.
		 */
		public final static class TABLE_ON_AREA {
			public final static String ID = "ID";
			public final static String AREA_ID = "AREA_ID";
			public final static String TABLE_NUMBER = "TABLE_NUMBER";
			public final static String TABLE_NAME = "TABLE_NAME";
			public final static String DELETED = "DELETED";
			public final static String ALLOWED = "ALLOWED";
		}
		/**
		 * TABLE_ON_AREA_ID is named after the TABLE_ON_AREA table. The two FLAG_WAS_MOVED_ columns
		 * and SYNCHRONIZED_BILL are separate columns, not one combined state value.
		 */
		public final static class OPENED_BILL {
			public final static String ID = "ID";
			public final static String NAME = "NAME";
			public final static String TABLE_ON_AREA_ID = "TABLE_ON_AREA_ID";
			public final static String BLUE_GASTRO_OPENED_BILL_ID = "BLUE_GASTRO_OPENED_BILL_ID";
			public final static String LAST_CHANGE = "LAST_CHANGE";
			public final static String CREATED = "CREATED";
			public final static String CONTROL_STRING = "CONTROL_STRING";
			public final static String USER_ID = "USER_ID";
			public final static String CASHDESK_ID = "CASHDESK_ID";
			public final static String PRICE = "PRICE";
			public final static String TABLE_ORDER_NUMBER = "TABLE_ORDER_NUMBER";
			public final static String TRANSACTION_ID = "TRANSACTION_ID";
			public final static String RETAIL_SALES_EAN = "RETAIL_SALES_EAN";
			/**
			 * OPENED_BILL_ITEM has a CANCELED column with the same string.
			 */
			public final static String CANCELED = "CANCELED";
			public final static String SYNCHRONIZED_BILL = "SYNCHRONIZED_BILL"; 
			public final static String FLAG_WAS_MOVED_TO_THIS_DEVICE = "FLAG_WAS_MOVED_TO_THIS_DEVICE";
			public final static String FLAG_WAS_MOVED_TO_OTHER_DEVICE = "FLAG_WAS_MOVED_TO_OTHER_DEVICE";
			public final static String STORED_WITHOUT_ORDERING = "STORED_WITHOUT_ORDERING";
			public final static String LAST_VISIT_TABLE = "LAST_VISIT_TABLE";
			public final static String NOTE = "NOTE";
		}
		/**
		 * OPENED_BILL_ID is named after the OPENED_BILL table. Besides CANCELED this table has
		 * CANCELED_AT and CANCEL_USER_ID, and the latter has no "ED", so each must be referenced
		 * through its own field.
		 */
		public final static class OPENED_BILL_ITEM {
			public final static String ID = "ID";
			public final static String OPENED_BILL_ID = "OPENED_BILL_ID";
			public final static String NAME = "NAME";
			public final static String UNIT_PRICE = "UNIT_PRICE";
			public final static String QUANTITY = "QUANTITY";
			public final static String DPH_ID = "DPH_ID";
			public final static String PLU_ID = "PLU_ID";
			public final static String USER_ID = "USER_ID";
			public final static String CASHDESK_ID = "CASHDESK_ID";
			public final static String CANCELED_AT = "CANCELED_AT";
			public final static String CANCEL_USER_ID = "CANCEL_USER_ID";
			public final static String COURSE_ID = "COURSE_ID";
			public final static String CANCELED = "CANCELED";
			public final static String NOTE = "NOTE";
			public final static String ORDER_NUMBER = "ORDER_NUMBER";
			public final static String BLUE_GASTRO_OPENED_BILL_ITEM_ID = "BLUE_GASTRO_OPENED_BILL_ITEM_ID";
			public final static String BLUE_GASTRO_DISCOUNT_TYPE = "BLUE_GASTRO_DISCOUNT_TYPE";
			public final static String BLUE_GASTRO_DISCOUNT_ITEM_ID = "BLUE_GASTRO_DISCOUNT_ITEM_ID";
			public final static String CREATED = "CREATED";
			public final static String HALF_PORTION = "HALF_PORTION";
			/**
			 * A column separate from QUANTITY.
			 */
			public final static String LAST_QUANTITY_INCREMENT = "LAST_QUANTITY_INCREMENT";
			public final static String BLUE_GASTRO_OPENED_BILL_ITEM_ORDER =    "BLUE_GASTRO_OPENED_BILL_ITEM_ORDER";
		}
		/**
		 * Only USER_ID and ENABLED_FUNC, with no ID column.
		 */
		public final static class USER_ENABLED_FUNCS {
			public final static String USER_ID = "USER_ID";
			public final static String ENABLED_FUNC = "ENABLED_FUNC";
		}
		/**
		 * The only table here with a COLUMN_NAME column; its TABLE_NAME string equals
		 * TABLE_ON_AREA.TABLE_NAME.
		 */
		public final static class SEQUENCE {
			public final static String TABLE_NAME = "TABLE_NAME";
			public final static String COLUMN_NAME = "COLUMN_NAME";
			public final static String SEQ_VALUE = "SEQ_VALUE";
		}
	}

}
