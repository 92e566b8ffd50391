/*
 * Stores one cashdesk's settings as a mutable bean: an Integer id plus many boolean flags, a set
 * of Integer values, three single-character codes and two strings, each starting from the default
 * in its field initializer. Callers build it with the implicit no-argument constructor, read
 * values through is or get accessors and change them through set accessors. No method reads or
 * writes more than one field, so every setting is independent of every other. Primitive boolean
 * fields can never be null, while the Integer, Character and String fields can, and several of
 * them start out null.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Implements Serializable without a custom readObject or writeObject, so default serialization
 * writes every non-static field declared here, and all of them are boolean, Integer, Character or
 * String, which serialize. Fields declared in BaseModelObject travel with the object only if that
 * class is itself Serializable.
 */
public class CashdeskSettings extends BaseModelObject implements Serializable{
	/**
	 * Fixed at 1L, so a stream written before fields were added or removed still deserializes into
	 * this class instead of failing with InvalidClassException. Fields missing from such a stream
	 * do not get their initializer values, because deserialization skips this class's constructor
	 * and initializers: a missing printOrders comes back false rather than true, and a missing
	 * readChipTimeout comes back null rather than 20.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null on a new instance until setId is called; because the field is boxed, null can
	 * mean that no value is set, which a primitive int could not express.
	 */
	private Integer id;
	
	
	/**
	 * The field and its accessors share one spelling, and the JavaBeans property name comes from
	 * the accessor, so isAllowebAutomaticLock exposes a property named allowebAutomaticLock;
	 * renaming the accessors changes that name for any introspection-based code.
	 */
	private boolean allowebAutomaticLock = false;

	/**
	 * Apart from id, this is the only Integer field with no initializer, so it is null on a new
	 * instance, and assigning getAllowedAutomaticAfter() to an int throws NullPointerException
	 * until a value is set.
	 */
	private Integer allowedAutomaticAfter;
	/**
	 * Boolean defaults are mixed: this flag and others such as printVatOnNonFiscalBill,
	 * printOrders and printBillSumBig start true, so code must not assume that a fresh instance
	 * has every flag off.
	 */
	private boolean printBillItemsOnSecondRow = true;
	private boolean printVatOnNonFiscalBill = true;
	private boolean printCancelColored = false;
	private boolean printNegativeItemsColored = false;
	/**
	 * The four accouting-prefixed flags keep that spelling in their accessors too, while later
	 * flags use the accounting prefix; the two groups are distinct properties, and any lookup by
	 * name must use the exact spelling.
	 */
	private boolean accoutingMoveBetweenCashdesks = true;
	private boolean accoutingMoveBetweenBills = true;
	private boolean accoutingSignInBeforeBill = false;
	private boolean accoutingSignInBeforePayment = false;
	private boolean accoutingBillNumberObligatory = false;
	private boolean paymentAskAmountForCash = false;
	private boolean paymentAskAmountForCard = false;
	private boolean negativeBillPrintCopy = false;
	private boolean printOrders = true;
	/**
	 * Typed String rather than boolean and null by default; setPrintEstimatedBill stores any
	 * string, including null or an empty one, without checking it.
	 */
	private String printEstimatedBill;
	private boolean closingAllowedForOpenedBill = false;
	/**
	 * The six daily print flags here and the six monthly ones below are separate fields, all false
	 * by default, so turning on a daily flag leaves its monthly counterpart unchanged.
	 */
	private boolean closingDailyPrintPLU = false;
	private boolean closingDailyPrintDPT = false;
	private boolean closingDailyPrintGroups = false;
	private boolean closingDailyPrintTransactions = false;
	private boolean closingDailyPrintCashier = false;
	private boolean closingDailyPrintHours = false;
	private boolean closingMonthlyPrintPLU = false;
	private boolean closingMonthlyPrintDPT = false;
	private boolean closingMonthlyPrintGroups = false;
	private boolean closingMonthlyPrintTransactions = false;
	private boolean closingMonthlyPrintCashier = false;
	private boolean closingMonthlyPrintHours = false;
	private boolean printBillSumBig = true;
	private boolean paymentConfirmCash = true;
	private boolean accountingAutomaticNewBill = false;
	private boolean accountingBarcodeReader = false;
	/**
	 * Starts at 20; as an Integer it can be replaced by null or by any int, including zero or a
	 * negative value, because the setter does no range check.
	 */
	private Integer printGroupedItemsFromNumberOf = 20;
	private boolean showInfoOfAdditionalCurrency = false;
	private boolean printDiscountWithItems = true;
	private boolean printNote = false;
	/**
	 * Starts at 20, the same value as printGroupedItemsFromNumberOf and automaticClosePaidBill,
	 * but the three are independent fields, and changing one leaves the others at their own
	 * values.
	 */
	private Integer readChipTimeout = 20;
	/**
	 * A single Character code that starts as 'N'; the literal is autoboxed, and setType accepts
	 * any character or null.
	 */
	private Character type = 'N';
	/**
	 * encoderNumber starts at 0, while encoderReadtime and encoderSleep below both start at 500;
	 * none of the three setters checks the value it is given.
	 */
	private Integer encoderNumber = 0;
	private boolean enterGuestAccount = false;
	private Integer encoderReadtime = 500;
	private Integer encoderSleep = 500;
	private boolean switchingCategories = false;
	private boolean automaticReadingOfNextChip = false;
	private boolean automaticDeparture = false;
	private boolean changeCentre = false;
	private boolean printBillDuration = true;
	/**
	 * Separate from closingDailyPrintRevenues further down: the two names differ by a final s,
	 * each has its own accessors, and setting one never updates the other. The monthly pair works
	 * the same way.
	 */
	private boolean closingDailyPrintRevenue = false;
	private boolean closingMonthlyPrintRevenue = false;
	private boolean pluPackages = false;
	private boolean reductionNonFiscalBill = false;
	private boolean showCashierNameOnBill = true;
	private boolean printSeparators = true;
	private boolean printUnderlineOnBill = true;
	private boolean printTableNumber = true;
	/**
	 * Defaults to 20 and, like the other Integer settings, may be set to null, which readers must
	 * check before unboxing.
	 */
	private Integer automaticClosePaidBill = 20;
	private boolean enteringZeroPrice = false;
	/**
	 * This flag and allowedReturnGoods both start true, unlike most neighbouring flags, so both
	 * read true on a fresh instance until set false.
	 */
	private boolean allowedContributions = true;
	private boolean allowedReturnGoods = true;
	private boolean automaticConnection = false;
	private boolean fire = false;
	private boolean splitToDish = false;
	private boolean accountingLockAfterCashdeskAction = false;
	private boolean lockAfterAttendanceAction = false;
	private boolean printTotalOrder = false;
	private boolean findGuestInOpenedBill = true;
	private boolean enteringReasonOfCancellation = false;
	private boolean reductionOfPaymentRecapitulation = true;
	private boolean wlControlNewEntry = false;
	private boolean imagesOnPLUButtons = false;
	/**
	 * Starts as 'P'; like type, it is a boxed Character that may be set to null.
	 */
	private Character pluOrdering = 'P';
	private boolean tipOnBill = true;
	private boolean storingFiscalBill = true;
	/**
	 * Defaults to 0 and is an Integer, so a reader that unboxes it must handle a null stored
	 * through setRecapitulation.
	 */
	private Integer recapitulation = 0;
	private boolean condensedFiscal = false;
	private boolean condensedCredit = false;
	private boolean condensedNonFiscal = false;
	/**
	 * Six independent image settings, each starting at 0, cover the header and footer variants of
	 * the Fiscal, Credit and NonFiscal names; setting one never changes another.
	 */
	private Integer imageFiscalHeader = 0;
	private Integer imageFiscalFooter = 0;
	private Integer imageCreditHeader = 0;
	private Integer imageCreditFooter = 0;
	private Integer imageNonFiscalHeader = 0;
	private Integer imageNonFiscalFooter = 0;
	private boolean confirmPrintFiscal = false;
	private boolean confirmPrintNonFiscal = false;
	private boolean closingDailyPrintRevenues = false;
	private boolean closingMonthlyPrintRevenues = false;
	private boolean categoryNamesPLUShort = false;
	/**
	 * showPrintErrors, printICO and fmClaimCounterValues start true, and every remaining boolean
	 * flag down to the end of the list starts false.
	 */
	private boolean showPrintErrors = true;
	private boolean printICO = true;
	/**
	 * The only Character field with no initializer, so it is null on a new instance, while type
	 * and pluOrdering start with a letter.
	 */
	private Character fiscalInvoiceVat;
	private boolean fmClaimCounterValues = true;	
	/**
	 * Null by default; the setter keeps whatever reference it is given, and because String is
	 * immutable the caller cannot later change the stored text through that reference.
	 */
	private String fiscalModuleSN;
	private boolean fulltextSearch = false;
	private boolean fmDisplayOutput = false;
	private boolean changeVat = false;
	private boolean preferAltVat = false;
	private boolean changeVatQuestion = false;
	/**
	 * Starts at 2; the setter takes any Integer, including null, so readers cannot rely on this
	 * default once a set call has happened.
	 */
	private Integer bowaClosingType = 2;
	/**
	 * A new setting added after this one needs its own is/get and set pair below to be visible as
	 * a bean property; with serialVersionUID kept at 1L, older streams still load and leave the
	 * new field at its JVM default.
	 */
	private boolean allPaymentsNegativeBill = false;

	
	/**
	 * Returns the boxed id, which is null until set. Compare two ids with equals, because == on
	 * Integer compares references and only values from -128 to 127 are guaranteed to be cached, so
	 * two ids of 1000 can be unequal under ==.
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * Accepts null, which puts the object back to having no id.
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Boolean properties use the is prefix that JavaBeans allows for primitive boolean getters,
	 * while the Integer, Character and String fields use get.
	 */
	public boolean isAllowebAutomaticLock() {
		return allowebAutomaticLock;
	}
	public void setAllowebAutomaticLock(boolean allowebAutomaticLock) {
		this.allowebAutomaticLock = allowebAutomaticLock;
	}
	/**
	 * With no set call this returns null, so callers should test for null before unboxing.
	 */
	public Integer getAllowedAutomaticAfter() {
		return allowedAutomaticAfter;
	}
	/**
	 * Stores the value as given, whether null, zero or negative.
	 */
	public void setAllowedAutomaticAfter(Integer allowedAutomaticAfter) {
		this.allowedAutomaticAfter = allowedAutomaticAfter;
	}
	public boolean isPrintBillItemsOnSecondRow() {
		return printBillItemsOnSecondRow;
	}
	/**
	 * Passing false overrides the true default, and no other field changes.
	 */
	public void setPrintBillItemsOnSecondRow(boolean printBillItemsOnSecondRow) {
		this.printBillItemsOnSecondRow = printBillItemsOnSecondRow;
	}
	public boolean isPrintVatOnNonFiscalBill() {
		return printVatOnNonFiscalBill;
	}
	public void setPrintVatOnNonFiscalBill(boolean printVatOnNonFiscalBill) {
		this.printVatOnNonFiscalBill = printVatOnNonFiscalBill;
	}
	public boolean isPrintCancelColored() {
		return printCancelColored;
	}
	public void setPrintCancelColored(boolean printCancelColored) {
		this.printCancelColored = printCancelColored;
	}
	public boolean isPrintNegativeItemsColored() {
		return printNegativeItemsColored;
	}
	public void setPrintNegativeItemsColored(boolean printNegativeItemsColored) {
		this.printNegativeItemsColored = printNegativeItemsColored;
	}
	public boolean isAccoutingMoveBetweenCashdesks() {
		return accoutingMoveBetweenCashdesks;
	}
	public void setAccoutingMoveBetweenCashdesks(
			boolean accoutingMoveBetweenCashdesks) {
		this.accoutingMoveBetweenCashdesks = accoutingMoveBetweenCashdesks;
	}
	public boolean isAccoutingMoveBetweenBills() {
		return accoutingMoveBetweenBills;
	}
	public void setAccoutingMoveBetweenBills(boolean accoutingMoveBetweenBills) {
		this.accoutingMoveBetweenBills = accoutingMoveBetweenBills;
	}
	public boolean isAccoutingSignInBeforeBill() {
		return accoutingSignInBeforeBill;
	}
	public void setAccoutingSignInBeforeBill(boolean accoutingSignInBeforeBill) {
		this.accoutingSignInBeforeBill = accoutingSignInBeforeBill;
	}
	public boolean isAccoutingSignInBeforePayment() {
		return accoutingSignInBeforePayment;
	}
	public void setAccoutingSignInBeforePayment(boolean accoutingSignInBeforePayment) {
		this.accoutingSignInBeforePayment = accoutingSignInBeforePayment;
	}
	public boolean isAccoutingBillNumberObligatory() {
		return accoutingBillNumberObligatory;
	}
	public void setAccoutingBillNumberObligatory(
			boolean accoutingBillNumberObligatory) {
		this.accoutingBillNumberObligatory = accoutingBillNumberObligatory;
	}
	public boolean isPaymentAskAmountForCash() {
		return paymentAskAmountForCash;
	}
	public void setPaymentAskAmountForCash(boolean paymentAskAmountForCash) {
		this.paymentAskAmountForCash = paymentAskAmountForCash;
	}
	public boolean isPaymentAskAmountForCard() {
		return paymentAskAmountForCard;
	}
	public void setPaymentAskAmountForCard(boolean paymentAskAmountForCard) {
		this.paymentAskAmountForCard = paymentAskAmountForCard;
	}
	public boolean isNegativeBillPrintCopy() {
		return negativeBillPrintCopy;
	}
	public void setNegativeBillPrintCopy(boolean negativeBillPrintCopy) {
		this.negativeBillPrintCopy = negativeBillPrintCopy;
	}
	public boolean isPrintOrders() {
		return printOrders;
	}
	public void setPrintOrders(boolean printOrders) {
		this.printOrders = printOrders;
	}
	/**
	 * Returns null until setPrintEstimatedBill is called with a value.
	 */
	public String getPrintEstimatedBill() {
		return printEstimatedBill;
	}
	public void setPrintEstimatedBill(String printEstimatedBill) {
		this.printEstimatedBill = printEstimatedBill;
	}
	public boolean isClosingAllowedForOpenedBill() {
		return closingAllowedForOpenedBill;
	}
	public void setClosingAllowedForOpenedBill(boolean closingAllowedForOpenedBill) {
		this.closingAllowedForOpenedBill = closingAllowedForOpenedBill;
	}
	public boolean isClosingDailyPrintPLU() {
		return closingDailyPrintPLU;
	}
	public void setClosingDailyPrintPLU(boolean closingDailyPrintPLU) {
		this.closingDailyPrintPLU = closingDailyPrintPLU;
	}
	public boolean isClosingDailyPrintDPT() {
		return closingDailyPrintDPT;
	}
	public void setClosingDailyPrintDPT(boolean closingDailyPrintDPT) {
		this.closingDailyPrintDPT = closingDailyPrintDPT;
	}
	public boolean isClosingDailyPrintGroups() {
		return closingDailyPrintGroups;
	}
	public void setClosingDailyPrintGroups(boolean closingDailyPrintGroups) {
		this.closingDailyPrintGroups = closingDailyPrintGroups;
	}
	public boolean isClosingDailyPrintTransactions() {
		return closingDailyPrintTransactions;
	}
	public void setClosingDailyPrintTransactions(
			boolean closingDailyPrintTransactions) {
		this.closingDailyPrintTransactions = closingDailyPrintTransactions;
	}
	public boolean isClosingDailyPrintCashier() {
		return closingDailyPrintCashier;
	}
	public void setClosingDailyPrintCashier(boolean closingDailyPrintCashier) {
		this.closingDailyPrintCashier = closingDailyPrintCashier;
	}
	public boolean isClosingDailyPrintHours() {
		return closingDailyPrintHours;
	}
	public void setClosingDailyPrintHours(boolean closingDailyPrintHours) {
		this.closingDailyPrintHours = closingDailyPrintHours;
	}
	public boolean isClosingMonthlyPrintPLU() {
		return closingMonthlyPrintPLU;
	}
	public void setClosingMonthlyPrintPLU(boolean closingMonthlyPrintPLU) {
		this.closingMonthlyPrintPLU = closingMonthlyPrintPLU;
	}
	public boolean isClosingMonthlyPrintDPT() {
		return closingMonthlyPrintDPT;
	}
	public void setClosingMonthlyPrintDPT(boolean closingMonthlyPrintDPT) {
		this.closingMonthlyPrintDPT = closingMonthlyPrintDPT;
	}
	
	public boolean isClosingMonthlyPrintGroups() {
		return closingMonthlyPrintGroups;
	}
	public void setClosingMonthlyPrintGroups(boolean closingMonthlyPrintGroups) {
		this.closingMonthlyPrintGroups = closingMonthlyPrintGroups;
	}
	public boolean isClosingMonthlyPrintTransactions() {
		return closingMonthlyPrintTransactions;
	}
	public void setClosingMonthlyPrintTransactions(
			boolean closingMonthlyPrintTransactions) {
		this.closingMonthlyPrintTransactions = closingMonthlyPrintTransactions;
	}
	public boolean isClosingMonthlyPrintCashier() {
		return closingMonthlyPrintCashier;
	}
	public void setClosingMonthlyPrintCashier(boolean closingMonthlyPrintCashier) {
		this.closingMonthlyPrintCashier = closingMonthlyPrintCashier;
	}
	public boolean isClosingMonthlyPrintHours() {
		return closingMonthlyPrintHours;
	}
	public void setClosingMonthlyPrintHours(boolean closingMonthlyPrintHours) {
		this.closingMonthlyPrintHours = closingMonthlyPrintHours;
	}
	public boolean isPrintBillSumBig() {
		return printBillSumBig;
	}
	public void setPrintBillSumBig(boolean printBillSumBig) {
		this.printBillSumBig = printBillSumBig;
	}
	public boolean isPaymentConfirmCash() {
		return paymentConfirmCash;
	}
	public void setPaymentConfirmCash(boolean paymentConfirmCash) {
		this.paymentConfirmCash = paymentConfirmCash;
	}
	public boolean isAccountingAutomaticNewBill() {
		return accountingAutomaticNewBill;
	}
	public void setAccountingAutomaticNewBill(boolean accountingAutomaticNewBill) {
		this.accountingAutomaticNewBill = accountingAutomaticNewBill;
	}
	public boolean isAccountingBarcodeReader() {
		return accountingBarcodeReader;
	}
	public void setAccountingBarcodeReader(boolean accountingBarcodeReader) {
		this.accountingBarcodeReader = accountingBarcodeReader;
	}
	/**
	 * Returns 20 on a new instance; if a caller may have set null, the boxed result must be
	 * null-checked before any arithmetic.
	 */
	public Integer getPrintGroupedItemsFromNumberOf() {
		return printGroupedItemsFromNumberOf;
	}
	public void setPrintGroupedItemsFromNumberOf(
			Integer printGroupedItemsFromNumberOf) {
		this.printGroupedItemsFromNumberOf = printGroupedItemsFromNumberOf;
	}
	public boolean isShowInfoOfAdditionalCurrency() {
		return showInfoOfAdditionalCurrency;
	}
	public void setShowInfoOfAdditionalCurrency(boolean showInfoOfAdditionalCurrency) {
		this.showInfoOfAdditionalCurrency = showInfoOfAdditionalCurrency;
	}
	public boolean isPrintDiscountWithItems() {
		return printDiscountWithItems;
	}
	public void setPrintDiscountWithItems(boolean printDiscountWithItems) {
		this.printDiscountWithItems = printDiscountWithItems;
	}
	public boolean isPrintNote() {
		return printNote;
	}
	public void setPrintNote(boolean printNote) {
		this.printNote = printNote;
	}
	public Integer getReadChipTimeout() {
		return readChipTimeout;
	}
	public void setReadChipTimeout(Integer readChipTimeout) {
		this.readChipTimeout = readChipTimeout;
	}
	/**
	 * Returns the stored Character itself; Character is immutable, so handing it out lets no
	 * caller change the setting except through setType.
	 */
	public Character getType() {
		return type;
	}
	public void setType(Character type) {
		this.type = type;
	}
	public Integer getEncoderNumber() {
		return encoderNumber;
	}
	public void setEncoderNumber(Integer encoderNumber) {
		this.encoderNumber = encoderNumber;
	}
	public boolean isEnterGuestAccount() {
		return enterGuestAccount;
	}
	public void setEnterGuestAccount(boolean enterGuestAccount) {
		this.enterGuestAccount = enterGuestAccount;
	}
	public Integer getEncoderReadtime() {
		return encoderReadtime;
	}
	public void setEncoderReadtime(Integer encoderReadtime) {
		this.encoderReadtime = encoderReadtime;
	}
	public Integer getEncoderSleep() {
		return encoderSleep;
	}
	public void setEncoderSleep(Integer encoderSleep) {
		this.encoderSleep = encoderSleep;
	}
	public boolean isSwitchingCategories() {
		return switchingCategories;
	}
	public void setSwitchingCategories(boolean switchingCategories) {
		this.switchingCategories = switchingCategories;
	}
	public boolean isAutomaticReadingOfNextChip() {
		return automaticReadingOfNextChip;
	}
	public void setAutomaticReadingOfNextChip(boolean automaticReadingOfNextChip) {
		this.automaticReadingOfNextChip = automaticReadingOfNextChip;
	}
	public boolean isAutomaticDeparture() {
		return automaticDeparture;
	}
	public void setAutomaticDeparture(boolean automaticDeparture) {
		this.automaticDeparture = automaticDeparture;
	}
	public boolean isChangeCentre() {
		return changeCentre;
	}
	public void setChangeCentre(boolean changeCentre) {
		this.changeCentre = changeCentre;
	}
	public boolean isPrintBillDuration() {
		return printBillDuration;
	}
	public void setPrintBillDuration(boolean printBillDuration) {
		this.printBillDuration = printBillDuration;
	}
	/**
	 * Reads only closingDailyPrintRevenue; the similarly named isClosingDailyPrintRevenues reads a
	 * different field.
	 */
	public boolean isClosingDailyPrintRevenue() {
		return closingDailyPrintRevenue;
	}
	public void setClosingDailyPrintRevenue(boolean closingDailyPrintRevenue) {
		this.closingDailyPrintRevenue = closingDailyPrintRevenue;
	}
	public boolean isClosingMonthlyPrintRevenue() {
		return closingMonthlyPrintRevenue;
	}
	public void setClosingMonthlyPrintRevenue(boolean closingMonthlyPrintRevenue) {
		this.closingMonthlyPrintRevenue = closingMonthlyPrintRevenue;
	}
	public boolean isPluPackages() {
		return pluPackages;
	}
	public void setPluPackages(boolean pluPackages) {
		this.pluPackages = pluPackages;
	}
	public boolean isReductionNonFiscalBill() {
		return reductionNonFiscalBill;
	}
	public void setReductionNonFiscalBill(boolean reductionNonFiscalBill) {
		this.reductionNonFiscalBill = reductionNonFiscalBill;
	}
	public boolean isShowCashierNameOnBill() {
		return showCashierNameOnBill;
	}
	public void setShowCashierNameOnBill(boolean showCashierNameOnBill) {
		this.showCashierNameOnBill = showCashierNameOnBill;
	}
	public boolean isPrintSeparators() {
		return printSeparators;
	}
	public void setPrintSeparators(boolean printSeparators) {
		this.printSeparators = printSeparators;
	}
	public boolean isPrintUnderlineOnBill() {
		return printUnderlineOnBill;
	}
	public void setPrintUnderlineOnBill(boolean printUnderlineOnBill) {
		this.printUnderlineOnBill = printUnderlineOnBill;
	}
	public boolean isPrintTableNumber() {
		return printTableNumber;
	}
	public void setPrintTableNumber(boolean printTableNumber) {
		this.printTableNumber = printTableNumber;
	}
	/**
	 * Returns 20 unless changed; unboxing a null stored through the setter throws
	 * NullPointerException.
	 */
	public Integer getAutomaticClosePaidBill() {
		return automaticClosePaidBill;
	}
	public void setAutomaticClosePaidBill(Integer automaticClosePaidBill) {
		this.automaticClosePaidBill = automaticClosePaidBill;
	}
	public boolean isEnteringZeroPrice() {
		return enteringZeroPrice;
	}
	public void setEnteringZeroPrice(boolean enteringZeroPrice) {
		this.enteringZeroPrice = enteringZeroPrice;
	}
	public boolean isAllowedContributions() {
		return allowedContributions;
	}
	public void setAllowedContributions(boolean allowedContributions) {
		this.allowedContributions = allowedContributions;
	}
	public boolean isAllowedReturnGoods() {
		return allowedReturnGoods;
	}
	public void setAllowedReturnGoods(boolean allowedReturnGoods) {
		this.allowedReturnGoods = allowedReturnGoods;
	}
	public boolean isAutomaticConnection() {
		return automaticConnection;
	}
	public void setAutomaticConnection(boolean automaticConnection) {
		this.automaticConnection = automaticConnection;
	}
	public boolean isFire() {
		return fire;
	}
	public void setFire(boolean fire) {
		this.fire = fire;
	}
	public boolean isSplitToDish() {
		return splitToDish;
	}
	public void setSplitToDish(boolean splitToDish) {
		this.splitToDish = splitToDish;
	}
	public boolean isAccountingLockAfterCashdeskAction() {
		return accountingLockAfterCashdeskAction;
	}
	public void setAccountingLockAfterCashdeskAction(
			boolean accountingLockAfterCashdeskAction) {
		this.accountingLockAfterCashdeskAction = accountingLockAfterCashdeskAction;
	}
	public boolean isLockAfterAttendanceAction() {
		return lockAfterAttendanceAction;
	}
	public void setLockAfterAttendanceAction(boolean lockAfterAttendanceAction) {
		this.lockAfterAttendanceAction = lockAfterAttendanceAction;
	}
	public boolean isPrintTotalOrder() {
		return printTotalOrder;
	}
	public void setPrintTotalOrder(boolean printTotalOrder) {
		this.printTotalOrder = printTotalOrder;
	}
	public boolean isFindGuestInOpenedBill() {
		return findGuestInOpenedBill;
	}
	public void setFindGuestInOpenedBill(boolean findGuestInOpenedBill) {
		this.findGuestInOpenedBill = findGuestInOpenedBill;
	}
	public boolean isEnteringReasonOfCancellation() {
		return enteringReasonOfCancellation;
	}
	public void setEnteringReasonOfCancellation(boolean enteringReasonOfCancellation) {
		this.enteringReasonOfCancellation = enteringReasonOfCancellation;
	}
	public boolean isReductionOfPaymentRecapitulation() {
		return reductionOfPaymentRecapitulation;
	}
	public void setReductionOfPaymentRecapitulation(
			boolean reductionOfPaymentRecapitulation) {
		this.reductionOfPaymentRecapitulation = reductionOfPaymentRecapitulation;
	}
	public boolean isWlControlNewEntry() {
		return wlControlNewEntry;
	}
	public void setWlControlNewEntry(boolean wlControlNewEntry) {
		this.wlControlNewEntry = wlControlNewEntry;
	}
	public boolean isImagesOnPLUButtons() {
		return imagesOnPLUButtons;
	}
	public void setImagesOnPLUButtons(boolean imagesOnPLUButtons) {
		this.imagesOnPLUButtons = imagesOnPLUButtons;
	}
	/**
	 * Returns 'P' on a new instance; comparing the result with a char literal unboxes it, which
	 * throws if null was set.
	 */
	public Character getPluOrdering() {
		return pluOrdering;
	}
	public void setPluOrdering(Character pluOrdering) {
		this.pluOrdering = pluOrdering;
	}
	public boolean isTipOnBill() {
		return tipOnBill;
	}
	public void setTipOnBill(boolean tipOnBill) {
		this.tipOnBill = tipOnBill;
	}
	public boolean isStoringFiscalBill() {
		return storingFiscalBill;
	}
	public void setStoringFiscalBill(boolean storingFiscalBill) {
		this.storingFiscalBill = storingFiscalBill;
	}
	public Integer getRecapitulation() {
		return recapitulation;
	}
	public void setRecapitulation(Integer recapitulation) {
		this.recapitulation = recapitulation;
	}
	public boolean isCondensedFiscal() {
		return condensedFiscal;
	}
	public void setCondensedFiscal(boolean condensedFiscal) {
		this.condensedFiscal = condensedFiscal;
	}
	public boolean isCondensedCredit() {
		return condensedCredit;
	}
	public void setCondensedCredit(boolean condensedCredit) {
		this.condensedCredit = condensedCredit;
	}
	public boolean isCondensedNonFiscal() {
		return condensedNonFiscal;
	}
	public void setCondensedNonFiscal(boolean condensedNonFiscal) {
		this.condensedNonFiscal = condensedNonFiscal;
	}
	/**
	 * Each image getter returns only its own field, which is 0 by default.
	 */
	public Integer getImageFiscalHeader() {
		return imageFiscalHeader;
	}
	public void setImageFiscalHeader(Integer imageFiscalHeader) {
		this.imageFiscalHeader = imageFiscalHeader;
	}
	public Integer getImageFiscalFooter() {
		return imageFiscalFooter;
	}
	public void setImageFiscalFooter(Integer imageFiscalFooter) {
		this.imageFiscalFooter = imageFiscalFooter;
	}
	public Integer getImageCreditHeader() {
		return imageCreditHeader;
	}
	public void setImageCreditHeader(Integer imageCreditHeader) {
		this.imageCreditHeader = imageCreditHeader;
	}
	public Integer getImageCreditFooter() {
		return imageCreditFooter;
	}
	public void setImageCreditFooter(Integer imageCreditFooter) {
		this.imageCreditFooter = imageCreditFooter;
	}
	public Integer getImageNonFiscalHeader() {
		return imageNonFiscalHeader;
	}
	public void setImageNonFiscalHeader(Integer imageNonFiscalHeader) {
		this.imageNonFiscalHeader = imageNonFiscalHeader;
	}
	public Integer getImageNonFiscalFooter() {
		return imageNonFiscalFooter;
	}
	public void setImageNonFiscalFooter(Integer imageNonFiscalFooter) {
		this.imageNonFiscalFooter = imageNonFiscalFooter;
	}
	public boolean isConfirmPrintFiscal() {
		return confirmPrintFiscal;
	}
	public void setConfirmPrintFiscal(boolean confirmPrintFiscal) {
		this.confirmPrintFiscal = confirmPrintFiscal;
	}
	public boolean isConfirmPrintNonFiscal() {
		return confirmPrintNonFiscal;
	}
	public void setConfirmPrintNonFiscal(boolean confirmPrintNonFiscal) {
		this.confirmPrintNonFiscal = confirmPrintNonFiscal;
	}
	/**
	 * Reads closingDailyPrintRevenues, not closingDailyPrintRevenue; both flags start false and
	 * change only through their own setters.
	 */
	public boolean isClosingDailyPrintRevenues() {
		return closingDailyPrintRevenues;
	}
	public void setClosingDailyPrintRevenues(boolean closingDailyPrintRevenues) {
		this.closingDailyPrintRevenues = closingDailyPrintRevenues;
	}
	public boolean isClosingMonthlyPrintRevenues() {
		return closingMonthlyPrintRevenues;
	}
	public void setClosingMonthlyPrintRevenues(boolean closingMonthlyPrintRevenues) {
		this.closingMonthlyPrintRevenues = closingMonthlyPrintRevenues;
	}
	public boolean isCategoryNamesPLUShort() {
		return categoryNamesPLUShort;
	}
	public void setCategoryNamesPLUShort(boolean categoryNamesPLUShort) {
		this.categoryNamesPLUShort = categoryNamesPLUShort;
	}
	public boolean isShowPrintErrors() {
		return showPrintErrors;
	}
	public void setShowPrintErrors(boolean showPrintErrors) {
		this.showPrintErrors = showPrintErrors;
	}
	public boolean isPrintICO() {
		return printICO;
	}
	public void setPrintICO(boolean printICO) {
		this.printICO = printICO;
	}
	/**
	 * Returns null on a new instance, so a switch on the unboxed char throws NullPointerException
	 * until a value is set.
	 */
	public Character getFiscalInvoiceVat() {
		return fiscalInvoiceVat;
	}
	public void setFiscalInvoiceVat(Character fiscalInvoiceVat) {
		this.fiscalInvoiceVat = fiscalInvoiceVat;
	}
	public boolean isFmClaimCounterValues() {
		return fmClaimCounterValues;
	}
	public void setFmClaimCounterValues(boolean fmClaimCounterValues) {
		this.fmClaimCounterValues = fmClaimCounterValues;
	}
	public String getFiscalModuleSN() {
		return fiscalModuleSN;
	}
	/**
	 * Stores the reference as given, including null or an empty string, without trimming it or
	 * checking its format.
	 */
	public void setFiscalModuleSN(String fiscalModuleSN) {
		this.fiscalModuleSN = fiscalModuleSN;
	}
	public boolean isFulltextSearch() {
		return fulltextSearch;
	}
	public void setFulltextSearch(boolean fulltextSearch) {
		this.fulltextSearch = fulltextSearch;
	}
	public boolean isFmDisplayOutput() {
		return fmDisplayOutput;
	}
	public void setFmDisplayOutput(boolean fmDisplayOutput) {
		this.fmDisplayOutput = fmDisplayOutput;
	}
	public boolean isChangeVat() {
		return changeVat;
	}
	public void setChangeVat(boolean changeVat) {
		this.changeVat = changeVat;
	}
	public boolean isPreferAltVat() {
		return preferAltVat;
	}
	public void setPreferAltVat(boolean preferAltVat) {
		this.preferAltVat = preferAltVat;
	}
	public boolean isChangeVatQuestion() {
		return changeVatQuestion;
	}
	public void setChangeVatQuestion(boolean changeVatQuestion) {
		this.changeVatQuestion = changeVatQuestion;
	}
	public Integer getBowaClosingType() {
		return bowaClosingType;
	}
	/**
	 * No range check is done, so any Integer, including null, replaces the default of 2.
	 */
	public void setBowaClosingType(Integer bowaClosingType) {
		this.bowaClosingType = bowaClosingType;
	}
	/**
	 * Like every other accessor pair here, this one touches a single field, so changing it cannot
	 * affect any other setting.
	 */
	public boolean isAllPaymentsNegativeBill() {
		return allPaymentsNegativeBill;
	}
	public void setAllPaymentsNegativeBill(boolean allPaymentsNegativeBill) {
		this.allPaymentsNegativeBill = allPaymentsNegativeBill;
	}
	
	
}
