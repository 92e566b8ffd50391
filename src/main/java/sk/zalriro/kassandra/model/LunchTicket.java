package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Lunch tickets used in a payment: count tickets of the given price each.
 */
public class LunchTicket extends BaseModelObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private int count;

	private BigDecimal price;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	/**
	 * Total value of the tickets, count x price. A ticket without a price (new LunchTicket(), or
	 * a payment option without a ticket price) counts as zero.
	 */
	public BigDecimal getTotalPriceLunchTickets() {
		if (price == null) {
			return BigDecimal.ZERO;
		}
		return price.multiply(new BigDecimal(count));
	}

}
