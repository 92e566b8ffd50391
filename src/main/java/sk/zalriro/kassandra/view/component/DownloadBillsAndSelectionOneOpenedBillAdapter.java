/*
 * Lists opened bills for choosing exactly one. Each row shows the name, the note, the price with
 * the domestic currency sign, the time since creation and, when present, the time since the last
 * change. Rows of bills flagged as having a customer get a red background. Tapping a row passes
 * its bill to the abstract oneItemSelected. The currency is read once at construction and reused
 * for every row.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.StringUtils;

abstract public class DownloadBillsAndSelectionOneOpenedBillAdapter extends BaseAdapter  {

    /** zoznam otvorenych objednavok. */
    private List<OpenedBill> listBills = new LinkedList<OpenedBill>();
    
    /** kontext. */
    private Context context;
    
    /** Domaca mena */
    private DomesticCurrency domesticCurrency;

    /**
     * konstruktor.
     * @param cntxt
     * 			kontext
     * @param lBills
     * 			zoznam otvorenych objednavok zobrazovanych v liste
     */
    public DownloadBillsAndSelectionOneOpenedBillAdapter(Context cntxt, List<OpenedBill> lBills) {
        this.context = cntxt;
        this.listBills = lBills;
        // Read once here, so a currency change in the settings shows only in an adapter created
        // afterwards.
        this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
    }

    /***********************************************************************
     * implementacia prislusnych metod z predka
     ***********************************************************************/
    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows instead of an exception.
        return listBills != null ? listBills.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list, an out-of-range position
        // still reaches list.get and fails there.
        return listBills != null && listBills.size() != 0 ? listBills.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        OpenedBill po = (OpenedBill) getItem(position);
        // -1 stands for "no item", matching the null returned by getItem, and for a server bill
        // without a local id.
        return po != null && po.getId() != null ? po.getId() : -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Reuses a recycled row when the list supplies one, so every field below must be set on
        // each bind.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_opened_bills_item_without_selection, null, false);
        }

        final OpenedBill openedBill = (OpenedBill) getItem(position);
        // The tag gives other code access to the bill bound to this row.
        view.setTag(openedBill);
        
        // Both branches set the background because a recycled red row would otherwise stay red for
        // a bill without a customer.
        if(openedBill.isFlagBillHasCustomer()){
            view.setBackgroundColor(context.getResources().getColor(R.color.RedLight));
        }
        else{
            // Resource 0 removes the background entirely.
            view.setBackgroundResource(0);
        }
        
        TextView txtBillName = (TextView) view.findViewById(R.id.textViewOpenedBillsItemBillName);
        txtBillName.setText(openedBill.getName());

        TextView txtNote = (TextView) view.findViewById(R.id.textViewOpenedBillsBillNote);
        txtNote.setText(openedBill.getNote());
        
        TextView txtTotalPrice = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTotalPrice);
        txtTotalPrice.setText(AccountingUtils.formatBillPrice(context, openedBill.getPrice())+" "+domesticCurrency.getSign());

        TextView txtTime = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTime);
        // Elapsed milliseconds from creation to now; a bill created 90 minutes ago passes
        // 5,400,000 to the formatter.
        txtTime.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime()-openedBill.getCreated().getTime()));

        TextView txtTime2 = (TextView) view.findViewById(R.id.textViewOpenedBillsBillTime2);
        if(openedBill.getLastChange() != null){
            // Appends a separator to the creation age, so the two TextViews read as "creation age
            // / last change age".
            txtTime.setText(txtTime.getText() + " / ");
            txtTime2.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime()-openedBill.getLastChange().getTime()));
        }
        else{
            // Cleared so a recycled row does not keep the previous bill's last-change age.
            txtTime2.setText(null);
        }
        
        // A fresh listener on each bind captures this row's bill and replaces the one left on a
        // recycled view.
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneItemSelected(openedBill);
			}
		});
        
        return view;
    }
    
    /**
     * Funkcia reprezentujuca reakciu na vybranie prvku v liste.
     * 
     * @param openedBill vybrana otvorena objednavka
     */
    public abstract void oneItemSelected(OpenedBill openedBill);
}
