/*
 * Lists PLU items with their unit price in the domestic currency and lets the user pick quantities
 * with add and subtract buttons. Happy hours are looked up once, at construction, for the given
 * cashdesk. When they are active at that moment, every row shows the second unit price in green
 * instead of the regular price in black. Chosen quantities live in mapPluSelection, keyed by the
 * Plu object, and callers read them through getMapPluSelection. Each selection change calls
 * notifyDataSetChanged, so the rows redraw and the add button shows the new count.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.HappyHoursProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.util.AccountingUtils;

public class PluAdapter extends BaseAdapter {
	private List<Plu> list = new LinkedList<Plu>();

	private Context context;
	private DomesticCurrency domesticCurrency;
	private HappyHoursProvider.LocalHappyHours localHappyHours;

	/**
	 * Keys rely on Plu equality. Insertion order is kept, so iteration follows the order in which
	 * items were first picked. A Plu is either absent or has a positive quantity, never zero.
	 */
	private Map<Plu, BigDecimal> mapPluSelection = new LinkedHashMap<Plu, BigDecimal>();

	public PluAdapter(Context context, List<Plu> list, final long primaryCashdeskId) {
		this.context = context;
		this.list = list;
		domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
		// The lookup runs only here, so a happy-hours period that starts or ends later is not
		// reflected until a new adapter is built.
		localHappyHours = OpenedBillProvider.getInstance(context).getHappyHoursProvider().getActualHappyHours(primaryCashdeskId);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		Plu plu = (Plu) getItem(position);
		// Row ids come from the PLU's own id, not from the position.
		return plu != null ? plu.getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.layout_plu_item, null, false);
		}

		final Plu plu = (Plu) getItem(position);
		view.setTag(plu);

		TextView txtPluName = (TextView) view.findViewById(R.id.textViewPluItemName);
		txtPluName.setText(plu.getName());

		TextView txtUnitPrice = (TextView) view.findViewById(R.id.textViewPluItemUnitPrice);

		// During happy hours the shown price comes from getUnitPrice2; otherwise it comes from
		// getUnitPrice.
		if (localHappyHours != null) {
			txtUnitPrice.setText(AccountingUtils.formatUnitPrice(context, plu.getUnitPrice2()) + " " + domesticCurrency.getSign());
		} else {
			txtUnitPrice.setText(AccountingUtils.formatUnitPrice(context, plu.getUnitPrice()) + " " + domesticCurrency.getSign());
		}
		txtUnitPrice.setTextColor(localHappyHours != null ? context.getResources().getColor(R.color.HappyHoursGreenColor) : Color.BLACK);

		Button btnAdd = (Button) view.findViewById(R.id.buttonPluItemAdd);
		Button btnSub = (Button) view.findViewById(R.id.buttonPluItemSub);

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapPluSelection.containsKey(plu)) {
					// Example: a stored 2 becomes 3. The first tap on an unselected item stores 1.
					mapPluSelection.put(plu, mapPluSelection.get(plu).add(BigDecimal.ONE));
				} else {
					mapPluSelection.put(plu, BigDecimal.ONE);
				}
				notifyDataSetChanged();
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapPluSelection.containsKey(plu)) {
					BigDecimal quantity = mapPluSelection.get(plu).subtract(BigDecimal.ONE);
					// Example: 2 becomes 1 and is kept, while 1 would become 0, so the entry is
					// removed instead. Tapping subtract on an unselected item does nothing.
					if (quantity.compareTo(BigDecimal.ZERO) > 0) {
						mapPluSelection.put(plu, quantity);
					} else {
						mapPluSelection.remove(plu);
					}
					notifyDataSetChanged();
				}
			}
		});

		// The add button doubles as the counter: it shows the quantity as a whole number while the
		// item is selected, and "+" otherwise. intValue drops any fraction.
		if (mapPluSelection.containsKey(plu)) {
			btnAdd.setText(String.valueOf(mapPluSelection.get(plu).intValue()));
		} else {
			btnAdd.setText("+");
		}

		return view;
	}

	public final Map<Plu, BigDecimal> getMapPluSelection() {
		return mapPluSelection;
	}

	public void setData(List<Plu> list) {
		// Replacing the items leaves mapPluSelection untouched, so earlier picks stay counted even
		// if their rows are no longer listed.
		this.list = list;
		notifyDataSetChanged();
	}

}
