/*
 * Lets the signed-in user settle an opened bill: it collects payment options into the bill, shows
 * the total, paid and remaining amounts, and submits the bill to a remote payment service.
 * onCreate loads the bill from the intent or saved state, fills the cashdesk spinner and the
 * payment option list, and sets up whichever card or barcode readers the preferences and device
 * allow. Option lists are fetched from the server on a background task and cached in
 * vyslednyListMoznostiPlatieb, then offered in a selection dialog whose changes flow back into
 * openedBill and refreshInfo. Paying first drops empty options and books any overpayment as
 * negative cash, then takes the offline or online path chosen by the ONLINE_EXIST_BILL extra.
 * Leaving the screen clears the edit-mode marker in StackChangedBillsFactory, and the activity
 * finishes whenever it stops.
 */
package sk.zalriro.kassandra.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.DocumentForPrint;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.model.PaymentRequest;
import sk.zalriro.kassandra.model.PaymentResponse;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.PaymentRemote;
import sk.zalriro.kassandra.synchro.StackChangedBillsFactory;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.BluetoothPrinterUtils;
import sk.zalriro.kassandra.util.C4000CardReaderFactory;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.DatalogicBarcodeReaderFactory;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.NfcCardReaderFactory;
import sk.zalriro.kassandra.util.SecurityUtils;
import sk.zalriro.kassandra.util.ToastUtils;
import sk.zalriro.kassandra.view.component.CalculatorDialog;
import sk.zalriro.kassandra.view.component.CashDeskSpinnerAdapter;
import sk.zalriro.kassandra.view.component.PaymentOptionsAdapter;
import sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog;
import sk.zalriro.kassandra.view.component.base.KassandraActivity;

public class PayBillActivity extends KassandraActivity {

    /**
     * Intent and saved-state key for the bill passed along with the one being paid; when it is
     * absent, onCreate uses the paid bill itself.
     */
    public static final String EXTRAKEY_OLD_OPENED_BILL = "OLD_OPENED_BILL";
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Written by a background payment task (reloaded after a type 1 reply) and by the adapter
     * callback, and read on the UI thread, hence volatile.
     */
    private volatile OpenedBill openedBill;
    /**
     * Handed unchanged to the adapter and to the selection dialogs; defaults to openedBill.
     */
    private volatile OpenedBill oldOpenedBill;
    /**
     * Each reader is created in onCreate only when the preference and device match, so any of
     * these may stay null; the lifecycle methods check for null before using them.
     */
    private NfcCardReaderFactory nfcCardReader;
    private C4000CardReaderFactory c4000CardReaderFactory;
    private DatalogicBarcodeReaderFactory datalogicBarcodeReaderFactory;

    private DomesticCurrency domesticCurrency;
    /**
     * Cache of the options from the server, filled by setListForView while it is empty and cleared
     * on a type 1 conflict so the next selection fetches again; applyForOpenedBillPaybackMoney
     * also clones its cash option from here.
     */
    private List<PaymentOptions> vyslednyListMoznostiPlatieb = new LinkedList<PaymentOptions>();
    private PaymentOptionsAdapter adapter;
    /**
     * Taken from the ONLINE_EXIST_BILL extra; true sends payment through payOnlineBill and leaves
     * the local bill store untouched.
     */
    private boolean onlineExistBill = false;
    /**
     * Parsed from preferences in onCreate, compared against the KassandraConsts reader types and
     * passed to every selection dialog.
     */
    private int cardReaderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the sign-in check fails, no layout, bill or reader is set up; the lifecycle methods
        // below only touch readers after null checks.
        if (SecurityUtils.checkUserSignIn(this)) {
            setContentView(R.layout.layout_pay_bill);
            // The intent extra wins over saved state; saved state is consulted only when the extra
            // is missing and state exists, and a bill missing from both throws at once.
            openedBill = (OpenedBill) getIntent().getExtras().get("OPENED_BILL");
            if (openedBill == null && savedInstanceState != null) {
                openedBill = (OpenedBill) savedInstanceState.get("OPENED_BILL");
                if(openedBill == null) {
                    throw new NullPointerException();
                }
            }
            oldOpenedBill =(OpenedBill) getIntent().getExtras().get(EXTRAKEY_OLD_OPENED_BILL);
            if(oldOpenedBill == null && savedInstanceState != null) {
                oldOpenedBill = (OpenedBill) savedInstanceState.get(EXTRAKEY_OLD_OPENED_BILL);
            }
            if(oldOpenedBill == null) {
                oldOpenedBill = openedBill;
            }
            onlineExistBill = getIntent().getBooleanExtra("ONLINE_EXIST_BILL", false);
            // A bill without options gets an empty list so the adapter and refreshInfo can iterate
            // it, and the option selection is opened straight away through a background fetch.
            if (openedBill.getListPaymentOptions() == null || (openedBill.getListPaymentOptions() != null && openedBill.getListPaymentOptions().size() == 0)) {
                if (openedBill.getListPaymentOptions() == null) {
                    openedBill.setListPaymentOptions(new LinkedList<PaymentOptions>());
                }
                dotiahniListPlatieb();
            }
            // Must run after the option list is non-null, because refreshInfo iterates it.
            initWindow(openedBill);

            // Cashdesk selection, preselect the primary cashdesk
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            // Cashdesks are read once from the local database; the helper is closed right after
            // the list is loaded.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            CashdeskProvider cashdeskProvider = new CashdeskProvider(db);
            List<Cashdesk> listCashDesk = new LinkedList<Cashdesk>();
            listCashDesk = cashdeskProvider.listCashdeskAll();
            dbHelper.close();
            // The primary cashdesk id is stored as a string preference; with none stored, cdId
            // stays null, no row matches and the spinner keeps its default position.
            String sPrimaryCashdesk = PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.primaryCashdeskId", null);
            Long cdId = null;
            if(sPrimaryCashdesk != null) {
                cdId = Long.valueOf(sPrimaryCashdesk);
            }
            Spinner spinner = (Spinner) findViewById(R.id.spinnerCashdesk);
            CashDeskSpinnerAdapter cdAdapter = new CashDeskSpinnerAdapter(this, listCashDesk);
            spinner.setAdapter(cdAdapter);
            // Matches by adapter item id, e.g. a stored "3" selects the row whose getItemId
            // returns 3; the loop stops at the first match.
            for (int i = 0; i < cdAdapter.getCount(); i++) {
                if (cdId != null && cdId.equals(cdAdapter.getItemId(i))) {
                    spinner.setSelection(i);
                    break;
                }
            }

            // The adapter gets the bill's option list, and its callbacks push edits back here:
            // changeOpenedBill swaps in a new bill and rebinds the adapter to it, while
            // notifyChanges only recomputes the header amounts.
            adapter = new PaymentOptionsAdapter(PayBillActivity.this, openedBill.getListPaymentOptions(), oldOpenedBill, onlineExistBill) {

                @Override
                public void changeOpenedBill(OpenedBill theOpenedBill) {
                    PayBillActivity.this.openedBill = theOpenedBill;
                    PayBillActivity.this.adapter.setOpenedBill(PayBillActivity.this.openedBill);
                    PayBillActivity.this.refreshInfo();

                }

                @Override
                public void notifyChanges() {
                    PayBillActivity.this.refreshInfo();
                }
            };
            adapter.setOpenedBill(openedBill);
            ListView listview = (ListView) findViewById(R.id.listViewPaymentOptions);
            listview.setAdapter(adapter);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // The reader type is stored as a string; an unparsable value makes Integer.valueOf
            // throw during onCreate.
            String sCardReaderType = pref.getString("kassandra.accounting.cardChipReaderType",
                    String.valueOf(KassandraConsts.DEFAULT_CARD_CHIP_READER_TYPE));
            cardReaderType = Integer.valueOf(sCardReaderType);
            // The NFC reader is built only for the NFC type; onResume enables it, and
            // checkIfNeededNfcInit initialises it when a wellness or loyalty option is offered.
            if (cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_NFC) {
                nfcCardReader = new NfcCardReaderFactory(this, true);
            }
            // On C4000 devices the chosen type picks the reading mode; any other type leaves the
            // C4000 reader null.
            if (C4000CardReaderFactory.isC4000()) {
                switch (cardReaderType) {
                    case KassandraConsts.CARD_CHIP_READER_TYPE_C4000_RFID:
                        c4000CardReaderFactory = new C4000CardReaderFactory(this, C4000CardReaderFactory.READING_TYPE_RFID);
                        break;
                    case KassandraConsts.CARD_CHIP_READER_TYPE_C4000_BARCODE_1D:
                        c4000CardReaderFactory = new C4000CardReaderFactory(this, C4000CardReaderFactory.READING_TYPE_BARCODE_1D);
                        break;
                    case KassandraConsts.CARD_CHIP_READER_TYPE_C4000_BARCODE_2D:
                        c4000CardReaderFactory = new C4000CardReaderFactory(this, C4000CardReaderFactory.READING_TYPE_BARCODE_2D);
                        break;
                    case KassandraConsts.CARD_CHIP_READER_TYPE_C4000_BARCODE_2D_SOFT:
                        c4000CardReaderFactory = new C4000CardReaderFactory(this, C4000CardReaderFactory.READING_TYPE_BARCODE_2D_SOFT);
                        break;
                }
            }
            // The Datalogic reader is created on any Datalogic device, whatever the reader type
            // preference says.
            if(DatalogicBarcodeReaderFactory.isDatalogicDevice()) {
                datalogicBarcodeReaderFactory = new DatalogicBarcodeReaderFactory(this, false);
            }
        }
    }

    /**
     * Public accessors for the readers; each returns null when onCreate did not create that
     * reader.
     */
    public NfcCardReaderFactory getNfcCardReader() {
        return this.nfcCardReader;
    }

    public C4000CardReaderFactory getC4000CardReaderFactory() {
        return c4000CardReaderFactory;
    }

    public DatalogicBarcodeReaderFactory getDL40BarcodeReaderFactory() {
        return datalogicBarcodeReaderFactory;
    }

    /**
     * Sets the custom title bar with up navigation and loads the domestic currency, whose sign
     * refreshInfo appends to every amount, so the currency has to be loaded before the first
     * refreshInfo call.
     */
    private void initWindow(final OpenedBill openedBill) {
        ActionBar abar = getActionBar();
        abar.setCustomView(R.layout.layout_pay_bill_title);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setDisplayShowHomeEnabled(true);
        abar.setDisplayShowCustomEnabled(true);
        domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(this);

        // Nastavenie mena uctu
        refreshInfo();
    }

    /**
     * Copies the field into a local so every label uses one bill, even if a background task
     * replaces openedBill meanwhile.
     */
    private void refreshInfo() {
        OpenedBill openedBill = this.openedBill;
        ((TextView) findViewById(R.id.textViewOpenedBillPayBillName)).setText((openedBill.getName() != null ? openedBill.getName() : ""));
        ((TextView) findViewById(R.id.textViewOpenedBillDescription)).setText((openedBill.getNote() != null ? openedBill.getNote() : ""));
        ((TextView) findViewById(R.id.textViewOpenedBillTitleTotalPrice)).setText(AccountingUtils.formatBillPrice(this,openedBill.getPriceSum()) + " " + domesticCurrency.getSign());

        BigDecimal payback = BigDecimal.ZERO;
        // With both a loyalty and a wellness card number the bill counts as fully paid: remaining
        // shows zero, paid shows the total, and payback stays zero, so the label below shows the
        // plain text.
        if(openedBill.getLoyalityCardNumber() != null && openedBill.getWellnessStandardCardNumber() != null) {
            ((TextView) findViewById(R.id.textViewOpenedBillTitleBackMoney)).setText(AccountingUtils.formatBillPrice(this,BigDecimal.ZERO) + " " + domesticCurrency.getSign());
            ((TextView) findViewById(R.id.textViewOpenedBillTitlePaidMoney)).setText(AccountingUtils.formatBillPrice(this,openedBill.getPriceSum()) + " " + domesticCurrency.getSign());
        } else {
            // Calculate amount of already paid sum
            BigDecimal paymentAmount = BigDecimal.ZERO;

            // Each option adds its cash amount, or its lunch ticket total when the cash amount is
            // null, or zero. Example: a total of 12.50 with cash 10.00 and a lunch ticket worth
            // 3.00 gives paid 13.00 and payback -0.50.
            for(final PaymentOptions po : openedBill.getListPaymentOptions()) {
                paymentAmount = paymentAmount.add(po.getAmountCash() != null ? po.getAmountCash() : (po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO));
            }

            // So, how much (back) money we have to show?
            payback = openedBill.getPriceSum().subtract(paymentAmount);
            ((TextView) findViewById(R.id.textViewOpenedBillTitleBackMoney)).setText(AccountingUtils.formatBillPrice(this,payback) + " " + domesticCurrency.getSign());
            ((TextView) findViewById(R.id.textViewOpenedBillTitlePaidMoney)).setText(AccountingUtils.formatBillPrice(this,paymentAmount) + " " + domesticCurrency.getSign());
        }
        // color for Pay_Return

        TextView txtPayReturn = (TextView) findViewById(R.id.Pay_Return);
        String txt = getString(R.string.pay_return);
        // The pay_return text is split at '/': a positive payback (still owed) shows the first
        // part in red, a negative one (to give back) the second part in blue. Zero shows the whole
        // text, and a text with no second part leaves the label as it was.
        if(payback.compareTo(BigDecimal.ZERO) != 0) {
            String[] s = txt.trim().split("[/]");
            if(s.length >= 2) {
                StringBuilder sb = new StringBuilder();
                if (payback.compareTo(BigDecimal.ZERO) > 0) {
                    sb.append("<b><font color='red'>");
                    sb.append(s[0].trim());
                    sb.append("</font></b>");
                } else {
                    sb.append("<b><font color='blue'>");
                    sb.append(s[1].trim());
                    sb.append("</font></b>");
                }
                txtPayReturn.setText(Html.fromHtml(sb.toString()));
            }
        } else {
            txtPayReturn.setText(txt);
        }

    }

    /**
     * Back clears the edit-mode marker and opens the opened bills list instead of just popping
     * this screen.
     */
    @Override
    public void onBackPressed() {
        StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
        startActivity(new Intent(this, OpenedBillsActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation behaves exactly like Back.
            case android.R.id.home:
                StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
                startActivity(new Intent(this, OpenedBillsActivity.class));
                finish();
                break;
            case R.id.payment_options_calculator:
                final CalculatorDialog cd = new CalculatorDialog(PayBillActivity.this);
                cd.show();
                break;
            // Payment starts only when isValidOpenedBill accepts the rounded sums; otherwise a
            // toast shows the paid sum, the currency sign and the formatted total.
            case R.id.payment_options_do_pay:
                if (isValidOpenedBill(openedBill)) {
                    if (!onlineExistBill) {
                        vyplatenieOtvorenehoUctu();
                    } else {
                        vyplatenieOnlineOtvorenehoUctu();
                    }
                } else {
                    Toast.makeText(getBaseContext(), String.format(getString(R.string.pay_bill_activity_sum_of_payments_is_not_sufficient),
                            openedBill.sumTotalPaidMoney(), domesticCurrency.getSign(), AccountingUtils.formatBillPrice(this,openedBill.getPriceSum()))
                            , Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.payment_options_item:
                // A bill carrying both card numbers cannot take more options; a loyalty card bill
                // that already has a loyalty payment is offered a list without loyalty and
                // wellness options.
                if (openedBill.getWellnessStandardCardNumber() != null
                        && openedBill.getLoyalityCardNumber() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareInfoDialog(PayBillActivity.this, R.string.can_not_add_paymentoption_if_Wellness).show();
                        }
                    });
                } else {
                    if (openedBill.getLoyalityCardNumber() != null &&
                            AccountingUtils.hasLoyalityPayment(openedBill)) {
                        dotiahniListPlatiebPreLoyality();
                    } else {
                        dotiahniListPlatieb();
                    }
                }
                break;
        }
        // Every handled item still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the payment options on a background thread unless they are already cached, then
     * opens the selection dialog on the UI thread with the full list; a non-cancelable progress
     * dialog covers the network call.
     */
    private void dotiahniListPlatieb() {
        AsyncTask asyncTask = new AsyncTask() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                // Prepare progress dialog
                pd = new ProgressDialog(PayBillActivity.this);
                pd.setTitle(null);
                pd.setMessage(getText(R.string.communication));
                pd.setCancelable(false);
                pd.setIndeterminate(true);

                pd.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    // The server is asked only while the cached list is empty, so later openings
                    // reuse it until a conflict clears it.
                    if (getListForView() != null && getListForView().size() == 0) {
                        setListForView();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty option list yields a warning instead of the selection
                            // dialog.
                            if (getListForView().size() > 0) {
                                final SelectionPaymentOptionsDialog spod = new SelectionPaymentOptionsDialog(PayBillActivity.this, getListForView(), openedBill, oldOpenedBill, false, cardReaderType, onlineExistBill) {
                                    @Override
                                    public void notifyChange(List<PaymentOptions> listPaymentOptions) {
                                        PayBillActivity.this.adapter.setData(listPaymentOptions);
                                        PayBillActivity.this.openedBill.setListPaymentOptions(listPaymentOptions);
                                        PayBillActivity.this.refreshInfo();
                                    }

                                    @Override
                                    public BigDecimal obtainRemainsPayment() {
                                        // Lets the dialog propose the remaining amount, e.g. 2.50
                                        // when 10.00 of a 12.50 bill is paid.
                                        return PayBillActivity.this.getPayback();
                                    }
                                };
                                spod.show();
                                // NFC is only initialised when the offered list contains a
                                // wellness or loyalty option.
                                checkIfNeededNfcInit(getListForView());
                            } else {
                                DialogUtils.prepareWarningDialog(PayBillActivity.this, R.string.pay_bill_activity_no_payments).show();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareErrorDialog(PayBillActivity.this, ex.getMessage()).show();
                        }
                    });

                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Same sum as in refreshInfo, without the card-number case: a positive result is still owed, a
     * negative one is overpaid, and an empty option list returns the full total.
     */
    private BigDecimal getPayback() {
        BigDecimal paymentAmount = BigDecimal.ZERO;

        for (final PaymentOptions po : openedBill.getListPaymentOptions()) {
            paymentAmount = paymentAmount.add(po.getAmountCash() != null ? po.getAmountCash() : (po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO));
        }

        // So, how much (back) money we have to show?
        return openedBill.getPriceSum().subtract(paymentAmount);
    }

    /**
     * Variant of dotiahniListPlatieb for bills with a loyalty card that already hold a loyalty
     * payment: loyalty and wellness options are filtered out, and the dialog gets true as its
     * fifth argument.
     */
    private void dotiahniListPlatiebPreLoyality() {
        AsyncTask asyncTask = new AsyncTask() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                // Prepare progress dialog
                pd = new ProgressDialog(PayBillActivity.this);
                pd.setTitle(null);
                pd.setMessage(getText(R.string.communication));
                pd.setCancelable(false);
                pd.setIndeterminate(true);

                pd.show();

            }

            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    if (getListForView() != null && getListForView().size() == 0) {
                        setListForView();
                    }
                    // Builds a filtered copy so the cached list keeps every option for later
                    // openings; options without a code are kept.
                    final List<PaymentOptions> novyList = new LinkedList<PaymentOptions>();
                    for (PaymentOptions po : getListForView()) {
                        if ((po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) ||
                                (po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS))) {
                            continue;
                        }
                        novyList.add(po);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (novyList.size() > 0) {
                                final SelectionPaymentOptionsDialog spod = new SelectionPaymentOptionsDialog(PayBillActivity.this, novyList, openedBill, oldOpenedBill, true, cardReaderType, onlineExistBill) {
                                    @Override
                                    public void notifyChange(List<PaymentOptions> listPaymentOptions) {
                                        PayBillActivity.this.adapter.setData(listPaymentOptions);
                                        PayBillActivity.this.openedBill.setListPaymentOptions(listPaymentOptions);
                                        PayBillActivity.this.refreshInfo();
                                    }

                                    @Override
                                    public BigDecimal obtainRemainsPayment() {
                                        return PayBillActivity.this.getPayback();
                                    }
                                };
                                spod.show();
                                checkIfNeededNfcInit(novyList);
                            } else {
                                DialogUtils.prepareWarningDialog(PayBillActivity.this, R.string.pay_bill_activity_no_payments).show();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareErrorDialog(PayBillActivity.this, ex.getMessage()).show();
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        };
        asyncTask.execute();
    }



    /**
     * Turns an overpayment into change: only when some option allows payback from tickets and the
     * paid sum exceeds the total is the excess booked against cash. It runs after
     * odstranPrazdnuHodnotu, which leaves only options with a non-null amount, so the cash merge
     * below never adds a null amount.
     */
    private void applyForOpenedBillPaybackMoney() {
        BigDecimal paymentAmount = BigDecimal.ZERO;
        boolean canPayback = false;
        for (final PaymentOptions po : openedBill.getListPaymentOptions()) {
            if (po.isPaybackFromTickets()) {
                canPayback = true;
            }
            paymentAmount = paymentAmount.add(po.getAmountCash() != null ? po.getAmountCash() : (po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO));
        }
        if (canPayback && paymentAmount.compareTo(openedBill.getPriceSum()) > 0) {
            // So, how much money we have to pay back?
            BigDecimal payback = paymentAmount.subtract(openedBill.getPriceSum());
            // What is payment for cash?
            PaymentOptions cash = null;
            // All cash options are merged into the first one and the rest are removed through the
            // iterator, so a single cash line carries the change. Example: total 15.00, a flagged
            // option of 10.00 and cash 3.00 and 4.00 give paid 17.00 and payback 2.00; the cash
            // becomes 7.00, then 5.00.
            for (Iterator<PaymentOptions> i = openedBill.getListPaymentOptions().iterator(); i.hasNext(); ) {
                final PaymentOptions payment = i.next();
                if (payment.getCode() != null && payment.getCode().equals(KassandraConsts.PAYMENT_TYPE_CASH)) {
                    if (cash == null) {
                        cash = payment;
                    } else {
                        cash.setAmountCash(cash.getAmountCash().add(payment.getAmountCash()));
                        i.remove();
                    }
                }
            }
            // Without a cash option, a clone of the first cash option from the cached server list
            // is added with the negated excess, e.g. a total of 8.00 with 10.00 paid adds cash
            // -2.00; if the cache holds no cash option, the bill stays unchanged.
            if (cash == null) {
                for (PaymentOptions po : getListForView()) {
                    if (po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_CASH)) {
                        cash = (PaymentOptions) po.clone();
                        // Set minus value to the cash payment option
                        cash.setAmountCash(payback.abs().negate()); // Abs(payback) and negate, so it is negative value
                        openedBill.getListPaymentOptions().add(cash);
                        break;
                    }
                }
            } else {
                cash.setAmountCash(cash.getAmountCash().subtract(payback.abs()));
            }
        }
    }

    /**
     * Pays a bill held locally. The cashdesk is read from the spinner here, on the UI thread
     * before the task starts, and may be null.
     */
    private void vyplatenieOtvorenehoUctu() {
        final Cashdesk cashdesk = (Cashdesk) ((Spinner) findViewById(R.id.spinnerCashdesk)).getSelectedItem();

        AsyncTask asyncTask = new AsyncTask() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                // Prepare progress dialog
                pd = new ProgressDialog(PayBillActivity.this);
                pd.setTitle(null);
                pd.setMessage(getText(R.string.communication));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    // Empty options go first so the payback step sees only filled amounts; both
                    // steps change openedBill before it is sent.
                    odstranPrazdnuHodnotu();
                    applyForOpenedBillPaybackMoney();
                    final OpenedBillProvider obProvider = OpenedBillProvider.getInstance(PayBillActivity.this);
                    final PaymentRemote paymentRemote = new PaymentRemote(PayBillActivity.this);
                    try {
                        SynchroRequest request = new SynchroRequest();
                        if(cashdesk != null) {
                            request.setPrimaryCashdeskId(cashdesk.getId());
                        }
                        // The same bill is sent both as the current state and as the comparison
                        // state.
                        request.setOpenedBill(openedBill);
                        request.setOpenedBillForCompare(openedBill);

                        User signedUser = ((KassandraApp) getApplication()).getSignedUser();
                        if(signedUser != null) {
                            request.setUserId(signedUser.getId());
                        }


                        // A null response leaves the screen as it is, apart from closing the
                        // progress dialog.
                        SynchroResponse response = paymentRemote.payBill(request);

                        if(response != null) {
                            if (response.getReturnMessage() != null) {
                                final ReturnMessage sprava = response.getReturnMessage();
                                logger.error("" + sprava.getMessage());
                                if (sprava.getMessageType() == 1 /* NIEKO MI ZASIAHOL DO DAT - REAL UCT JE INY AKO TEN CO SOM POSIELAL */) {
                                    // The bill is reloaded from the local provider and the cached
                                    // options are cleared, so the UI rebinds to the stored state
                                    // and the next selection fetches options again.
                                    openedBill = obProvider.getOpenedBill(openedBill.getId());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            vyslednyListMoznostiPlatieb.clear();
                                            adapter.reset();
                                            refreshInfo();
                                            adapter.changeOpenedBill(openedBill);
                                        }
                                    });
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.prepareWarningDialog(PayBillActivity.this, sprava.getMessage()).show();
                                        }
                                    });
                                } else if(sprava.getMessageType() == 20001) {
                                    // Payment could not be done, return to the list of opened bills
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The screen is left only when the user confirms the
                                            // warning.
                                            DialogUtils.prepareWarningDialog(PayBillActivity.this, R.string.could_not_implement_payment, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(PayBillActivity.this, OpenedBillsActivity.class));
                                                    finish();
                                                }
                                            }).show();
                                        }
                                    });
                                } else { // nastavila sa navratova hodnota v sprave
                                    // Other message types leave the bill untouched and show the
                                    // server text as an error.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.prepareErrorDialog(PayBillActivity.this, sprava.getMessage()).show();
                                        }
                                    });
                                }
                            } else {
                                // On success the local copy is deleted by the id from the
                                // response, the edit-mode marker is cleared and the list screen is
                                // started before any receipt is printed.
                                obProvider.deleteOpenedBill(response.getOpenedBill().getId());
                                StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
                                startActivity(new Intent(PayBillActivity.this, OpenedBillsActivity.class));
                                finish();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), R.string.opened_bill_activity_bill_was_paid,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });

                                try {
                                    // Each returned document may carry a message, shown as a
                                    // toast, and printer lines sent to the Bluetooth printer; a
                                    // print failure only produces an error toast, because the
                                    // payment has already succeeded.
                                    for(final DocumentForPrint dfp : response.getDocumentsForPrint()) {
                                        if(dfp.getMessage() != null && !dfp.getMessage().trim().isEmpty()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getBaseContext(), dfp.getMessage(),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        if(dfp.getLines() != null) {
                                            BluetoothPrinterUtils.sendDataHexStr(dfp.getLines());
                                        }
                                    }
                                } catch (final Exception ex) {
                                    logger.error(ex.getMessage(), ex);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.toastError(ex.getMessage());
                                        }
                                    });
                                }
                            }
                        }
                    } catch (final Exception ex) {
                        logger.error(ex.getMessage(), ex);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.prepareErrorDialog(PayBillActivity.this, ex.getMessage()).show();
                            }
                        });
                    }
                    logger.debug("Ucet ID=" + openedBill.getId());
                } catch (final Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareErrorDialog(PayBillActivity.this, ex.getMessage()).show();
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (pd != null) {
                    try {
                        pd.dismiss();
                    } catch(Exception ex) {
                        logger.warn(ex.getMessage(), ex);
                    }
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Pays a bill that exists only on the server: no local provider is used and nothing is deleted
     * locally, and the signed-in user must be present, since its id is read without a null check.
     */
    private void vyplatenieOnlineOtvorenehoUctu() {
        final Cashdesk cashdesk = (Cashdesk) ((Spinner) findViewById(R.id.spinnerCashdesk)).getSelectedItem();
        AsyncTask asyncTask = new AsyncTask() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                // Prepare progress dialog
                pd = new ProgressDialog(PayBillActivity.this);
                pd.setTitle(null);
                pd.setMessage(getText(R.string.communication));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    odstranPrazdnuHodnotu();
                    applyForOpenedBillPaybackMoney();
                    final PaymentRemote paymentRemote = new PaymentRemote(PayBillActivity.this);
                    SynchroRequest synchroRequest = new SynchroRequest();
                    synchroRequest.setOpenedBill(openedBill);
                    synchroRequest.setOpenedBillForCompare(openedBill);
                    User user = ((KassandraApp) getApplication()).getSignedUser();
                    synchroRequest.setUserId(user.getId());
                    if(cashdesk != null) {
                        synchroRequest.setPrimaryCashdeskId(cashdesk.getId());
                    }
                    // Handled like the offline path, except that a type 1 conflict rebinds the
                    // current bill instead of reloading it.
                    SynchroResponse synchroResponse = paymentRemote.payOnlineBill(synchroRequest);

                    if(synchroResponse != null) {
                        if (synchroResponse.getReturnMessage() == null) {
                            startActivity(new Intent(PayBillActivity.this, OpenedBillsActivity.class));
                            finish();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(), R.string.opened_bill_activity_bill_was_paid,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                            try {
                                for(final DocumentForPrint dfp : synchroResponse.getDocumentsForPrint()) {
                                    if(dfp.getMessage() != null && !dfp.getMessage().trim().isEmpty()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getBaseContext(), dfp.getMessage(),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    if(dfp.getLines() != null) {
                                        BluetoothPrinterUtils.sendDataHexStr(dfp.getLines());
                                    }
                                }
                            } catch (final Exception ex) {
                                logger.error(ex.getMessage(), ex);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.toastError(ex.getMessage());
                                    }
                                });
                            }
                        } else {
                            final ReturnMessage sprava = synchroResponse.getReturnMessage();
                            logger.error("" + sprava.getMessage());
                            if (sprava.getMessageType() == 1 /* NIEKO MI ZASIAHOL DO DAT - REAL UCT JE INY AKO TEN CO SOM POSIELAL */) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        vyslednyListMoznostiPlatieb.clear();
                                        adapter.reset();
                                        refreshInfo();
                                        adapter.changeOpenedBill(openedBill);
                                    }
                                });
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.prepareWarningDialog(PayBillActivity.this, sprava.getMessage()).show();
                                    }
                                });
                            } else { // nastavila sa iba textova sprava
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.prepareWarningDialog(PayBillActivity.this, sprava.getMessage()).show();
                                    }
                                });
                            }
                        }
                    }
                    logger.debug("Ucet ID=" + openedBill.getId());
                } catch (final Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareErrorDialog(PayBillActivity.this, ex.getMessage()).show();
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Removes every option whose cash amount is null or zero, e.g. an option holding 0.00; this
     * includes options that carry only a lunch ticket and no cash amount.
     */
    private void odstranPrazdnuHodnotu() {
        for(Iterator<PaymentOptions> i = openedBill.getListPaymentOptions().iterator(); i.hasNext();) {
            final PaymentOptions po = i.next();
            if(po.getAmountCash() == null || po.getAmountCash().compareTo(BigDecimal.ZERO) == 0) {
                i.remove();
            }
        }
    }

    /**
     * Rounds both sums with the bill rounding and accepts the bill only when the paid sum is at
     * least the total, as both parts reduce to that one comparison: a total of -10.00 passes with
     * -8.00 paid but not with -12.00. A null paid sum counts as zero.
     */
    private boolean isValidOpenedBill(OpenedBill openedBill) {
        BigDecimal sumPaidMoney = openedBill.sumTotalPaidMoney();
        if (sumPaidMoney == null) {
            sumPaidMoney = BigDecimal.ZERO;
        }
        BigDecimal priceSum = AccountingUtils.roundBillPrice(this, openedBill.getPriceSum());
        sumPaidMoney = AccountingUtils.roundBillPrice(this, sumPaidMoney);
        boolean neg = priceSum.compareTo(BigDecimal.ZERO) < 0;
        // Positive bill must be paid at least fully, negative bill must not be exceeded
        return (neg || sumPaidMoney.compareTo(priceSum) >= 0)
                && (!neg || sumPaidMoney.compareTo(priceSum) >= 0);

    }

    /**
     * Returning true shows the menu whose items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_options, menu);

        return true;
    }

    /**
     * Blocking network call; this class invokes it from background tasks. It asks for the options
     * for the signed-in user, the primary cashdesk from preferences rather than the spinner, and
     * the rounded bill total; a null response keeps the previous list, otherwise the response list
     * replaces it.
     */
    @SuppressLint("UseValueOf")
    public List<PaymentOptions> setListForView() {

        PaymentRemote pr = new PaymentRemote(PayBillActivity.this);
        PaymentRequest request = new PaymentRequest();
        request.setIdUser(((KassandraApp) getApplication()).getSignedUser().getId());
        String sPrimaryCashdesk = PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.primaryCashdeskId", null);
        Long cdId = null;
        if(sPrimaryCashdesk != null) {
            cdId = Long.valueOf(sPrimaryCashdesk);
        }
        request.setCashdeskId(cdId);
        request.setBillAmount(AccountingUtils.roundBillPrice(this, openedBill.getPriceSum()));
        PaymentResponse response = pr.getActualPaymentOptions(request);
        if(response != null) {
            vyslednyListMoznostiPlatieb = response.getPaymentOptionsList();
        }
        return vyslednyListMoznostiPlatieb;
    }

    /**
     * Returns the cached list as it is, without a copy.
     */
    public List<PaymentOptions> getListForView() {
        return vyslednyListMoznostiPlatieb;
    }

    /**
     * The finally block makes the superclass run even if clearing the marker throws.
     */
    @Override
    protected void onDestroy () {
        try {
            StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Readers are released even if disabling NFC throws. The screen finishes once it stops, so
        // leaving it in any way closes it.
        try {
            // Disable, if we had created before
            if(nfcCardReader != null) {
                nfcCardReader.disable();
            }
        } finally {
            if (c4000CardReaderFactory != null) {
                c4000CardReaderFactory.stop();
            }
            if(datalogicBarcodeReaderFactory != null) {
                datalogicBarcodeReaderFactory.release();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.finish();
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: NFC is re-enabled first, the other readers are initialised even if that
        // throws, and the soft keyboard is kept hidden.
        super.onResume();
        try {
            if(nfcCardReader != null) {
                // Initialize, if we have created before
                nfcCardReader.enable();
            }
        } finally {
            if (c4000CardReaderFactory != null) {
                c4000CardReaderFactory.init();
            }
            if(datalogicBarcodeReaderFactory != null) {
                datalogicBarcodeReaderFactory.init();
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * NFC reads arrive here as new intents; they are passed on only when an NFC reader was
     * created, otherwise they are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if(nfcCardReader != null) {
            // on new intend, check if needed to read data from chip
            nfcCardReader.doRead(intent);
        }
    }

    private void checkIfNeededNfcInit(List<PaymentOptions> payments) {
        // Initialize NFC only if there are NFC needed payment options
        if(nfcCardReader != null) {
            // The break limits each call to at most one init and enable, however many matching
            // options the list holds.
            for(PaymentOptions po : payments) {
                if(po.getCode() != null && (po.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS) || po.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY))) {
                    nfcCardReader.init();
                    nfcCardReader.enable();
                    break;
                }
            }
        }
    }

}
