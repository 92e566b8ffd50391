/*
 * Builds a read-only dialog with the status of a loyalty guest account: card number, owner,
 * current status, registration date, available points, available credit and a motivational
 * message. The OK button's listener is empty, so pressing it only closes the dialog. Subclasses
 * supply the no-argument notifyChange.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.LoyalityGuestAccount;

public abstract class PaymentOptionsLoyalityInfoDialog extends AlertDialog {

	public PaymentOptionsLoyalityInfoDialog(Context context, LoyalityGuestAccount openedBill) {
		super(context);

		setTitle(R.string.guest_account_status);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_pay_bill_loyality_info, null, false);


		// Only an account with a guest number fills the fields; each missing value appears as
		// "...". The owner field is set twice, both times from getGuestName.
		if (openedBill != null && openedBill.getGuestNumber() != null) {
			((TextView) view.findViewById(R.id.editTextViewLoyalityCard)).setText(openedBill.getGuestNumber() != null ? openedBill.getGuestNumber() : "...");
			((TextView) view.findViewById(R.id.editTextViewOwner)).setText(openedBill.getGuestName() != null ? openedBill.getGuestName() : "...");
			((TextView) view.findViewById(R.id.editTextViewStatus)).setText(openedBill.getActualGuestStatus() != null ? openedBill.getActualGuestStatus() : "...");
			// The registration date is formatted in the short date style of the device's default
			// locale, so the order and separators of day, month and year follow that locale.
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			((TextView) view.findViewById(R.id.editTextViewRegistrationDate)).setText(openedBill.getGuestRegistration() != null ? dateFormat.format(openedBill.getGuestRegistration())
					: "...");
			((TextView) view.findViewById(R.id.editTextViewOwner)).setText(openedBill.getGuestName() != null ? openedBill.getGuestName() : "...");
			((TextView) view.findViewById(R.id.editTextViewStatusPossiblePumpingPoints)).setText(openedBill.getActualPoints() != null ? openedBill.getActualPoints().toString() : "...");
			((TextView) view.findViewById(R.id.editTextViewStatusPossiblePumpingCredit)).setText(openedBill.getActualCredit() != null ? openedBill.getActualCredit().toString() : "...");
			((TextView) view.findViewById(R.id.editTextViewMotivationalMessages)).setText(openedBill.getMotivationalMessage() != null ? openedBill.getMotivationalMessage() : "...");

		}

		setView(view);

		// The listener is empty. AlertDialog dismisses itself after any button click.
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
