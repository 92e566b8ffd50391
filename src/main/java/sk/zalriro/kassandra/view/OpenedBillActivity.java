/*
 * Edits one open restaurant bill and then stores it locally, sends it through BillsRemote, or
 * hands it to the pay, split or estimated-bill flows. The bill comes from the intent or the saved
 * state. Items are added by a three-page pager (bill items, category chooser, product chooser), by
 * the search field and by hardware barcode scanners. The course button's tag holds the current
 * course choice, and the add paths read it. Pending chooser selections must go through
 * writePluSelectionToOpenedBill before any store, compare or validation. StackChangedBillsFactory
 * marks the bill as being edited, and every exit path clears that mark.
 */
package sk.zalriro.kassandra.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.CashdeskSettings;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.DocumentForPrint;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.PluCategory;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.provider.CourseProvider;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.synchro.StackChangedBillsFactory;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.AsyncUtils;
import sk.zalriro.kassandra.util.BluetoothPrinterUtils;
import sk.zalriro.kassandra.util.C4000CardReaderFactory;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.DatalogicBarcodeReaderFactory;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.KT55BarcodeReaderFactory;
import sk.zalriro.kassandra.util.OpenedBillItemSortComparator;
import sk.zalriro.kassandra.util.PluUtils;
import sk.zalriro.kassandra.util.SecurityUtils;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.util.TC51ZebraBarcodeReaderFactory;
import sk.zalriro.kassandra.util.ToastUtils;
import sk.zalriro.kassandra.view.component.CourseChooserDialog;
import sk.zalriro.kassandra.view.component.NotesOptionsDialog;
import sk.zalriro.kassandra.view.component.OpenedBillItemFireNoteDialog;
import sk.zalriro.kassandra.view.component.OpenedBillItemNoteDialog;
import sk.zalriro.kassandra.view.component.OpenedBillNoteDialog;
import sk.zalriro.kassandra.view.component.QuantityChangeDialog;
import sk.zalriro.kassandra.view.component.SearchSuggestionsPluAdapter;
import sk.zalriro.kassandra.view.component.TableAdapter;
import sk.zalriro.kassandra.view.component.TableChooserDialog;
import sk.zalriro.kassandra.view.component.base.KassandraFragmentActivity;

/**
 * Acts as the callback target for its three fragments, the course dialog and the bill's property
 * changes, so every item change, course pick and title update comes back through this one activity
 * and its shared openedBill field.
 */
public class OpenedBillActivity extends KassandraFragmentActivity implements
        PluCategoryChooserFragment.PluCategorySelectedListener, PluChooserFragment.PluSelectedListener,
        OpenedBillFragment.OnClickListener, PropertyChangeListener, CourseChooserDialog.CourseChangedListener {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Extra key under which the bill travels in intents to this, the pay and the split screens,
     * and under which onSaveInstanceState keeps it for the fallback in onCreate.
     */
    public static final String EXTRAKEY_OPENED_BILL = "OPENED_BILL";
    /**
     * Boolean extra that switches the activity to its online paths: saving goes through
     * onlineStoreOpenedBill instead of the local provider, cancelling goes through BillsRemote,
     * and paying uses the quantity increments.
     */
    public static final String EXTRAKEY_ONLINE_EXIST_BILL = "ONLINE_EXIST_BILL";
    public static final String EXTRAKEY_TABLE = "TABLE";

    /**
     * Page positions used by the pager adapter, the page-change listener, back handling and the
     * chooser callbacks; they must match the switch in getItem.
     */
    public static final int INDEX_OPENED_BILL = 0;
    public static final int INDEX_PLU_CATEGORY_CHOOSER = 1;
    public static final int INDEX_PLU_CHOOSER = 2;
    public static final int COUNT = 3;
    public static final int COUNT_LANDSCAPE = 2;

    /**
     * The bill being edited, shared by nearly every method. It is set to null after a local
     * cancel, a discard or an estimated bill, which is what stops onPause from storing it again.
     */
    private OpenedBill openedBill;
    private DomesticCurrency domesticCurrency;
    /**
     * Lazily loaded separator product; see getPluSeparator.
     */
    private Plu pluSeparator = null;
    private OpenedBillFragment openedBillFragment;

    private PluCategoryChooserFragment pluCategoryChooserFragment;
    private PluChooserFragment pluChooserFragment;

    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private AutoCompleteTextView searchView;
    private SearchSuggestionsPluAdapter searchSuggestionsPluAdapter;

    /**
     * Cash desk id parsed from a string preference. It stays 0 when the preference is unset and is
     * passed to search suggestions, code lookups, remote requests and the cash desk settings
     * query.
     */
    private long primaryCashdeskId;

    /**
     * Permission flags start true but are always overwritten in onCreate from the signed user's
     * enabled functions; canSubtractQuantity and the context menus read them.
     */
    private boolean canModifyOrderedBillItem = true;
    private boolean canSubtractQuantityOrderedBillItem = true;
    private boolean privilegeOtherUserBillFinish;
    private boolean canCancelOpenBill = true;
    private boolean canCancelOpenBillItem = true;
    private boolean canNegativeOpenedBillItem = true;

    private boolean onlineExistBill = false;

    private boolean autoSelectionCourse = false;
    private Course systemCourse;

    /**
     * Copy of the bill taken by clone() when the screen opens. The increment calculation compares
     * the current items against it, so it must reflect the state before any edit made here.
     */
    private OpenedBill oldOnlineOpenedBill = null;

    private DatalogicBarcodeReaderFactory datalogicBarcodeReaderFactory;
    private KT55BarcodeReaderFactory kT55BarcodeReaderFactory;
    private TC51ZebraBarcodeReaderFactory tc51ZebraBarcodeReaderFactory;

    private C4000CardReaderFactory c4000CardReaderFactory;
    
    /**
     * Configured scanner type, parsed from preferences in initEANReader.
     */
    private int eanReaderType;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs only for a signed-in user; otherwise no view, fragment or bill is set up.
        if (SecurityUtils.checkUserSignIn(this)) {

            setContentView(R.layout.activity_opened_bill);
            // The intent extra takes priority, and the saved state is only a fallback. When
            // neither holds a bill, the list screen is started and setup stops, because every
            // later step dereferences openedBill.
            openedBill = (OpenedBill) getIntent().getExtras().get(EXTRAKEY_OPENED_BILL);
            if (openedBill == null) {
                if (savedInstanceState == null) {
                    startActivity(new Intent(this, OpenedBillsActivity.class));
                    return;
                } else {
                    openedBill = (OpenedBill) savedInstanceState.get(EXTRAKEY_OPENED_BILL);
                    if (openedBill == null) {
                        startActivity(new Intent(this, OpenedBillsActivity.class));
                        return;
                    }
                }
            }

            // A stored bill that the change stack still reports as in progress, not yet
            // synchronized and carrying a transaction id is refused, and the user is sent back to
            // the list.
            if (openedBill.getId() != null) {
                if (StackChangedBillsFactory.getInstance().isInProgress(openedBill.getId())
                        && !openedBill.isSynchronizedBill()) {
                        if (openedBill.getTransactionId() != null) {
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A toast, as this screen closes for the list at once.
                                    ToastUtils.toastWarning(getString(R.string.opened_bills_activity_can_not_open_opened_bill_invalid_state,
                                            openedBill.getName()));
                                }
                            });

                            gotoOpenedBillsActivity();
                        }
                }

                // Claims the edit mark for this bill id. When the factory does not grant it, the
                // user goes back to the list, although setup continues in this call.
                if (!StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(openedBill.getId())) {
                    gotoOpenedBillsActivity();
                }
            }

            domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(this);

            onlineExistBill = Boolean.valueOf(getIntent().getBooleanExtra(EXTRAKEY_ONLINE_EXIST_BILL, false));
            // Snapshot taken before the property listener is attached and before any edit, so
            // increments are later measured from the opened state.
            if (oldOnlineOpenedBill == null) {
                try {
                    oldOnlineOpenedBill = (OpenedBill) openedBill.clone();
                } catch (CloneNotSupportedException e) {
                    logger.error(e.getMessage(), e);
                    e.printStackTrace();
                }
            }

            // Lets propertyChange mirror name and note changes into the title views; onDestroy
            // removes the listener again.
            openedBill.addPropertyChangeListener(this);

            // zistit predvolenu pokladnicu
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String sPrimaryCashdeskId = pref.getString("kassandra.primaryCashdeskId", null);
            if (sPrimaryCashdeskId != null) {
                primaryCashdeskId = Long.valueOf(sPrimaryCashdeskId);
            }

            User signedUser = ((KassandraApp) getApplication()).getSignedUser();
            // Each flag is true only when the matching function code appears in the signed user's
            // enabled functions.
            canModifyOrderedBillItem = signedUser.getEnabledFunctions().contains(
                    "ORDERED_BILL_ITEMS_MODIFY");
            canSubtractQuantityOrderedBillItem = signedUser.getEnabledFunctions().contains(
                    "ORDERED_BILL_ITEMS_LOWER_AMOUNT");
            privilegeOtherUserBillFinish =
                    signedUser.getEnabledFunctions().contains("OTHER_USER_BILL_FINISH");

            canCancelOpenBill = signedUser.getEnabledFunctions().contains("OPEN_BILL_CANCEL");
            canCancelOpenBillItem = signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_CANCEL");
            canNegativeOpenedBillItem = signedUser.getEnabledFunctions().contains("BILL_ITEMS_NEGATIVE");

            // Fresh fragment instances are created and wired to this activity as listener; the
            // pager adapter below always returns these same instances.
            openedBillFragment = new OpenedBillFragment();
            openedBillFragment.setOnClickListener(this);
            pluCategoryChooserFragment = new PluCategoryChooserFragment();
            pluCategoryChooserFragment.setPluCategorySelectedListener(this);
            pluChooserFragment = new PluChooserFragment();
            pluChooserFragment.setPluSelectedListener(this);

            final ActionBar actionBar = getActionBar();
            actionBar.setCustomView(R.layout.layout_opened_bill_title);
            // Tapping the custom title opens its context menu, and registering it lets
            // onCreateContextMenu build the bill title menu for it.
            actionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContextMenu(actionBar.getCustomView());
                }
            });
            registerForContextMenu(actionBar.getCustomView());

            // zobrazit sipku "home"
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            TextView tvDescription = (TextView) findViewById(R.id.textViewOpenedBillDescription);
            tvDescription.setText(openedBill.getNote() != null ? openedBill.getNote() : "");

            viewPager = (ViewPager) findViewById(R.id.activity_opened_bill);
            // Tracks the selected page and reacts only when a scroll has settled (offset 0), so
            // half-swiped states do not toggle views.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Last page reported by onPageSelected; onPageScrollStateChanged compares it with
                // the settling state.
                private int index;

                @Override
                public void onPageSelected(int index) {
                    this.index = index;
                }

                @Override
                public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
                    // The chooser action is shown only while the bill page is fully in view and
                    // hidden on the chooser pages.
                    View view = findViewById(R.id.action_plu_chooser);
                    if ((view != null) && (positionOffset == 0)) {
                        view.setVisibility(index == INDEX_OPENED_BILL ? View.VISIBLE : View.GONE);
                    }
                    if ((index != INDEX_OPENED_BILL) && (positionOffset == 0)) {
                        closeKeyboard();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Leaving the product chooser page with a swipe moves its selected quantities
                    // into the bill. The transfer is posted so it runs after the current pager
                    // callback returns.
                    if ((index == INDEX_PLU_CHOOSER) && (state == ViewPager.SCROLL_STATE_SETTLING)) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                writePluSelectionToOpenedBill(true);
                            }
                        });
                    }
                }
            });
            // Fixed three-page adapter; any index outside the three constants yields null.
            pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int index) {
                    Fragment fragment = null;
                    switch (index) {
                        case INDEX_OPENED_BILL:
                            fragment = openedBillFragment;
                            break;
                        case INDEX_PLU_CATEGORY_CHOOSER:
                            fragment = pluCategoryChooserFragment;
                            break;
                        case INDEX_PLU_CHOOSER:
                            fragment = pluChooserFragment;
                            break;
                    }
                    return fragment;
                }

                @Override
                public int getCount() {
                    return COUNT;
                }
            };
            viewPager.setAdapter(pagerAdapter);

            // The course button's tag is shared state read by getChosenCourse, addPluToOpenedBill,
            // writePluSelectionToOpenedBill and onPluSelected. Boolean.TRUE means automatic course
            // selection, a Course means that course, and null means no course.
            final Button btnCourse = (Button) findViewById(R.id.buttonOpenedBillSearchCourse);
            btnCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseChooserDialog dlg = new CourseChooserDialog(OpenedBillActivity.this, true);
                    dlg.setCourseChangedListener(OpenedBillActivity.this);
                    dlg.show();
                }
            });

            // The database is opened only to read the system course and is closed in finally even
            // when the lookup throws.
            SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
            try {

                CourseProvider courseProvider = new CourseProvider(db);
                systemCourse = courseProvider.getSystemCourse();

                // When a system course exists and at least one bill item already has a course, the
                // button shows the system course. For example, a bill with one item in course 2
                // makes the button tag the system course, not course 2.
                if (systemCourse != null) {
                    for (OpenedBillItem item : openedBill.getItems()) {
                        if (item.getCourseId() != null) {
                            btnCourse.setTag(systemCourse);
                            btnCourse.setText(systemCourse.getCode() != null ? systemCourse.getCode().trim() : "");
                        }
                    }
                }

            } finally {
                if (db != null) {
                    db.close();
                }
            }

            searchView = (AutoCompleteTextView) findViewById(R.id.searchViewOpenedBill);
            //nastavim defaultne aby to bol klasicky klavik a nie ciselnik (v zavislosti na nastaveni)
            searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

            // Search type preference, default "3". Types 2 and 4 start with the numeric keyboard,
            // and types 3 and 4 also get the magnifier toggle below.
            int searchType = Integer.valueOf(pref.getString("kassandra.pluSearch.searchType", "3"));
            if ((searchType == 2) || (searchType == 4)) {
                searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            searchView.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
            searchSuggestionsPluAdapter = new SearchSuggestionsPluAdapter(this, primaryCashdeskId);
            searchView.setAdapter(searchSuggestionsPluAdapter);
            // Minimum number of typed characters before suggestions appear, read from a string
            // preference.
            searchView.setThreshold(Integer.valueOf(pref.getString("kassandra.pluSearch.minNumberOfChars", "1")));
            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Picking a suggestion adds one unit, then clears focus, the suggestion cache
                    // and the text, and returns to the bill page so the next search starts empty.
                    if (position >= 0) {
                        Plu plu = searchSuggestionsPluAdapter.getPlu(position);
                        addPluToOpenedBill(plu, true);
                        searchView.clearFocus();
                        searchSuggestionsPluAdapter.resetCache();
                        searchView.setText("");
                        viewPager.setCurrentItem(INDEX_OPENED_BILL);
                    }
                }
            });
            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard action first takes the top suggestion. Only when none exists is
                    // the typed text tried as a numeric product code.
                    Plu plu = searchSuggestionsPluAdapter.getPlu(0);
                    if (plu != null) {
                        addPluToOpenedBill(plu, true);
                        searchView.clearFocus();
                        searchSuggestionsPluAdapter.resetCache();
                        searchView.setText("");
                        viewPager.setCurrentItem(INDEX_OPENED_BILL);
                    } else if ((v.getText() != null) && (v.getText() != null)) {
                        String sCodePlu = v.getText().toString().trim();
                        // Only digit-only text is looked up by code; for example "42" lists
                        // products with code 42 at the primary cash desk and adds the first match.
                        // Digits beyond the int range throw NumberFormatException, which is only
                        // logged.
                        if ((sCodePlu != null) && (!sCodePlu.isEmpty()) && StringUtils.isNumeric(sCodePlu)) {
                            try {
                                Integer codePlu = Integer.valueOf(sCodePlu);
                                DatabaseHelper dh = new DatabaseHelper(OpenedBillActivity.this);
                                try {
                                    PluProvider pp = new PluProvider(dh.getReadableDatabase());
                                    List<Plu> pluList = pp.listPlu(primaryCashdeskId, null, null, codePlu);
                                    if (pluList.size() > 0) {
                                        addPluToOpenedBill(pluList.get(0), true);
                                        searchView.clearFocus();
                                        searchSuggestionsPluAdapter.resetCache();
                                        searchView.setText("");
                                        viewPager.setCurrentItem(INDEX_OPENED_BILL);
                                    }
                                } finally {
                                    if (dh != null) {
                                        dh.close();
                                    }
                                }
                            } catch (NumberFormatException ex) {
                                logger.warn(ex.getMessage());
                            }
                        }
                    }
                    // The editor action is always consumed, whether or not a product was added.
                    return true;
                }
            });

            // For search types 3 and 4 the magnifier icon toggles between the
            // text-with-autocomplete keyboard and the numeric one.
            if ((searchType == 3) || (searchType == 4)) {
                ImageView imgLupa = (ImageView) findViewById(R.id.imageViewLupa1);
                imgLupa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (searchView.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE)) {
                                    searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else {
                                    searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                                }
                            }
                        });
                    }
                });
            }

            /* Vyvola propertyChange, aby sa zobrazil nazov uctu */
            String name = openedBill.getName();
            openedBill.setName("");
            openedBill.setName(name);

            // Fills the total shown in the title before the user can interact.
            refreshTotalPrice();

            TextView textViewOpenedBillTitleTotalPrice = (TextView)
                    findViewById(R.id.textViewOpenedBillTitleTotalPrice);
            textViewOpenedBillTitleTotalPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the total pays a local bill via goToPayBillActivity. An online bill
                    // is paid only by its owner or a user holding the other-user finish privilege;
                    // anyone else gets a toast.
                    if (!onlineExistBill) {
                        goToPayBillActivity();
                    } else if (((KassandraApp) getApplication()).getSignedUser().getId().equals(openedBill.getUserId())
                            || privilegeOtherUserBillFinish) {
                        goToPayOnlineBill();
                    } else {
                        Toast.makeText(OpenedBillActivity.this,
                                R.string.opened_bill_dont_have_privilege_for_finish, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // When automatic course selection is enabled in preferences, it replaces any course
            // tag set above with Boolean.TRUE and shows the icon instead of a code.
            autoSelectionCourse = pref.getBoolean("kassandra.autoselectionCourse", false);
            if (autoSelectionCourse) {
                btnCourse.setTag(Boolean.TRUE);
                btnCourse.setText(null);
                btnCourse.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_action_important), null, null, null);
            }

            // Scanner factories created here are started in onResume and released in onPause.
            initEANReader(pref);
        }
    }

    /**
     * A scanner factory is created only when its device check and the configured reader type both
     * match. All scanners end up in onEanFromBarcodeReader, except the last type, for which no
     * read listener is attached here.
     */
    private void initEANReader(SharedPreferences pref) {
        String sEANReaderType = pref.getString("kassandra.accounting.eanReaderType", String.valueOf(KassandraConsts.EAN_READER_TYPE_NONE));
        eanReaderType = Integer.valueOf(sEANReaderType);
        // The three card-reader barcode types map one-to-one onto the factory's reading modes; the
        // null check below covers a type that matched none of them.
        if (C4000CardReaderFactory.isC4000() && (eanReaderType == KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_1D || eanReaderType == KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_2D || eanReaderType == KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_2D_SOFT)) {
            switch (eanReaderType) {
                case KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_1D:
                    c4000CardReaderFactory = new C4000CardReaderFactory(this, C4000CardReaderFactory.READING_TYPE_BARCODE_1D);
                    break;
                case KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_2D:
                    c4000CardReaderFactory = new C4000CardReaderFactory(this, C4000CardReaderFactory.READING_TYPE_BARCODE_2D);
                    break;
                case KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_2D_SOFT:
                    c4000CardReaderFactory = new C4000CardReaderFactory(this, C4000CardReaderFactory.READING_TYPE_BARCODE_2D_SOFT);
                    break;
            }

            if (c4000CardReaderFactory != null) {
                c4000CardReaderFactory.setOnCardReadedListener(new C4000CardReaderFactory.OnCardReadedListener() {
                    @Override
                    public void onCardReaded(String id, String type, String data) {
                        // Only the read id is used as the code; the type and data arguments are
                        // ignored.
                        onEanFromBarcodeReader(id);
                    }
                });
            }
        }

        if (DatalogicBarcodeReaderFactory.isDatalogicDevice() && eanReaderType == KassandraConsts.EAN_READER_TYPE_DL40_DATALOGIC) {
            datalogicBarcodeReaderFactory = new DatalogicBarcodeReaderFactory(this, false);
            datalogicBarcodeReaderFactory.setOnBarcodeReadedListener(new DatalogicBarcodeReaderFactory.OnBarcodeReadedListener() {
                @Override
                public void onBarcodeReaded(String barcode) {
                    onEanFromBarcodeReader(barcode);
                }
            });
        }
        //Skener pre KT55
        if (KT55BarcodeReaderFactory.isKT55Device() && eanReaderType == KassandraConsts.EAN_READER_TYPE_KT55_SPEEDATA) {
            kT55BarcodeReaderFactory = new KT55BarcodeReaderFactory(this, false);
            kT55BarcodeReaderFactory.setOnBarcodeReadedListener(new KT55BarcodeReaderFactory.OnBarcodeReadedListener() {
                @Override
                public void onBarcodeReaded(String barcode) {
                    // This scanner clears the search text and shows the scanned code as a toast
                    // before the lookup.
                    searchView.setText("");
                    ToastUtils.toastInfo(barcode);
                    onEanFromBarcodeReader(barcode);
                }
            });
        }

        //Skener pre Zebra TC51
        if (TC51ZebraBarcodeReaderFactory.isTC51ZebraDevice() && eanReaderType == KassandraConsts.EAN_READER_TYPE_TC51_ZEBRA) {
            tc51ZebraBarcodeReaderFactory = new TC51ZebraBarcodeReaderFactory(this, false);
        }

    }

    /**
     * Online payment recomputes the quantity increments against the opening snapshot and moves
     * pending chooser selections into the bill. The pay screen is opened only when the items pass
     * validation, and it also receives the online flag.
     */
    private void goToPayOnlineBill() {

        applyIncrementToOnlineOpenedBill();

        writePluSelectionToOpenedBill(false);
        if (validateItemsOpenedBill(openedBill)) {
            Intent intent = new Intent(OpenedBillActivity.this, PayBillActivity.class);
            intent.putExtra(EXTRAKEY_OPENED_BILL, openedBill);
            intent.putExtra(EXTRAKEY_ONLINE_EXIST_BILL, onlineExistBill);
            startActivity(intent);
        }
    }

    /**
     * A local bill can be paid by its owner or by a privileged user. A bill never stored is first
     * saved with the synchronized flag briefly set to true and reset right afterwards. The bill is
     * then marked as being edited by id and stored again before the pay screen opens.
     */
    private void goToPayBillActivity() {
        if (openedBill.getUserId().equals(((KassandraApp) getApplication()).getSignedUser().getId())
                || privilegeOtherUserBillFinish) {
            writePluSelectionToOpenedBill(false);
            if (validateItemsOpenedBill(openedBill)) {
                OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillActivity.this);
                if (openedBill.getId() == null) {
                    openedBill.setSynchronizedBill(true);
                    provider.storeOpenedBill(openedBill, true);
                    openedBill.setSynchronizedBill(false);
                }

                StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(openedBill.getId());
                provider.storeOpenedBill(openedBill, true);

                Intent intent = new Intent(OpenedBillActivity.this, PayBillActivity.class);
                intent.putExtra(EXTRAKEY_OPENED_BILL, openedBill);
                startActivity(intent);
            }
        } else {
            Toast.makeText(OpenedBillActivity.this,
                    R.string.opened_bill_dont_have_privilege_for_finish, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the current course from the button tag: an explicit Course wins; otherwise
     * Boolean.TRUE with a known system course yields the system course; any other case yields
     * null.
     */
    public Course getChosenCourse() {
        Button btnCourse = (Button) findViewById(R.id.buttonOpenedBillSearchCourse);
        boolean autoSelection = (btnCourse.getTag() instanceof Boolean)
                && ((Boolean) btnCourse.getTag()).booleanValue();
        Course course = (btnCourse.getTag() instanceof Course)
                ? (Course) btnCourse.getTag() : null;
        if ((course == null) && autoSelection && (systemCourse != null)) {
            course = systemCourse;
        }
        return course;
    }

    /**
     * An empty item list or any item with a negative price blocks closing, and each case has its
     * own toast. Zero prices pass.
     */
    private boolean validateItemsOpenedBill(OpenedBill openedBill) {
        if (openedBill.getItems().isEmpty() || (openedBill.getItems().size() == 0)) {
            Toast.makeText(this, R.string.opened_bill_empty_items_list, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            for (OpenedBillItem obi : openedBill.getItems()) {
                if (obi.getPrice().compareTo(BigDecimal.ZERO) < 0) {
                    Toast.makeText(this, R.string.could_not_close_bill_on_kassandra,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gives the course only to items that have none and leaves existing course ids untouched; a
     * null course changes nothing.
     */
    private void coursesToUncoursedItems(Course course) {
        if (course != null) {
            // priradit zvoleny chod polozkam bez chodu
            for (OpenedBillItem item : openedBill.getItems()) {
                if (item.getCourseId() == null) {
                    item.setCourseId(course.getId());
                }
            }
        }
    }

    /**
     * Adds one unit of a product. Under automatic selection the product category's course
     * overrides the resolved course. For example, with tag TRUE, system course S and a category
     * mapped to course C, the item gets C; if the category has no course, it gets S.
     */
    private void addPluToOpenedBill(Plu plu, final boolean scrollTo) {

        Button btnCourse = (Button) findViewById(R.id.buttonOpenedBillSearchCourse);
        boolean autoSelection = (btnCourse.getTag() instanceof Boolean)
                && ((Boolean) btnCourse.getTag()).booleanValue();
        Course course = (btnCourse.getTag() instanceof Course)
                ? (Course) btnCourse.getTag() : null;
        if ((course == null) && autoSelection && (systemCourse != null)) {
            course = systemCourse;
        }

        // Pri automatickom vybere chodu sa chod urci podla kategorie PLU
        if (autoSelection && (course != null) && (plu.getPluCategoryId() != null)) {
            Course c = getCourseFromPluCategory(plu.getPluCategoryId());
            course = (c != null) ? c : course;
        }

        final OpenedBillItem openedBillItem = openedBillFragment.addOpenedBillItem(plu, BigDecimal.ONE, course, false);

        // After adding, items still without a course receive the system course, but only when some
        // course was used and a system course exists.
        if ((course != null) && (systemCourse != null)) {
            coursesToUncoursedItems(systemCourse);
        }

        // Refreshing the list, the total and the scroll position runs on the UI thread, so this
        // method can also be reached from scanner callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openedBillFragment.getAdapter().notifyDataSetChanged();
                refreshTotalPrice();
                if (scrollTo) {
                    openedBillFragment.scrollToOpenedBillItem(openedBillItem);
                }
            }
        });
        // Runs after the item is already in the bill, so the note dialogs edit the added item.
        enforceNoteForOpenedBillItemIfNeeded(plu, openedBillItem);
    }

    /**
     * When the product's category demands notes, a note dialog opens at once. The
     * offerDefaultNotes preference picks the option list or free text, and dismissing either
     * dialog scrolls back to the item.
     */
    private void enforceNoteForOpenedBillItemIfNeeded(Plu plu, final OpenedBillItem obi) {
        if (plu.getPluCategoryId() != null) {
            PluCategory pluCategory = null;
            DatabaseHelper dh = new DatabaseHelper(this);
            try {
                PluProvider pp = new PluProvider(dh.getReadableDatabase());
                pluCategory = pp.getPluCategory(plu.getPluCategoryId());
            } finally {
                dh.close();
            }
            if ((pluCategory != null) && (pluCategory.isEnforceNotes())) {
                boolean defaultNotesFirst = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("kassandra.offerDefaultNotes", false);
                if (defaultNotesFirst) {
                    NotesOptionsDialog dlg = new NotesOptionsDialog(this,
                            openedBillFragment.getAdapter(), obi, null);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getOpenedBillFragment().scrollToOpenedBillItem(obi);
                        }
                    });
                    dlg.show();
                } else {
                    OpenedBillItemNoteDialog dlg = new OpenedBillItemNoteDialog(this,
                            openedBillFragment.getAdapter(), obi);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getOpenedBillFragment().scrollToOpenedBillItem(obi);
                        }
                    });
                    dlg.show();
                }
            }
        }
    }

    /**
     * Moves the chooser's product-to-quantity selection into bill items, for example {A: 2, B: 1}
     * becomes items of 2 and 1. Clearing the map afterwards makes repeated calls add nothing,
     * which is why store, compare, validate, split and estimate all call it first. It is
     * synchronized because both the page listener and those paths reach it.
     */
    private synchronized void writePluSelectionToOpenedBill(final boolean scrollTo) {

        // vybrané PLU položky preniesť do položiek účtu
        if (pluChooserFragment.getPluAdapter() != null) {
            Map<Plu, BigDecimal> pluSelection = pluChooserFragment.getPluAdapter().getMapPluSelection();
            if ((pluSelection != null) && (pluSelection.size() > 0)) {
                Button btnCourse = (Button) findViewById(R.id.buttonOpenedBillSearchCourse);
                boolean autoSelection = (btnCourse.getTag() instanceof Boolean)
                        && ((Boolean) btnCourse.getTag()).booleanValue();
                Course course = (btnCourse.getTag() instanceof Course)
                        ? (Course) btnCourse.getTag() : null;

                if ((course == null) && autoSelection && (systemCourse != null)) {
                    course = systemCourse;
                }

                // Unlike addPluToOpenedBill, existing uncoursed items receive the chosen course
                // itself before the new items are added.
                coursesToUncoursedItems(course);

                final List<OpenedBillItem> addedItems = new LinkedList<OpenedBillItem>();
                for (Plu plu : pluSelection.keySet()) {

                    // Under automatic selection each product's category course overrides the
                    // chosen course, and the chosen course is the fallback.
                    if (autoSelection && (course != null) && (plu.getPluCategoryId() != null)) {
                        Course c = getCourseFromPluCategory(plu.getPluCategoryId());
                        addedItems.add(openedBillFragment.addOpenedBillItem(plu, pluSelection.get(plu),
                                ((c != null) ? c : course), false));
                    } else {
                        addedItems.add(openedBillFragment.addOpenedBillItem(plu, pluSelection.get(plu),
                                course, false));
                    }
                }

                pluSelection.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openedBillFragment.getAdapter().notifyDataSetChanged();
                        refreshTotalPrice();
                        if (scrollTo) {
                            // Scrolls to the first item added, then empties the list.
                            if ((addedItems != null) && (addedItems.size() > 0)) {
                                OpenedBillItem obi = addedItems.get(0);
                                openedBillFragment.scrollToOpenedBillItem(obi);
                                addedItems.clear();
                            }
                        }
                    }
                });
                // Without scrolling, the posted runnable never reads the list, so it is emptied
                // right away.
                if (!scrollTo) {
                    addedItems.clear();
                }

            }
        }

    }

    /**
     * Returns the course linked to a product category, or whatever the provider gives for an
     * unmapped category; callers keep their own course when the result is null.
     */
    private Course getCourseFromPluCategory(Long pluCategoryId) {
        DatabaseHelper dh = new DatabaseHelper(this);
        try {
            PluProvider pp = new PluProvider(dh.getReadableDatabase());
            //získaj chod
            return pp.getCourseFromPluCategory(pluCategoryId);
        } finally {
            dh.close();
        }
    }

    /**
     * Shows the bill sum, formatted by AccountingUtils, followed by the domestic currency sign in
     * the title button.
     */
    public void refreshTotalPrice() {
        Button btnTotalPrice = (Button) findViewById(R.id.textViewOpenedBillTitleTotalPrice);
        String priceText = AccountingUtils.formatBillPrice(this, openedBill.getPriceSum());
        btnTotalPrice.setText(priceText + " " + domesticCurrency.getSign());
    }

    public OpenedBill getOpenedBill() {
        return openedBill;
    }

    public OpenedBillFragment getOpenedBillFragment() {
        return openedBillFragment;
    }

    @Override
    protected void onDestroy() {
        // The bill may already be null after a cancel or discard, so the listener is removed only
        // when one is left; super runs in any case.
        try {
            if (openedBill != null) {
                openedBill.removePropertyChangeListener(this);
            }
        } finally {
            super.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate rebuild the screen from the saved state when the intent carries no bill.
        outState.putSerializable(EXTRAKEY_OPENED_BILL, openedBill);
    }

    /**
     * A stored bill left with no actual items (separators excluded by AccountingUtils) is
     * cancelled instead of saved. Otherwise the bill gets the visit time and the ordering flag, is
     * stored, and is replaced by the copy read back from the provider. Finally the edit mark is
     * cleared.
     */
    private synchronized void storeOpenedBill(boolean storeWithoutOrdering) {

        writePluSelectionToOpenedBill(false);

        if ((openedBill.getId() != null) &&
                AccountingUtils.getOnlyActualItems(openedBill, getPluSeparator()).isEmpty()) {

            cancelOpenedBill();

        } else {

            OpenedBillProvider provider = OpenedBillProvider.getInstance(this);

            openedBill.setLastVisitTable(new Date());
            openedBill.setStoredWithoutOrdering(storeWithoutOrdering);
            provider.storeOpenedBill(openedBill, true);
            openedBill = provider.getOpenedBill(openedBill.getId());

            // The flag picks the toast: false reports the bill as ordered, and true reports it as
            // only stored.
            if (!storeWithoutOrdering) {
                Toast.makeText(getBaseContext(),
                        R.string.opened_bill_activity_bill_was_ordered,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), R.string.opened_bill_activity_bill_was_stored,
                        Toast.LENGTH_SHORT).show();
            }

            StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
        }
    }

    /**
     * Requires the bill-cancel privilege. Online bills are cancelled through BillsRemote on a
     * background task behind a non-cancellable progress dialog. Local bills are cancelled in the
     * provider under the signed user, and the screen returns to the list.
     */
    private void cancelOpenedBill() {
        if (!canCancelOpenBill) {
            Toast.makeText(OpenedBillActivity.this, R.string.dont_have_privileges_for_bill_cancelation,
                    Toast.LENGTH_LONG).show();
        } else {

            if (onlineExistBill) {

                AsyncTask asyncTask = new AsyncTask() {

                    private ProgressDialog pd;

                    @Override
                    protected void onPreExecute() {
                        pd = new ProgressDialog(OpenedBillActivity.this);
                        pd.setTitle(null);
                        pd.setMessage(OpenedBillActivity.this.getText(R.string.communication));
                        pd.setCancelable(false);
                        pd.setIndeterminate(true);
                        pd.show();
                    }

                    @Override
                    protected Object doInBackground(Object... objects) {

                        try {
                            BillsRemote billsRemote = new BillsRemote(OpenedBillActivity.this);

                            SynchroRequest request = new SynchroRequest();
                            request.setOpenedBill(openedBill);
                            request.setUserId(((KassandraApp) getApplication()).getSignedUser().getId());
                            request.setPrimaryCashdeskId(primaryCashdeskId);

                            final ReturnMessage returnMessage =
                                    billsRemote.onlineCancelOpenedBill(request);

                            // A null return message means the remote cancel succeeded. Any message
                            // is logged and shown as a warning, and the user stays on the bill.
                            if (returnMessage == null) {
                                gotoOpenedBillsActivity();
                            } else {
                                logger.error(returnMessage.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.prepareWarningDialog(
                                                OpenedBillActivity.this, returnMessage.getMessage()).show();
                                    }
                                });
                            }

                        } catch (final Exception ex) {
                            logger.error(ex.getMessage(), ex);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.prepareErrorDialog(
                                            OpenedBillActivity.this, ex.getMessage()).show();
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

            } else {

                OpenedBillProvider provider = OpenedBillProvider.getInstance(this);

                provider.cancelOpenedBill(openedBill, KassandraApp.getInstance().getSignedUser().getId());
                Toast.makeText(getBaseContext(), R.string.opened_bill_activity_bill_was_canceled, Toast.LENGTH_SHORT).show();

                StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);

                // Clearing the bill keeps onPause from storing it again after the cancel.
                openedBill = null;

                gotoOpenedBillsActivity();

            }
        }
    }

    /**
     * Returns true when the bill differs from what is saved. A never-stored bill counts as changed
     * only when it has items, and a stored bill is compared with equals against a fresh database
     * read. Calling it also moves pending chooser selections into the bill.
     */
    private boolean wasChangeOnOpenedBill() {

        boolean changed = true;

        writePluSelectionToOpenedBill(false);

        if (openedBill.getId() == null) {
            if (openedBill.getItems().isEmpty()) {
                // neulozeny ucet bez poloziek, ziadna zmena
                changed = false;
            }
        } else {
            OpenedBillProvider provider = OpenedBillProvider.getInstance(this);
            OpenedBill dbOpenedBill = provider.getOpenedBill(openedBill.getId());
            if (openedBill.equals(dbOpenedBill)) {
                // ucet sa zhoduje s ulozenym v DB
                changed = false;
            }
        }

        return changed;
    }

    @Override
    public void onBackPressed() {
        // On the bill page, back saves and leaves. An online bill is always sent through
        // BillsRemote, and the screen changes only on success. A local bill is stored as ordered
        // when it changed or was stored without ordering, and then the list opens. On a chooser
        // page, back just returns to the bill page.
        if (viewPager.getCurrentItem() == INDEX_OPENED_BILL) {

            if (onlineExistBill) {
                // The result is unused; the call is made for its selection transfer before the
                // online send.
                wasChangeOnOpenedBill();
                onlineStoreOpenedBill();
            } else {

                if (wasChangeOnOpenedBill() || openedBill.isStoredWithoutOrdering()) {
                    openedBill.setSynchronizedBill(false);
                    storeOpenedBill(false);
                }

                gotoOpenedBillsActivity();

            }

        } else {
            viewPager.setCurrentItem(INDEX_OPENED_BILL, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {

                // Home returns to the bill page only when retail sales are allowed and another
                // page is shown; otherwise it saves and leaves exactly as back does.
                boolean flagRetailSalesAllowed = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("kassandra.retailSalesAllowed", false);

                // zobrazit hlavné okno
                if (flagRetailSalesAllowed && (viewPager.getCurrentItem() != INDEX_OPENED_BILL)) {
                    viewPager.setCurrentItem(INDEX_OPENED_BILL, true);
                } else {

                    if (onlineExistBill) {
                        wasChangeOnOpenedBill();
                        onlineStoreOpenedBill();
                    } else {

                        if (wasChangeOnOpenedBill() || openedBill.isStoredWithoutOrdering()) {
                            openedBill.setSynchronizedBill(false);
                            storeOpenedBill(false);
                        }

                        gotoOpenedBillsActivity();
                    }
                }

                break;
            }

            // vytlačiť bloček pre zákazníka
            case R.id.action_retail_sales_print: {
                // Prints in the background with the retail sales EAN left-padded to 14 characters
                // with '0', for example "12345" becomes "00000000012345".
                AsyncUtils.executeAsyncTask(this, new Runnable() {
                    @Override
                    public void run() {
                        BluetoothPrinterUtils.printRetailSalesDocumentForCustomer(
                                openedBill.getName(),
                                StringUtils.leftPad(
                                        openedBill.getRetailSalesEan(), 14, '0'),
                                null
                        );
                    }
                });
                break;
            }

            // Prejsť na výber kategórie položiek
            case R.id.action_plu_chooser: {
                viewPager.setCurrentItem(INDEX_PLU_CATEGORY_CHOOSER);
                break;
            }
        }

        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an online bill through BillsRemote on a background task behind a non-cancellable
     * progress dialog. A null return message opens the list, and any message shows a warning and
     * keeps the user on the bill. A null response shows nothing and the user stays.
     */
    private void onlineStoreOpenedBill() {

        AsyncTask asyncTask = new AsyncTask() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(OpenedBillActivity.this);
                pd.setTitle(null);
                pd.setMessage(OpenedBillActivity.this.getText(R.string.communication));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {

                try {
                    BillsRemote billsRemote = new BillsRemote(OpenedBillActivity.this);

                    SynchroRequest request = new SynchroRequest();

                    // zoradit polozky
                    Collections.sort(openedBill.getItems(), new OpenedBillItemSortComparator());

                    request.setOpenedBill(openedBill);
                    request.setUserId(((KassandraApp) getApplication()).getSignedUser().getId());

                    // Runs after the request already points at the bill; both refer to the same
                    // object, so the increments and the change time are part of what is sent.
                    applyIncrementToOnlineOpenedBill();

                    // nastav datum a cas poslednej zmeny
                    request.getOpenedBill().setLastChange(new Date());

                    final SynchroResponse response = billsRemote.onlineStoreOpenedBill(request);
                    if (response != null) {

                        if (response.getReturnMessage() == null) {
                            gotoOpenedBillsActivity();
                        } else {
                            final ReturnMessage sprava = response.getReturnMessage();
                            logger.error(sprava.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.prepareWarningDialog(OpenedBillActivity.this, sprava.getMessage()).show();
                                }
                            });
                        }
                    }

                } catch (final Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareErrorDialog(OpenedBillActivity.this, ex.getMessage()).show();
                        }
                    });
                }

                return null;
            }

            // Same calculation as the activity's own applyIncrementToOnlineOpenedBill. Inside this
            // task the unqualified call resolves to this copy.
            private void applyIncrementToOnlineOpenedBill() {
                for (OpenedBillItem item : openedBill.getItems()) {
                    if (item.getBlueGastroOpenedBillItemId() != null) {
                        OpenedBillItem oldItem = getOpenedBillItemFromOpenedBill(
                                item.getBlueGastroOpenedBillItemId());
                        BigDecimal inc = item.getQuantity().subtract(
                                BigDecimal.ONE.multiply(BigDecimal.ONE.negate())
                                        .multiply(oldItem.getLastQuantityIncrement())
                                        .add(oldItem.getQuantity()));
                        item.setLastQuantityIncrement(inc);
                    }
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                if (pd != null) {
                    pd.dismiss();
                }
            }

            // Linear search of the opening snapshot by ordered-item id, returning the first match
            // or null.
            private OpenedBillItem getOpenedBillItemFromOpenedBill(long openedBillItemId) {
                OpenedBillItem i = null;
                for (OpenedBillItem item : oldOnlineOpenedBill.getItems()) {
                    if (item.getBlueGastroOpenedBillItemId().compareTo(openedBillItemId) == 0) {
                        i = item;
                        break;
                    }
                }
                return i;
            }
        };

        asyncTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_opened_bill, menu);

        // viditelnost položky menu tlačiť bloček pre zákazníka
        MenuItem menuItem = menu.findItem(R.id.action_retail_sales_print);
        // The print action is shown only when the fragment allows retail sales and document
        // printing and the bill has a non-blank retail EAN.
        menuItem.setVisible(openedBillFragment != null && openedBill != null
                && openedBillFragment.isFlagRetailSalesAllowed()
                && openedBillFragment.isFlagRetailSalesPrintDoc()
                && !StringUtils.isBlank(openedBill.getRetailSalesEan()));

        return true;
    }

    private void gotoOpenedBillsActivity() {
        // Clears the edit mark before the list starts; this activity is not finished here, and
        // onPause finishes it when it leaves the screen.
        StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
        startActivity(new Intent(OpenedBillActivity.this, OpenedBillsActivity.class));
    }

    private void closeKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = findViewById(R.id.searchViewOpenedBill);
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onPluCategorySelected(PluCategory pluCategory) {
        // Switches to the product page first and then loads the chosen category's products into
        // it.
        viewPager.setCurrentItem(INDEX_PLU_CHOOSER);
        pluChooserFragment.refreshData(pluCategory);
    }

    @Override
    public void onPluSelected(Plu plu, BigDecimal quantity) {
        // Adds a product picked directly in the chooser with the chosen quantity. The course is
        // resolved the same way as in addPluToOpenedBill, but uncoursed items get the resolved
        // course before the add rather than the system course after it.
        viewPager.setCurrentItem(INDEX_OPENED_BILL);
        Button btnCourse = (Button) findViewById(R.id.buttonOpenedBillSearchCourse);
        boolean autoSelection = (btnCourse.getTag() instanceof Boolean)
                && ((Boolean) btnCourse.getTag()).booleanValue();
        Course course = (btnCourse.getTag() instanceof Course)
                ? (Course) btnCourse.getTag() : null;
        if ((course == null) && autoSelection && (systemCourse != null)) {
            course = systemCourse;
        }

        // Pri automatickom vybere chodu sa chod urci podla kategorie PLU
        if (autoSelection && course != null && plu.getPluCategoryId() != null) {
            Course c = getCourseFromPluCategory(plu.getPluCategoryId());
            course = (c != null) ? c : course;
        }

        coursesToUncoursedItems(course);

        final OpenedBillItem obi = openedBillFragment.addOpenedBillItem(plu, quantity, course, true);

        enforceNoteForOpenedBillItemIfNeeded(plu, obi);
    }

    /**
     * Adjusts the item menu in layers. The first layer sets a base for ordered items (with an
     * ordered-item id) or new ones. Later rules only disable: negative quantities, whole-quantity
     * products and type "ZL" products. Half-portion items lose the half steps and quantity change.
     * Entries not touched keep their menu resource defaults.
     */
    private void settingsMenuPermissionsOpenedBillItem(User signedUser,
                                                       AdapterView.AdapterContextMenuInfo info, OpenedBillItem obi,
                                                       ContextMenu menu, CashdeskSettings cashdeskSettings) {

        MenuItem miCancelBillItem = menu.findItem(R.id.action_menu_opened_bill_item_cancel_item);
        MenuItem miBillItemNote = menu.findItem(R.id.action_menu_opened_bill_item_note_for_item);
        MenuItem miBillItemFireNote = menu.findItem(R.id.action_menu_opened_bill_title_fire_message);
        MenuItem miBillItemHalfMinus = menu.findItem(R.id.action_menu_opened_bill_item_half_minus);
        MenuItem miBillItemHalfPlus = menu.findItem(R.id.action_menu_opened_bill_item_half_plus);
        MenuItem miBillItemChangeQuantity = menu.findItem(R.id.action_menu_opened_bill_item_change_quantity);
        MenuItem miBillItemInsertSeparator = menu.findItem(R.id.action_menu_opened_bill_item_insert_separator);
        MenuItem miHalfPortion = menu.findItem(R.id.action_menu_opened_bill_item_half_portion);

        miBillItemInsertSeparator.setEnabled(openedBillFragment.canAddSeparator(obi));

        // Ordered items can be cancelled or changed only with the ordered-item privileges.
        // Lowering by half also needs the lower-amount privilege, and fire notes need cash desk
        // settings with fire enabled.
        if (obi.getBlueGastroOpenedBillItemId() != null) {           // uz objednana polozka
            miCancelBillItem.setEnabled(signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_CANCEL"));
            miBillItemNote.setEnabled(false);
            miBillItemFireNote.setEnabled(cashdeskSettings != null && cashdeskSettings.isFire());
            miBillItemHalfMinus.setEnabled(
                    signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_MODIFY") &&
                            signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_LOWER_AMOUNT") &&
                            !obi.isHalfPortion()
            );
            miBillItemHalfPlus.setEnabled(
                    signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_MODIFY") &&
                            !obi.isHalfPortion()
            );
            miBillItemChangeQuantity.setEnabled(
                    signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_MODIFY") &&
                            !obi.isHalfPortion()
            );
        } else if (obi.getBlueGastroOpenedBillItemId() == null) {
            // New items depend on the new-item cancel and note privileges; their half steps and
            // quantity change keep the menu defaults here.
            miCancelBillItem.setEnabled(signedUser.getEnabledFunctions().contains("NEW_BILL_ITEMS_CANCEL"));
            miBillItemNote.setEnabled(signedUser.getEnabledFunctions().contains("BILL_ITEM_NOTE"));
            miBillItemFireNote.setEnabled(false);
        }

        if (obi.getQuantity().compareTo(BigDecimal.ZERO) < 0) {
            miBillItemHalfMinus.setEnabled(false);
            miBillItemHalfPlus.setEnabled(false);
        }

        if (obi.getPluId() != null) {
            Plu plu = PluUtils.getPlu(obi.getPluId());
            if (plu.isWholeQuantity()) {
                miBillItemHalfMinus.setEnabled(false);
                miBillItemHalfPlus.setEnabled(false);
            } else if (plu.getType() != null) {
                // Type "ZL" products cannot change quantity at all, not even by halves.
                if (plu.getType().equals("ZL")) {
                    miBillItemHalfMinus.setEnabled(false);
                    miBillItemHalfPlus.setEnabled(false);
                    miBillItemChangeQuantity.setEnabled(false);
                }
            }

            // Half portion is offered only for a new item whose quantity compares equal to one, so
            // 1 and 1.00 both qualify but 2 does not. The item must not already be a half portion
            // and must not be a separator, and the product must allow halves.
            miHalfPortion.setEnabled(
                            obi.getBlueGastroOpenedBillItemId() == null &&
                            !obi.isHalfPortion() &&
                            obi.getQuantity().compareTo(BigDecimal.ONE) == 0 &&
                            !plu.isSeparator() &&
                            plu.isHalfPortionAllowed()
            );
        }

        if (miBillItemHalfMinus.isEnabled()) {
            miBillItemHalfMinus.setEnabled(!obi.isHalfPortion());
        }

        if (miBillItemHalfPlus.isEnabled()) {
            miBillItemHalfPlus.setEnabled(!obi.isHalfPortion());
        }

        if (miBillItemChangeQuantity.isEnabled()) {
            miBillItemChangeQuantity.setEnabled(!obi.isHalfPortion());
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        User signedUser = ((KassandraApp) getApplication()).getSignedUser();
        // Cash desk settings are read fresh for every menu; a null result disables the fire
        // entries.
        CashdeskSettings cashdeskSettings = getCashdeskSettings(((Long) primaryCashdeskId).intValue());
        switch (v.getId()) {
            case R.id.listViewOpenedBillItems:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                if ((info != null) && (info.targetView.getTag() instanceof OpenedBillItem)) {
                    final OpenedBillItem obi = (OpenedBillItem) info.targetView.getTag();
                    // A long press on a normal item opens the item menu, while a long press on the
                    // separator asks whether to remove it instead of showing a menu.
                    if (obi != null && (getPluSeparator() == null || getPluSeparator() != null && !getPluSeparator().getId().equals(obi.getPluId()))) {

                        inflater.inflate(R.menu.menu_opened_bill_item_long_click, menu);
                        settingsMenuPermissionsOpenedBillItem(signedUser, info, obi, menu, cashdeskSettings);
                    } else if ((obi != null) && (getPluSeparator() == null || getPluSeparator() != null && getPluSeparator().getId().equals(obi.getPluId()))) {
                        DialogUtils.prepareQuestionDialog(OpenedBillActivity.this, R.string.question_really_remove_separator_item,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A separator never saved (no ordered-item id on an online
                                        // bill, no local id on a local one) is removed from the
                                        // list. A saved one is zeroed and marked cancelled with
                                        // time and user, so the cancellation is kept on the next
                                        // save.
                                        if ((onlineExistBill && obi.getBlueGastroOpenedBillItemId() == null) || (!onlineExistBill && obi.getId() == null)) {
                                            openedBill.getItems().remove(obi);
                                        } else {
                                            // rovnako ako pri subItemQuantity
                                            obi.setQuantity(BigDecimal.ZERO);
                                            obi.setLastQuantityIncrement(BigDecimal.ZERO);
                                            obi.setCanceled(true);
                                            obi.setCanceledAt(new Date());
                                            obi.setCancelUserId(KassandraApp.getInstance().getSignedUser().getId());
                                        }
                                        openedBillFragment.getAdapter().notifyDataSetChanged();
                                    }
                                },
                                null).show();
                    }
                }
                break;
            case R.id.layoutOpenedBillTitle:
                inflater.inflate(R.menu.menu_opened_bill_title, menu);

                MenuItem miSaveWithoutOrdering = menu.findItem(R.id.action_menu_opened_bill_title_save_without_ordering);
                // Saving without ordering exists only for local bills.
                miSaveWithoutOrdering.setEnabled(!onlineExistBill);

                MenuItem miCancelBill = menu.findItem(R.id.action_menu_opened_bill_title_cancel_bill);
                // Cancelling the whole bill requires an ordered-bill id as well as the cancel
                // privilege.
                if (openedBill.getBlueGastroOpenedBillId() != null) {
                    miCancelBill.setEnabled(canCancelOpenBill);
                } else {
                    miCancelBill.setEnabled(false);
                }

                MenuItem miBillNote = menu.findItem(R.id.action_menu_opened_bill_title_bill_note);
                miBillNote.setEnabled(signedUser.getEnabledFunctions().contains("BILL_NOTE"));

                MenuItem miSplitBill = menu.findItem(R.id.action_menu_opened_bill_title_split_bill);
                // Splitting needs a stored or online bill, the partition privilege and
                // canSplitBill; the last check moves pending selections into the bill.
                miSplitBill.setEnabled((onlineExistBill || openedBill.getId() != null) && signedUser.getEnabledFunctions().contains("BILL_PARTITION") && canSplitBill());

                MenuItem miEstimatedBill = menu.findItem(R.id.action_opened_bill_estimated_bill);
                User signedUserId = ((KassandraApp) getApplication()).getSignedUser();
                // Without the estimate privilege the entry is disabled; otherwise it keeps its
                // menu default.
                if (!signedUserId.getEnabledFunctions().contains("PRINT_ESTIMATED_BILL")) {
                    miEstimatedBill.setEnabled(false);
                }

                MenuItem miFireNoteForOpenedBill = menu.findItem(R.id.action_menu_opened_bill_title_fire_message);
                //FIRE na celom bille len ak uz bol odoslany
                miFireNoteForOpenedBill.setEnabled(openedBill.getBlueGastroOpenedBillId() != null && cashdeskSettings != null && cashdeskSettings.isFire());

                MenuItem miPay = menu.findItem(R.id.action_opened_bills_pay_bill);
                // The owner can always pay; others need the other-user finish privilege.
                if (!signedUser.getId().equals(openedBill.getUserId())) {
                    miPay.setEnabled(privilegeOtherUserBillFinish);
                } else {
                    miPay.setEnabled(true);
                }
                break;
            default:
                super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * A bill can be split only when all of its items are already saved. An online bill needs an
     * ordered-item id on every item. A local bill must be synchronized, not stored without
     * ordering, have a local id on every item, and show no change against the database.
     */
    private boolean canSplitBill() {
        if (!openedBill.getItems().isEmpty()) {

            if (onlineExistBill) {
                writePluSelectionToOpenedBill(false);
                for (OpenedBillItem item : openedBill.getItems()) {
                    if (item.getBlueGastroOpenedBillItemId() == null) {
                        return false;
                    }
                }
                return true;
            } else {

                if (openedBill.isSynchronizedBill() && !openedBill.isStoredWithoutOrdering()) {
                    for (OpenedBillItem item : openedBill.getItems()) {
                        if (item.getId() == null) {
                            return false;
                        }
                    }

                    return !wasChangeOnOpenedBill();
                }

                return false;
            }

        } else {
            return false;
        }
    }

    @Override
    public void onOpenedBillItemClickEvent(OpenedBillFragment.OpenedBillItemClickEvent event) {
        final OpenedBillItem item = event.getItem();
        // List buttons change the quantity by exactly one unit in either direction.
        if (event.getEventType().equals(OpenedBillFragment.OpenedBillItemClickEvent.EventType.ADD_QUANTITY)) {
            addItemQuantity(item, BigDecimal.ONE);
        } else if (event.getEventType().equals(OpenedBillFragment.OpenedBillItemClickEvent.EventType.SUB_QUANTITY)) {
            subItemQuantity(item, BigDecimal.ONE);
        }
    }

    /**
     * Adds the absolute increment, capped at 100. For example, 99.5 + 0.5 = 100 is accepted, but
     * 100 + 0.5 shows a warning and leaves the quantity unchanged.
     */
    public void addItemQuantity(OpenedBillItem item, BigDecimal increment) {
        BigDecimal quantity = item.getQuantity().add(increment.abs());
        if (quantity.compareTo(BigDecimal.valueOf(100.00)) <= 0) {
            item.setQuantity(quantity);
            openedBillFragment.getAdapter().notifyDataSetChanged();
        } else {
            DialogUtils.prepareWarningDialog(this, R.string.dialog_change_quantity_unallowed_quantity).show();
        }
    }

    /**
     * When canSubtractQuantity allows it, the absolute increment is subtracted and the result is
     * clamped at zero, so 0.5 − 1 gives 0, not −0.5. At zero a never-saved item leaves the list,
     * while a saved one is marked cancelled with time and user.
     */
    public void subItemQuantity(OpenedBillItem item, BigDecimal increment) {
        if (canSubtractQuantity(openedBill, item, null, increment, true)) {
            item.setQuantity(item.getQuantity().subtract(increment.abs()));
            if (item.getQuantity().compareTo(BigDecimal.ZERO) < 0) {
                item.setQuantity(BigDecimal.ZERO);
            }

            if (item.getQuantity().compareTo(BigDecimal.ZERO) == 0) {

                if ((onlineExistBill && item.getBlueGastroOpenedBillItemId() == null) || (!onlineExistBill && item.getId() == null)) {
                    this.openedBill.getItems().remove(item);
                } else {
                    item.setCanceled(true);
                    item.setCanceledAt(new Date());
                    item.setCancelUserId(KassandraApp.getInstance().getSignedUser().getId());
                }
            }

            openedBillFragment.getAdapter().notifyDataSetChanged();

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OpenedBillActivity.this, R.string.opened_bill_activity_could_not_substract_quantity,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Restricts only items already ordered on a bill that is both stored and sent, which needs all
     * four ids; anything else is allowed. The quantity argument is the base when given, and
     * otherwise the item's own quantity is used.
     */
    public boolean canSubtractQuantity(OpenedBill openedBill, OpenedBillItem obi,
                                       BigDecimal quantity, BigDecimal increment, boolean fromSubstractFunc) {

        boolean allowed = true;

        if (openedBill.getId() != null
                && obi.getId() != null
                && openedBill.getBlueGastroOpenedBillId() != null
                && obi.getBlueGastroOpenedBillItemId() != null
        ) {
            // uz objednana polozka na ulozenom a odoslanom ucte

            if (!canModifyOrderedBillItem) {
                allowed = false;
            } else {

                // With the lowering privilege, a result above zero is allowed. A result of exactly
                // zero needs the item-cancel privilege, and a negative result needs the
                // negative-item privilege.
                if (canSubtractQuantityOrderedBillItem) {

                    if ((quantity != null)
                            && (quantity.subtract(increment).compareTo(BigDecimal.ZERO) > 0)
                            || (quantity == null)
                            && (obi.getQuantity().subtract(increment).compareTo(BigDecimal.ZERO) > 0)
                    ) {
                        allowed = true;
                    } else if (canCancelOpenBillItem
                            && ((quantity != null)
                            && (quantity.subtract(increment).compareTo(BigDecimal.ZERO) == 0)
                            || (quantity == null)
                            && (obi.getQuantity().subtract(increment).compareTo(BigDecimal.ZERO) == 0))
                    ) {
                        //moze ju aj cancelnut, ak ma privilegium
                        allowed = true;
                    } else if (canNegativeOpenedBillItem
                            && ((quantity != null)
                            && (quantity.subtract(increment).compareTo(BigDecimal.ZERO) < 0)
                            || (quantity == null)
                            && (obi.getQuantity().subtract(increment).compareTo(BigDecimal.ZERO) < 0))
                    ) {
                        //moze ist do minusu, ak ma privilegium
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                } else {
                    // nesmie znizit mnozstvo pod povodne objednane

                    if ((quantity != null)
                            && (quantity.subtract(increment).compareTo(obi.getOriginalQuantity()) >= 0)
                            || (quantity == null)
                            && (obi.getQuantity().subtract(increment).compareTo(obi.getOriginalQuantity()) >= 0)
                    ) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                }
            }

            // Without the bill-cancel privilege the last actual item must not empty the bill. From
            // the subtract path the result must stay above zero; from other callers it only must
            // not be exactly zero, so a negative result passes this check.
            if (allowed && !canCancelOpenBill) {
                List<OpenedBillItem> items = AccountingUtils.getOnlyActualItems(openedBill, getPluSeparator());
                if (!fromSubstractFunc) {
                    if (items.size() == 1 && items.get(0).equals(obi)) {
                        if ((quantity != null)
                                && (quantity.subtract(increment).compareTo(BigDecimal.ZERO) != 0)
                                || (quantity == null)
                                && (obi.getQuantity().subtract(increment).compareTo(BigDecimal.ZERO) != 0)
                        ) {
                            allowed = true;
                        } else {
                            allowed = false;
                        }
                    }
                } else {
                    if (items.size() == 1 && items.get(0).equals(obi)) {
                        if ((quantity != null)
                                && (quantity.subtract(increment).compareTo(BigDecimal.ZERO) > 0)
                                || (quantity == null)
                                && (obi.getQuantity().subtract(increment).compareTo(BigDecimal.ZERO) > 0)
                        ) {
                            allowed = true;
                        } else {
                            allowed = false;
                        }
                    }
                }
            }
        }

        return allowed;
    }

    /**
     * Moving to another table takes a generated [name, order number] pair from the provider for
     * the chosen table. Setting the name fires propertyChange, which updates the title. The dialog
     * opens on the area of the current table.
     */
    private void changeTable() {
        final TableChooserDialog dlg = new TableChooserDialog(this, new TableAdapter.TableListener() {
            @Override
            public void tableEvent(TableOnArea table) {
                if (table != null) {
                    OpenedBillProvider provider =
                            OpenedBillProvider.getInstance(OpenedBillActivity.this);
                    Object[] billNameObj = provider.generateNewBillName(OpenedBillActivity.this, table.getId());

                    openedBill.setName((String) billNameObj[0]);
                    openedBill.setTableOrderNumber((Integer) billNameObj[1]);
                    openedBill.setTableId(table.getId());
                }
            }
        });
        dlg.setAreaViaTableId(openedBill.getTableId());
        dlg.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Title menu items carry no adapter info, so the item is null for them; only item actions
        // read it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final OpenedBillItem obi;
        if (info != null) {
            obi = (OpenedBillItem) info.targetView.getTag();
        } else {
            obi = null;
        }
        switch (item.getItemId()) {

            case R.id.action_menu_opened_bill_item_insert_separator:
                if (obi != null) {
                    openedBillFragment.addSeparator(obi);
                }
                return true;

            // odoberie pol kusa položky
            case R.id.action_menu_opened_bill_item_half_minus:
                // Half steps reuse the normal add and subtract paths, so the permission rules and
                // the 100 cap apply.
                subItemQuantity(obi, BigDecimal.valueOf(0.5));
                return true;

            // pridá pol kusa položky
            case R.id.action_menu_opened_bill_item_half_plus:
                addItemQuantity(obi, BigDecimal.valueOf(0.5));
                return true;

            case R.id.action_menu_opened_bill_item_change_quantity:
                new QuantityChangeDialog(OpenedBillActivity.this,
                        openedBillFragment.getAdapter(), openedBill, obi, false).show();
                return true;

            case R.id.action_menu_opened_bill_item_half_portion:
                AccountingUtils.applyHalfPortion(obi);
                openedBillFragment.getAdapter().notifyDataSetChanged();
                return true;

            case R.id.action_menu_opened_bill_title_save_without_ordering:
                // Stores without ordering only when something changed, and then returns to the
                // list in either case.
                if (wasChangeOnOpenedBill()) {
                    openedBill.setSynchronizedBill(false);
                    storeOpenedBill(true);
                }
                gotoOpenedBillsActivity();
                return true;

            case R.id.action_menu_opened_bill_title_change_table:
                changeTable();
                return true;

            case R.id.action_menu_opened_bill_item_note_for_item:

                boolean defaultNotesFirst = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("kassandra.offerDefaultNotes", false);
                if (defaultNotesFirst) {
                    NotesOptionsDialog dlg = new NotesOptionsDialog(
                            OpenedBillActivity.this, openedBillFragment.getAdapter(), obi, null);
                    dlg.show();
                } else {
                    OpenedBillItemNoteDialog dlg = new OpenedBillItemNoteDialog(
                            OpenedBillActivity.this, openedBillFragment.getAdapter(), obi);
                    dlg.show();
                }
                return true;

            case R.id.action_menu_opened_bill_title_fire_message:
                User signedUser = ((KassandraApp) getApplication()).getSignedUser();
                OpenedBillItemFireNoteDialog firedialog =
                        new OpenedBillItemFireNoteDialog(
                                OpenedBillActivity.this,
                                openedBillFragment.getAdapter(),
                                obi,
                                openedBill,
                                signedUser.getId(),
                                primaryCashdeskId
                        );
                firedialog.show();
                return true;

            // Assigns a course to one item. The button takes that course only when its tag is
            // empty, and items without a course then get the system course.
            case R.id.action_menu_opened_bill_item_add_to_course:
                CourseChooserDialog dialog = new CourseChooserDialog(OpenedBillActivity.this, false);
                final OpenedBillItem courseItem = obi;
                dialog.setCourseChangedListener(new CourseChooserDialog.CourseChangedListener() {
                    @Override
                    public void courseChangedEvent(CourseChooserDialog.CourseChangedEvent event) {

                        if ((event.getCourse() != null) && (event.getCourse().getId() != null)) {
                            courseItem.setCourseId(event.getCourse().getId());
                            Button btnCourse = (Button) findViewById(
                                    R.id.buttonOpenedBillSearchCourse);
                            if (btnCourse.getTag() == null) {
                                btnCourse.setTag(event.getCourse());
                                btnCourse.setText(event.getCourse().getCode() != null ?
                                        event.getCourse().getCode().trim() : "");
                            }

                            if (systemCourse != null) {
                                for (OpenedBillItem item : openedBill.getItems()) {
                                    if (item.getCourseId() == null) {
                                        item.setCourseId(systemCourse.getId());
                                    }
                                }
                            }

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    openedBillFragment.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
                dialog.show();
                return true;

            case R.id.action_menu_opened_bill_item_cancel_item:
                // Cancelling subtracts the whole quantity, which reaches zero and so removes or
                // cancels the item, subject to canSubtractQuantity.
                subItemQuantity(obi, obi.getQuantity());
                return true;

            case R.id.action_menu_opened_bill_title_cancel_changes:
                // Discarding drops the in-memory bill so that onPause stores nothing.
                openedBill = null;
                gotoOpenedBillsActivity();
                return true;

            case R.id.action_menu_opened_bill_title_split_bill:

                Intent intentf = new Intent(OpenedBillActivity.this, SplitBillActivity.class);
                intentf.putExtra(EXTRAKEY_OPENED_BILL, openedBill);
                intentf.putExtra(EXTRAKEY_ONLINE_EXIST_BILL, onlineExistBill);

                startActivity(intentf);

                return true;

            case R.id.action_menu_opened_bill_title_cancel_bill:

                DialogUtils.prepareQuestionDialog(OpenedBillActivity.this, R.string.action_opened_bill_cancel_bill_question,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only stored or online bills are cancelled; confirming
                                        // for a never-saved bill does nothing.
                                        if ((openedBill.getId() != null) ||
                                                onlineExistBill) {
                                            cancelOpenedBill();
                                        }
                                    }
                                });
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        }).show();

                return true;
            case R.id.action_menu_opened_bill_title_bill_note:

                new OpenedBillNoteDialog(OpenedBillActivity.this, openedBill).show();

                return true;

            case R.id.action_opened_bill_estimated_bill:

                createOnlineEstimatedBill();
                return true;

            case R.id.action_opened_bills_pay_bill:
                if (!onlineExistBill) {
                    goToPayBillActivity();
                } else {
                    goToPayOnlineBill();
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Mirrors note and name changes into their views, and null values show as empty text.
        if (event.getSource() instanceof OpenedBill) {
            if (event.getPropertyName().equals("note")) {
                TextView tvDescription = (TextView) findViewById(R.id.textViewOpenedBillDescription);
                tvDescription.setText((event.getNewValue() != null) ? event.getNewValue().toString() : "");
            } else if (event.getPropertyName().equals("name")) {
                TextView tvName = (TextView) findViewById(R.id.textViewOpenedBillPayBillName);
                tvName.setText((event.getNewValue() != null) ? event.getNewValue().toString() : "");
            }
        }
    }

    /**
     * Automatic selection sets the tag to Boolean.TRUE with an icon, and a course with a positive
     * id becomes the tag with its code. Both cases give the system course to uncoursed items. Any
     * other event resets the tag to null and the default label. Both fragments are then told about
     * the new course id.
     */
    @Override
    public void courseChangedEvent(CourseChooserDialog.CourseChangedEvent event) {
        Button btnCourse = (Button) findViewById(R.id.buttonOpenedBillSearchCourse);
        if (event.isAutoSelection()) {
            btnCourse.setTag(Boolean.TRUE);
            btnCourse.setText(null);
            btnCourse.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_action_important), null, null, null);

            if (systemCourse != null) {
                for (OpenedBillItem item : openedBill.getItems()) {
                    if (item.getCourseId() == null) {
                        item.setCourseId(systemCourse.getId());
                    }
                }
            }

            openedBillFragment.getAdapter().notifyDataSetChanged();

        } else if ((event.getCourse() != null) && (event.getCourse().getId() > 0)) {
            btnCourse.setTag(event.getCourse());
            btnCourse.setText(event.getCourse().getCode() != null ?
                    event.getCourse().getCode().trim() : "");

            btnCourse.setCompoundDrawables(null, null, null, null);

            if (systemCourse != null) {
                for (OpenedBillItem item : openedBill.getItems()) {
                    if (item.getCourseId() == null) {
                        item.setCourseId(systemCourse.getId());
                    }
                }
            }

            openedBillFragment.getAdapter().notifyDataSetChanged();

        } else {
            btnCourse.setTag(null);
            btnCourse.setText(R.string.button_opened_bill_search_course);
        }

        if (pluCategoryChooserFragment != null) {
            pluCategoryChooserFragment.notifyDataSetChanged(
                    (event.getCourse() != null) ? event.getCourse().getId() : null
            );
        }

        if (pluChooserFragment != null) {
            pluChooserFragment.notifyDataSetChanged();
        }

    }

    @Override
    protected void onResume() {
        // Starts the scanners created in initEANReader each time the screen returns.
        super.onResume();

        if (c4000CardReaderFactory != null)
            c4000CardReaderFactory.init();

        if (datalogicBarcodeReaderFactory != null)
            datalogicBarcodeReaderFactory.init();

        if (kT55BarcodeReaderFactory != null)
            kT55BarcodeReaderFactory.init();

        if (tc51ZebraBarcodeReaderFactory != null)
            tc51ZebraBarcodeReaderFactory.init();

    }

    @Override
    protected void onPause() {

        // A local bill with changes is stored without ordering, and failures are only logged and
        // toasted. Online bills are not saved here. The scanners are then released, the edit mark
        // is cleared and the activity finishes, so the screen never outlives a pause.
        try {
            if (!onlineExistBill && openedBill != null) {
                if (wasChangeOnOpenedBill()) {
                    storeOpenedBill(true);
                }
            }
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            ToastUtils.toastWarning(ex.getMessage());
        } finally {

            try {
                if (c4000CardReaderFactory != null)
                    c4000CardReaderFactory.stop();

                if (datalogicBarcodeReaderFactory != null)
                    datalogicBarcodeReaderFactory.release();

                if (kT55BarcodeReaderFactory != null)
                    kT55BarcodeReaderFactory.release();

                if (tc51ZebraBarcodeReaderFactory != null)
                    tc51ZebraBarcodeReaderFactory.release();

            } finally {
                super.onPause();
                StackChangedBillsFactory.getInstance().setOpenedBillIdInEditMode(null);
                finish();
            }
        }
    }

    /**
     * Sets each ordered item's increment to its current quantity minus (snapshot quantity −
     * snapshot increment). For example, a snapshot of 3 with increment 1 and a current quantity of
     * 5 gives 5 − (3 − 1) = 3. The calculation expects every ordered item to have its counterpart
     * in the snapshot.
     */
    private void applyIncrementToOnlineOpenedBill() {
        for (OpenedBillItem item : openedBill.getItems()) {
            if (item.getBlueGastroOpenedBillItemId() != null) {
                OpenedBillItem oldItem = getOpenedBillItemFromOpenedBill(
                        item.getBlueGastroOpenedBillItemId());
                BigDecimal inc = item.getQuantity().subtract(
                        BigDecimal.ONE.multiply(BigDecimal.ONE.negate())
                                .multiply(oldItem.getLastQuantityIncrement())
                                .add(oldItem.getQuantity()));
                item.setLastQuantityIncrement(inc);
            }
        }
    }

    /**
     * Linear search of the opening snapshot by ordered-item id, returning the first match or null
     * when none matches.
     */
    private OpenedBillItem getOpenedBillItemFromOpenedBill(long openedBillItemId) {
        OpenedBillItem i = null;
        for (OpenedBillItem item : oldOnlineOpenedBill.getItems()) {
            if (item.getBlueGastroOpenedBillItemId().compareTo(openedBillItemId) == 0) {
                i = item;
                break;
            }
        }
        return i;
    }

    /**
     * Reads one cash desk's settings and closes the helper afterwards. A missing record is logged
     * and returned as null, which callers check.
     */
    public CashdeskSettings getCashdeskSettings(Integer cashdeskId) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        CashdeskSettings cashdeskSettings;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            CashdeskProvider provider = new CashdeskProvider(db);
            cashdeskSettings = provider.getCashdeskSettings(cashdeskId);
        } finally {
            dbHelper.close();
        }
        if (cashdeskSettings == null) {
            logger.warn("Cashdesk ID=" + cashdeskId + " has not settings.");
        }
        return cashdeskSettings;
    }

    /**
     * Requests an estimated bill on a background task. A local bill is stored first, and an online
     * bill gets its increments. Any documents returned are printed, after which the user leaves
     * for the list. Errors keep the user on the bill with an error dialog.
     */
    private void createOnlineEstimatedBill() {

        writePluSelectionToOpenedBill(false);

        AsyncTask asyncTask = new AsyncTask() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(OpenedBillActivity.this);
                pd.setTitle(null);
                pd.setMessage(OpenedBillActivity.this.getText(R.string.communication));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {

                try {
                    final OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillActivity.this);

                    BillsRemote billsRemote = new BillsRemote(OpenedBillActivity.this);

                    SynchroRequest request = new SynchroRequest();

                    // tu sa uloží bill
                    if (!onlineExistBill) {
                        provider.storeOpenedBill(openedBill, true);
                    } else {
                        applyIncrementToOnlineOpenedBill();
                    }

                    request.setOpenedBill(openedBill);
                    request.setUserId(((KassandraApp) getApplication()).getSignedUser().getId());
                    request.setOnlineBill(onlineExistBill);

                    // A ReturnMessage or a missing response means failure and the user stays on
                    // the bill. Otherwise every returned document is toasted and printed.
                    final SynchroResponse response = billsRemote.createOnlineEstimatedBill(request);
                    if (response == null) {
                        logger.error("Estimated bill request returned no response.");
                    } else if (response.getReturnMessage() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.prepareErrorDialog(OpenedBillActivity.this, response.getReturnMessage().getMessage().toString()).show();
                            }
                        });
                    } else {
                        try {
                            for (final DocumentForPrint dfp : response.getDocumentsForPrint()) {

                                if ((dfp.getMessage() != null) && (!dfp.getMessage().trim().isEmpty())) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getBaseContext(), dfp.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                if (dfp.getLines() != null) {
                                    // Each document's lines are sent to the Bluetooth printer as a
                                    // hex string. A failure stops the printing of later documents,
                                    // but the bill is still stored and the screen still leaves.
                                    BluetoothPrinterUtils.sendDataHexStr(dfp.getLines());
                                }
                            }
                        } catch (final Exception ex) {
                            logger.error(ex.getMessage(), ex);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.prepareErrorDialog(OpenedBillActivity.this, ex.getMessage()).show();
                                }
                            });
                        }

                        // For a local bill, the bill returned in the response is saved as
                        // synchronized and ordered, replacing the version stored before the
                        // request.
                        if (!onlineExistBill) {
                            response.getOpenedBill().setSynchronizedBill(true);
                            response.getOpenedBill().setStoredWithoutOrdering(false);
                            provider.storeOpenedBill(response.getOpenedBill(), false);
                        }

                        // Clearing the bill keeps onPause from storing the pre-request version
                        // over it.
                        openedBill = null;
                        gotoOpenedBillsActivity();
                    }
                } catch (final Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareErrorDialog(OpenedBillActivity.this, ex.getMessage()).show();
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
     * Cached after the first non-null result. When the database has no separator, the lookup
     * repeats on every call and the result stays null.
     */
    public Plu getPluSeparator() {
        if (pluSeparator == null) {
            DatabaseHelper dh = new DatabaseHelper(this);
            try {
                PluProvider pp = new PluProvider(dh.getReadableDatabase());
                pluSeparator = pp.getPluSeparator();
            } finally {
                if (dh != null) dh.close();
            }
        }
        return pluSeparator;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the card reader, a key reaches the default handling only when doKeyEvent returns
        // true. With the other scanner, key code 134 starts a read unless one is running and is
        // not passed on. All other keys go to super.
        boolean handled = false;
        if (c4000CardReaderFactory != null) {
            if (c4000CardReaderFactory.doKeyEvent(keyCode, event)) {
                 handled = super.onKeyDown(keyCode, event);
            }
        } else if ((kT55BarcodeReaderFactory != null)
                && !kT55BarcodeReaderFactory.isReadingFlag() && event.getKeyCode() == 134) {
            kT55BarcodeReaderFactory.read();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (c4000CardReaderFactory != null) {
            if (c4000CardReaderFactory.doKeyEvent(keyCode, event)) {
                handled = super.onKeyUp(keyCode, event);
            }
        } else if ((kT55BarcodeReaderFactory != null) && (event.getKeyCode() == 134)) {
            kT55BarcodeReaderFactory.stopReading();
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Blank codes are ignored, and so are codes with no matching product, with no message. A match
     * adds one unit and scrolls to it.
     */
    public void onEanFromBarcodeReader(String ean) {
        if ((ean != null) && (!ean.trim().isEmpty())) {
            DatabaseHelper dh = new DatabaseHelper(this);
            try {
                PluProvider pp = new PluProvider(dh.getReadableDatabase());
                Plu plu = pp.getPluViaEan(ean);
                if (plu != null) {
                    addPluToOpenedBill(plu, true);
                }
            } finally {
                if (dh != null) dh.close();
            }
        }
    }

}
