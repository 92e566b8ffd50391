/*
 * Bill line that carries the stored columns plus a few transient helpers: originalQuantity,
 * fireNote, itemPriceSumRounding and movement. getPrice derives the line total from quantity,
 * unitPrice and the rounding step, and hands the rounding to MathUtils through round. equals
 * compares the stored columns, and hashCode uses only id. clone gives a shallow copy, so an edited
 * copy can later be compared against the loaded original with equals.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import sk.zalriro.kassandra.model.base.BaseModelObject;
import sk.zalriro.kassandra.util.MathUtils;

/**
 * Item of an opened bill (table OPENED_BILL_ITEM). The line price is not a property: getPrice()
 * computes it from quantity, unitPrice and itemPriceSumRounding.
 */
public class OpenedBillItem extends BaseModelObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Long pluId;

	private Integer pluCode;

	private String name;

	private String note;

	/** Not stored. */
	private String fireNote;

	/**
	 * Can be null; getPrice then returns zero instead of failing.
	 */
	private BigDecimal quantity;

	private BigDecimal unitPrice;

	/**
	 * Starts at zero like the LAST_QUANTITY_INCREMENT column (default 0, not null): a new item is
	 * stored with it before any increment is computed.
	 */
	private BigDecimal lastQuantityIncrement = BigDecimal.ZERO;

	/** Quantity as loaded from the database; not stored. */
	private BigDecimal originalQuantity;

	/** Rounding step of getPrice(), from the global settings; not stored. */
	private BigDecimal itemPriceSumRounding;

	/**
	 * Each related record is held by id only, never as an object.
	 */
	private Long dphId;

	private Long courseId;

	private Long cashdeskId;

	private Long userId;

	private Integer orderNumber;

	private Long blueGastroOpenedBillItemId;

	private Integer blueGastroOpenedBillItemOrder;

	private Date created;

	/**
	 * canceled, canceledAt and cancelUserId are set separately, and this class does not keep them
	 * consistent with each other.
	 */
	private boolean canceled;

	private Date canceledAt;

	private Long cancelUserId;

	private Long bgDiscountBillItemId;

	private String bgDiscountType;

	/**
	 * getPrice does not read this flag, so any price change for a half portion has to come through
	 * unitPrice or quantity.
	 */
	private boolean halfPortion;

	/** Set on items created by splitting a bill; not stored. */
	private OpenedBillItemMovement movement;

	/**
	 * Object.clone copies the fields one by one. BigDecimal and String values are immutable, but
	 * the created and canceledAt Date objects and the movement object are shared by the copy and
	 * the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Equal when every stored column matches (amounts by value), so OpenedBill.equals can tell an
	 * edited bill from its copy in the database.
	 */
	@Override
	public boolean equals(Object obj) {
		// Same reference is the fast path.
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof, so a subclass instance never equals an OpenedBillItem.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// pluCode, fireNote, originalQuantity, itemPriceSumRounding and movement are left out, so
		// items that differ only in those fields are equal.
		OpenedBillItem o = (OpenedBillItem) obj;
		// The BigDecimal fields have BigDecimal as their static type, so they resolve to the
		// BigDecimal overload of same. Every other field goes to the Object overload.
		return same(id, o.id) && same(pluId, o.pluId) && same(name, o.name)
				&& same(note, o.note) && same(quantity, o.quantity) && same(unitPrice, o.unitPrice)
				&& same(lastQuantityIncrement, o.lastQuantityIncrement) && same(dphId, o.dphId)
				&& same(courseId, o.courseId) && same(cashdeskId, o.cashdeskId)
				&& same(userId, o.userId) && same(orderNumber, o.orderNumber)
				&& same(blueGastroOpenedBillItemId, o.blueGastroOpenedBillItemId)
				&& same(blueGastroOpenedBillItemOrder, o.blueGastroOpenedBillItemOrder)
				&& same(created, o.created) && canceled == o.canceled && same(canceledAt, o.canceledAt)
				&& same(cancelUserId, o.cancelUserId) && same(bgDiscountBillItemId, o.bgDiscountBillItemId)
				&& same(bgDiscountType, o.bgDiscountType) && halfPortion == o.halfPortion;
	}

	/**
	 * compareTo ignores scale: 2.0 and 2.00 count as the same, while BigDecimal.equals would call
	 * them different. Two nulls also count as the same.
	 */
	private static boolean same(BigDecimal a, BigDecimal b) {
		return a == null ? b == null : b != null && a.compareTo(b) == 0;
	}

	/**
	 * Plain null-safe equals, used for ids, strings, integers and dates.
	 */
	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * id is one of the fields equals compares, so equal items always give equal hashes. Every item
	 * without an id hashes to 0 and shares one hash bucket.
	 */
	@Override
	public int hashCode() {
		// Changing id after the item is in a HashSet or HashMap leaves it in the wrong bucket,
		// where lookups miss it.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Rounds value to the step rounding, as MathUtils.round does.
	 */
	public BigDecimal round(BigDecimal value, BigDecimal rounding) {
		// Only forwards to MathUtils.round; getPrice calls it with the item's own step.
		return MathUtils.round(value, rounding);
	}

	/**
	 * Line total: quantity x unitPrice rounded to itemPriceSumRounding (unrounded when no rounding
	 * is set). Zero while quantity or unitPrice is missing, so bill sums never meet a null.
	 */
	public BigDecimal getPrice() {
		// Either value missing gives zero and not null.
		if (quantity == null || unitPrice == null) {
			return BigDecimal.ZERO;
		}
		// Example: quantity 3 × unitPrice 1.35 = 4.05, and quantity 0.5 × 2.40 = 1.200 (scale 3).
		// That product is then passed to MathUtils.round with itemPriceSumRounding.
		return round(quantity.multiply(unitPrice), itemPriceSumRounding);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPluId() {
		return pluId;
	}

	public void setPluId(Long pluId) {
		this.pluId = pluId;
	}

	public Integer getPluCode() {
		return pluCode;
	}

	public void setPluCode(Integer pluCode) {
		this.pluCode = pluCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getFireNote() {
		return fireNote;
	}

	public void setFireNote(String fireNote) {
		this.fireNote = fireNote;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getLastQuantityIncrement() {
		return lastQuantityIncrement;
	}

	public void setLastQuantityIncrement(BigDecimal lastQuantityIncrement) {
		this.lastQuantityIncrement = lastQuantityIncrement;
	}

	public BigDecimal getOriginalQuantity() {
		return originalQuantity;
	}

	public void setOriginalQuantity(BigDecimal originalQuantity) {
		this.originalQuantity = originalQuantity;
	}

	public BigDecimal getItemPriceSumRounding() {
		return itemPriceSumRounding;
	}

	public void setItemPriceSumRounding(BigDecimal itemPriceSumRounding) {
		this.itemPriceSumRounding = itemPriceSumRounding;
	}

	public Long getDphId() {
		return dphId;
	}

	public void setDphId(Long dphId) {
		this.dphId = dphId;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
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

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}

	public Long getBlueGastroOpenedBillItemId() {
		return blueGastroOpenedBillItemId;
	}

	public void setBlueGastroOpenedBillItemId(Long blueGastroOpenedBillItemId) {
		this.blueGastroOpenedBillItemId = blueGastroOpenedBillItemId;
	}

	public Integer getBlueGastroOpenedBillItemOrder() {
		return blueGastroOpenedBillItemOrder;
	}

	public void setBlueGastroOpenedBillItemOrder(Integer blueGastroOpenedBillItemOrder) {
		this.blueGastroOpenedBillItemOrder = blueGastroOpenedBillItemOrder;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public Date getCanceledAt() {
		return canceledAt;
	}

	public void setCanceledAt(Date canceledAt) {
		this.canceledAt = canceledAt;
	}

	public Long getCancelUserId() {
		return cancelUserId;
	}

	public void setCancelUserId(Long cancelUserId) {
		this.cancelUserId = cancelUserId;
	}

	public Long getBgDiscountBillItemId() {
		return bgDiscountBillItemId;
	}

	public void setBgDiscountBillItemId(Long bgDiscountBillItemId) {
		this.bgDiscountBillItemId = bgDiscountBillItemId;
	}

	public String getBgDiscountType() {
		return bgDiscountType;
	}

	public void setBgDiscountType(String bgDiscountType) {
		this.bgDiscountType = bgDiscountType;
	}

	public boolean isHalfPortion() {
		return halfPortion;
	}

	public void setHalfPortion(boolean halfPortion) {
		this.halfPortion = halfPortion;
	}

	public OpenedBillItemMovement getMovement() {
		return movement;
	}

	public void setMovement(OpenedBillItemMovement movement) {
		this.movement = movement;
	}

}
