/*
 * Shows the payment options chosen for a bill, one row each with a description and an amount
 * button, and routes edits to the matching input. A click opens a lunch-ticket or cash dialog, or
 * starts LoyalityActivity for loyalty. Dialogs report back through notifyDataSetChanged, which
 * this class overrides so that it also calls the subclass's notifyChanges. The clear button
 * removes an option from both the adapter list and the bill's payment list; clearing wellness or
 * loyalty also restores the bill's items from oldOpenedBill before passing the bill to
 * changeOpenedBill. The current bill comes from setOpenedBill and must be set before rows are
 * clicked or sumPayMoney runs.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.view.LoyalityActivity;

/**
 * Brief Adapter na ucet
 */
public abstract class PaymentOptionsAdapter extends BaseAdapter {

    /**
     * Holds the list that was passed in; the constructor and setData keep the caller's reference,
     * so reset clears that list too.
     */
    private List<PaymentOptions> data = new LinkedList<PaymentOptions>();
    /**
     * An Activity is needed to show the dialogs and to start LoyalityActivity.
     */
    private Activity context;
    /**
     * The bill being paid; the constructor does not set it, so it stays null until setOpenedBill
     * is called.
     */
    private OpenedBill openedBill;
    /**
     * Fallback bill state: its items are copied back into the current bill when a wellness or
     * loyalty payment is cleared.
     */
    private OpenedBill oldOpenedBill;
    /**
     * Passed on to LoyalityActivity as ONLINE_EXIST_BILL.
     */
    private boolean onlineBill;
    // currency
    private DomesticCurrency domesticCurrency;

    public PaymentOptionsAdapter(Activity context, List<PaymentOptions> data, OpenedBill oldOpenedBill, boolean onlineBill) {
        this.context = context;
        this.data = data;
        this.onlineBill = onlineBill;
        this.oldOpenedBill = oldOpenedBill;
        // currency
        this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
    }

    /**
     * Called after every notifyDataSetChanged, including the ones fired by the dialogs, so a
     * subclass can react to each change.
     */
    abstract public void notifyChanges();

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return (data != null ? data.size() : 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns null on an empty list; on a non-empty list, the position must be in range.
        return (data != null && data.size() != 0 ? data.get(position) : null);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        PaymentOptions po = (PaymentOptions) getItem(position);
        return (po != null ? po.getId() : -1);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every text, listener and visibility below is set again on each
        // call so that a row does not keep the previous option's state.
        View listItem = convertView;
        if (listItem == null) {
            // nemame este tu polozku v zozname - vytvorme novu
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = layoutInflater.inflate(R.layout.layout_payment_options_item, null, false);
        }
        // nastav data do tagu
        final PaymentOptions item = (PaymentOptions) getItem(position);
        listItem.setTag(item);
        // nastav data do view
        TextView txt = (TextView) listItem.findViewById(R.id.textViewItemName);
        txt.setText(item.getText());
        // Second-line text: cash and any unmatched type show the currency code, lunch tickets show
        // count and sum, and wellness and loyalty show nothing.
        if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_CASH)) {
            txt = (TextView) listItem.findViewById(R.id.textViewUnitPrice);
            txt.setText("Platba v " + domesticCurrency.getCode());
        } else if (item.getType() == KassandraConsts.STRAVNE_LISTKY) {
            // Price fallback: the ticket's price, else the option's own lunch ticket price, else
            // zero. Example: a null ticket price and an option price of 5.00 give 5.00;
            // getLunchTicket() must be non-null on lunch ticket rows.
            BigDecimal price = item.getLunchTicket().getPrice() == null ? item.getLunchTicketPrice() != null ? item.getLunchTicketPrice() : BigDecimal.ZERO : item.getLunchTicket().getPrice();
            txt = (TextView) listItem.findViewById(R.id.textViewUnitPrice);
            txt.setText("Počet: " + item.getLunchTicket().getCount() + ", Suma: " + AccountingUtils.formatBillPrice(context, price) + " " + domesticCurrency.getSign());
        } else if ((item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS) || (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)))) {
            txt = (TextView) listItem.findViewById(R.id.textViewUnitPrice);
            txt.setText("");
        } else {
            txt = (TextView) listItem.findViewById(R.id.textViewUnitPrice);
            txt.setText("Platba v " + domesticCurrency.getCode());
        }
        Button btn = (Button) listItem.findViewById(R.id.buttonAcount);
        // Each call attaches a new listener that captures this row's item, so clicks act on the
        // option currently shown even in a recycled row.
        btn.setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                // podla typu platby spustime dialog na zadanie sumy alebo aktivitu vernostneho programu
                if (item.getType() == KassandraConsts.STRAVNE_LISTKY) {
                    // The dialog callbacks redraw the list through the overridden
                    // notifyDataSetChanged, which also reaches notifyChanges.
                    InsertLunchTicketsChangeDialog insertLunchTicketsChangeDialog = new InsertLunchTicketsChangeDialog(context, item, openedBill) {
                        @Override
                        public void notifyChange() {
                            PaymentOptionsAdapter.this.notifyDataSetChanged();
                        }
                    };
                    insertLunchTicketsChangeDialog.show();
                } else if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_CASH)) {
                    InsertCashChangeDialog insertCashChangeDialog = new InsertCashChangeDialog(context, item, openedBill) {
                        @Override
                        public void notifyChange() {
                            PaymentOptionsAdapter.this.notifyDataSetChanged();
                        }
                    };
                    insertCashChangeDialog.show();
                } else if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) {
                    // Loyalty is handled in a separate activity, which receives the current bill,
                    // the fallback bill and the online flag as extras.
                    Intent intent = new Intent(context, LoyalityActivity.class);
                    intent.putExtra("OPENED_BILL", openedBill);
                    intent.putExtra("OLD_OPENED_BILL", oldOpenedBill);
                    intent.putExtra("ONLINE_EXIST_BILL", onlineBill);
                    context.startActivity(intent);
                } else {
                    InsertCashChangeDialog insertCashChangeDialog = new InsertCashChangeDialog(context, item, openedBill) {
                        @Override
                        public void notifyChange() {
                            PaymentOptionsAdapter.this.notifyDataSetChanged();
                        }
                    };
                    insertCashChangeDialog.show();
                }
            }
        });
        // Wellness and loyalty rows hide the amount button; the other rows show amountCash, or
        // zero when it is unset, with the currency sign.
        if ((item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS)) || (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY))) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(AccountingUtils.formatBillPrice(context, (item.getAmountCash() != null ? item.getAmountCash() : BigDecimal.ZERO)) + " " + domesticCurrency.getSign());
        }
        // clear button
        ImageButton imageButton = (ImageButton) listItem.findViewById(R.id.buttonClear);
        imageButton.setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                // Clearing resets the amount, then drops the option from the adapter list and, if
                // present, from the bill's own payment list, which sumPayMoney reads.
                item.setAmountCash(BigDecimal.ZERO);
                data.remove(item);
                if (openedBill.getListPaymentOptions().contains(item)) {
                    openedBill.getListPaymentOptions().remove(item);
                }

                // Clearing wellness undoes loyalty as well: the bill's items are replaced by those
                // of oldOpenedBill, both card numbers and the loyalty acceptance are cleared, any
                // loyalty payments are removed, and the subclass applies the result through
                // changeOpenedBill.
                if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS)) {
                    getOpenedBill().getItems().clear();
                    getOpenedBill().getItems().addAll(oldOpenedBill.getItems());
                    getOpenedBill().setWellnessStandardCardNumber(null);
                    removePaymentViaCode(getOpenedBill(), KassandraConsts.PAYMENT_TYPE_LOYALTY);
                    getOpenedBill().setLoyalityCardNumber(null);
                    getOpenedBill().setLoyalityAcceptedPayment(null);
                    changeOpenedBill(getOpenedBill());
                }

                // Mirror of the wellness case, so clearing either payment leaves the bill with
                // neither.
                if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) {
                    getOpenedBill().getItems().clear();
                    getOpenedBill().getItems().addAll(oldOpenedBill.getItems());
                    getOpenedBill().setLoyalityCardNumber(null);
                    getOpenedBill().setLoyalityAcceptedPayment(null);
                    removePaymentViaCode(getOpenedBill(), KassandraConsts.PAYMENT_TYPE_WELLNESS);
                    getOpenedBill().setWellnessStandardCardNumber(null);
                    changeOpenedBill(getOpenedBill());
                }

                notifyDataSetChanged();
            }
        });
        return listItem;
    }

    /**
     * Brief Odstranit z otvoreneho uctu dane mody platby
     *
     * @param ob
     * @param code
     */
    public static void removePaymentViaCode(OpenedBill ob, Character code) {
        // A null code is rejected outright instead of matching nothing.
        if (code == null) {
            throw new NullPointerException();
        }

        // Every option with the code is removed, not just the first; removing through the iterator
        // keeps the loop valid while the list shrinks.
        for (Iterator<PaymentOptions> i = ob.getListPaymentOptions().iterator(); i.hasNext();) {
            PaymentOptions po = i.next();
            if (po.getCode() != null && po.getCode().equals(code)) {
                i.remove();
            }
        }
    }

    /**
     * Brief Metoda na vykonanie zmeny v otvorenom ucte (napriklad ked sa
     * zmenia produkty).
     *
     */
    public abstract void changeOpenedBill(OpenedBill openedBill);

    /**
     * sets data to adapter
     *
     * @param data
     */
    public void setData(List<PaymentOptions> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void reset() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * @return the data
     */
    public final List<PaymentOptions> getData() {
        return data;
    }

    // metoda na vypocitanie uhrnu platby na ucte.
    public BigDecimal sumPayMoney() {
        BigDecimal paymentAmount = BigDecimal.ZERO;
        // Sums the bill's payment list, not the adapter's rows: each option counts its amountCash,
        // or its lunch ticket total when that is null, or zero. Example: 10.00 in cash plus a
        // lunch option with no amount and a ticket total of 7.50 gives 17.50.
        for (Iterator<PaymentOptions> ios = openedBill.getListPaymentOptions().iterator(); ios.hasNext();) {
            PaymentOptions io = ios.next();
            paymentAmount = paymentAmount.add((io.getAmountCash() != null ? io.getAmountCash() : (io.getLunchTicket() != null ? io.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO)));
        }
        return paymentAmount;
    }

    /**
     * @return the openedBill
     */
    public OpenedBill getOpenedBill() {
        return openedBill;
    }

    /**
     * @param openedBill
     *            the openedBill to set
     */
    public void setOpenedBill(OpenedBill openedBill) {
        this.openedBill = openedBill;
    }

    /**
     * @return the context
     */
    public Activity getContext() {
        return context;
    }

    /**
     * @param context
     *            the context to set
     */
    public void setContext(Activity context) {
        // The new activity is used for later inflation, dialogs and activity starts; the currency
        // read in the constructor is kept.
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {
        // The base notification runs first, so the list view updates before the subclass hook
        // runs.
        super.notifyDataSetChanged();
        notifyChanges();
    }
}
