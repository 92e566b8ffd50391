/*
 * Shows cashdesk choices as rows with a checkbox, a name and a radio button, and writes each
 * choice straight back into the CashdeskForSelection items of the list that getData returns. The
 * list starts empty and has no setter, so rows appear only once that list is filled and
 * notifyDataSetChanged is called. Every click changes the item held in the clicked widget's tag
 * and then asks for a redraw, so each row is rebuilt from item state. The radio button shows only
 * on checked rows, and choosing one clears the primary flag on all items first.
 */
package sk.zalriro.kassandra.view.activationwizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ActivationWizardCashdesks.CashdeskForSelection;

public class CashdeskListAdapter extends BaseAdapter {

    /** Zoznam dát, ktoré treba zobraziť. */
    private List<CashdeskForSelection> data = new LinkedList<CashdeskForSelection>();

    /** Kontext pre túto inštanciu adaptéra. */
    private Context context;


    /**
     * Inicializačný konštruktor.
     *
     * @param context Kontext, v ktorom sa tento adaptér nachádza.
     */
    public CashdeskListAdapter(Context context) {
        this.context = context;
    }



    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public CashdeskForSelection getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item itself, so the position must lie within the list or the
        // lookup throws.
        return this.data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // A recycled row is reused as is; every widget value below is set again, so nothing from
        // its previous item is left showing.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_cashdesk_for_selection_item, null, false);
        }
        else {
            view = convertView;
        }

        final CashdeskForSelection item = getItem(position);
        view.setTag(item);

        final CheckBox chk = (CheckBox) view.findViewById(R.id.checkBoxCashdeskForSelectionItem);
        chk.setChecked(item.isSelected());
        // The listener reads the item from the tag, which this bind has just set, so a recycled
        // checkbox always changes the item it now shows.
        chk.setTag(item);
        chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox v2 = (CheckBox) v;
                boolean selected = v2.isChecked();
                final CashdeskForSelection mycfs = (CashdeskForSelection) v.getTag();
                mycfs.setSelected(selected);
                notifyDataSetChanged();
            }
        });

        final TextView txt = (TextView) view.findViewById(R.id.textViewCashdeskForSelectionItem);
        txt.setText(item.getName());

        final RadioButton rb = (RadioButton) view.findViewById(R.id.radioButtonCashdeskForSelectionItem);
        // INVISIBLE rather than GONE keeps the radio button's space, so names stay aligned whether
        // or not a row is checked. Unchecking a row only hides the button; its primary flag stays
        // as it was.
        rb.setVisibility(chk.isChecked() ? View.VISIBLE : View.INVISIBLE);
        rb.setTag(item);
        rb.setChecked(item.isPrimary());
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RadioButton radio = (RadioButton) v;
                final CashdeskForSelection mycfs = (CashdeskForSelection) v.getTag();
                // Clearing every item, including items whose rows are off screen, keeps at most
                // one primary item in the whole list.
                for (final CashdeskForSelection item2 : data) {
                    item2.setPrimary(false);
                }
                // A click leaves a RadioButton checked, so this normally sets the clicked item as
                // primary; the redraw then unchecks the other rows.
                mycfs.setPrimary(radio.isChecked());
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public List<CashdeskForSelection> getData() {
        return data;
    }
}
