/*
 * Builds a dialog that shows the loyalty result of a payment, read from a LoyalityAcceptedPayment:
 * card number, points used, points gained by this transaction, expected point total, credit and a
 * motivational message. The subclass supplies notifyChange. The single OK button calls it with
 * true.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.LoyalityAcceptedPayment;

public abstract class PaymentOptionsLoyalityAcceptationDialog extends AlertDialog {

	public PaymentOptionsLoyalityAcceptationDialog(Context context, LoyalityAcceptedPayment openedBill) {
		super(context);

		setTitle(R.string.account_status);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_pay_bill_loyality_acceptation, null, false);

		// The fields are filled only when a payment with a guest number is given; otherwise the
		// inflated layout keeps its own default text. Within the block, each missing value is
		// shown as "...".
		if (openedBill != null && openedBill.getGuestNumber() != null) {
			((TextView) view.findViewById(R.id.editTextViewLoyalityCard)).setText(openedBill.getGuestNumber() != null ? openedBill.getGuestNumber() : "...");
			((TextView) view.findViewById(R.id.editTextViewCountUsedPoints)).setText(
					openedBill.getCreditPoints() != null ? openedBill.getCreditPoints().toString() : "...");
			((TextView) view.findViewById(R.id.editTextViewCountGetPoints)).setText(
					openedBill.getCreditPointsOfThisTransaction() != null ? openedBill.getCreditPointsOfThisTransaction().toString() : "...");
			((TextView) view.findViewById(R.id.editTextViewExpectedStautsPoints)).setText(
					openedBill.getTotalCreditPoints() != null ? openedBill.getTotalCreditPoints().toString() : "...");
			((TextView) view.findViewById(R.id.editTextViewExpectedStatusCredits)).setText(
					openedBill.getCredit() != null ? openedBill.getCredit().toString() : "...");
			((TextView) view.findViewById(R.id.editTextViewMotivationalMessages)).setText(
					openedBill.getMotivationalMessage() != null ? openedBill.getMotivationalMessage() : "...");

		}

		setView(view);

		// Pressing OK reports acceptance. AlertDialog dismisses itself after a button click, so
		// the dialog closes once notifyChange returns.
		this.setButton(BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyChange(true);
			}
		});
		// Asks for the soft keyboard to be shown whenever the dialog window gets input focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Callback implemented by whoever creates the dialog; it receives true when OK is pressed.
	 */
	public abstract void notifyChange(boolean accepted);
}
