/*
 * Shows a bill's items so the user can split them onto a new bill. Each row shows the quantity
 * staying on the current bill and the quantity moved to the new one, and tapping either button
 * moves one unit across. The constructor wraps each eligible item in a SplitBillItem that carries
 * both quantities. The tap handlers, the bulk moves and the per-item moves change the two
 * quantities in pairs, so an item's two quantities keep adding up to its starting quantity.
 * Subclasses supply changeAndCalculateNewSum, which the tap handlers call after every move.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.SplitBillActivity;

/**
 * Adapter na prácu s jednotlivými položkami pre delenie účtu.
 */
public abstract class SplitBillAdapter extends BaseAdapter {
	/** Zoznam položiek účtu. */
	private List<SplitBillItem> listOpenedBillItem;
	/** Aktivita vystupujúca ako kontext. */
	private SplitBillActivity context;
	/** Priznak, ci ma vlastnosti existujuceho cloudoveho uctu. */
	private boolean onlineExistBill;
	/** Definicia polozky oddelovaca na ucet. */
	private Plu pluSeparator = null;
	
	/**
	 * Keeps only items that are not canceled, have a nonzero quantity and are not the separator
	 * PLU. The separator is loaded first so the filter can test against it. If the database
	 * returns no separator, no item is dropped for that reason.
	 */
	public SplitBillAdapter(SplitBillActivity context, OpenedBill obList, boolean onlineExistBill) {
		listOpenedBillItem = new LinkedList<SplitBillAdapter.SplitBillItem>();
		this.context = context;
		this.onlineExistBill = onlineExistBill;
		getPluSeparator();
		for (OpenedBillItem item : obList.getItems()) {
			if (!item.isCanceled() && item.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
				if ((pluSeparator == null) || (pluSeparator != null && !pluSeparator.getId().equals(item.getPluId()))) {
					listOpenedBillItem.add(new SplitBillItem(item, this));
				}
			}
		}
	}

	@Override
	public int getCount() {
		return listOpenedBillItem != null ? listOpenedBillItem.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An empty list gives null instead of throwing, but a position past the end of a non-empty
		// list still throws from get.
		return listOpenedBillItem != null && listOpenedBillItem.size() != 0 ? listOpenedBillItem.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The cast holds because SplitBillItem extends OpenedBillItem. For a bill that already
		// exists online, the online item id is returned instead of the local id, and -1 is
		// returned when there is no item.
		OpenedBillItem obItem = (OpenedBillItem) getItem(position);
		return obItem != null
				? onlineExistBill ? obItem.getBlueGastroOpenedBillItemId().longValue() : obItem.getId().longValue() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_split_bill_item, null, false);
		}
		final SplitBillItem item = (SplitBillItem) getItem(position);
		view.setTag(item);
		TextView name = (TextView) view.findViewById(R.id.textViewItemName);
		name.setText(item.getName());
		final Button countItem = (Button) view.findViewById(R.id.buttonCountItem);
		countItem.setText(AccountingUtils.formatQuantity(context, item.getQuantity()));
		final Button newCountItem = (Button) view.findViewById(R.id.buttonNewCountItem);
		newCountItem.setText(AccountingUtils.formatQuantity(context, item.getNewQuantity()));
		newCountItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves quantity from the current bill to the new one, one unit per tap or the
				// whole remainder when less than one is left. For example, 2.5 becomes 1.5, 0.5
				// and then 0, while the new quantity becomes 1, 2 and then 2.5. For a negative
				// item the quantity rises toward zero and the new quantity falls, so -0.3 becomes
				// 0 and the new quantity becomes -0.3.
				if (item.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
					BigDecimal increment = BigDecimal.ONE;
					if (item.getQuantity().abs().compareTo(BigDecimal.ONE) < 0) {
						increment = item.getQuantity().abs();
					}
					if (item.isNegative()) {
						item.setQuantity(item.getQuantity().add(increment));
						item.setNewQuantity(item.getNewQuantity().subtract(increment));
					} else {
						item.setQuantity(item.getQuantity().subtract(increment));
						item.setNewQuantity(item.getNewQuantity().add(increment));
					}
					// The subclass hook runs first, then the list is redrawn with the updated
					// quantities.
					changeAndCalculateNewSum();
					notifyDataSetChanged();
				}
			}
		});
		countItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverse direction: moves quantity from the new bill back to the current one,
				// using the same step rule applied to the new quantity. Nothing happens when the
				// new quantity is zero.
				if (item.getNewQuantity().compareTo(BigDecimal.ZERO) != 0) {
					BigDecimal increment = BigDecimal.ONE;
					if (item.getNewQuantity().abs().compareTo(BigDecimal.ONE) < 0) {
						increment = item.getNewQuantity().abs();
					}

					if (item.isNegative()) {
						item.setQuantity(item.getQuantity().subtract(increment));
						item.setNewQuantity(item.getNewQuantity().add(increment));
					} else {
						item.setQuantity(item.getQuantity().add(increment));
						item.setNewQuantity(item.getNewQuantity().subtract(increment));
					}
					changeAndCalculateNewSum();
					notifyDataSetChanged();
				}
			}
		});
		return view;
	}
	
	public List<SplitBillItem> getListOpenedBillItem() {
		return listOpenedBillItem;
	}

	public void setListOpenedBillItem(List<SplitBillItem> listOpenedBillItem) {
		this.listOpenedBillItem = listOpenedBillItem;
	}

	/**
	 * Posunúť všetky položky doprava.
	 */
	public void moveToRight() {
		// Moves every item's remaining quantity to the new bill at once and redraws once. Unlike
		// the tap handlers, it does not call changeAndCalculateNewSum.
		for (SplitBillItem item : listOpenedBillItem)  {
			if (item.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
				item.setNewQuantity(item.getQuantity().add(item.getNewQuantity()));
				item.setQuantity(BigDecimal.ZERO);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Posunúť všetky položky doľava.
	 */
	public void moveToLeft() {
		// Mirror of moveToRight: every new quantity is added back onto the current bill.
		for (SplitBillItem item : listOpenedBillItem)
		{
			if (item.getNewQuantity().compareTo(BigDecimal.ZERO) != 0) {
				item.setQuantity(item.getNewQuantity().add(item.getQuantity()));
				item.setNewQuantity(BigDecimal.ZERO);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Vrátiť definíciu položky oddelovača účtu.
	 */
	public Plu getPluSeparator() {
		// The separator is looked up once and then cached. The helper is closed in finally even
		// when the query throws. A null result is not cached, so the next call queries again.
		if (pluSeparator == null) {
			DatabaseHelper dh = new DatabaseHelper(context);
			try {
				PluProvider pluProvider = new PluProvider(dh.getReadableDatabase());
				pluSeparator = pluProvider.getPluSeparator();
			} finally {
				if (dh != null) {
					dh.close();
				}
			}
		}
		return pluSeparator;
	}

	/**
	 * Zmena a prepocet novej sumy, ked sa vytvori novy ucet.
	 */
	public abstract void changeAndCalculateNewSum();

	/**
	 * Rozšírená položka účtu pre delenie účtu.
	 */
	public static class SplitBillItem extends OpenedBillItem implements Cloneable {
		/** Verzia triedy. */
		private static final long serialVersionUID = 1L;
		
		/** Nové množstvo položky. */
		private transient BigDecimal newQuantity = BigDecimal.ZERO;
		/** Záporná/kladná položka. */
		private transient boolean negative = false;
		/**
		 * Kept only so the per-item moves can redraw the owning list. It is transient like the
		 * split state, so none of these fields is serialized.
		 */
		private transient SplitBillAdapter adapter;

		/**
		 * Copies the source item's fields through its setters, and newQuantity starts at zero. The
		 * negative flag is fixed from the sign of the starting quantity and decides the direction
		 * of every later tap move.
		 */
		public SplitBillItem(OpenedBillItem item, SplitBillAdapter adapter) {
			super();
			this.adapter = adapter;
			setBlueGastroOpenedBillItemId(item.getBlueGastroOpenedBillItemId());
			setBlueGastroOpenedBillItemOrder(item.getBlueGastroOpenedBillItemOrder());
			setCanceled(item.isCanceled());
			setCanceledAt(item.getCanceledAt());
			setCancelUserId(item.getCancelUserId());
			setCashdeskId(item.getCashdeskId());
			setCourseId(item.getCourseId());
			setDphId(item.getDphId());
			setId(item.getId());
			setLastQuantityIncrement(item.getLastQuantityIncrement());
			setName(item.getName());
			setNote(item.getNote());
			setOrderNumber(item.getOrderNumber());
			setOriginalQuantity(item.getOriginalQuantity());
			setPluId(item.getPluId());
			setQuantity(item.getQuantity());
			setUnitPrice(item.getUnitPrice());
			setUserId(item.getUserId());
			setCreated(item.getCreated());
			negative = item.getQuantity().compareTo(BigDecimal.ZERO) < 0 ? true : false;
		}

		public BigDecimal getNewQuantity() {
			return newQuantity;
		}

		public void setNewQuantity(BigDecimal newQuantity) {
			this.newQuantity = newQuantity;
		}

		public boolean isNegative() {
			return negative;
		}

		public void setNegative(boolean negative) {
			this.negative = negative;
		}

		/**
		 * Same as the adapter's moveToLeft for this one item, except that the list is redrawn even
		 * when nothing moved.
		 */
		public void moveToLeft() {
			if (getNewQuantity().compareTo(BigDecimal.ZERO) != 0) {
				setQuantity(getNewQuantity().add(getQuantity()));
				setNewQuantity(BigDecimal.ZERO);
			}
			adapter.notifyDataSetChanged();
		}
		
		public void moveToRight() {
			if (getQuantity().compareTo(BigDecimal.ZERO) != 0) {
				setNewQuantity(getQuantity().add(getNewQuantity()));
				setQuantity(BigDecimal.ZERO);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
}
