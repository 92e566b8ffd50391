/*
 * Shows payment options by name only, one row each, and stores each row's PaymentOptions as its
 * tag so a click handler can recover the chosen option.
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
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;

public class PaymentOptionsListAdapter extends BaseAdapter {

    /**
     * The constructor and setData replace this reference with the caller's list rather than
     * copying it.
     */
    private List<PaymentOptions> data = new LinkedList<PaymentOptions>();

    private Context context;

    private OpenedBill openedBill;

    private boolean priznak;

    /**
     * @param context
     * @param data
     * @param openedBill
     */
    public PaymentOptionsListAdapter(Context context, List<PaymentOptions> data, OpenedBill openedBill) {
        super();
        this.context = context;
        this.data = data;
        this.openedBill = openedBill;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The count is zero when no list has been supplied.
        return (data != null ? data.size() : 0);
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty; otherwise the position must be within range.
        return (data != null && data.size() != 0 ? data.get(position) : null);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        PaymentOptions item = (PaymentOptions) getItem(position);
        // The row id is the option's id, or -1 when there is no item.
        return (item != null ? item.getId() : -1);
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView and inflates only when none is given; the tag and name are then set
        // again, so a reused row does not keep the previous option.
        View listItem = convertView;
        if (listItem == null) {
            // nemame este tu polozku v zozname - vytvorme novu
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = layoutInflater.inflate(R.layout.layout_payment_options_selection_item, null, false);
        }

        // nastav data do tagu
        final PaymentOptions item = (PaymentOptions) getItem(position);
        listItem.setTag(item);

        // nastav data do view
        TextView txt = (TextView) listItem.findViewById(R.id.textViewPaymentOptionsName);
        txt.setText(item.getText());

        return listItem;
    }

    /**
     * sets data to adapter
     *
     * @param data
     */
    public void setData(List<PaymentOptions> data) {
        this.data = data;
        // Notifying makes the list redraw with the new options.
        notifyDataSetChanged();
    }

    /**
     * @return the data
     */
    public final List<PaymentOptions> getData() {
        return data;
    }

    public boolean isPriznak() {
        return priznak;
    }

    public void setPriznak(boolean priznak) {
        // Plain flag that callers set and read through this getter and setter.
        this.priznak = priznak;
    }
}
