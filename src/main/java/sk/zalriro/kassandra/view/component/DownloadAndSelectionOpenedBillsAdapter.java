package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.StringUtils;

/**
 * Adaptér pre sťahovanie otvorených lístkov, ktorý umožňuje aj výber viacerých otvorených lístkov.
 */
public abstract class DownloadAndSelectionOpenedBillsAdapter extends BaseAdapter {


    /**
     * Položka zoznamu otvorených lístkov, ktorá má okrem otvoreného lístka ešte aj informáciu o tom, či je vybratá.
     */
    public static class Item implements Serializable {

        /** UID objektu pri serializovaní. */
        private static final long serialVersionUID = 4822152421116267597L;


        /** Otvorený lístok zobrazený v danom riadku. */
        private OpenedBill openedBill;

        /** Informácia o tom, či je otvorený lístok vybratý. */
        private boolean selected;


        /**
         * Informácia o tom, či je otvorený lístok vybratý.
         *
         * @return Informácia o tom, či je otvorený lístok vybratý.
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * Nastaví aj informáciu o tom, či je otvorený lístok vybratý.
         *
         * @param selected Informácia o tom, či je otvorený lístok vybratý.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Vráti otvorený lístok zobrazený v danom riadku.
         *
         * @return Otvorený lístok zobrazený v danom riadku.
         */
        public OpenedBill getOpenedBill() {
            return openedBill;
        }

        /**
         * Nastaví otvorený lístok zobrazený v danom riadku.
         *
         * @param openedBill Otvorený lístok zobrazený v danom riadku.
         */
        public void setOpenedBill(OpenedBill openedBill) {
            this.openedBill = openedBill;
        }
    }



    /** Zoznam dát, ktoré sa zobrazujú v riadkoch zobrazenia. */
    private List<OpenedBill> listBills = new LinkedList<OpenedBill>();

    /** Pomocná premenná pri obsluhovaní udalostí v zozname položiek, aby manažovala výber aj viacerých položiek. */
    private List<OpenedBill> pomListBills = new LinkedList<OpenedBill>();

    /** Kontext, v ktorom bola táto inštancia vytvorená. */
    private Context context;

    /** Domáca mena, ktorá sa použije pri zobrazení celkovej ceny lístka. */
    private DomesticCurrency domesticCurrency;



    /**
     * Inicializačný konštruktor.
     *
     * @param context Kontext, v ktorom sa tento adaptér použije. Nemôže byť {@code null}!
     * @param listBills Zoznam lístkov, ktoré treba zobraziť.
     */
    public DownloadAndSelectionOpenedBillsAdapter(Context context, List<OpenedBill> listBills) {
        // Keeps the caller's list as is, without copying it. The list may be null.
        super();
        this.context = context;
        this.listBills = listBills;
        // The selection list starts empty. It is shared by all rows and keeps the bills checked so
        // far.
        this.pomListBills.clear();
        // The domestic currency is read once. Its sign is appended to every total price.
        this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
    }



    @Override
    public int getCount() {
        // A null list counts as empty.
        return this.listBills != null ? this.listBills.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty. The position is not range-checked
        // otherwise.
        return (this.listBills != null && this.listBills.size() != 0) ? this.listBills.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        final OpenedBill bill = (OpenedBill) getItem(position);
        // Returns -1 when there is no bill at the position.
        return bill != null ? bill.getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_opened_bills_item, null, false);
        }
        else {
            view = convertView;
        }

        final OpenedBill openedBill = (OpenedBill) getItem(position);
        view.setTag(openedBill);

        final TextView txtBillName = (TextView) view.findViewById(R.id.textViewOpenedBillsItemBillName);
        txtBillName.setText(openedBill.getName());

        final TextView txtNote = (TextView) view.findViewById(R.id.textViewOpenedBillsBillNote);
        txtNote.setText(openedBill.getNote());

        final TextView txtTotalPrice = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTotalPrice);
        // For example, a price formatted as "12,50" with sign "€" shows "12,50 €".
        txtTotalPrice.setText(AccountingUtils.formatBillPrice(context, openedBill.getPrice()) + " " + domesticCurrency.getSign()); // NOI18N

        final TextView txtTime = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTime);
        // Shows the time since the bill was created, as the elapsed milliseconds from now. For
        // example, 25 hours gives 90,000,000 ms.
        txtTime.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime() - openedBill.getCreated().getTime()));

        final TextView txtTime2 = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTime2);
        // With a last change, the first time gets a " / " suffix and the second time shows how
        // long ago the change happened.
        if (openedBill.getLastChange() != null) {
            txtTime.setText(txtTime.getText() + " / "); // NOI18N
            txtTime2.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime() - openedBill.getLastChange().getTime()));
        }
        else {
            // Cleared so that a recycled row does not keep the previous bill's time.
            txtTime2.setText(null);
        }

        final CheckBox chb = (CheckBox) view.findViewById(R.id.checkBoxOpenedBillsSelection);
        // The checkbox is optional in the row layout. Without it, only single selection by
        // clicking the row is possible.
        if (chb != null) {
            // Binding shows whether the bill is selected. On a recycled row, the listener from its
            // previous bind is detached first so that it does not change the selection.
            chb.setOnCheckedChangeListener(null);
            chb.setChecked(pomListBills.contains(openedBill));
            chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // A bill is added each time its box gets checked. Removing it drops only
                        // one occurrence.
                        pomListBills.add(openedBill);
                    }
                    else {
                        pomListBills.remove(openedBill);
                    }
                    // Passes the adapter's own selection list, not a snapshot. It changes with
                    // every later check or uncheck.
                    moreItemSelected(pomListBills);
                }
            });
        }

        // Clicking the row itself selects only this bill and is independent of the checkboxes.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneItemSelected(openedBill);
            }
        });

        return view;
    }


    /**
     * Zavolá sa pri vybratí jednej položky zoznamu.
     *
     * @param openedBill Otvorený lístok, ktorý bol vybratý z riadkea zobrazenia.
     */
    public abstract void oneItemSelected(OpenedBill openedBill);

    /**
     * Zavolá sa vtedy, keď sa v zobrazení zmenil výber lístkov cez zaškrtávacie políčko. Pri kliknutí na riadok sa
     * volá funkcia {@link #oneItemSelected(OpenedBill)}.
     *
     * @param listBills Zoznam vybratých lístkov v zobrazení.
     */
    public abstract void moreItemSelected(List<OpenedBill> listBills);
}
