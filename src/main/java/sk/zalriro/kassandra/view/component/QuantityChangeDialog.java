/*
 * Shows an editable quantity for one bill item and, on OK, checks the entry and writes it into the
 * item, then makes the list adapter redraw. In add mode the field starts at 1 and the entry is
 * added to the current quantity; otherwise the field starts at the current value and the entry
 * replaces it. The checks run in a fixed order: the entry is parsed and compared with the 100
 * limit, then the activity's subtract check, then the sign, then the whole-unit rule of the item's
 * PLU. A failed check shows a warning or toast and leaves the item untouched.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.MathUtils;
import sk.zalriro.kassandra.util.PluUtils;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.view.OpenedBillActivity;

/**
 * Dialog, which is displayed when user changes quantity of OpenedBillItem. 
 * 
 *
 */
public class QuantityChangeDialog extends AlertDialog {
	
	private boolean addQuantityFromLongClick;

	/**
	 *  
	 * @param context Context of application.
	 * @param item OpenedBillItem for which quantity is changed. 
	 * @param addQuantityFromLongClick Flag, if dialog was called from long click (entered quantity is added to the item's quantity instead of replacing it, 1 is offered).
	 */
	public QuantityChangeDialog(final OpenedBillActivity context, final BaseAdapter adapter, final OpenedBill openedBill, final OpenedBillItem item, final boolean addQuantityFromLongClick) {
		super(context);
		
		this.addQuantityFromLongClick = addQuantityFromLongClick;
		
		if (addQuantityFromLongClick) {
			setTitle(R.string.dialog_change_add_quantity_title);
		} else {
			setTitle(R.string.dialog_change_quantity_title);
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_change_quantity, null, false);
		
		// Selecting all text lets the first keystroke overwrite the prefilled value; outside add
		// mode, an item with no quantity leaves the field empty.
		EditText txtQuantity = view.findViewById(R.id.editTextOpenedBillItemQuantity);if (addQuantityFromLongClick) {
			txtQuantity.setText(AccountingUtils.formatQuantity(context, BigDecimal.ONE));
			txtQuantity.selectAll();
		} else if (item.getQuantity() != null) {
			txtQuantity.setText(AccountingUtils.formatQuantity(context, item.getQuantity()));
			txtQuantity.selectAll();
		}

		setView(view);
		
		setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText txtQuantity = view.findViewById(R.id.editTextOpenedBillItemQuantity);
				// The text goes through StringUtils.getNumeric and then
				// AccountingUtils.roundItemQuantity; a null result counts as an invalid entry and
				// falls to the last else.
				BigDecimal quantity = AccountingUtils.roundItemQuantity(context, StringUtils.getNumeric(txtQuantity.getText().toString()));
				
				// The limit is 100 rounded the same way as the entry. In add mode only the entered
				// amount is limited, so an item at 90 plus an entry of 20 passes and becomes 110.
				if (quantity != null && quantity.compareTo(AccountingUtils.roundItemQuantity(context, BigDecimal.valueOf(100))) <= 0) {
					// The activity decides whether this quantity may be taken from the item; a
					// refusal shows a toast and changes nothing.
					if (context.canSubtractQuantity(openedBill, item, quantity, BigDecimal.ZERO, false)) {
						// Negative entries are refused with a warning before the PLU is looked up.
						if (quantity.compareTo(BigDecimal.ZERO) < 0) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils.prepareWarningDialog(context, R.string.not_possible_enter_negative_quantity).show();
								}
							});
						} else if (!((KassandraApp) context.getApplication()).getSignedUser().getEnabledFunctions().contains("BILL_ITEMS_NEGATIVE") && quantity.compareTo(BigDecimal.ZERO) < 0) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils.prepareWarningDialog(context, R.string.user_priv_cannot_bill_item_negative).show();
								}
							});
						} else {
							Plu plu = PluUtils.getPlu(item.getPluId());
							// For a PLU sold only in whole units, an entry such as 1.5 is refused.
							if (plu.isWholeQuantity() && !MathUtils.isWholeNumber(quantity)) {
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtils.prepareWarningDialog(context, R.string.only_whole_quantity).show();
									}
								});
							} else {
								// Example: with the item at 2, an entry of 1 gives 3 in add mode
								// and 1 otherwise.
								if (addQuantityFromLongClick) {
									item.setQuantity(item.getQuantity().add(quantity));
								} else {
									item.setQuantity(quantity);
								}
								
								if (item.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
									// zero quantity removes an unsaved item, a saved one gets canceled
									if (item.getId() == null) {
										openedBill.getItems().remove(item);
									} else {
										item.setCanceled(true);
										item.setCanceledAt(new Date());
										item.setCancelUserId(KassandraApp.getInstance().getSignedUser().getId());
									}
								}
								// Redraws the bill item list so that the changed, removed or
								// canceled item is shown.
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, R.string.opened_bill_activity_could_not_substract_quantity, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					// Reached for an unreadable entry or one above the limit. Alert dialog buttons
					// close the dialog, so the quantity dialog is already gone and the user
					// reopens it to retry.
					DialogUtils.prepareWarningDialog(context, R.string.dialog_change_quantity_unallowed_quantity).show();
				}
			}
		});
		
		// always shows the soft keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
