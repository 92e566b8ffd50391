/*
 * Asks how much of one split-bill item to move and passes the answer to a subclass through
 * changeQuantity. Confirm checks the entry against the PLU's whole-unit rule and the item's range
 * before calling it. Back appears only when the item already has a non-zero new quantity; it calls
 * item.moveToLeft and then passes null. Cancel only closes the dialog, and any warning leaves the
 * item unchanged.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.math.BigDecimal;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.MathUtils;
import sk.zalriro.kassandra.util.PluUtils;
import sk.zalriro.kassandra.util.StringUtils;

public abstract class QuantityChangeOrAllQualtityDialog extends AlertDialog {
	
	/**
	 * Receives a checked quantity from Confirm, or null after Back has already moved the item
	 * left.
	 */
	public abstract void changeQuantity(BigDecimal quantity);

	public QuantityChangeOrAllQualtityDialog(final Context context, final SplitBillAdapter.SplitBillItem item) {
		super(context);

		setTitle(R.string.dialog_change_quantity_transfer_items_title);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_change_quantity_or_all_quantity, null, false);

		if (item.getNewQuantity() != null) {
			EditText txtQuantity = (EditText) view.findViewById(R.id.editTextOpenedBillItemQuantity);
			txtQuantity.setText(AccountingUtils.formatQuantity(context, item.getQuantity()));
			txtQuantity.selectAll();
		}

		setView(view);

		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText newValueQuantity = (EditText) view.findViewById(R.id.editTextOpenedBillItemQuantity);
				// The entry is parsed with StringUtils.getNumeric and rounded by
				// AccountingUtils.roundItemQuantity; null means the text could not be read.
				BigDecimal newQuantity = AccountingUtils.roundItemQuantity(context, StringUtils.getNumeric(newValueQuantity.getText().toString()));
				
				Plu plu = PluUtils.getPlu(item.getPluId());
				if (newQuantity == null) {
					DialogUtils.prepareWarningDialog(context, R.string.dialog_change_quantity_unallowed_quantity).show();
				} else if (plu.isWholeQuantity() && !MathUtils.isWholeNumber(newQuantity)) {
					DialogUtils.prepareWarningDialog(context, R.string.only_whole_quantity).show();
				} else {
					// new quantity must lie between zero and the item's quantity
					if ((!item.isNegative() && newQuantity.compareTo(item.getQuantity()) <= 0 && newQuantity.compareTo(BigDecimal.ZERO) >= 0) || (item.isNegative() && newQuantity.compareTo(item.getQuantity()) >= 0 && newQuantity.compareTo(BigDecimal.ZERO) <= 0)) {
						// Example: for an item of 5, any entry from 0 to 5 passes. For a negative
						// item of -3, entries from -3 to 0 pass, while -4 or 1 are refused.
						QuantityChangeOrAllQualtityDialog.this.changeQuantity(newQuantity);
					} else {
						DialogUtils.prepareWarningDialog(context, R.string.dialog_change_quantity_unallowed_quantity).show();
					}
				}
			}
		});
		
		if (item.getNewQuantity().compareTo(BigDecimal.ZERO) != 0) {
			setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.back), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The item is moved back before the callback, so the subclass already sees the
					// moved item when it receives null.
					item.moveToLeft();
					QuantityChangeOrAllQualtityDialog.this.changeQuantity(null);
					dismiss();
				}
			});
		}
		
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});

		// always shows the soft keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
