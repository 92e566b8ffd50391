/*
 * Holds one open restaurant bill: its ordered items, table, device and payment data, and status
 * flags. Changes to the name and note are announced to listeners through a PropertyChangeSupport
 * that is created lazily and not serialized. clone rebuilds the item list from item clones, so a
 * copy can be edited without touching the source items. obtainItemsForView sorts the items by
 * order number and flattens them into rows for display, grouped under course headers when courses
 * are given. getPriceSum and sumTotalPaidMoney add up item prices and cash amounts of the payment
 * options.
 */
package sk.zalriro.kassandra.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Objekt obsahujuci polozky objednavky (= polozky objednavky su referencie na konkretne typy jedal a napojov + pocet objednanych jednotiek a prislusna cena)
 */
public class OpenedBill extends BaseModelObject implements Serializable, Cloneable {

	/**
	 * Property keys sent with the change events fired by setName and setNote; listeners registered
	 * for one property must use the same key.
	 */
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_NOTE = "note";
	public static final String PROPERTY_ITEMS = "items";

	/**
	 * Starts from super.clone, then replaces the listener support and the item list; other
	 * references are left as super.clone returns them.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		OpenedBill o = (OpenedBill) super.clone();
		// Clearing pps keeps the copy from notifying listeners registered on the original; a new
		// support object is created on the first event.
		o.pps = null;
		if (this.items != null) {
			// Each item is cloned into a fresh LinkedList, so changes to the copy's items do not
			// affect this bill's items; a null item list stays null in the copy.
			List<OpenedBillItem>newItems = new LinkedList<OpenedBillItem> ();
			for (OpenedBillItem item : this.items) {
				newItems.add((OpenedBillItem) item.clone());
			}
			o.setItems(newItems);
		} else {
			o.setItems( null );
		}
		return o;
	}


	/**
	 * verzia triedy pre serializaciu
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization as well as after cloning; every use goes
	 * through getPropertyChangeSupport or checks for null.
	 */
	private transient PropertyChangeSupport pps = null;

	private Long id;
	private String name;
	private Integer tableOrderNumber;
	/**
	 * Starts as an empty list, but setItems and clone can make it null; most readers check for
	 * null, though obtainItemsForView needs it to be non-null.
	 */
	private List<OpenedBillItem> items = new LinkedList<OpenedBillItem>();
	private String note;
	private String fireNote;
	private String fireNoteForCourse;
	private Long blueGastroOpenedBillId;
	private Date created = new Date(); // systemovy (cas pocitaca) cas zalozenia stola
	private Date lastChange = null; // cas poslednej zmeny
	private Date lastVisitTable = null; // cas poslednej navstevy stola
	private Long tableId;
	private boolean canceled = false;
	private BigDecimal price;
	private Long cashdeskId;
	private Long userId;
	private Long transactionId;
	private boolean synchronizedBill = false; // true - objednavka bola synchronizovana
	private boolean flagPaidOrClosed = false; // true - objednavka bola zaplatena / uzavreta

	private Long ownerDeviceId;		// vlastnik uctu (zariadenie)
	private boolean flagWasMovedToOtherDevice = false;
	private Long movedFromDeviceId;		// device id odkial doslo k presunu uctu
	private boolean flagWasMovedToThisDevice = false;	// true, ak bol ucet premiestneny na toto zariadenie

	private boolean flagNotGenerateOrdersExt = false; // true, ak sa nemaju robit orders do ext modulu
	private List<PaymentOptions> listPaymentOptions = new LinkedList<PaymentOptions>(); // mnozina moznosti platenia (napr. zalohu v hotovosti, zbytok karta a pod.)
	private String wellnessStandardCardNumber;
	private String loyalityCardNumber;
	private LoyalityAcceptedPayment loyalityAcceptedPayment;
	private boolean storedWithoutOrdering = false; //true=objednavka je ulozena bez objednania
	private String controlString; //kontrolny text
	private String retailSalesEan;
	private boolean flagForRemovingBillFromDevice = false;	// true, ak sa ma ucet odstranit z tohto zariadenia

	private boolean flagBillHasCustomer = false;

	/**
	 * Konstruktor
	 */
	public OpenedBill() {

	}

	/**
	 * Vrati id objednavky
	 * @return id
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Vrati meno objednavky
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sends a PROPERTY_NAME event with the old and new value; PropertyChangeSupport sends nothing
	 * when both are equal and non-null.
	 */
	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		this.getPropertyChangeSupport().firePropertyChange(PROPERTY_NAME,
			oldValue, name);
	}

	/**
	 * Vracia poradove cislo stola objednavky
	 * @return tableOrderNumber
	 */
	public Integer getTableOrderNumber() {
		return tableOrderNumber;
	}

	public void setTableOrderNumber(Integer tableOrderNumber) {
		this.tableOrderNumber = tableOrderNumber;
	}

	/**
	 * Vrati zoznam objednavkových poloziek
	 * @return items
	 */
	public List<OpenedBillItem> getItems() {
		return items;
	}

	/**
	 * Stores the given list reference as is and sends no change event, so listeners are not told
	 * when the items are replaced.
	 */
	public void setItems(List<OpenedBillItem> items) {
		this.items = items;
	}

	/**
	 * Vrati poznamku objednavky
	 * @return note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Same event pattern as setName, but with the PROPERTY_NOTE key.
	 */
	public void setNote(String note) {
		String oldValue = this.note;
		this.note = note;
		this.getPropertyChangeSupport().firePropertyChange(PROPERTY_NOTE,
			oldValue, note);
	}

	/**
	 * Vrati poznamku pre kuchynu
	 * @return fireNote
	 */
	public String getFireNote() {
		return fireNote;
	}

	public void setFireNote(String fireNote) {
		this.fireNote = fireNote;
	}

	/**
	 * Vrati poznamku pre chod
	 * @return fireNoteForCourse
	 */
	public String getFireNoteForCourse() {
		return fireNoteForCourse;
	}

	public void setFireNoteForCourse(String fireNoteForCourse) {
		this.fireNoteForCourse = fireNoteForCourse;
	}

	public Long getBlueGastroOpenedBillId() {
		return blueGastroOpenedBillId;
	}

	public void setBlueGastroOpenedBillId(Long blueGastroOpenedBillId) {
		this.blueGastroOpenedBillId = blueGastroOpenedBillId;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public Date getLastChange() {
		return lastChange;
	}

	public void setLastChange(Date lastChange) {
		this.lastChange = lastChange;
	}

	public Long getCashdeskId() {
		return cashdeskId;
	}

	public void setCashdeskId(Long cashdeskId) {
		this.cashdeskId = cashdeskId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public boolean isSynchronizedBill() {
		return synchronizedBill;
	}

	public void setSynchronizedBill(boolean synchronizedBill) {
		this.synchronizedBill = synchronizedBill;
	}

	public boolean isFlagPaidOrClosed() {
		return flagPaidOrClosed;
	}

	public void setFlagPaidOrClosed(boolean flagPaidOrClosed) {
		this.flagPaidOrClosed = flagPaidOrClosed;
	}

	public boolean isFlagNotGenerateOrdersExt() {
		return flagNotGenerateOrdersExt;
	}

	public void setFlagNotGenerateOrdersExt(boolean flagNotGenerateOrdersExt) {
		this.flagNotGenerateOrdersExt = flagNotGenerateOrdersExt;
	}

	public List<PaymentOptions> getListPaymentOptions() {
		return listPaymentOptions;
	}

	public void setListPaymentOptions(List<PaymentOptions> listPaymentOptions) {
		this.listPaymentOptions = listPaymentOptions;
	}

	public String getWellnessStandardCardNumber() {
		return wellnessStandardCardNumber;
	}

	public void setWellnessStandardCardNumber(String wellnessStandardCardNumber) {
		this.wellnessStandardCardNumber = wellnessStandardCardNumber;
	}

	public String getLoyalityCardNumber() {
		return loyalityCardNumber;
	}

	public void setLoyalityCardNumber(String loyalityCardNumber) {
		this.loyalityCardNumber = loyalityCardNumber;
	}

	public LoyalityAcceptedPayment getLoyalityAcceptedPayment() {
		return loyalityAcceptedPayment;
	}

	public void setLoyalityAcceptedPayment(
			LoyalityAcceptedPayment loyalityAcceptedPayment) {
		this.loyalityAcceptedPayment = loyalityAcceptedPayment;
	}

	public Date getLastVisitTable() {
		return lastVisitTable;
	}

	public void setLastVisitTable(Date lastVisitTable) {
		this.lastVisitTable = lastVisitTable;
	}

	public boolean isStoredWithoutOrdering() {
		return storedWithoutOrdering;
	}

	public void setStoredWithoutOrdering(boolean storedWithoutOrdering) {
		this.storedWithoutOrdering = storedWithoutOrdering;
	}

	public String getControlString() {
		return controlString;
	}

	public void setControlString(String controlString) {
		this.controlString = controlString;
	}

	public Long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}

	public Long getOwnerDeviceId() {
		return ownerDeviceId;
	}

	public void setOwnerDeviceId(Long ownerDeviceId) {
		this.ownerDeviceId = ownerDeviceId;
	}

	public boolean isFlagWasMovedToOtherDevice() {
		return flagWasMovedToOtherDevice;
	}

	public void setFlagWasMovedToOtherDevice(boolean flagWasMovedToOtherDevice) {
		this.flagWasMovedToOtherDevice = flagWasMovedToOtherDevice;
	}

	public Long getMovedFromDeviceId() {
		return movedFromDeviceId;
	}

	public void setMovedFromDeviceId(Long movedFromDeviceId) {
		this.movedFromDeviceId = movedFromDeviceId;
	}

	public boolean isFlagWasMovedToThisDevice() {
		return flagWasMovedToThisDevice;
	}

	public void setFlagWasMovedToThisDevice(boolean flagWasMovedToThisDevice) {
		this.flagWasMovedToThisDevice = flagWasMovedToThisDevice;
	}

	public String getRetailSalesEan() {
		return retailSalesEan;
	}

	public void setRetailSalesEan(String retailSalesEan) {
		this.retailSalesEan = retailSalesEan;
	}

	public boolean isFlagForRemovingBillFromDevice() {
		return flagForRemovingBillFromDevice;
	}

	public void setFlagForRemovingBillFromDevice(
			boolean flagForRemovingBillFromDevice) {
		this.flagForRemovingBillFromDevice = flagForRemovingBillFromDevice;
	}

	public boolean isFlagBillHasCustomer() {
		return flagBillHasCustomer;
	}

	public void setFlagBillHasCustomer(boolean flagBillHasCustomer) {
		this.flagBillHasCustomer = flagBillHasCustomer;
	}

	// Vytlac objednavku
	@Override
	public String toString() {
		// Output is the header followed by one line per item and a trailing newline, e.g. a bill
		// "T5" with two items gives "OpenedBill (T5): \n<item1>\n<item2>\n"; with no items only
		// the header is returned.
		StringBuilder sb = new StringBuilder("OpenedBill (" + this.name + "): ");

		if ((this.items != null) && (this.items.size() > 0)) {
			for (OpenedBillItem item : this.items) {
				sb.append("\n" + item.toString());
			}
			sb.append("\n");
		}

		return sb.toString();
	}


    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds in the same fields that equals compares, using the usual 31-based formula, so
		// equal bills get equal hash codes; a null field adds 0.
		result = prime
				* result
				+ ((this.blueGastroOpenedBillId == null) ? 0 : this.blueGastroOpenedBillId
						.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (this.canceled ? 1231 : 1237);
		result = prime * result
				+ ((this.created == null) ? 0 : this.created.hashCode());
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		// Each item's hash is folded in order, so two lists with the same items in a different
		// order usually hash differently, which matches the ordered comparison in equals.
		if ((this.items != null) && (this.items.size() > 0)) {
			for (OpenedBillItem item : this.items) {
				result = prime * result + ((item == null) ? 0 : item.hashCode());
			}
		} else {
			// A null list and an empty list both add 0 and so hash the same, even though equals
			// treats them as different.
			result = prime * result
					+ 0;
		}
		result = prime * result
				+ ((this.name == null) ? 0 : this.name.hashCode());
		result = prime
				* result
				+ ((this.tableOrderNumber == null) ? 0 : this.tableOrderNumber
						.hashCode());
		result = prime * result + ((this.note == null) ? 0 : this.note.hashCode());
		result = prime * result + ((this.price == null) ? 0 : this.price.hashCode());
		result = prime * result + ((this.tableId == null) ? 0 : this.tableId.hashCode());
		result = prime * result + ((this.cashdeskId == null) ? 0 : this.cashdeskId.hashCode());
		result = prime * result + ((this.userId == null) ? 0 : this.userId.hashCode());
		result = prime * result + ((this.retailSalesEan != null) ? this.retailSalesEan.hashCode() : 0);

		return result;
	}

    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so an instance of a subclass is never equal to a plain
		// OpenedBill.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		OpenedBill other = (OpenedBill) obj;
		if (this.blueGastroOpenedBillId == null) {
			if (other.blueGastroOpenedBillId != null) {
				return false;
			}
		} else if (!this.blueGastroOpenedBillId.equals(other.blueGastroOpenedBillId)) {
			return false;
		}
		if (this.canceled != other.canceled) {
			return false;
		}
		if (this.created == null) {
			if (other.created != null) {
				return false;
			}
		} else if (!this.created.equals(other.created)) {
			return false;
		}
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		// List.equals compares the items pairwise in order, using OpenedBillItem.equals.
		if (this.items == null) {
			if (other.items != null) {
				return false;
			}
		} else if (!this.items.equals(other.items)) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.tableOrderNumber == null) {
			if (other.tableOrderNumber != null) {
				return false;
			}
		} else if (!this.tableOrderNumber.equals(other.tableOrderNumber)) {
			return false;
		}
		if (this.note == null) {
			if (other.note != null) {
				return false;
			}
		} else if (!this.note.equals(other.note)) {
			return false;
		}
		if (this.price == null) {
			if (other.price != null) {
				return false;
			}
		} else if (!this.price.equals(other.price)) {
			return false;
		}
		if (this.tableId == null) {
			if (other.tableId != null) {
				return false;
			}
		} else if (!this.tableId.equals(other.tableId)) {
			return false;
		}
		if (this.cashdeskId == null) {
			if (other.cashdeskId != null) {
				return false;
			}
		} else if (!this.cashdeskId.equals(other.cashdeskId)) {
			return false;
		}
		if (this.userId == null) {
			if (other.userId != null) {
				return false;
			}
		} else if (!this.userId.equals(other.userId)) {
			return false;
		}
		if (this.retailSalesEan == null) {
			if (other.retailSalesEan != null) {
				return false;
			}
		} else if (!this.retailSalesEan.equals(other.retailSalesEan)) {
			return false;
		}

		if (this.items != null) {
			// The size check runs first, so the indexed get(c) on other.items below stays in
			// range.
			if (this.items.size() != other.items.size()) {
				return false;
			}

			for (int c = 0; c < this.items.size(); c++) {
				if (!this.items.get(c).equals(other.items.get(c))) {
					return false;
				}
			}
		} else if (other.items != null) {
			return false;
		}

		return true;
	}

    /**
	 * Vrati zoznam prvkov pre view objednavok, zoradeny tak, ze kazdy chod ma i
	 * svoje objednavkove polozky. Nejde o realne (persistent) objekty...
	 *
	 * @param listCourses
	 *            volitelny zoznam chodov
	 * @return Zoznam prvkov pre view
	 */
	public List<OpenedBillItemForView> obtainItemsForView(List<Course> listCourses) {
		// Builds a new row list on each call; the rows refer to the bill's own item objects and
		// are not stored anywhere.
		List<OpenedBillItemForView> list = new LinkedList<OpenedBillItemForView>();

		List<OpenedBillItem> localItems = new LinkedList<OpenedBillItem>();
		// The copy lets sorting happen without reordering the bill's item list, but the items are
		// the same objects, so the order-number fallback below changes the real items; items must
		// not be null here.
		localItems.addAll(this.getItems());
		// An item with no order number takes its BlueGastro item order; if that is also null, the
		// comparator below fails when it compares that item.
		for (OpenedBillItem obi : localItems) {
			if (obi.getOrderNumber() == null) {
				obi.setOrderNumber(obi.getBlueGastroOpenedBillItemOrder());
			}
		}
		// serad v spravnom poradi
		ItemOrderComparator itemOrderComparator = new ItemOrderComparator();
		// Sorts in descending order, e.g. order numbers 1, 3, 2 become 3, 2, 1, so the newest
		// items come first within each course.
		Collections.sort(localItems, itemOrderComparator);

		// 1.) ak mame zoznam chodov, triedim podla toho - kazda top-hladina je chod, pod tym by mali byt jeho polozky
		if (listCourses != null) {
			// wasAdded stops an item from being placed under a second course; both sets depend on
			// the equals and hashCode of OpenedBillItem and Course.
			Set<OpenedBillItem>wasAdded = new HashSet<OpenedBillItem> ();
			Set<Course>wasAddedCourse = new HashSet<Course> ();
			Course systemCourse = null;
			boolean areWithoutCourse = false;
			// Courses are walked in the given order, and a course header row (item null) is added
			// only once, just before that course's first item. Example: courses A (id 1) and S
			// (system); items x (course 1), y (no course) and z (course 1, canceled). A gives
			// header A and row A/x; z is skipped; y sets areWithoutCourse. Later y is placed under
			// a header for S.
			for (Course course : listCourses) {
				// When more than one course is marked as system, the last such course in the list
				// is the one used.
				if (course.isSystem()) {
					systemCourse = course;
				}

				for (OpenedBillItem item : localItems) {
					if (item.isCanceled()) {
						continue;
					}
					if (wasAdded.contains(item)) {
						continue;
					}
					// An item whose course id matches none of the listed courses gets no row in
					// this branch.
					if ((item.getCourseId() != null) && item.getCourseId().equals(course.getId())) {
						if (!wasAddedCourse.contains(course)) {
							list.add(new OpenedBillItemForView(course, null));
							wasAddedCourse.add(course);
						}
						list.add(new OpenedBillItemForView(course, item));
						wasAdded.add(item);
					}
					// This is set only while scanning, and only for items that are not canceled
					// and not yet placed.
					if (item.getCourseId() == null) {
						areWithoutCourse = true;
					}
				}
			}

			boolean addToSystemCourse = false;
			// Items without a course go under the system course only if at least one real course
			// got a header; otherwise they are shown flat, with a null course.
			if (wasAddedCourse.size() > 0) {
				addToSystemCourse = true;
			}
			// The system header is added once, before the items with no course, and only when such
			// items exist and a system course was found.
			if (addToSystemCourse && (systemCourse != null) && areWithoutCourse) {
				list.add(new OpenedBillItemForView(systemCourse, null));
			}
			// Second pass in the same sorted order; it adds only items with no course, since items
			// with a course were handled in the loop above.
			for (OpenedBillItem item : localItems) {
				if (item.isCanceled()) {
					continue;
				}
				// pridaj tu len polozky bez chodu, ostatne uz boli priradene k svojmu chodu
				if (item.getCourseId() == null) {
					if (addToSystemCourse && (systemCourse != null)) {
						list.add(new OpenedBillItemForView(systemCourse, item));
					} else {
						list.add(new OpenedBillItemForView(item));
					}
				}
			}
		} else { // 2.) bez info o chodoch
			// With no course list, every item that is not canceled becomes a flat row, in sorted
			// order.
			for (OpenedBillItem item : localItems) {
				if (item.isCanceled()) {
					continue;
				}
				list.add(new OpenedBillItemForView(item));
			}
		}

		// Last filter: drops rows whose item is canceled or whose quantity is numerically zero
		// (compareTo, so 0.00 also counts). Header rows have no item, so they are kept even if all
		// of their item rows are removed here.
		Iterator<OpenedBillItemForView> i = list.iterator();
		while (i.hasNext()) {
			OpenedBillItemForView obifw = i.next();
			if (obifw.getOpenedBillItem() != null) {
				if (obifw.getOpenedBillItem().isCanceled()
						|| (obifw.getOpenedBillItem().getQuantity() != null && obifw
						.getOpenedBillItem().getQuantity().compareTo(BigDecimal.ZERO) == 0)) {
					i.remove();
				}
			}
		}

		return list;
	}

	/*
	 * Vrati cenovu sumu ako sucet cien nestornovanych poloziek objednavky
	 */
	public final BigDecimal getPriceSum() {
		// Returns ZERO for a null or empty item list; for other lists, every item that is not
		// canceled must have a non-null price, or add fails.
		BigDecimal price = BigDecimal.ZERO;

		if ((this.items != null) && (this.items.size() > 0)) {
			for (OpenedBillItem item : this.items) {
				if (item.isCanceled())
					continue;
				price = price.add(item.getPrice());
			}
		}

		return price;
	}

	public final BigDecimal sumTotalPaidMoney() {
		// Adds only the cash amount of each payment option, counting a null amount as zero; a null
		// or empty list gives ZERO.
		BigDecimal sumTotPaidMoney = BigDecimal.ZERO;

		if (this.getListPaymentOptions() != null) {
			for (PaymentOptions po : this.getListPaymentOptions()) {
				sumTotPaidMoney = sumTotPaidMoney.add((po.getAmountCash() != null ? po.getAmountCash() : BigDecimal.ZERO));
			}
		}

		return sumTotPaidMoney;
	}

	/*
	 * Podpora pre observerov zmien vlastnosti
	 */

	private PropertyChangeSupport getPropertyChangeSupport() {
		// Created on first use, so a fresh, cloned or deserialized bill gets a support object once
		// it first needs one.
		if (pps == null) {
			pps = new PropertyChangeSupport(this);
		}
		return pps;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// najprv odstran, aby sa listener nezaregistroval dvakrat
		getPropertyChangeSupport().removePropertyChangeListener(listener);
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	/**
	 * Zaregistruj pocuvanie zmeny konkretneho atributu
	 * @param propertyName vlastnost
	 * @param listener listener
	 */
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		// najprv odstran, aby sa listener nezaregistroval dvakrat

		getPropertyChangeSupport().removePropertyChangeListener(propertyName,
				listener);
		getPropertyChangeSupport().addPropertyChangeListener(propertyName,
				listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// With no support object, no listener can be registered, so there is nothing to remove and
		// none is created.
		if (pps != null)
			pps.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		if (pps != null)
			pps.removePropertyChangeListener(propertyName, listener);
	}


    /**
     * One display row: with a course and no item it is a course header; with an item and no course
     * it is a flat item row; with both it is an item shown under that course.
     */
    public static class OpenedBillItemForView implements Serializable {
    	private static final long serialVersionUID = -3001081851376673269L;

    	// course moze byt aj null
    	private Course course;

    	private OpenedBillItem openedBillItem;

    	public OpenedBillItemForView() {
    	}

    	public OpenedBillItemForView(Course course,
    			OpenedBillItem openedBillItem) {
    		this.course = course;
    		this.openedBillItem = openedBillItem;
    	}

    	public OpenedBillItemForView(
    			OpenedBillItem openedBillItem) {
    		this.course = null;
    		this.openedBillItem = openedBillItem;
    	}

    	public Course getCourse() {
    		return this.course;
    	}

    	public void setCourse(Course course) {
    		this.course = course;
    	}

    	public OpenedBillItem getOpenedBillItem() {
    		return this.openedBillItem;
    	}

    	public void setOpenedBillItem(OpenedBillItem openedBillItem) {
    		this.openedBillItem = openedBillItem;
    	}
    }
    /**
	 * Porovnavac poloziek uctu podla poradoveho cisla (zostupne)
	 */
	private static class ItemOrderComparator implements Comparator<OpenedBillItem> {

		@Override
		public int compare(OpenedBillItem lhs, OpenedBillItem rhs) {
			// Compares rhs to lhs, which gives descending order; both order numbers must be
			// non-null.
			return rhs.getOrderNumber().compareTo(lhs.getOrderNumber());
		}

	}
}
