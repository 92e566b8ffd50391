/*
 * Dialog for entering the cash amount of one payment option of an open bill. The field is
 * prefilled with the option's current cash amount or, when it has none, with what is still unpaid
 * on the bill, and its text is selected so typing replaces it. On confirm, the entered amount is
 * tried on a clone of the option against the group limit and then the maximum payment limit. Only
 * when both pass is the amount written to the option, together with the domestic currency code.
 * notifyChange is called on every confirm, whether or not a limit failed.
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
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.StringUtils;

public abstract class InsertCashChangeDialog extends AlertDialog {

    public InsertCashChangeDialog(final Activity context, final PaymentOptions item, final OpenedBill openedBill) {
        super(context);

        setTitle(R.string.dialog_change_price_title);

        final DomesticCurrency domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);

        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_cash, null, false);

        final EditText txtCash = (EditText) view.findViewById(R.id.editTextPaymentItemCash);

        TextView paymentOptionsItem = (TextView) view.findViewById(R.id.dialog_change_price_payment_options_item);
        paymentOptionsItem.setText(item.getText());

        txtCash.setText(AccountingUtils.formatBillPrice(context, calculatePredefinedAmount(openedBill, item)));
        setView(view);
        setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cleared first, so when a limit check below fails the option is left at
                        // zero instead of its previous amount.
                        item.setAmountCash(StringUtils.getNumeric("0"));


                        EditText txtCash = (EditText) view.findViewById(R.id.editTextPaymentItemCash);

                        // An empty field, or one without a number, counts as zero.
                        BigDecimal amount = StringUtils.getNumeric(txtCash.getText().length() != 0 ? txtCash.getText()
                                .toString() : "0");
                        if (amount == null) {
                            amount = BigDecimal.ZERO;
                        }


                        // The limits are checked on a clone, so the real option never receives an
                        // amount that breaks them.
                        PaymentOptions po = (PaymentOptions) item.clone();
                        po.setAmountCash(amount);


                        // kontrola limitov
                        if (!AccountingUtils.controlPaymentGroupLimit(openedBill, po)) {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.payment_limit_exception, po.getPaymentLimit()),
                                    Toast.LENGTH_LONG).show();

                            notifyChange();
                        } else if (!AccountingUtils.controlMaxPaymentLimit(openedBill, po)) {
                            Toast.makeText(
                                    context,
                                    context.getString(
                                            R.string.payment_limit_exception,
                                            AccountingUtils.getMaxLimit(openedBill, po)),
                                    Toast.LENGTH_LONG).show();
                            notifyChange();
                        } else {

                            item.setAmountCash(amount);
                            // The domestic currency was read once when the dialog was built, and
                            // its code is stamped on the option together with the amount.
                            item.setCurrencyCode(domesticCurrency.getCode());
                            notifyChange();
                        }
                    }
                });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Selects the prefilled text so the first keystroke replaces it.
        context.runOnUiThread(new Runnable() {
            public void run() {
                txtCash.selectAll();
            }
        });
    }

    public abstract void notifyChange();

    /**
     * Returns the option's own cash amount when set. Otherwise it returns the bill total minus the
     * sum of every payment option, each counted by its cash amount or, lacking one, by its lunch
     * ticket price. Example: a total of 20.00, one option with cash 5.00 and another with only a
     * ticket price of 3.00 gives 12.00.
     */
    private BigDecimal calculatePredefinedAmount(OpenedBill openedBill, PaymentOptions item) {
        BigDecimal amountCash;
        if (item.getAmountCash() != null) {
            amountCash = item.getAmountCash();
        } else {
            BigDecimal amount = BigDecimal.ZERO;
            List<PaymentOptions> listPaymentOptions = openedBill.getListPaymentOptions();
            for (PaymentOptions po : listPaymentOptions) {
                amount = amount.add(po.getAmountCash() != null ? po.getAmountCash() : po.getLunchTicketPrice());
            }
            amountCash = openedBill.getPriceSum().subtract(amount);
        }
        return amountCash;
    }
}
