/*
 * Records one split of a bill item: which item the quantity came from, which item it went to,
 * when, and the quantity and price moved. Each item has two ids, a local one and a bg one. The
 * class has only setters and a clone.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Move of a quantity from an original bill item to an item created by splitting the bill.
 */
public class OpenedBillItemMovement extends BaseModelObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The four ids are independent setters; nothing here requires the local and bg ids of one item
	 * to be set together.
	 */
	private Long originalOpenedBillItemId;

	private Long bgOriginalOpenedBillItemId;

	private Long createdOpenedBillItemId;

	private Long bgCreatedOpenedBillItemId;

	private Date movementDate;

	private BigDecimal quantity;

	private BigDecimal price;

	/**
	 * Shallow copy; movementDate is a mutable Date shared by the copy and the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setOriginalOpenedBillItemId(Long originalOpenedBillItemId) {
		this.originalOpenedBillItemId = originalOpenedBillItemId;
	}

	public void setBgOriginalOpenedBillItemId(Long bgOriginalOpenedBillItemId) {
		this.bgOriginalOpenedBillItemId = bgOriginalOpenedBillItemId;
	}

	public void setCreatedOpenedBillItemId(Long createdOpenedBillItemId) {
		this.createdOpenedBillItemId = createdOpenedBillItemId;
	}

	public void setBgCreatedOpenedBillItemId(Long bgCreatedOpenedBillItemId) {
		this.bgCreatedOpenedBillItemId = bgCreatedOpenedBillItemId;
	}

	public void setMovementDate(Date movementDate) {
		this.movementDate = movementDate;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

}
