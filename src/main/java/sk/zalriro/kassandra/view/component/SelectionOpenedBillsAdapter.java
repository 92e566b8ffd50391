/*
 * Shows opened bills as list rows and reports a tapped row's bill to the abstract oneItemSelected
 * callback, which a subclass supplies. Each row shows the bill's name, note, price formatted with
 * the domestic currency sign, time since the bill was created, and time since its last change when
 * it has one. The adapter keeps the list reference it was given and reads the currency sign once
 * in the constructor.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.StringUtils;

/**
 * Adapter for displaying information about opened bills in list 
 * 
 */
public abstract class SelectionOpenedBillsAdapter extends BaseAdapter {

	private List<OpenedBill> listBills;
	
	private DomesticCurrency domesticCurrency;
    
	private Context context;
	
	public abstract void oneItemSelected(OpenedBill openedBill);
	
	/**
	 * Creates new adapter.
	 * 
	 * @param context Application context.
	 * @param listBills Opened bills to display.
	 */
	public SelectionOpenedBillsAdapter(Context context, List<OpenedBill> listBills) {
		this.context = context;
		this.listBills = listBills;
		// The currency is read only here, so every row built later shows this sign even if the
		// setting changes.
		this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
	}

	@Override
	public int getCount() {
		// A null list is treated like an empty one, so the list view shows no rows instead of
		// failing.
		return listBills != null ? listBills.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is null or empty; any other position goes straight to
		// List.get.
		return listBills != null && listBills.size() != 0 ? listBills.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		OpenedBill openedBill = (OpenedBill) getItem(position);
		// Rows with no bill report -1; otherwise the bill's own id is the row id.
		return openedBill != null ? openedBill.getId().longValue() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled row views are reused, and a new row is inflated only when none is passed in.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_opened_bills_item_without_selection, null, false);
		}

		final OpenedBill openedBill = (OpenedBill) getItem(position);
		view.setTag(openedBill);
		
		TextView txtBillName = (TextView) view.findViewById(R.id.textViewOpenedBillsItemBillName);
		txtBillName.setText(openedBill.getName());
		
		TextView txtNote = (TextView) view.findViewById(R.id.textViewOpenedBillsBillNote);
		txtNote.setText(openedBill.getNote());
		
		TextView txtTotalPrice = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTotalPrice);
		txtTotalPrice.setText(AccountingUtils.formatBillPrice(context, openedBill.getPrice()) + " " + domesticCurrency.getSign());
		
		TextView txtTime = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTime);
		// Age is now minus creation time in milliseconds, e.g. a bill created 90 minutes ago
		// passes 5,400,000 to the formatter.
		txtTime.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime() - openedBill.getCreated().getTime()));
		
		TextView txtTime2 = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTime2);
		if(openedBill.getLastChange() != null){
			// The " / " separator is added only when a second time follows, so the row reads as
			// creation age, then last-change age.
			txtTime.setText(txtTime.getText() + " / ");
			txtTime2.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime() - openedBill.getLastChange().getTime()));
		} else {
			// Cleared explicitly because a recycled view may still hold the previous row's
			// last-change text.
			txtTime2.setText(null);
		}
		
		// The listener is replaced on every bind, so a recycled view reports the bill it now shows
		// and not an earlier one.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneItemSelected(openedBill);
			}
		});
		
		return view;
	}
}
