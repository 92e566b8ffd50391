/*
 * Lets the user split an open bill's items between the bill being edited (bill 1) and a new bill
 * (bill 2), showing both running totals. The SplitBillAdapter holds each item's remaining quantity
 * and moved quantity. The menu then creates the new bill on a chosen table, merges the moved items
 * into another existing bill, or creates the new bill and opens payment. Each of these actions
 * clones the edited bill and builds the new bill with createNewOpenedBill, which also subtracts
 * the moved amounts from the clone. It then sets quantity increments against the oldOpenedBill
 * snapshot, and synchronizeAndPayIfNeeded sends both bills to a remote split-and-store call on a
 * background task, stores the results locally and navigates on. onlineExistBill decides throughout
 * whether items are matched by their BG id or by their local id.
 */
package sk.zalriro.kassandra.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OnlineSplitAndStoreRequest;
import sk.zalriro.kassandra.model.OnlineSplitAndStoreResponse;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.OpenedBillItemMovement;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.synchro.StackChangedBillsFactory;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.SecurityUtils;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.view.component.QuantityChangeOrAllQualtityDialog;
import sk.zalriro.kassandra.view.component.SelectionOpenedBillsDialog;
import sk.zalriro.kassandra.view.component.SplitBillAdapter;
import sk.zalriro.kassandra.view.component.TableAdapter;
import sk.zalriro.kassandra.view.component.TableChooserDialog;
import sk.zalriro.kassandra.view.component.base.KassandraActivity;

/**
 * Aktivita pre rozdelenie uctu.
 */
public class SplitBillActivity extends KassandraActivity implements AdapterView.OnItemClickListener {

    protected Logger logger = LoggerFactory.getLogger(getClass());
    
    private ListView listView;

    /**
     * Passed to the adapter, which edits quantities on its items; every menu action works on a
     * clone of it, never on this instance directly.
     */
    private OpenedBill openedBill; //upravovany ucet
    /**
     * Snapshot cloned once in onCreate before any edits: it is the baseline for quantity
     * increments and is what the back action hands to OpenedBillActivity, so leaving discards the
     * split.
     */
    private OpenedBill oldOpenedBill; //povodny stav uctu
    
    private SplitBillAdapter adapter;

    private DomesticCurrency domesticCurrency;
    
    /**
     * When true, items are matched by their BG item id, the original bill is not stored locally
     * after the remote call, and the request marks the old bill as online; when false, local item
     * ids are used and the local store is updated.
     */
    private boolean onlineExistBill = false; //lokalne ulozeny alebo onlinovy


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup runs only for a signed-in user; otherwise no layout is set and every field
        // stays null.
        if (SecurityUtils.checkUserSignIn(this)) {
            
            setContentView(R.layout.layout_split_bill);
    
            // Set up the action bar.
            ActionBar actionBar = getActionBar();
            actionBar.setCustomView(R.layout.layout_split_bill_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
    
            // The bill is read from the intent extras first, which therefore must exist; saved
            // state is only a fallback, and a bill found in neither place stops creation with a
            // NullPointerException.
            this.openedBill = (OpenedBill) getIntent().getExtras().get("OPENED_BILL");
            if (this.openedBill == null) {
                this.openedBill = (OpenedBill)  savedInstanceState.get("OPENED_BILL");
                if (this.openedBill == null) {
                    throw new NullPointerException();
                }
            }
            
            
            // Cloning here freezes the incoming bill before the adapter can change it; a failed
            // clone is logged and rethrown as IllegalStateException, ending creation.
            if (this.oldOpenedBill == null) {
                try {
                    this.oldOpenedBill = (OpenedBill) this.openedBill.clone();
                } catch (CloneNotSupportedException ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IllegalStateException(ex.getMessage(), ex);
                }
            }
            
            //toto sa pouziva pri rozdelovani uctu. Ucet, ktory zostane uz existuje v BG a musim postupovat ako pri update
            //ucet, ktory sa vytvara nanovo tak vytvaram v BG
            this.onlineExistBill = Boolean.valueOf((getIntent().getBooleanExtra("ONLINE_EXIST_BILL", false)));
            
            // The currency sign is appended to every formatted total shown in this activity,
            // including those redrawn by refreshSumBill1AndBill2.
            this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(this);
    
            ((TextView) this.findViewById(R.id.TextView01)).setText(this.openedBill.getName());
            
            ((TextView) this.findViewById(R.id.textViewOpenedBillTotalPrice)).setText(AccountingUtils.formatBillPrice(this, this.openedBill.getPriceSum()) + " " + this.domesticCurrency.getSign());
            ((TextView) this.findViewById(R.id.textViewOpenedBillTotalPriceBill1)).setText(AccountingUtils.formatBillPrice(this, this.openedBill.getPriceSum()) + " " + this.domesticCurrency.getSign());
            ((TextView) this.findViewById(R.id.textViewOpenedBillTotalPriceBill2)).setText(AccountingUtils.formatBillPrice(this, BigDecimal.ZERO) + " " + this.domesticCurrency.getSign());
    
            this.listView = (ListView) this.findViewById(R.id.listViewOpenedBillSplitItem);
    
            this.listView.setOnItemClickListener(this);
    
            // The anonymous override is the adapter's hook back into this activity, so any
            // quantity change made inside the adapter redraws both totals.
            this.adapter = new SplitBillAdapter(this, this.openedBill, this.onlineExistBill) {
                public void changeAndCalculateNewSum() {
                    refreshSumBill1AndBill2();
                }
            };
            this.listView.setAdapter(adapter);
    

            //pre tento ucet sa negeneruju objednavky
            this.openedBill.setFlagNotGenerateOrdersExt(true);
            
        }
    }

    /**
     * Recomputes both labels from the adapter's items, skipping canceled ones: quantity times unit
     * price adds to bill 1 and newQuantity times unit price adds to bill 2. For example, 5 items
     * at 1.50 with 2 moved gives quantity 3 and newQuantity 2, so bill 1 is 4.50 and bill 2 is
     * 3.00.
     */
    private void refreshSumBill1AndBill2() {
        BigDecimal sumaBill1 = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_CEILING);
        BigDecimal sumaBill2 = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_CEILING);
        // A null item list leaves both sums at zero, so the labels still show zero amounts instead
        // of failing.
        if (adapter.getListOpenedBillItem() != null) {
            for (SplitBillAdapter.SplitBillItem item : adapter.getListOpenedBillItem()) {
                if (!item.isCanceled()) {
                    if (item.getNewQuantity().compareTo(BigDecimal.ZERO) != 0) {
                        sumaBill2 = sumaBill2.add(item.getNewQuantity().multiply(item.getUnitPrice()));
                    }
                    if (item.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                        sumaBill1 = sumaBill1.add(item.getQuantity().multiply(item.getUnitPrice()));
                    }
                }
            }
        }
        ((TextView) this.findViewById(R.id.textViewOpenedBillTotalPriceBill1)).setText(AccountingUtils.formatBillPrice(this, sumaBill1) + " " + this.domesticCurrency.getSign());
        ((TextView) this.findViewById(R.id.textViewOpenedBillTotalPriceBill2)).setText(AccountingUtils.formatBillPrice(this, sumaBill2) + " " + this.domesticCurrency.getSign());
    }
    

    @Override
    public void onBackPressed() {
        backToPreviousActivity();
    }

    /**
     * Every menu id, handled or not, is still passed to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToPreviousActivity();
                break;
            // The adapter's move methods are followed by an explicit refresh so that the two
            // totals match the moved quantities.
            case R.id.action_opened_bill_split_bill_move_left:
                adapter.moveToLeft();
                refreshSumBill1AndBill2();
                break;
            case R.id.action_opened_bill_split_bill_move_right:
                adapter.moveToRight();
                refreshSumBill1AndBill2();
                break;
            case R.id.action_opened_bill_split_bill_new_bill:
                newOpenedBill();
                break;
            case R.id.action_opened_bill_split_bill_existing_bill:
                addToExistingBill();
                break;
            case R.id.action_opened_bill_split_bill_payment_bill:
                newOpenedBillPay();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before leaving. On confirmation it reopens OpenedBillActivity with the untouched
     * snapshot and the same online flag, so all split edits are dropped; the negative button does
     * nothing and keeps the user here.
     */
    private void backToPreviousActivity() {
        DialogUtils.prepareQuestionDialog(this, R.string.action_opened_bill_exit_without_saving_question, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(SplitBillActivity.this, OpenedBillActivity.class);
                        intent.putExtra("OPENED_BILL", oldOpenedBill);  
                        intent.putExtra("ONLINE_EXIST_BILL", Boolean.valueOf(onlineExistBill));  
                        startActivity(intent);
                    }
                    
                });
            }
        }, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
        }).show();
    }

    /**
     * Splits off the marked items and goes to payment. The clone loses the moved quantities inside
     * createNewOpenedBill. A local bill is then stored at once as synchronized, while an online
     * bill only gets its increments computed. The new bill is placed on the original bill's table
     * with the payment flag set.
     */
    private void newOpenedBillPay() {
        OpenedBill openedBill; 
        try {
            openedBill = (OpenedBill) this.openedBill.clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        final OpenedBill newOpenedBillToPay = createNewOpenedBill(openedBill);
        // A null result from createNewOpenedBill (any failure) and an empty item list (nothing
        // moved) both end with the same toast, and nothing is stored.
        if (newOpenedBillToPay == null || newOpenedBillToPay.getItems() == null || (newOpenedBillToPay.getItems() != null && newOpenedBillToPay.getItems().size() == 0)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), R.string.opened_bill_split_bill_any_items_not_marked, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            //bud ho ulozim lokalne alebo nastavim inkrementy pre online ucet
            if (!onlineExistBill) {
                OpenedBillProvider obProviderToPay = OpenedBillProvider.getInstance(this);
                openedBill.setSynchronizedBill(true);
                obProviderToPay.storeOpenedBill(openedBill, true);
            } else {
                applyIncrementToOnlineOpenedBill(openedBill, oldOpenedBill);
            }
            //ulozim novy ucet a prejdem na platbu
            saveAndPayNewBill(openedBill, newOpenedBillToPay);
        }
    }

    /**
     * Moves the marked items into another open bill picked from a dialog. The picked bill is
     * reloaded from the local provider, the moved items are merged into it, and both bills are
     * sent together, with the split-off clone as the old bill and the picked bill as the new one.
     */
    private void addToExistingBill() {
        final OpenedBill ob; 
        try {
            ob = (OpenedBill) this.openedBill.clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        final OpenedBill newOpenedBill = createNewOpenedBill(ob);
        if (newOpenedBill == null || newOpenedBill.getItems() == null || (newOpenedBill.getItems() != null && newOpenedBill.getItems().size() == 0)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), R.string.opened_bill_split_bill_any_items_not_marked, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            
            SelectionOpenedBillsDialog selectionOpenedBillsDialog = new SelectionOpenedBillsDialog(this, ob) {

                @Override
                public void selectedBill(OpenedBill selectedOpenedBill) {
                    if (selectedOpenedBill != null) {
                        // Picking the bill that is being split changes nothing: edit mode is
                        // cleared and the open-bills list is shown.
                        if (selectedOpenedBill.getId().equals(ob.getId())) {
                            StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
                            Intent intent = new Intent(SplitBillActivity.this, OpenedBillsActivity.class);
                            startActivity(intent);
                            dismiss();
                        } else {
                            OpenedBillProvider prov = OpenedBillProvider.getInstance(SplitBillActivity.this);
                            OpenedBill selectedBill = null;
                            // A picked bill without an id, or one the provider cannot find, makes
                            // the handler do nothing and leaves the dialog open.
                            if (selectedOpenedBill.getId() != null) {
                                selectedBill = prov.getOpenedBill(selectedOpenedBill.getId());
                            }
                            if (selectedBill != null) {
                                try {
                                    // The clone of the reloaded bill is the baseline for its own
                                    // increments, taken before the merge below changes its
                                    // quantities.
                                    OpenedBill oldSelectedBill = (OpenedBill) selectedBill.clone();
                                    // If the picked bill has a null item list, nothing is merged
                                    // or sent and the dialog stays open.
                                    if (selectedBill.getItems() != null) {
                                        boolean priznak;
                                        Plu pluSeparator = SplitBillActivity.this.adapter.getPluSeparator();
                                        // Separator lines are never merged. Each other moved item
                                        // adds its quantity to every non-canceled, non-separator
                                        // item with the same PLU in the picked bill and copies the
                                        // moved item's movement to it. Only when no such item
                                        // exists is the moved item itself appended.
                                        Iterator<OpenedBillItem> obi = newOpenedBill.getItems().iterator();
                                        while (obi.hasNext()) {
                                            OpenedBillItem o = obi.next();
                                            if (pluSeparator != null && pluSeparator.getId().equals(o.getPluId())) {
                                                continue;
                                            }
                                            priznak = false;
                                            for (OpenedBillItem i : selectedBill.getItems()) {
                                                if ((pluSeparator != null && pluSeparator.getId().equals(i.getPluId())) || i.isCanceled()) {
                                                    continue;
                                                }
                                                if (i.getPluId().equals(o.getPluId())) {
                                                    i.setQuantity(i.getQuantity().add(o.getQuantity()));
                                                    
                                                    //increment sa nastavi nizsie v applyIncrementToOnlineOpenedBill
                                                    i.setMovement((OpenedBillItemMovement) o.getMovement().clone()); //pohyb beriem na vsetky
                                                    priznak = true;
                                                }
                                            }
                                            if (!priznak) {
                                                selectedBill.getItems().add(o);
                                            }
                                        }
                                        // Increments are computed for both bills against their own
                                        // snapshots. Appended items carry no BG id, so
                                        // applyIncrementToOnlineOpenedBill leaves them untouched.
                                        applyIncrementToOnlineOpenedBill(ob, oldOpenedBill);
                                        applyIncrementToOnlineOpenedBill(selectedBill, oldSelectedBill);
                                        ob.setFlagNotGenerateOrdersExt(true);
                                        selectedBill.setFlagNotGenerateOrdersExt(true);
                                        synchronizeAndPayIfNeeded(ob, selectedBill, false);
                                        dismiss();
                                    }
                                } catch (CloneNotSupportedException ex) {
                                    SplitBillActivity.this.logger.error(ex.getMessage(), ex);
                                    throw new IllegalStateException(ex.getMessage(), ex);
                                }
                            }
                        }
                    }
                }
            };
            
            selectionOpenedBillsDialog.show();
        }
    }
    
    /**
     * Splits off the marked items into a new bill placed on a table the user picks. If the
     * original keeps no quantity at all, it is marked canceled and unsynchronized before both
     * bills are sent.
     */
    private void newOpenedBill() {
        OpenedBill openedBill; 
        try {
            openedBill = (OpenedBill) this.openedBill.clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        final OpenedBill newOpenedBill = createNewOpenedBill(openedBill);
        if (newOpenedBill == null || newOpenedBill.getItems() == null || (newOpenedBill.getItems() != null && newOpenedBill.getItems().size() == 0)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), R.string.opened_bill_split_bill_any_items_not_marked, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Only non-separator items count; with no separator PLU every item counts.
            BigDecimal sumQuantity = BigDecimal.ZERO;
            // Sums the remaining quantities across all items, canceled ones included. For example,
            // items of 2 and 1 that are both fully moved leave quantities 0 and 0, so the sum is 0
            // and the original bill is canceled.
            if (openedBill.getItems() != null) {
                Plu pluSeparator = adapter.getPluSeparator();
                for (OpenedBillItem ite : openedBill.getItems()) {
                    if (pluSeparator == null || !pluSeparator.getId().equals(ite.getPluId())) {
                        sumQuantity = sumQuantity.add(ite.getQuantity());
                    }
                }
            }
            if (sumQuantity.compareTo(BigDecimal.ZERO) == 0) {
                //na povodnom ucte nic nezostalo, zrusi sa
                openedBill.setSynchronizedBill(false);
                openedBill.setCanceled(true);
            }
            // Increments are set only after the cancel decision, but both steps run before the
            // table dialog, so the clone is ready when a table is chosen.
            applyIncrementToOnlineOpenedBill(openedBill, this.oldOpenedBill);
            saveAndLoadNewbill(openedBill, newOpenedBill);
        }
        
    }
    
    /**
     * For each item that has a BG id, the increment is measured from the old item's quantity
     * before its own last increment: inc = quantity - (oldQuantity - oldLastIncrement). For
     * example, an old quantity of 5 with a last increment of 2 gives a baseline of 3, so a new
     * quantity of 1 yields an increment of -2.
     */
    private void applyIncrementToOnlineOpenedBill(OpenedBill openedBill, OpenedBill oldOpenedBill) {
        //nastavi posledny inkrement mnozstva podla rozdielu oproti povodnemu uctu
        for (OpenedBillItem item : openedBill.getItems()) {
            
            if (item.getBlueGastroOpenedBillItemId() != null) {
                
                // The lookup key follows onlineExistBill, the same rule
                // getOpenedBillItemFromOpenedBill applies to the old bill's items; if no old item
                // matches, the increment is left as it was.
                OpenedBillItem oldItem = getOpenedBillItemFromOpenedBill(oldOpenedBill, onlineExistBill ? item.getBlueGastroOpenedBillItemId() : item.getId());
                
                if (oldItem != null) {
                
                    BigDecimal inc = item.getQuantity().subtract(BigDecimal.ONE.negate().multiply(oldItem.getLastQuantityIncrement()).add(oldItem.getQuantity()));
                    item.setLastQuantityIncrement(inc);
                    
                }
            }
        }
    }
    
    /**
     * Returns the first item whose BG id (online bill) or local id (local bill) equals itemId; a
     * null itemId, or no match, gives null.
     */
    private OpenedBillItem getOpenedBillItemFromOpenedBill(OpenedBill openedBill, Long itemId) {
        if (itemId != null) {
            for (OpenedBillItem item : openedBill.getItems()) {
                if (itemId.equals(onlineExistBill ? item.getBlueGastroOpenedBillItemId() : item.getId())) {
                    return item;
                }
            }
            return null;
        } else {
            return null;
        }
    }
    
    /**
     * Only the table id is known here, so a bare TableOnArea carries it. If the original bill has
     * no table id, the new bill's name comes from the name-based fallback in generateNewBillName.
     */
    private void saveAndPayNewBill(final OpenedBill openedBill, final OpenedBill newOpenedBillToPay) {
        
        TableOnArea table = new TableOnArea();
        table.setId(openedBill.getTableId());
        doNewBill(table, openedBill, newOpenedBillToPay, true);

    }

    /**
     * Nothing is sent until the user picks a table; each table event from the chooser calls
     * doNewBill without payment.
     */
    private void saveAndLoadNewbill(final OpenedBill openedBill, final OpenedBill newOpenedBill) {
        
        
        TableChooserDialog dlg = new TableChooserDialog(this, 
            new TableAdapter.TableListener() {
                @Override
                public void tableEvent(TableOnArea table) {
                    doNewBill(table, openedBill, newOpenedBill, false);
                }
            }
        );
        dlg.show();
        

        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_opened_bill_split, menu);
        return true;
    }
    
    
    /**
     * Vytvori novy ucet z presunutych poloziek a odpocita ich z povodneho uctu.
     */
    private OpenedBill createNewOpenedBill(OpenedBill openedBill) {
        // A new OpenedBill is built here while the passed bill is changed in place. Any exception
        // while building, such as a failed clone, is logged and turns the whole result into null,
        // which callers report as "no items marked".
        OpenedBill newOpenedBill;
        try {
            newOpenedBill = new OpenedBill();
            newOpenedBill.setBlueGastroOpenedBillId(null);
            newOpenedBill.setCanceled(openedBill.isCanceled());
            newOpenedBill.setCashdeskId(openedBill.getCashdeskId());
            
            //aktualny datum
            newOpenedBill.setCreated(new Date());
            
            newOpenedBill.setId(null); //pretoze sa robi novy ucet
            
            //odpocitanie presunutych mnozstiev z povodneho uctu
            for (SplitBillAdapter.SplitBillItem sbi : adapter.getListOpenedBillItem()) {
                if (sbi.getNewQuantity().compareTo(BigDecimal.ZERO) != 0) {
                    //najdem prislusnu polozku OpenedBillItem kvoli odpocitavaniu
                    Iterator<OpenedBillItem> i = openedBill.getItems().iterator();
                    while (i.hasNext()) {
                        OpenedBillItem o = i.next();
                        // Matching uses the BG item id for an online bill and the local id
                        // otherwise; an item whose key is null never matches.
                        if (onlineExistBill ? (o.getBlueGastroOpenedBillItemId() != null && o.getBlueGastroOpenedBillItemId().equals(sbi.getBlueGastroOpenedBillItemId())) : (o.getId() != null && o.getId().equals(sbi.getId()))) {
                            o.setQuantity(sbi.getQuantity());
                            if (o.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                                if (o.getBlueGastroOpenedBillItemId() != null) {
                                    //zrusim polozku
                                    o.setCanceled(true);
                                    o.setCanceledAt(new Date());
                                    
                                    o.setCancelUserId(KassandraApp.getInstance().getSignedUser().getId());
                                    
                                } else {
                                    i.remove(); //lokalna polozka sa odstrani
                                }
                            }
                        }
                    }
                }
            }
            
            List<OpenedBillItem> list = new LinkedList<OpenedBillItem>();
            
            //datum je len jeden pre vsetky
            Date movementDate = new Date();
            
            //polozky noveho uctu
            for (SplitBillAdapter.SplitBillItem sbi : adapter.getListOpenedBillItem()) {
                if (sbi.getNewQuantity().compareTo(BigDecimal.ZERO) != 0) {

                    OpenedBillItemMovement obim = new OpenedBillItemMovement();
                    obim.setQuantity(sbi.getNewQuantity());
                    if (sbi.getNewQuantity() == null || sbi.getUnitPrice() == null) {
                        obim.setPrice(null);
                    } else {
                        // When the item has a price-sum rounding, the movement price is rounded
                        // with it; otherwise it is the plain product, for example 2 × 1.35 = 2.70.
                        if (sbi.getItemPriceSumRounding() != null) {
                            obim.setPrice(sbi.round(sbi.getNewQuantity().multiply(sbi.getUnitPrice()), sbi.getItemPriceSumRounding()));
                        } else {
                            obim.setPrice(sbi.getNewQuantity().multiply(sbi.getUnitPrice()));
                        }
                    }
                    obim.setMovementDate(movementDate);

                    obim.setBgOriginalOpenedBillItemId(sbi.getBlueGastroOpenedBillItemId());
                    obim.setOriginalOpenedBillItemId(sbi.getId());

                    obim.setBgCreatedOpenedBillItemId(null);
                    obim.setCreatedOpenedBillItemId(null);
                    
                    OpenedBillItem obi = (OpenedBillItem)sbi.clone();
                    obi.setQuantity(sbi.getNewQuantity());
                    obi.setBlueGastroOpenedBillItemId(null);
                    obi.setBlueGastroOpenedBillItemOrder(null);
                    obi.setId(null); //pretoze ide o novy objekt
                    obi.setCourseId(null);
                    
                    obi.setMovement(obim);
                    list.add(obi);
                }
            }
            
            newOpenedBill.setItems(list);
            
            newOpenedBill.setLastChange(new Date());
            newOpenedBill.setListPaymentOptions(new LinkedList<>());
            newOpenedBill.setLoyalityAcceptedPayment(null);
            newOpenedBill.setLoyalityCardNumber(null);
            // Name, table and table order number stay null here; doNewBill fills them once the
            // target table is known.
            newOpenedBill.setName(null); //vyplni sa pri transakcii, ked bude znamy ulozny stol
            newOpenedBill.setNote(null);
            
            // The bill price is the sum of getPrice() over the non-canceled new items; the new
            // items are built without setting canceled, so normally all of them count.
            BigDecimal price = BigDecimal.ZERO;
            for (OpenedBillItem ob : list) {
                if (!ob.isCanceled()) {
                    price = price.add(ob.getPrice());
                }
            }
            newOpenedBill.setPrice(price);
            newOpenedBill.setSynchronizedBill(false);
            newOpenedBill.setTableId(null); //vyplni sa pri transakcii, ked bude znamy ulozny stol
            newOpenedBill.setTableOrderNumber(null);
            newOpenedBill.setUserId(((KassandraApp)getApplication()).getSignedUser().getId());
            newOpenedBill.setWellnessStandardCardNumber(null);
            
            newOpenedBill.setFlagNotGenerateOrdersExt(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            newOpenedBill = null;
        }
        return newOpenedBill;
    }
    
    /**
     * Names the new bill and assigns it to the table before sending. The pay flag is passed
     * straight to synchronizeAndPayIfNeeded, so both branches differ only in that flag. A null
     * table would fail at table.getId().
     */
    private void doNewBill(TableOnArea table, OpenedBill openedBill, OpenedBill newOpenedBill, boolean pay) {
        
        //vytvorim meno
        Object os[] = generateNewBillName(openedBill, table);
        newOpenedBill.setName((String) os[0]);
        newOpenedBill.setTableOrderNumber((Integer) os[1]);
        newOpenedBill.setTableId(table.getId());
        
        if (pay) {
            
            //spusti synchronizaciu aj platbu
            synchronizeAndPayIfNeeded(openedBill, newOpenedBill, true);
            
        } else {
        
            //Vytvorim novy ucet na nove meno
            synchronizeAndPayIfNeeded(openedBill, newOpenedBill, false);
            
        }
    }
    
    /**
     * With a table id, the provider returns the name, and the table order number as element 1.
     * Without one, the old name's numeric suffix is incremented after the last space, or the last
     * dash if there is no space. For example, "Table 4" becomes "Table 5", "Bar-2" becomes
     * "Bar-3", "Terrace" becomes "Terrace 1", and a non-numeric suffix is replaced, so "Table A"
     * becomes "Table 1".
     */
    private Object[] generateNewBillName(OpenedBill oldOpenedBill, TableOnArea table) {
        Object os[];
        if (table != null && table.getId() != null) {
            
            //meno vygeneruje provider pre dany stol
            OpenedBillProvider provider = OpenedBillProvider.getInstance(this);
            os = provider.generateNewBillName(this, table.getId());
        
        } else {
            //meno vo formate (nazov) (cislo), cislo sa inkrementuje
            String newBillName = oldOpenedBill.getName();
            int index = 1;
            char sep = ' ';
            int pos = newBillName.lastIndexOf(" ");
            if (pos < 0) {
                pos = newBillName.lastIndexOf("-");
                sep = '-';
            } 
            if (pos >= 0) {
                String s = newBillName.substring(pos + 1, newBillName.length()).trim();
                if (StringUtils.isNumeric(s)) {
                    index = Integer.valueOf(s).intValue() + 1;
                }
                newBillName = newBillName.substring(0, pos).trim() + sep + (index);
            } else {
                newBillName = newBillName.trim() + sep + (index);
            }
            // The fallback has no table order number, so element 1 is null and doNewBill stores a
            // null order number.
            os = new Object[] {newBillName, null, null};
        } 
        return os;
    }
    
    /**
     * Runs the remote split-and-store off the UI thread behind a progress dialog the user cannot
     * cancel. Every failure is caught inside doInBackground, so onPostExecute always runs and
     * always dismisses the dialog.
     */
    private void synchronizeAndPayIfNeeded(final OpenedBill openedBill, final OpenedBill newOpenedBill, final boolean payment) {
        new AsyncTask<Object, Integer, Integer>() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                this.pd = new ProgressDialog(SplitBillActivity.this);
                this.pd.setTitle(null);
                this.pd.setMessage(getText(R.string.communication));
                this.pd.setCancelable(false);
                this.pd.setIndeterminate(true);
                this.pd.show();
            }

            @Override
            protected Integer doInBackground(Object... params) {
                try {
                    
                    // The bills and the flag arrive as execute() parameters, so the Boolean
                    // unboxes from the third element; these locals shadow the method's own
                    // parameters.
                    final OpenedBill originalOpenedBill = (OpenedBill) params[0];
                    final OpenedBill newOpenedBill = (OpenedBill) params[1];
                    final boolean payment = (Boolean) params[2];
                    
                    // A local bill is sent only if every item already has a local id. Otherwise a
                    // warning is shown and -1 is returned without any remote call.
                    if (onlineExistBill || checkItemsId(originalOpenedBill)) {
                           
                        BillsRemote billsRemote = new BillsRemote(SplitBillActivity.this);
                        
                        OnlineSplitAndStoreRequest request = new OnlineSplitAndStoreRequest();
                        request.setOldOpenedBillIsOnline(onlineExistBill);
                        request.setOldOpenedBill(originalOpenedBill);
                        request.setNewOpenedBill(newOpenedBill);
                        request.setUserId(KassandraApp.getInstance().getSignedUser().getId());

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SplitBillActivity.this);
                          
                        // The primary cashdesk id is read from default shared preferences as a
                        // string. A missing value throws IllegalStateException, and a non-numeric
                        // one throws NumberFormatException; both end in the error dialog below.
                        String sPrimaryCashdeskId = settings.getString("kassandra.primaryCashdeskId", null);
                        if (sPrimaryCashdeskId == null) {
                            throw new IllegalStateException("Primary cashdesk is not defined.");
                        }
                        request.setPrimaryCashdeskId(Long.valueOf(sPrimaryCashdeskId));
                            
                        final OnlineSplitAndStoreResponse resp = billsRemote.onlineSplitAndStoreOpenedBill(request);
                            
                        // A non-null return message means the server refused the split; its text
                        // is shown and nothing is stored or opened.
                        if (resp.getReturnMessage() == null) {
                            // If the response has no original bill, nothing is stored and the user
                            // stays here.
                            if (resp.getOriginalOpenedBill() != null) {
                                OpenedBillProvider provider = OpenedBillProvider.getInstance(SplitBillActivity.this);
                                //ked je ucet zruseny, tak ho vymazem z DB
                                //ked nie je zruseny tak ulozim s parametrom ze je synchronizovany
                                if (!onlineExistBill) {
                                    // For a local original, a canceled result is deleted from the
                                    // local store and any other result is stored as synchronized.
                                    // An online original is not touched locally.
                                    if (resp.getOriginalOpenedBill().isCanceled()) {
                                        provider.deleteOpenedBill(resp.getOriginalOpenedBill().getId());
                                    } else {
                                        resp.getOriginalOpenedBill().setSynchronizedBill(true);
                                        provider.storeOpenedBill(resp.getOriginalOpenedBill(), false);
                                    }
                                }
                                //to iste pre novy ucet
                                if (resp.getNewOpenedBill().isCanceled()) {
                                    provider.deleteOpenedBill(resp.getNewOpenedBill().getId());
                                } else {
                                    resp.getNewOpenedBill().setSynchronizedBill(true);
                                    provider.storeOpenedBill(resp.getNewOpenedBill(), false);
                                }
                            
                                
                                // With payment, the new bill is put into edit mode and its items
                                // are stripped of their movements before PayBillActivity opens.
                                // Without payment, edit mode is cleared and the open-bills list is
                                // shown.
                                if (payment) {
                                    StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(resp.getNewOpenedBill().getId());
                                    Intent intent = new Intent(SplitBillActivity.this, PayBillActivity.class);
                                    //pohyby poloziek sa na platbu neposielaju
                                    for (OpenedBillItem item : resp.getNewOpenedBill().getItems()) {
                                        item.setMovement(null);
                                    }
                                    intent.putExtra("OPENED_BILL", resp.getNewOpenedBill());  
                                    startActivity(intent);
                                } else {
                                    StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
                                    Intent intent = new Intent(SplitBillActivity.this, OpenedBillsActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogUtils.prepareErrorDialog(SplitBillActivity.this, resp.getReturnMessage().getMessage().toString()).show();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                DialogUtils.prepareWarningDialog(SplitBillActivity.this, R.string.opened_bill_split_bill_unordered_item).show();
                            }
                        });
                        return Integer.valueOf(-1);
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    // Some exceptions carry no message, so toString() keeps the error dialog from
                    // showing null.
                    final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    runOnUiThread(new Runnable() {  
                        public void run() {  
                            DialogUtils.prepareErrorDialog(SplitBillActivity.this, msg).show();
                        }  
                    });
                    return Integer.valueOf(-1);
                }
                return Integer.valueOf(0);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (this.pd != null) {
                    this.pd.dismiss();
                }
            }
        }.execute(openedBill, newOpenedBill, Boolean.valueOf(payment));
        
    }
    
    /**
     * Returns false as soon as any item lacks a local id; a bill with no items passes.
     */
    private boolean checkItemsId(OpenedBill openedBill) {
        for (OpenedBillItem item : openedBill.getItems()) {
            if (item.getId() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The clicked row's item comes from the view tag. The dialog's value is moved from quantity to
     * newQuantity only if it is non-null, the current quantity is non-zero and |quantity| is at
     * least |value|. For example, quantity 3 with value 2 gives 1 and 2; a value of 4 is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SplitBillAdapter.SplitBillItem item = (SplitBillAdapter.SplitBillItem) view.getTag();
        QuantityChangeOrAllQualtityDialog dlg = new QuantityChangeOrAllQualtityDialog(SplitBillActivity.this, item) {
            @Override
            public void changeQuantity(BigDecimal newQuantity) {
                if (newQuantity != null && item.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                    if (item.getQuantity().abs().subtract(newQuantity.abs()).compareTo(BigDecimal.ZERO) >= 0) {
                        item.setQuantity(item.getQuantity().subtract(newQuantity));
                        item.setNewQuantity(item.getNewQuantity().add(newQuantity));
                        SplitBillActivity.this.adapter.notifyDataSetChanged();
                    }
                }
                // The totals are redrawn even when the entered value was rejected.
                refreshSumBill1AndBill2();
            }
        };
        dlg.show();
    }
 
    /**
     * Finishing on every pause ends this screen whenever another activity opens, which is why
     * going back starts a new OpenedBillActivity instead of returning to a kept one.
     */
    protected void onPause() {
        super.onPause();
        this.finish();
    }
    
}
