/*
 * Asks the user for a voucher number and turns a non-blank entry into a LoyalityVoucher, which is
 * handed to the subclass through notifyChange. The voucher's code and name are both the typed
 * text, and its maximum and used quantity are both 1, so it counts once when added to the voucher
 * list.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.LoyalityVoucher;
import sk.zalriro.kassandra.util.StringUtils;

public abstract class PaymentOptionsLoyalityInsertVoucherDialog extends AlertDialog {

	public static String LOYALITY_L = "L";

	public PaymentOptionsLoyalityInsertVoucherDialog(final Context context) {
		super(context);

		setTitle(R.string.insert_voucher_number);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_pay_bill_loyality_insert_voucher, null, false);


		setView(view);

		this.setButton(BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				EditText edt = (EditText) view.findViewById(R.id.editTextInsertVoucherNumber);
				String zadaneCisloVoucher = edt.getText().toString();

				// Input that is empty or only whitespace is ignored: nothing is reported, and the
				// dialog still closes because AlertDialog dismisses itself after the click.
				if (!StringUtils.isBlankWithTrim(zadaneCisloVoucher)) {
					LoyalityVoucher novyVoucher = new LoyalityVoucher();
					novyVoucher.setCode(zadaneCisloVoucher);
					novyVoucher.setName(zadaneCisloVoucher);
					novyVoucher.setMaxQuantity(1);
					novyVoucher.setUsedQuantity(1);

					// The outer instance is named explicitly because, inside the listener, "this"
					// refers to the anonymous click listener.
					PaymentOptionsLoyalityInsertVoucherDialog.this.notifyChange(novyVoucher);

					InputMethodManager imm = (InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the input field's window token after the voucher
					// has been reported.
					imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
				}
			}
		});
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public abstract void notifyChange(LoyalityVoucher novyLoyalityCard);
}
