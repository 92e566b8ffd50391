/*
 * Shows a dialog titled for loading a wellness chip, using its own layout and an OK button whose
 * listener is empty, so pressing OK only closes the dialog.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import sk.zalriro.kassandra.R;

public abstract class PaymentOptionsWellnessLoadChipDialog extends AlertDialog {

	public PaymentOptionsWellnessLoadChipDialog(Context context) {
		super(context);

		setTitle(R.string.load_wellness_chip);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_pay_bill_wellness_load_chip, null, false);

		setView(view);

		this.setButton(BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Asks for the soft keyboard to be shown whenever the dialog window gets input focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Hook that subclasses must implement; it takes no arguments.
	 */
	public abstract void notifyChange();
}
