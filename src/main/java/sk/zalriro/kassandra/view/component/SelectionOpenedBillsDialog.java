/*
 * Builds a dialog that lists opened bill headers and lets the user pick one. The list is loaded
 * once, in the constructor, using the given bill's user id and id. It is shown through
 * SelectionOpenedBillsAdapter, whose row taps are forwarded to the abstract selectedBill. A
 * neutral cancel button closes the dialog.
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
import sk.zalriro.kassandra.provider.OpenedBillProvider;

/**
 * Util dialog for displaying opened bill list and selecting bill
 */
public abstract class SelectionOpenedBillsDialog extends AlertDialog {

	private Context context;
	
	private OpenedBill openedBill;
	
	/**
	 * The empty list here is replaced by the provider's result in the constructor.
	 */
	private List<OpenedBill> listBills = new LinkedList<OpenedBill>();
	
	public abstract void selectedBill(OpenedBill openedBill);
	
	protected SelectionOpenedBillsDialog(Context context, OpenedBill openedBill) {
		super(context);
		
		this.context = context;
		this.openedBill = openedBill;
		
		setTitle(R.string.title_activity_opened_bills);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_opened_bills_list, null, false);
		setView(view);
		
		ListView listview = (ListView) view.findViewById(R.id.listViewOpenedBills);
		
		OpenedBillProvider provider = OpenedBillProvider.getInstance(context);
		// The openedBill argument must be non-null, because its user id and id are read here.
		listBills = provider.listOpenedBillOnlyHeaders(null, null, openedBill.getUserId(), false, openedBill.getId());
		
		// The row-tap callback goes only to selectedBill; nothing here closes the dialog after a
		// pick, so the subclass decides whether to dismiss it.
		SelectionOpenedBillsAdapter adapter = new SelectionOpenedBillsAdapter(this.context, listBills) {
			
			@Override
			public void oneItemSelected(OpenedBill openedBill) {
				selectedBill(openedBill);
			}
			
		};
		
		setButton(BUTTON_NEUTRAL, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog; selectedBill is not called.
				dismiss();
			}
		});
		
		listview.setAdapter(adapter);
	}
	
}
