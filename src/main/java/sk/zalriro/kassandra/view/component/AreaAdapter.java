/*
 * Lists Area items as single text rows. Each row shows the trimmed short name, followed by the
 * trimmed full name in parentheses. setData replaces the shown list and requests a redraw. A null
 * list is accepted and gives zero rows.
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
import sk.zalriro.kassandra.model.Area;

/**
 * Adaptér pre dopyty listu okresov.
 */
public class AreaAdapter extends BaseAdapter {

    /** Priradený list okresov. */
    private List<Area> data = new LinkedList<Area>();

    /** Kontext, v ktorom sa tento adaptér nachádza. */
    private Context context;


    /**
     * Inicializačný konštruktor.
     *
     * @param context Kontext, v ktorom sa tento adaptér nachádza.
     */
    public AreaAdapter(Context context) {
        this.context = context;
    }




    @Override
    public int getCount() {
        // A null list, as setData allows, counts as zero rows.
        return this.data != null ? this.data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list, a position out of range
        // still throws.
        return (this.data != null && this.data.size() != 0) ? this.data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        final Area area = (Area) getItem(position);
        // -1 marks a position with no item.
        return area != null ? area.getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_area_item, null, false);
        }
        else {
            view = convertView;
        }

        final Area item = (Area) getItem(position);
        view.setTag(item);

        final StringBuilder sb = new StringBuilder();
        // Worked case: short name " AB " and name "Area one" give "AB (Area one)". With no short
        // name the text is "Area one", and with a blank name it is just "AB".
        sb.append(item.getSortName() != null ? item.getSortName().trim() : "");
        if (item.getName() != null && !item.getName().trim().isEmpty()) {
            // The full name is put in parentheses only when a short name is in front of it;
            // otherwise it stands alone.
            final boolean empty = sb.length() == 0; // Chýba skrátený názov?
            if (!empty) {
                sb.append(" ("); // NOI18N
            }
            sb.append(item.getName().trim());
            if (!empty) {
                sb.append(")"); // NOI18N
            }
        }
        final TextView txtDistrict = (TextView) view.findViewById(R.id.textViewAreaItem);
        txtDistrict.setText(sb.toString());

        return view;
    }

    /**
     * Nastavenie novej sady dát.
     *
     * @param dataNew Nová sada dát, ktorú treba zobraziť v tomto views adaptéri.
     */
    public void setData(List<Area> dataNew) {
        // The given list is kept by reference, not copied, so later changes to it show up at the
        // next redraw.
        this.data = dataNew;
        notifyDataSetChanged();
    }

    public final List<Area> getData() {
        return data;
    }
}
