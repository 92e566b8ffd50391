/*
 * Detects whether two opened bills differ and records which items changed, working as a change
 * detector rather than an ordering. compare sorts both item lists in place by order number and
 * pairs items by id and order number. It checks each pair with OpenedBillItemComparator and
 * gathers unmatched or differing items into one shared list. Bill-level fields are checked with
 * equalHelper only when all items match. Callers read getChangedOpenedBillItems after compare and
 * before the next call clears it.
 */
package sk.zalriro.kassandra.util;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;

public class OpenedBillComparator implements Comparator<OpenedBill> {

	/**
	 * A single list is reused across calls. The getter returns this same instance, so its contents
	 * change on the next compare.
	 */
	private List<OpenedBillItem> changedOpenedBillItems = new LinkedList<OpenedBillItem>();

	/**
	 * Returns 0 when both bills are equal, otherwise -1. The differing items
	 * are collected in {@link #getChangedOpenedBillItems()}.
	 */
	@Override
	public int compare(OpenedBill lhs, OpenedBill rhs) {
		int compared = -1;
		changedOpenedBillItems.clear();

		// When exactly one side has items, every item of that side counts as changed. When both
		// lists are null, the bills are reported equal without checking any bill fields.
		if (lhs.getItems() == null && rhs.getItems() != null) {
			changedOpenedBillItems.addAll(rhs.getItems());
		} else if (lhs.getItems() != null && rhs.getItems() == null) {
			changedOpenedBillItems.addAll(lhs.getItems());
		} else if (lhs.getItems() == null && rhs.getItems() == null) {
			compared = 0;
		} else {
			ItemOrderComparator orderComp = new ItemOrderComparator();
			OpenedBillItemComparator itemComp = new OpenedBillItemComparator();
			// Sorts the callers' own lists, so both bills keep the new order afterwards. Every
			// item needs a non-null order number.
			Collections.sort(lhs.getItems(), orderComp);
			Collections.sort(rhs.getItems(), orderComp);
			boolean found;
			boolean equalsItems = true;
			for (OpenedBillItem lObi : lhs.getItems()) {
				found = false;
				for (OpenedBillItem rObi : rhs.getItems()) {
					// An item is added once per differing partner, so a left item matching two
					// right items with different content appears twice.
					if (lObi.getId().equals(rObi.getId()) && lObi.getOrderNumber().equals(rObi.getOrderNumber())) {
						found = true;
						int c = itemComp.compare(lObi, rObi);
						if (c != 0) {
							changedOpenedBillItems.add(lObi);
							equalsItems = false;
						}
					}
				}
				if (!found) {
					changedOpenedBillItems.add(lObi);
					equalsItems = false;
				}
			}
			// This pass only finds right items with no partner, since matched pairs were already
			// compared in the first pass.
			for (OpenedBillItem rObi : rhs.getItems()) {
				found = false;
				for (OpenedBillItem lObi : lhs.getItems()) {
					if (lObi.getId().equals(rObi.getId()) && lObi.getOrderNumber().equals(rObi.getOrderNumber())) {
						found = true;
					}
				}
				if (!found) {
					changedOpenedBillItems.add(rObi);
					equalsItems = false;
				}
			}

			if (equalsItems) {
				// Price and other BigDecimal fields go through equalHelper, so 10.0 and 10.00
				// count as equal.
				if (lhs.isCanceled() != rhs.isCanceled() || !equalHelper(lhs.getId(), rhs.getId()) || !equalHelper(lhs.getCreated(), rhs.getCreated()) || !equalHelper(lhs.getName(), rhs.getName())
						|| !equalHelper(lhs.getTableOrderNumber(), rhs.getTableOrderNumber()) || !equalHelper(lhs.getTableId(), rhs.getTableId()) || !equalHelper(lhs.getNote(), rhs.getNote())
						|| !equalHelper(lhs.getPrice(), rhs.getPrice()) || !equalHelper(lhs.getCashdeskId(), rhs.getCashdeskId()) || !equalHelper(lhs.getUserId(), rhs.getUserId())) {
					compared = -1;
				} else {
					compared = 0;
				}
			} else {
				compared = -1;
			}
		}

		return compared;
	}

	/**
	 * Builds a semicolon-separated description of the non-null fields. Example: id 5 and order
	 * number 2 alone give "ID=5; ORDER_NUMBER=2", and a null item gives an empty string.
	 */
	public String obiToString(OpenedBillItem obi) {
		StringBuilder sb = new StringBuilder();
		String string;
		if (obi == null) {
			string = "";
		} else {
			if (obi.getId() != null) {
				sb.append("ID=" + obi.getId());
			}
			if (obi.getOrderNumber() != null) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append("ORDER_NUMBER=" + obi.getOrderNumber());
			}
			if (obi.getName() != null) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append("NAME=" + obi.getName());
			}
			if (obi.getQuantity() != null) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append("QUANTITY=" + obi.getQuantity());
			}
			if (obi.getUnitPrice() != null) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append("UNIT_PRICE=" + obi.getUnitPrice());
			}
			if (obi.getLastQuantityIncrement() != null) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append("LAST_QUANTUTY_INCREMENT=" + obi.getLastQuantityIncrement());
			}
			string = sb.toString();
		}
		return string;
	}

	public List<OpenedBillItem> getChangedOpenedBillItems() {
		return changedOpenedBillItems;
	}

	/**
	 * Null-safe equality; BigDecimals are compared by value regardless of scale.
	 */
	public static boolean equalHelper(Object objL, Object objR) {
		// Example: new BigDecimal("1.0") and new BigDecimal("1.00") fail equals because their
		// scales differ, but compareTo returns 0. A BigDecimal compared against any other type
		// falls through to equals.
		if (objL != null && objR != null && objL instanceof BigDecimal && objR instanceof BigDecimal) {
			BigDecimal bdR = (BigDecimal) objR;
			BigDecimal bdL = (BigDecimal) objL;
			return bdL.compareTo(bdR) == 0;
		} else {
			return objL == null ? objR == null : objL.equals(objR);
		}
	}

	private class ItemOrderComparator implements Comparator<OpenedBillItem> {

		@Override
		public int compare(OpenedBillItem lhs, OpenedBillItem rhs) {
			return lhs.getOrderNumber().compareTo(rhs.getOrderNumber());
		}

	}

}
