/*
 * Shows Cashdesk names, one text row each, from a list given to the constructor. setData swaps the
 * list without notifyDataSetChanged, so a caller must request a redraw itself before the new list
 * is shown.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Cashdesk;

/**
 * Adaptér pre výberové list pokladníc v obrazovke platby lístka.
 */
public class CashDeskSpinnerAdapter extends BaseAdapter {

    /** Zoznam pokladníc, ktoré treba zobraziť. */
    private List<Cashdesk> data = new LinkedList<Cashdesk>();

    /** Kontext, v ktorom sa tento adaptér nachádza. */
    private Context context;



    /**
     * Inicializačný konštruktor.
     * @param context Kontext, v ktorom sa tento adaptér nachádza.
     * @param testList Zoznam pokladníc, ktoré treba zobraziť.
     */
    public CashDeskSpinnerAdapter(Context context, List<Cashdesk> testList) {
        // The list is kept by reference; null is accepted and gives zero rows.
        data = testList;
        this.context = context;
    }



    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list, a position out of range
        // still throws.
        return (data != null && data.size() != 0) ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        final Cashdesk cd = (Cashdesk) getItem(position);
        // -1 marks a position with no cashdesk.
        return cd != null ? cd.getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_payment_options_selection_cashdesk_item, null, false);
        }
        else {
            view = convertView;
        }

        final Cashdesk item = (Cashdesk) getItem(position);
        view.setTag(item);

        final TextView txt = (TextView) view.findViewById(R.id.textViewPaymentOptionsCashDeskName);
        // Rows are requested only for positions below getCount, so the item here comes from a
        // non-empty list.
        txt.setText(item.getName());

        return view;
    }

    /**
     * No notifyDataSetChanged is called here, unlike the other adapters' setData.
     */
    public void setData(List<Cashdesk> data) {
        this.data = data;
    }

    public final List<Cashdesk> getData() {
        return data;
    }
}
