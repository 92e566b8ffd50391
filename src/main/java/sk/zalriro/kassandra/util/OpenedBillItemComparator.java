/*
 * Tests two opened bill items for equal content, comparing each field through
 * OpenedBillComparator.equalHelper. It returns 0 when every compared field matches and -1
 * otherwise, never 1, so it serves only as an equality check and not as an ordering.
 */
package sk.zalriro.kassandra.util;

import java.util.Comparator;

import sk.zalriro.kassandra.model.OpenedBillItem;

public class OpenedBillItemComparator implements Comparator<OpenedBillItem> {

	@Override
	public int compare(OpenedBillItem lhs, OpenedBillItem rhs) {
		// The conditional operator binds loosest, so the whole chain of conjunctions, cancel flag
		// included, decides between 0 and -1. The first mismatch stops the remaining checks.
		return OpenedBillComparator.equalHelper(lhs.getCourseId(), rhs.getCourseId()) && OpenedBillComparator.equalHelper(lhs.getName(), rhs.getName()) && OpenedBillComparator.equalHelper(lhs.getNote(), rhs.getNote())
				&& OpenedBillComparator.equalHelper(lhs.getPluId(), rhs.getPluId()) && OpenedBillComparator.equalHelper(lhs.getQuantity(), rhs.getQuantity())
				&& OpenedBillComparator.equalHelper(lhs.getUnitPrice(), rhs.getUnitPrice()) && OpenedBillComparator.equalHelper(lhs.getCashdeskId(), rhs.getCashdeskId())
				&& OpenedBillComparator.equalHelper(lhs.getUserId(), rhs.getUserId()) && OpenedBillComparator.equalHelper(lhs.getOrderNumber(), rhs.getOrderNumber())
				&& lhs.isCanceled() == rhs.isCanceled() ? 0 : -1;
	}

}
