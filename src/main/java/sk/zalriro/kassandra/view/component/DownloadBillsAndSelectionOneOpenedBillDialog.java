package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.DialogUtils;

/**
 * Dialog for choosing one opened bill. Before oneSelectedBill is called, the bill is checked
 * against the local PLU table and its guest flag.
 */
abstract public class DownloadBillsAndSelectionOneOpenedBillDialog extends AlertDialog {
    
    /** activita. */
    private Activity activity;
    
    /**
     * Konstruktor dialogu.
     *
     * @param activity aktivita, v ktorej sa dialog zobrazuje
     * @param listBills zoznam otvorenych objednavok zobrazovanych v liste
     */
    protected DownloadBillsAndSelectionOneOpenedBillDialog(Activity activity, final List<OpenedBill> listBills){
        super(activity);
        this.activity = activity;
        
        setTitle(R.string.title_activity_opened_bills);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_opened_bills_list, null, false);
        setView(view);
        
        ListView listview = (ListView) view.findViewById(R.id.listViewOpenedBills);
        
        DownloadBillsAndSelectionOneOpenedBillAdapter adapter = new DownloadBillsAndSelectionOneOpenedBillAdapter(this.activity, listBills){
            @Override
            public void oneItemSelected(OpenedBill openedBill) {
                // Only a bill that passes every check is handed on and closes the dialog. On a
                // warning the list stays open so another bill can be chosen.
                switch (checkAllWhatIsNeeded(openedBill)) {
					case CHECKING_OKAY:
		                oneSelectedBill(openedBill);
		                dismiss();
						break;
					case CHECKING_SOME_GUEST_ASSIGNED:
						DialogUtils.prepareWarningDialog(activity, R.string.could_not_open_this_bill_guest_is_assigned).show();
						break;
					// CHECKING_NON_EXISTS_PLU has no case of its own and ends up here.
					default:
						DialogUtils.prepareWarningDialog(activity, R.string.could_not_open_this_bill_on_this_device_please_use_cashdesk).show();
						break;
				}
            }
        };
        // The listener is empty; the standard AlertDialog button closing the dialog is the only
        // cancel action.
        setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        listview.setAdapter(adapter);
    }
    
    /**
     * constanta reprezentujuca check vramci otvorenia vybranej ucennky overenie ze vsetko je ok.
     */
    public static final int CHECKING_OKAY = 0;
    
    /**
     * constanta reprezentujuca check vramci otvorenia vybranej ucennky overenie ze fakturu nie je mozne otvorit 
     * z dovodu, ze k tejto fakture je priradeny host.
     */
    public static final int CHECKING_SOME_GUEST_ASSIGNED = 2;
    
    /**
     * constanta reprezentujuca check vramci otvorenia vybranej ucennky overenie ze fakturu nie je mozne otvorit
     * z dovodu ze niektora polozka odkazuje na plu, ktore nie je na zariadeni.
     */
    public static final int CHECKING_NON_EXISTS_PLU = 1;

    /**
     * Metoda starajuca sa o to aby bol splneny kazdy dolezity check na to aby bola vybrana uctenka pouzitelna
     * na tomto zariaeni
     * @param openedBill vybrana faktura
     * 
     * @return navratovu hodnotu 0 ak vsetko je okey, inac navratovu hodnotu reprezentujucu check kotory bol neuspesny
     */
    private int checkAllWhatIsNeeded(OpenedBill openedBill){
    	// Returns the first check that fails. The PLU check runs before the guest check, so a bill
    	// failing both reports CHECKING_NON_EXISTS_PLU.
    	DatabaseHelper dbHelper = new DatabaseHelper(this.activity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try{
        	PluProvider pluProv = new PluProvider(db);
        	for (OpenedBillItem obi : openedBill.getItems()) {
        		// Items with no PLU id are skipped. Only ids missing from the local table fail the
        		// check.
        		if(obi.getPluId() != null && pluProv.getPlu(obi.getPluId()) == null){
        			return CHECKING_NON_EXISTS_PLU;
        		}
        	}
        }
        finally{
        	// Runs on the early return as well, so the database is always closed.
        	db.close();
        }
        	
        if(openedBill.isFlagBillHasCustomer()){
        	return CHECKING_SOME_GUEST_ASSIGNED; 
        }
        
        return CHECKING_OKAY;
    }
    
    
    /**
     * Funkcia reprezentujuca reakciu na vybranie otvorenej uctenky
     * 
     * @param openedBill vybrana faktura
     */
    public abstract void oneSelectedBill(OpenedBill openedBill);
}
