/*
 * Orders opened bill items by created value in reverse, so the newest come first when sorted.
 */
package sk.zalriro.kassandra.util;

import java.util.Comparator;

import sk.zalriro.kassandra.model.OpenedBillItem;

public class OpenedBillItemCreatedComparator implements Comparator<OpenedBillItem> {

	@Override
	public int compare(OpenedBillItem lhs, OpenedBillItem rhs) {
		return lhs.getCreated().compareTo(rhs.getCreated()) * -1;
	}
}
