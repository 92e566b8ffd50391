/*
 * Dialog for paying part of an open bill with lunch tickets. A number picker sets the ticket count
 * from 1 to 50, and an optional editable field sets the price per ticket. Edits go to a clone of
 * the payment option. prepocitat recomputes the tickets' total and the amount still to pay
 * whenever the count changes, the price field gains or loses focus, the layout is touched or the
 * dialog is shown. On OK, done recomputes once more and checks the total against the payment
 * limits. It then writes count, price and amount back to the original option, or zeroes the option
 * if a limit fails, and calls notifyChange in every case.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.LunchTicket;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.StringUtils;

public abstract class InsertLunchTicketsChangeDialog extends AlertDialog {

    /**
     * Total from the last successful recompute, price times count; it keeps its previous value
     * while the price field holds no number.
     */
    private BigDecimal priceLunchTickets = BigDecimal.ZERO;
    private DomesticCurrency domesticCurrency;
    /**
     * The option being edited; prepocitat leaves it out of the sum of other payments, matching it
     * by equals.
     */
    private PaymentOptions itemOriginal;
    private Activity context;

    public InsertLunchTicketsChangeDialog(final Activity context, final PaymentOptions itemOriginal,
                                          final OpenedBill openedBill) {
        super(context);
        this.context = context;

        setTitle(R.string.dialog_change_lunch_ticket_edit_box_title);

        this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);

        this.itemOriginal = itemOriginal;
        // Clone that collects the dialog's edits; this class writes to itemOriginal only in done.
        final PaymentOptions item = (PaymentOptions) itemOriginal.clone();

        final LunchTicket lunchTicket = item.getLunchTicket();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.dialog_change_lunch_ticket, null, false);

        EditText editTextLunchTicketItem = (EditText) view.findViewById(R.id.editTextLunchTicketItem);

        // Recomputes on both gaining and losing focus, so leaving the price field refreshes the
        // totals.
        editTextLunchTicketItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                prepocitat(view, lunchTicket, openedBill);
            }


        });

        if (item.getLunchTicketPrice() != null) {
            editTextLunchTicketItem.setText(AccountingUtils.roundBillPrice(context, item.getLunchTicketPrice()).toString());
            editTextLunchTicketItem.selectAll();
        }
        // The price field is editable and focusable only when the option allows the ticket price
        // to change; otherwise the prefilled price is used as it is.
        editTextLunchTicketItem.setEnabled(item.isLunchTicketPriceCanChanhed());
        editTextLunchTicketItem.setFocusable(item.isLunchTicketPriceCanChanhed());


        final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker1);
        // The count runs from 1 to 50, so a ticket count of zero cannot be picked here.
        np.setMaxValue(50);
        np.setMinValue(1);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                lunchTicket.setCount(newVal);
                prepocitat(view, lunchTicket, openedBill);
            }
        });


        setView(view);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done(view, itemOriginal, item, openedBill);
                    }

                });

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.action_lunch_ticket_click);
        ll.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Touching the area hides the keyboard and recomputes; returning false leaves the
                // touch event unconsumed.
                closeKeyboard(context, v);

                prepocitat(v, lunchTicket, openedBill);

                return false;
            }


        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        // A stored count of zero leaves the picker at its minimum of 1, and the
                        // following recompute copies that 1 into the ticket when the price field
                        // holds a number.
                        if (lunchTicket.getCount() > 0) {
                            np.setValue(lunchTicket.getCount());
                        }
                        prepocitat(view, lunchTicket, openedBill);
                    }
                });
            }
        });
    }

    /**
     * Recomputes first, so the amount reflects the fields even if the price was typed without
     * leaving the field. The amount is checked on a clone against the group limit, then against
     * the maximum limit. A failure shows the limit in a toast and resets the original option to
     * zero cash and zero tickets. Success copies the clone's count, price and total to the
     * original option.
     */
    private void done(View view, PaymentOptions itemOriginal, PaymentOptions item, OpenedBill openedBill) {
        prepocitat(view, item.getLunchTicket(), openedBill);

        BigDecimal amount = getPriceLunchTickets();

        PaymentOptions po = (PaymentOptions) item.clone();
        po.setAmountCash(amount);

        // kontrola limitov
        if (!AccountingUtils.controlPaymentGroupLimit(openedBill, po)) {
            Toast.makeText(
                    context,
                    context.getString(R.string.payment_limit_exception, po.getPaymentLimit()),
                    Toast.LENGTH_LONG).show();
            itemOriginal.setAmountCash(BigDecimal.ZERO);
            itemOriginal.getLunchTicket().setCount(0);
            notifyChange();
        } else if (!AccountingUtils.controlMaxPaymentLimit(openedBill, po)) {
            Toast.makeText(
                    context,
                    context.getString(
                            R.string.payment_limit_exception,
                            AccountingUtils.getMaxLimit(openedBill, po)),
                    Toast.LENGTH_LONG).show();
            itemOriginal.setAmountCash(BigDecimal.ZERO);
            itemOriginal.getLunchTicket().setCount(0);
            notifyChange();
        } else {
            itemOriginal.getLunchTicket().setCount(item.getLunchTicket().getCount());
            itemOriginal.getLunchTicket().setPrice(item.getLunchTicket().getPrice());

            itemOriginal.setAmountCash(amount);
            notifyChange();
        }
    }

    public abstract void notifyChange();


    private void closeKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                0);
    }


    /**
     * Sums the cash amount of every other payment option, falling back to its tickets' total and
     * then to zero. It adds this ticket's total and subtracts the sum from the bill total to get
     * what is left to pay. That remaining amount uses the ticket's stored price and count, which
     * are updated from the fields only afterwards. Example: a bill of 30.00, another option paying
     * 10.00 in cash and a ticket total of 10.00 leave 10.00 to pay.
     */
    private void prepocitat(final View view, final LunchTicket lunchTicket, final OpenedBill openedBill) {
        EditText txtLunchTicketPrice = (EditText) view.findViewById(R.id.editTextLunchTicketItem);

        NumberPicker txtCountLunchTicket = (NumberPicker) view.findViewById(R.id.numberPicker1);

        BigDecimal paymentAmount = BigDecimal.ZERO;
        List<PaymentOptions> listPaymentOptions = openedBill.getListPaymentOptions();
        for (PaymentOptions po : listPaymentOptions) {
            if (!po.equals(itemOriginal)) {
                paymentAmount = paymentAmount.add(po.getAmountCash() != null ? po.getAmountCash() : po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO);
            }
        }
        paymentAmount = paymentAmount.add(lunchTicket.getTotalPriceLunchTickets());
        BigDecimal payback = openedBill.getPriceSum().subtract(paymentAmount);

        // With an empty price field, or one without a number, the total shows zero.
        // priceLunchTickets and the ticket stay unchanged.
        BigDecimal price = StringUtils.getNumeric(txtLunchTicketPrice.getText().toString());
        if (price != null) {
            // The total is the typed price times the picker count; for example, 4.50 and 3 give
            // 13.50.
            BigDecimal priceLunchTickets = price.multiply(new BigDecimal(txtCountLunchTicket.getValue()));
            setPriceLunchTickets(priceLunchTickets);

            lunchTicket.setPrice(price);
            lunchTicket.setCount(txtCountLunchTicket.getValue());

            ((TextView) view.findViewById(R.id.showLunchTicketsTotalPrice))
                    .setText(AccountingUtils.formatBillPrice(context, priceLunchTickets) + " "
                            + domesticCurrency.getSign());
            ((TextView) view.findViewById(R.id.showLunchTicketsRameiningToPay))
                    .setText(AccountingUtils.formatBillPrice(context, payback) + " "
                            + domesticCurrency.getSign());
        } else {
            ((TextView) view.findViewById(R.id.showLunchTicketsTotalPrice))
                    .setText(AccountingUtils.formatBillPrice(context, BigDecimal.ZERO) + " "
                            + domesticCurrency.getSign());
            ((TextView) view.findViewById(R.id.showLunchTicketsRameiningToPay))
                    .setText(AccountingUtils.formatBillPrice(context, payback) + " "
                            + domesticCurrency.getSign());
        }
    }


    public BigDecimal getPriceLunchTickets() {
        return priceLunchTickets;
    }

    public void setPriceLunchTickets(BigDecimal priceLunchTickets) {
        this.priceLunchTickets = priceLunchTickets;
    }
}
