/*
 * Orders opened bill items ascending by order number. Both order numbers must be non-null.
 */
package sk.zalriro.kassandra.util;

import java.util.Comparator;

import sk.zalriro.kassandra.model.OpenedBillItem;

public class OpenedBillItemSortComparator implements Comparator<OpenedBillItem> {

	@Override
	public int compare(OpenedBillItem lhs, OpenedBillItem rhs) {
		return lhs.getOrderNumber().compareTo(rhs.getOrderNumber());
	}
}
