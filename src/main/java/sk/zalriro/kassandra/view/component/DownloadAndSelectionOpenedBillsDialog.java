/*
 * Shows the given opened bills in a list dialog and passes the chosen bills to the subclass
 * through moreSelectedBill. The adapter's two callbacks share the field pomListBills. A single
 * selection appends the bill, reports the list at once and closes the dialog. A multi-selection
 * replaces the held list, and the positive button reports it later.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;

abstract public class DownloadAndSelectionOpenedBillsDialog extends AlertDialog {

    /** kontext. */
    private Context context;
    
    /**
     * Bills collected for reporting; it starts empty, or becomes the very list object the adapter
     * passes to moreItemSelected.
     */
    private List<OpenedBill> pomListBills = new LinkedList<OpenedBill>();
    
    /**
     * Konstruktor dialogu.
     *
     * @param context kontext
     * @param listBills zoznam otvorenych objednavok zobrazovanych v liste
     */
    protected DownloadAndSelectionOpenedBillsDialog(Context context, final List<OpenedBill> listBills){
        super(context);
        this.context = context;
        
        pomListBills.clear();
        
        setTitle(R.string.title_activity_opened_bills);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent because AlertDialog.setView attaches it to the
        // dialog's own content area.
        View view = inflater.inflate(R.layout.dialog_opened_bills_list, null, false);
        setView(view);
        
        ListView listview = (ListView) view.findViewById(R.id.listViewOpenedBills);
        
        DownloadAndSelectionOpenedBillsAdapter adapter = new DownloadAndSelectionOpenedBillsAdapter(this.context, listBills){
            @Override
            public void oneItemSelected(OpenedBill openedBill) {
                // If moreItemSelected ran earlier, this appends to the list the adapter handed
                // over, so that bill list is reported together with the tapped one.
                pomListBills.add(openedBill);
                moreSelectedBill(pomListBills);
                dismiss();
            }

            @Override
            public void moreItemSelected(List<OpenedBill> listBills) {
                // The reference is stored, not copied, so later changes the adapter makes to that
                // list are seen when OK is pressed.
                pomListBills = listBills;
            }
        };
        listview.setAdapter(adapter);
        
        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reports whatever is held, which is an empty list if nothing was selected;
                // AlertDialog closes itself after a button click.
                moreSelectedBill(pomListBills);
            }
        });
    }
    
    /**
     * Funkcia reprezentujuca reakciu na vybranie potvrdenia dialogu s vybranymi zakazkami
     * 
     * @param listBills Zoznam vybranych faktur
     */
    public abstract void moreSelectedBill(List<OpenedBill> listBills);
}
