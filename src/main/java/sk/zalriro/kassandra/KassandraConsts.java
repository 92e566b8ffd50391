package sk.zalriro.kassandra;

import java.math.BigDecimal;
import java.text.DateFormat;

/**
 * Constants for application.
 */
public class KassandraConsts {

	/** Default timeout for communication. */
	public static final String PREF_TIMEOUT = "kassandra.timeout";

	/** Default timeout for synchro service requests. */
	public static final String PREF_SYNCHRO_TIMEOUT = "kassandra.synchro.timeout";

	/** Default timeout for communication the closings. */
	public static final String PREF_CLOSINGS_TIMEOUT = "kassandra.closings.timeout";

	/** Port to communicate at server. */
	public static final String PREF_PORT = "kassandra.port";
	/** Host name of server. */
	public static final String PREF_HOSTNAME = "kassandra.hostname";
	/** Preference for encrypted request/response to server. */
	public static final String PREF_ENCRYPTED = "kassandra.encryptComm";

	/** Identification of device. */
	public static final String PREF_DEVICE_CODE = "kassandra.deviceCode";
	/** Identity - string identifier of device. */
	public static final String PREF_IDENTITY = "kassandra.identity";

	/** Whether the synchro service is started automatically. */
	public static final String PREF_AUTOSTART_SYNCHRO_SERVICE = "kassandra.autostartSynchroService";

	/**
	 * Synchro service interval.
	 */
	public static final String PREF_SYNCHRO_SERVICE_INTERVAL = "kassandra.synchroServiceInterval";
	/**
	 * Number of threads, which are started in one interval for > 1
	 * communication. Typically for initial synchronization.
	 */
	public static final String PREF_THREAD_COUNT_IN_ONE_INTERVAL = "kassandra.threadCountInOneInterval";

	/**
	 * Maximum number of elements in one transation.
	 */
	public static final String PREF_MAX_BILL_COUNT_IN_PROGRESS = "kassandra.maxBillCountInProgress";

	/**
	 * Synchro service notification on action bar.
	 */
	public static final String PREF_NOTIFICATION_ON_ACTIONBAR = "kassandra.synchroServiceNotificationOnActionBar";

	/**
	 * Value last visit table structure, first level.
	 */
	public static final String PREF_LAST_VISIT_TABLE_FIRST_LEVEL = "kassandra.lastVisitTableFirstLevel";

	/**
	 * Value last visit table structure, second level.
	 */
	public static final String PREF_LAST_VISIT_TABLE_SECOND_LEVEL = "kassandra.lastVisitTableSecondLevel";

	/**
	 * Value last visit table structure, third level.
	 */
	public static final String PREF_LAST_VISIT_TABLE_THIRD_LEVEL = "kassandra.lastVisitTableThirdLevel";

	/**
	 * Last visit table extend time.
	 */
	public static final String PREF_LAST_VISIT_TABLE_EXTEND_TIME = "kassandra.lastVisitTableExtendTime";

	/**
	 * Enabled preference - last visit table.
	 */
	public static final String PREF_LAST_VISIT_TABLE_ENABLED = "kassandra.lastVisitTableEnabled";

	/**
	 * Last synchronization time.
	 */
	public static final String PREF_LAST_SYNCHRO_TIME = "kassandra.lastSynchroTime";
	public static final String PREF_LAST_PARTIAL_SYNCHRO_TIME = "kassandra.lastPartialSynchroTime";
	public static final String PREF_LAST_CHOSEN_AREA = "kassandra.lastChosenArea";

	/**
	 * Do FTS3 or FTS4 or SQL search for PLU name and code.
	 */
	public static final String PREF_SEARCH_PLU_SEARCH_TYPE = "kassandra.pluSearch.searchType";

	/**
	 * Search in prefixes.
	 */
	public static final String PREF_SEARCH_PLU_PREFIX_SEARCHING = "kassandra.pluSearch.prefixSearching";

	/**
	 * Minimal chars for searching in PLU.
	 */
	public static final String PREF_SEARCH_PLU_MIN_NUMBERS_OF_CHARS = "kassandra.pluSearch.minNumberOfChars";

	/**
	 * Type of card chip reader.
	 */
	public static final String PREF_CARD_CHIP_READER_TYPE = "kassandra.accounting.cardChipReaderType";

	/**
	 * If PREF_CARD_CHIP_READER_TYPE is bluetooth, is to set preferred device.
	 */
	public static final String PREF_BLUETOOTH_DEVICE_CHIP_READING = "kassandra.bluetoothDeviceChipReading";

	/**
	 * Flag to indicate if bluetooth chip card numer / address should be reverse.
	 */
	public static final String PREF_BLUETOOTH_DEVICE_REVERSE_CHIP_NUMBER = "kassandra.bluetoothDeviceReverseChipNumber";

	/**
	 * Preferred bluetooth printer device.
	 */
	public static final String PREF_BLUETOOTH_DEVICE_PRINTER = "kassandra.bluetoothDevicePrinter";

	/**
	 * Type of EAN barcode reader.
	 */
	public static final String PREF_EAN_READER_TYPE = "kassandra.accounting.eanReaderType";

	/**
	 * Position of the external messages button.
	 */
	public static final String PREF_EXTERNAL_MESSAGES_BUTTON_XOS = "kassandra.externalMessagesButtonXos";
	public static final String PREF_EXTERNAL_MESSAGES_BUTTON_YOS = "kassandra.externalMessagesButtonYos";

	/**
	 * If preference is true, notification for change of BillItem of opened Bill
	 * is shown.
	 */
	public static final String PREF_SYNCHRO_SERVICE_OPENED_BILL_CHANGES_ALLOW_NOTIFICATIONS = "kassandra.synchroServiceOpenedBillChangesAllowNotifications";

	/**
	 * If preference is true, vibrating is enabled when occurs update BillItem
	 * of opened Bill.
	 */
	public static final String PREF_SYNCHRO_SERVICE_OPENED_BILL_CHANGES_VIBRATE = "kassandra.synchroServiceOpenedBillChangesVibrate";

	/**
	 * If preference is true, playing sound is enabled when occurs some update
	 * BillItem of opened Bill.
	 */
	public static final String PREF_SYNCHRO_SERVICE_OPENED_BILL_CHANGES_PLAY_SOUND = "kassandra.synchroServiceOpenedBillChangesPlaySound";

	/**
	 * If preference is true, bills owned by another user are shown.
	 */
	public static final String PREF_SHOW_BILLS_OWNED_BY_ANOTHER_USER = "kassandra.showBillsOwnedByAnotherUser";

	/**
	 * If preference is true, bills from external systems are shown among
	 * existing bills.
	 */
	public static final String PREF_VIEWING_EXTERNAL_BILLS_IN_EXISTS_BILL = "kassandra.existBillsShowAlsoBillsFromExternalSystems";

	/**
	 * Demo mode flag.
	 */
	public static final String PREF_DEMO_MODE = "kassandra.demoMode";

	/**
	 * Boolean. Never sleep mode.
	 */
	public static final String PREF_NEVER_SLEEP_MODE = "kassandra.neverSleepMode";

	/**
	 * Time when was saved last change in settings.
	 */
	public static final String PREF_SETTINGS_CHANGED_AT = "kassandra.settingsChangedAt";

	/**
	 * Boolean. If is true, display PLU for BillItem, otherwise display PLU code
	 * with Course.
	 */
	public static final String PREF_DISPLAY_PLU_CODE_IN_BILL_ITEM = "kassandra.displayPluCodeInBillItem";

	/**
	 * Boolean preference. True if Auto-selection Course function is enabled,
	 * false otherwise.
	 */
	public static final String PREF_AUTOSELECTION_COURSE = "kassandra.autoselectionCourse";

	/** Domestic currency code. */
	public static final String PREF_DOMESTIC_CURRENCY_CODE = "kassandra.domesticCurrencyCode";

	/** Domestic currency sign. */
	public static final String PREF_DOMESTIC_CURRENCY_SIGN = "kassandra.domesticCurrencySign";

	// type of rounding
	public static final int ROUND_TYPE_UP = 0;
	public static final int ROUND_TYPE_DOWN = 1;
	public static final int ROUND_TYPE_RIGHT = 2;
	public static final int ROUND_TYPE_LEFT = 3;
	public static final int ROUND_TYPE_MATH = 4;

	/** Round type for the quantity of the product. */
	public static final BigDecimal DEFAULT_ROUND_QUANTITY = new BigDecimal("0.001");
	public static final String PREF_ROUND_QUANTITY = "kassandra.roundQuantity";

	/**
	 * Round type for the price of the product in one BillItem(quantity * price,
	 * unit price * coefficient VAT,...)
	 */
	public static final BigDecimal DEFAULT_ROUND_BILL_ITEM_PRICE = new BigDecimal("0.01");
	public static final String PREF_ROUND_BILL_ITEM_PRICE = "kassandra.roundBillItemPrice";

	/** Round type for the price of the VAT. */
	public static final BigDecimal DEFAULT_ROUND_CALCULATE_VAT = new BigDecimal("0.01");
	public static final String PREF_ROUND_CALCULATE_VAT = "kassandra.roundCalculateVat";

	/** Round type for editing of the unit price of the product. */
	public static final BigDecimal DEFAULT_ROUND_UNIT_PRICE = new BigDecimal("0.01");
	public static final String PREF_ROUND_UNIT_PRICE = "kassandra.roundUnitPrice";

	/** Round type for displaying/editing of the coefficient of the VAT. */
	public static final String PREF_ROUND_COEFFICIENT_VAT = "kassandra.roundCoefficientVat";

	/** Round type for the BILL closing */
	public static final BigDecimal DEFAULT_BILL_ROUND_DECIMAL_PLACES = new BigDecimal("0.01");
	public static final String PREF_BILL_ROUND_DECIMAL_PLACES = "kassandra.billRoundDecimalPlaces";

	public static final String PREF_BILL_ROUND_TYPE = "kassandra.billRoundType";
	public static final String PREF_BILL_ROUND_PLU_ID = "kassandra.billRoundPluId";

	/** Round type set for BILL closing only if closing with CASH */
	public static final BigDecimal DEFAULT_BILL_ROUND_CASH = new BigDecimal("0.01");
	public static final String PREF_BILL_ROUND_CASH = "kassandra.billRoundCash";
	public static final String PREF_BILL_ROUND_ON_50_FOR_CASH = "kassandra.billRoundOn50ForCash";

	/** PLU type: daily menu. */
	public static final String PLU_TYPE_DAILY_MENU = "DM";
	/** PLU type: separator of course. */
	public static final String PLU_TYPE_SEPARATOR = "SP";
	/** PLU type: Action / Event. */
	public static final String PLU_TYPE_ACTION_EVENT = "AU";
	/** PLU type: food item. */
	public static final String PLU_TYPE_GOODS_FOOD = "TJ";
	/** PLU type: rounding to full cost. */
	public static final String PLU_TYPE_ROUNDING_CASH = "ZH";
	/** PLU type: discount. */
	public static final String PLU_TYPE_DISCOUNT = "ZL";

	/** Loyality card payment type standard. */
	public static final String LOYALITY_PAYMENT_TYPE_STANDARD = "S";
	/** Loyality card payment type points. */
	public static final String LOYALITY_PAYMENT_TYPE_POINTS = "P";
	/** Loyality card payment type credit. */
	public static final String LOYALITY_PAYMENT_TYPE_CREDIT = "C";

	/** pgm_payments.org_id: cash */
	public static final Character PAYMENT_TYPE_CASH = 'H';

	/** pgm_payments.org_id: wellness */
	public static final Character PAYMENT_TYPE_WELLNESS = 'W';

	/** pgm_payments.org_id: loyalty */
	public static final Character PAYMENT_TYPE_LOYALTY = 'L';

	/** pgm_payments.pgm_id: standard payment */
	public static final Long STANDARDNA_PLATBA = 1L;

	/** pgm_payments.pgm_id: meal vouchers */
	public static final Long STRAVNE_LISTKY = 2L;

	/** Type of receipt: fiscal receipt. */
	public static final Character FISKALNY_TYP_FISKALNY = 'F';

	/** Type of receipt: non fiscal internal receipt. */
	public static final Character FISKALNY_TYP_NEFISKALNY_INTERNY = 'I';

	/** Type of receipt: non fiscal external receipt. */
	public static final Character FISKALNY_TYP_NEFISKALNY_EXTERNY = 'E';

	/**
	 * Default currency sign for Euro.
	 */
	public static final String DEFAULT_DOMESTIC_CURRENCY_SIGN = "\u20ac";

	/** Default domestic currency code. */
	public static final String DEFAULT_DOMESTIC_CURRENCY_CODE = "EUR";

	/** Date time format. */
	public static final DateFormat DATETIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

	/** String which is used for new line. */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static final String PREF_ENFORCE_OFF_ON_AIRPLANE_MODE = "kassandra.enforceOffOnAirplaneMode";

	public static final String PREF_OFFER_DEFAULT_NOTES = "kassandra.offerDefaultNotes";

	/** EAN reader type: none, default value. */
	public static final int EAN_READER_TYPE_NONE = -1;
	/** EAN reader type: C4000 1D. */
	public static final int EAN_READER_TYPE_C4000_BARCODE_1D = 1;
	/** EAN reader type: C4000 2D - hardware. */
	public static final int EAN_READER_TYPE_C4000_BARCODE_2D = 2;
	/** EAN reader type: C4000 2D - soft. */
	public static final int EAN_READER_TYPE_C4000_BARCODE_2D_SOFT = 3;
	/** EAN reader type: Datalogic DL40. */
	public static final int EAN_READER_TYPE_DL40_DATALOGIC = 4;
	/** EAN reader type: Speedata KT55. */
	public static final int EAN_READER_TYPE_KT55_SPEEDATA = 5;
	/** EAN reader type: Zebra TC51. */
	public static final int EAN_READER_TYPE_TC51_ZEBRA = 6;

	public static final int DEFAULT_EAN_READER_TYPE = EAN_READER_TYPE_NONE;

	/** Card chip reader type: NFC. */
	public static final int CARD_CHIP_READER_TYPE_NFC = 1;
	/** Card chip reader type: Bluetooth. */
	public static final int CARD_CHIP_READER_TYPE_BLUETOOTH = 2;
	/** Card chip reader type: C4000 RFID. */
	public static final int CARD_CHIP_READER_TYPE_C4000_RFID = 3;
	/** Card chip reader type: C4000 1D barcode. */
	public static final int CARD_CHIP_READER_TYPE_C4000_BARCODE_1D = 4;
	/** Card chip reader type: C4000 2D barcode - hardware. */
	public static final int CARD_CHIP_READER_TYPE_C4000_BARCODE_2D = 5;
	/** Card chip reader type: C4000 2D barcode - soft. */
	public static final int CARD_CHIP_READER_TYPE_C4000_BARCODE_2D_SOFT = 6;
	/** Card chip reader type: Datalogic DL40. */
	public static final int CARD_CHIP_READER_TYPE_DL40_DATALOGIC = 7;
	/** Card chip reader type: Speedata KT55. */
	public static final int CARD_CHIP_READER_TYPE_KT55_SPEEDATA = 8;
	/** Card chip reader type: Zebra TC51. */
	public static final int CARD_CHIP_READER_TYPE_TC51_ZEBRA = 9;

	public static final int DEFAULT_CARD_CHIP_READER_TYPE = CARD_CHIP_READER_TYPE_NFC;

	/** Preference for allowing retail sale. */
	public static final String PREF_RETAIL_SALES_ALLOWED = "kassandra.retailSalesAllowed";
	/** Preference for keeping opened bills when doing retail sale closing. */
	public static final String PREF_RETAIL_SALES_KEEP_OPENED_BILLS = "kassandra.retailSalesKeepOpenedBills";
	/** Preference for printing doc type when doing retail sale closing. */
	public static final String PREF_RETAIL_SALES_PRINT_DOC = "kassandra.retailSalesPrintDoc";

	/** PLU ID of TIP during closing the ZO. */
	public static final String PREF_PLU_ID_TIP = "kassandra.pluIdTip";

	/** Primary cashdesk ID. */
	public static final String PREF_PRIMARY_CASHDESK_ID = "kassandra.primaryCashdeskId";

}
