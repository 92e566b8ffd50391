/*
 * Backs a list of loyalty vouchers on a payment screen. Each row shows a voucher's name, its
 * maximum quantity and how many are used. The row buttons change the used quantity directly on the
 * voucher object. Vouchers come from two sources: a list set from outside and vouchers entered by
 * hand through addVoucher. Hand-entered vouchers are also kept in their own list, so
 * setListVouchers can put them back at the front whenever the outside list is replaced.
 * clearListVouchers keeps them for that purpose, while clearAll drops both lists.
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
import sk.zalriro.kassandra.model.LoyalityVoucher;
import sk.zalriro.kassandra.model.OpenedBill;

public class PaymentOptionsLoyalityAdapter extends BaseAdapter {

	private List<LoyalityVoucher> listManualAddedVouchers = new LinkedList<LoyalityVoucher>(); //tato je naplnena seznamom vouchrov ktore zadal pouzivatel
	private List<LoyalityVoucher> listVouchers = new LinkedList<LoyalityVoucher>();

	private Context context;

	public PaymentOptionsLoyalityAdapter(Context context, OpenedBill openedBill) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return getListVouchers() != null ? getListVouchers().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getListVouchers() != null ? (getListVouchers().size() == 0 ? null : getListVouchers().get(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the row positions. The id is -1 only when getItem yields null for that
		// position.
		LoyalityVoucher po = (LoyalityVoucher) getItem(position);
		return po != null ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when the list supplies one. The tag, texts and click listeners
		// below are set again on every call, so a reused row never keeps another voucher's
		// handlers.
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.layout_pay_bill_loyality_item, null, false);
		}

		final LoyalityVoucher item = (LoyalityVoucher) getItem(position);
		view.setTag(item);

		TextView nameTextView = (TextView) view.findViewById(R.id.textViewItemName);
		nameTextView.setText(item.getName());

		final Button maxPocetVoucher = (Button) view.findViewById(R.id.maxCountVoucher);
		maxPocetVoucher.setText("" + item.getMaxQuantity());

		final Button pocetVoucher = (Button) view.findViewById(R.id.editCountVoucher);
		pocetVoucher.setText("" + item.getUsedQuantity());
		// This is the same button as maxPocetVoucher. Tapping the maximum button lowers the used
		// count by one, stopping at zero, while tapping the used-count button raises it up to the
		// maximum. Example with max 3 and used 1: tapping the used button gives 2, a second tap
		// gives 3, and a third tap does nothing; tapping the maximum button then gives 2.
		final Button pocetVoucherMax = (Button) view.findViewById(R.id.maxCountVoucher);
		pocetVoucherMax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getUsedQuantity() > 0) {
					item.setUsedQuantity(item.getUsedQuantity() - 1);
					pocetVoucher.setText(String.valueOf(item.getUsedQuantity()));
				}
			}
		});

		pocetVoucher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getUsedQuantity() < item.getMaxQuantity()) {
					item.setUsedQuantity(item.getUsedQuantity() + 1);
					pocetVoucher.setText(String.valueOf(item.getUsedQuantity()));
				}
			}
		});

		return view;
	}

	public void addVoucher(LoyalityVoucher voucher) {
		// New vouchers go to index 0 of both lists, so the latest entry is shown first.
		listManualAddedVouchers.add(0, voucher);
		listVouchers.add(0, voucher);
		notifyDataSetChanged();
	}

	public void clearListVouchers() {
		// The hand-entered list is left intact here, so a later setListVouchers puts those
		// vouchers back at the top.
		if (listVouchers != null) {
			listVouchers.clear();
		}
		notifyDataSetChanged();
	}

	public void clearAll() {
		if (listVouchers != null) {
			listVouchers.clear();
		}
		// Unlike clearListVouchers, this also forgets the hand-entered vouchers, so they do not
		// return on the next setListVouchers.
		listManualAddedVouchers.clear();
		notifyDataSetChanged();
	}

	public List<LoyalityVoucher> getListVouchers() {
		return listVouchers;
	}

	public void setListVouchers(List<LoyalityVoucher> listVouchers) {
		// The given list is kept by reference and the hand-entered vouchers are inserted at its
		// front, so the caller's list itself gains them. Example: with hand-entered [A] and a new
		// list [X, Y], the result is [A, X, Y].
		this.listVouchers = listVouchers;
		if (listManualAddedVouchers != null) {
			if (listManualAddedVouchers.size() > 0) {
				this.listVouchers.addAll(0, listManualAddedVouchers);
			}
		}
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static BigDecimal HODNOTA_NULA = BigDecimal.ZERO;


}
