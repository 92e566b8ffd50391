/*
 * This activity lets a cashier pay an opened bill with a loyalty card. The card number comes from
 * an intent extra, from typing, from a hardware barcode reader chosen by preference, or from a
 * ZXing scan. It is kept in loyalityCardNumber and shown in the number field. Refresh copies the
 * field into that number and loads the card's vouchers into loyalityVouchersResponse, whose list
 * is also handed to the adapter. The pay action reads the points, credit and voucher quantities,
 * runs an accept call and then an apply call, and after confirmation returns to PayBillActivity
 * with the updated bill.
 */
package sk.zalriro.kassandra.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.LoyalityAcceptPaymentRequest;
import sk.zalriro.kassandra.model.LoyalityAcceptedPayment;
import sk.zalriro.kassandra.model.LoyalityAccountInfoRequest;
import sk.zalriro.kassandra.model.LoyalityApplyAcceptedPaymentRequest;
import sk.zalriro.kassandra.model.LoyalityApplyAcceptedPaymentResponse;
import sk.zalriro.kassandra.model.LoyalityGuestAccount;
import sk.zalriro.kassandra.model.LoyalityVoucher;
import sk.zalriro.kassandra.model.LoyalityVouchersRequest;
import sk.zalriro.kassandra.model.LoyalityVouchersResponse;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.remote.LoyalityRemote;
import sk.zalriro.kassandra.util.C4000CardReaderFactory;
import sk.zalriro.kassandra.util.DatalogicBarcodeReaderFactory;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.KT55BarcodeReaderFactory;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.util.TC51ZebraBarcodeReaderFactory;
import sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityAcceptationDialog;
import sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityAdapter;
import sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityInfoDialog;
import sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityInsertVoucherDialog;
import sk.zalriro.kassandra.view.component.base.KassandraActivity;

/**
 * Aktivita umožňuje úhradu konkrétnej tržby pomocou lojalitnej karty.
 */

public class LoyalityActivity extends KassandraActivity {

	/**
	 * When this extra holds a non-blank number, the number is fixed for the screen: the input
	 * field and clear button are disabled and the scan menu item is hidden.
	 */
	public static final String EXTRAKEY_LOYALITY_CARD_NUMBER = "LOYALITY_CARD_NUMBER";

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * This bill is changed here (card number set, payment options removed) and sent back to
	 * PayBillActivity; oldOpenedBill is only passed through unchanged.
	 */
	private OpenedBill openedBill;
	private OpenedBill oldOpenedBill;
	private PaymentOptionsLoyalityAdapter adapter;
	/**
	 * Both start as empty objects, so the getters return usable values before any remote call;
	 * acceptationVouchers reads the voucher list from loyalityVouchersResponse.
	 */
	private LoyalityGuestAccount loyalityGuestAccount = new LoyalityGuestAccount();
	private LoyalityVouchersResponse loyalityVouchersResponse = new LoyalityVouchersResponse();

	/**
	 * Shared by every flow; refresh, info and pay overwrite it with the field text, and scanner
	 * results overwrite it with the scanned code.
	 */
	private String loyalityCardNumber;

	private C4000CardReaderFactory c4000CardReaderFactory;
	private DatalogicBarcodeReaderFactory datalogicBarcodeReaderFactory;
	private KT55BarcodeReaderFactory kT55BarcodeReaderFactory;
	private TC51ZebraBarcodeReaderFactory tc51ZebraBarcodeReaderFactory;
	/**
	 * Set only for a number taken from the intent; onCreateOptionsMenu then hides the load item.
	 */
	private boolean wasCardNumberFromParam = false;
	/**
	 * Read once from the intent and sent back to PayBillActivity on every return path.
	 */
	private boolean onlineExistBill = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pay_bill_loyality);

		// The intent extra is tried first and saved instance state second; when neither has a
		// bill, creation stops with a NullPointerException.
		openedBill = (OpenedBill) getIntent().getExtras().get("OPENED_BILL");
		if (openedBill == null) {
			openedBill = (OpenedBill) savedInstanceState.get("OPENED_BILL");
			if (openedBill == null) {
				throw new NullPointerException();
			}
		}
		
		oldOpenedBill = (OpenedBill) getIntent().getExtras().get("OLD_OPENED_BILL");
		if (oldOpenedBill == null) {
			oldOpenedBill = (OpenedBill) savedInstanceState.get("OLD_OPENED_BILL");
			if (oldOpenedBill == null) {
				throw new NullPointerException();
			}
		}
		onlineExistBill = getIntent().getBooleanExtra("ONLINE_EXIST_BILL", false);

		loyalityCardNumber = (String) getIntent().getExtras().get(EXTRAKEY_LOYALITY_CARD_NUMBER);
		// Only a non-blank number locks the input; the trim makes "  " count as blank.
		if (!StringUtils.isBlankWithTrim(loyalityCardNumber)) {
			setLoyalityCardNumber(loyalityCardNumber);
			((EditText) findViewById(R.id.editLoyalityNumber)).setEnabled(false);
			((Button) findViewById(R.id.cleanButtonLoyality)).setEnabled(false);
			wasCardNumberFromParam = true;
		}

		// This must run after openedBill is set, because the allowed discount kinds come from the
		// bill's payment options.
		initEditingCreditPoints();

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setCustomView(R.layout.layout_pay_bill_loyality_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		TextView textViewOpenedBillPayBillLoyalityName = (TextView) findViewById(R.id.textViewOpenedBillPayBillLoyalityName);
		textViewOpenedBillPayBillLoyalityName.setText(openedBill.getName());

		TextView textViewOpenedBillPayBilLoyalityDescription = (TextView) findViewById(R.id.textViewOpenedBillPayBilLoyalityDescription);
		textViewOpenedBillPayBilLoyalityDescription.setText(openedBill.getNote());

		if (getLoyalityCardNumber() != null) {
			final EditText loyalityNumber = (EditText) findViewById(R.id.editLoyalityNumber);
			loyalityNumber.setText(getLoyalityCardNumber());
		}

		Button refreshButton = (Button) findViewById(R.id.buttonLoyalityRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The soft keyboard is hidden before the load starts and its progress dialog
				// appears.
				closeKeyboard(LoyalityActivity.this, v);
				refreshLoyalityCard();
			}
		});

		Button cleanButton = (Button) findViewById(R.id.cleanButtonLoyality);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clear empties the field, drops the guest account (the getter later rebuilds an
				// empty one) and empties the adapter; loyalityCardNumber itself is replaced on the
				// next refresh, info or pay from the field text.
				clearLoyalityCard();
				setLoyalityGuestAccount(null);
				if (adapter != null) {
					adapter.clearAll();
				}
			}
		});

		ListView listViewVouchers = (ListView) findViewById(R.id.listViewVouchers);
		// The adapter gets the same list reference that is stored in loyalityVouchersResponse, and
		// acceptationVouchers reads the used quantities from that stored list.
		adapter = new PaymentOptionsLoyalityAdapter(this, openedBill);

		listViewVouchers.setAdapter(adapter);

		// Nastavenie snimaca EAN kodu podla nastaveni
		initEANReader(PreferenceManager.getDefaultSharedPreferences(this));
	}

	/**
	 * Enables the points (body) and credit inputs from the loyalty payment option's flags and
	 * wires them so only one of the two is filled at a time. It also adds voucher entry by long
	 * click when vouchers are allowed.
	 */
	private void initEditingCreditPoints() {
		PaymentOptions po;
		
		boolean allowedBody = false;
		boolean allowedCredit = false;
		boolean allowedVoucher = false;
		// The loop does not stop at a match, so with several loyalty options the last one that has
		// loyalty data decides. With none, all three flags stay false, both inputs are disabled
		// and no long-click entry is added.
		Iterator<PaymentOptions> i = openedBill.getListPaymentOptions().iterator();
		while (i.hasNext()) {
			po = i.next();
			if (po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY) && po.getLoyality() != null) {
				allowedBody = po.getLoyality().isDiscountPointsAllowed();
				allowedCredit = po.getLoyality().isDiscountCreditAllowed();
				allowedVoucher = po.getLoyality().isDiscountVoucherAllowed();
			}
		}

		final EditText edtBody = (EditText) findViewById(R.id.editTextLoyalityBody);
		final EditText edtKredit = (EditText) findViewById(R.id.editTextLoyalityKredit);

		final CheckBox chkBody = (CheckBox) findViewById(R.id.checkBoxBody);
		final CheckBox chkKredit = (CheckBox) findViewById(R.id.checkBoxKredit);

		edtBody.setEnabled(allowedBody);
		chkBody.setEnabled(allowedBody);
		edtKredit.setEnabled(allowedCredit);
		chkKredit.setEnabled(allowedCredit);

		// Focusing one input clears the other and unticks its box. This matters because
		// acceptationVouchers gives credit priority when both are filled.
		edtBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasfocus) {
				if (hasfocus) {
					edtKredit.setText(null);
					chkKredit.setChecked(false);
					edtBody.requestFocus();
				}
			}
		});

		edtKredit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasfocus) {
				if (hasfocus) {
					edtBody.setText(null);
					chkBody.setChecked(false);
					edtKredit.requestFocus();
				}
			}
		});

		// Ticking points sets the field to "0" and locks it, so the payment goes out as max points
		// 0 with type "P". Unticking empties and unlocks it. Ticking also unticks credit, whose
		// own listener then runs its else branch.
		chkBody.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chkKredit.setChecked(false);
					edtKredit.setText(null);
					edtBody.setText("0");
					edtBody.setEnabled(false);
				} else {
					edtBody.setText(null);
					edtBody.setEnabled(true);
				}

				// Focus is cleared from both inputs so that a later tap fires the focus listeners
				// above again.
				edtBody.clearFocus();
				edtKredit.clearFocus();
			}
		});

		chkKredit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chkBody.setChecked(false);
					edtBody.setText(null);
					edtKredit.setText("0");
					edtKredit.setEnabled(false);
				} else {
					edtKredit.setText(null);
					edtKredit.setEnabled(true);
				}

				edtBody.clearFocus();
				edtKredit.clearFocus();
			}
		});

		// long click into refreshButton
		if (allowedVoucher) {
			// Long click on refresh opens manual voucher entry, registered only when the loyalty
			// option allows vouchers.
			Button refreshButton = (Button) findViewById(R.id.buttonLoyalityRefresh);
			refreshButton.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					PaymentOptionsLoyalityInsertVoucherDialog dialog = new PaymentOptionsLoyalityInsertVoucherDialog(
							LoyalityActivity.this) {
						@Override
						public void notifyChange(LoyalityVoucher voucher) {
							// Emptiness is checked before the add. If the list was empty, a
							// refresh follows; with a blank number field that refresh empties the
							// adapter, including the voucher just added.
							boolean loadVouchers = adapter.getListVouchers().size() == 0;
							adapter.addVoucher(voucher);
							if (loadVouchers) {
								/*
								 * pokud predtim nebyly nacteny zadne vouchery, musi se nacist.
								 */
								refreshLoyalityCard();
							}
						}
					};
					dialog.show();
					return true;
				}
			});
		}
	}

	/*
	 * Inicializacia EAN
	 */
	private void initEANReader(SharedPreferences pref) {
		// The setting is stored as a string with the NONE type as default; Integer.valueOf throws
		// NumberFormatException for non-numeric text.
		String sEANReaderType = pref.getString("kassandra.accounting.eanReaderType", String.valueOf(KassandraConsts.EAN_READER_TYPE_NONE));
		int eanReaderType = Integer.valueOf(sEANReaderType);

		// A C4000 reader is built only on a C4000 device with one of its three modes selected; the
		// switch maps the setting to the reader's reading type.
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
					public void onCardReaded(String code, String type, String data) {
						onEanFromBarcodeReader(code);
					}
				});
			}
		}

		// Each of the other readers is created only when device detection and the chosen setting
		// agree; their callbacks end in onEanFromBarcodeReader.
		if (DatalogicBarcodeReaderFactory.isDatalogicDevice() && eanReaderType == KassandraConsts.EAN_READER_TYPE_DL40_DATALOGIC) {
			datalogicBarcodeReaderFactory = new DatalogicBarcodeReaderFactory(this, false);
			datalogicBarcodeReaderFactory.setOnBarcodeReadedListener(new DatalogicBarcodeReaderFactory.OnBarcodeReadedListener() {

				public void onBarcodeReaded(String barcodeString) {
					onEanFromBarcodeReader(barcodeString);
				}
			});
		}

		if (KT55BarcodeReaderFactory.isKT55Device() && eanReaderType == KassandraConsts.EAN_READER_TYPE_KT55_SPEEDATA) {
			kT55BarcodeReaderFactory = new KT55BarcodeReaderFactory(this, false);
			kT55BarcodeReaderFactory.setOnBarcodeReadedListener(new KT55BarcodeReaderFactory.OnBarcodeReadedListener() {

				public void onBarcodeReaded(String barcodeString) {
					((EditText) findViewById(R.id.editLoyalityNumber)).setText("");
					onEanFromBarcodeReader(barcodeString);
				}
			});
		}

		if (TC51ZebraBarcodeReaderFactory.isTC51ZebraDevice() && eanReaderType == KassandraConsts.EAN_READER_TYPE_TC51_ZEBRA) {
			tc51ZebraBarcodeReaderFactory = new TC51ZebraBarcodeReaderFactory(this, false);
		}
	}

	private void clearLoyalityCard() {
		final TextView loyalityNumber = (TextView) findViewById(R.id.editLoyalityNumber);
		loyalityNumber.setText("");
	}

	/**
	 * Copies the field text into the card number even when blank. Vouchers load only for a
	 * non-blank number; otherwise the adapter is emptied.
	 */
	private void refreshLoyalityCard() {
		final TextView loyalityNumber = (TextView) findViewById(R.id.editLoyalityNumber);
		String loyalityCN = loyalityNumber.getText().toString();
		setLoyalityCardNumber(loyalityCN);
		if (!StringUtils.isBlankWithTrim(loyalityCN)) {
			// The bill carries the card number into the vouchers request built in the background
			// task.
			openedBill.setLoyalityCardNumber(getLoyalityCardNumber());
			loadLoyalityGetPartyVouchers();
		} else {
			adapter.clearAll();
		}
	}

	private void closeKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		// Every case, handled or not, falls through to the superclass result.
		switch (aItem.getItemId()) {
		case android.R.id.home:
			backToPayBillActivity();
			break;
		case R.id.payment_options_loyality_do_pay:
			acceptationVouchers();
			break;
		case R.id.payment_options_loyality_load:
			nacitanieLoyalityKarty();
			break;
		case R.id.payment_options_loyality_info:
			zobrazLoyalityInfo();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(aItem);
	}

	@Override
	public void onBackPressed() {
		backToPayBillActivity();
	}

	/**
	 * Copies the field text into the card number and loads guest info. Field text is never null,
	 * so a blank field still reaches loadLoyalityInfoAboutGuest, whose background check shows the
	 * error dialog.
	 */
	private void zobrazLoyalityInfo() {
		final TextView loyalityCardNumber = (TextView) findViewById(R.id.editLoyalityNumber);
		String loyalityCN = loyalityCardNumber.getText().toString();
		setLoyalityCardNumber(loyalityCN);
		if (getLoyalityCardNumber() != null) {
			loadLoyalityInfoAboutGuest();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					DialogUtils.prepareInfoDialog(LoyalityActivity.this, R.string.loyality_activity_card_number_dont_exists).show();
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_payment_options_loyality, menu);

		MenuItem miLoyalityLoad = menu.findItem(R.id.payment_options_loyality_load);
		// Loading by scan is offered only when no Datalogic, TC51 or KT55 reader is active and the
		// number was not fixed by the intent. C4000 is absent from this check because
		// startReadingEan drives that reader itself.
		miLoyalityLoad.setEnabled(datalogicBarcodeReaderFactory == null && tc51ZebraBarcodeReaderFactory==null && kT55BarcodeReaderFactory == null && !wasCardNumberFromParam);
		miLoyalityLoad.setVisible(miLoyalityLoad.isEnabled());

		return true;
	}

	private void nacitanieLoyalityKarty() {
		startReadingEan();
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {

		// ZXing returns null for results that are not from its scan, and a cancelled scan gives
		// null contents. In that case loyalityCardNumber becomes null while the field keeps its
		// text.
		IntentResult result = IntentIntegrator.parseActivityResult(aRequestCode, aResultCode, aIntent);
		if (result != null) {
			setLoyalityCardNumber(result.getContents());
			if (getLoyalityCardNumber() != null) {
				logger.debug("LoyalityCardNumber: " + loyalityCardNumber);
				nastavLoyalityCardNumber();
			}
		}
	}

	/**
	 * Posts to the UI thread so scanner callbacks and activity results can update the field from
	 * any thread; it does not start a voucher load.
	 */
	private void nastavLoyalityCardNumber() {
		runOnUiThread(new Runnable() {
			public void run() {
				((EditText) findViewById(R.id.editLoyalityNumber)).setText(getLoyalityCardNumber());
			}
		});
	}

	/**
	 * The C4000 reader is used when present; otherwise the ZXing scan app starts and its result
	 * arrives in onActivityResult. A zero display duration makes the scanner return at once.
	 */
	private void startReadingEan() {
		if (C4000CardReaderFactory.isC4000() && c4000CardReaderFactory != null) {
			c4000CardReaderFactory.readCardNumber();
		} else {
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.addExtra("RESULT_DISPLAY_DURATION_MS", 0L);
			integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, calls the remote vouchers service off the UI thread
	 * and posts all UI changes through runOnUiThread. onPostExecute dismisses the dialog.
	 */
	private void loadLoyalityGetPartyVouchers() {
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(LoyalityActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... objects) {
				try {

					// Only null is rejected here; blank numbers are already filtered by
					// refreshLoyalityCard.
					if (getLoyalityCardNumber() == null) {
						throw new IllegalStateException(getString(R.string.loyality_activity_card_number_dont_exists));
					}

					LoyalityRemote loyalityRemote = new LoyalityRemote(LoyalityActivity.this);
					LoyalityVouchersRequest vouchersRequest = new LoyalityVouchersRequest();
					vouchersRequest.setCashdeskId(openedBill.getCashdeskId().intValue());
					vouchersRequest.setGuestNumber(getLoyalityCardNumber());
					vouchersRequest.setOpenedBill(openedBill);
					LoyalityVouchersResponse vouchersResponse = loyalityRemote.loyalityGetPartyTimeVouchers(vouchersRequest);

					// The response is stored before it is checked, so a response carrying a return
					// message also replaces the vouchers that a later payment will read.
					setLoyalityVouchersResponse(vouchersResponse);

					if (getLoyalityVouchersResponse().getReturnMessage() != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								DialogUtils.prepareWarningDialog(LoyalityActivity.this, getLoyalityVouchersResponse().getReturnMessage().getMessage()).show();
							}
						});
					} else {
						boolean spatnyList = false;
						// A one-element list whose voucher lacks a code or a max quantity counts
						// as no vouchers. For example, [voucher with code null] is cleared with a
						// toast; lists of two or more are not checked.
						if (getLoyalityVouchersResponse().getVouchers() != null && getLoyalityVouchersResponse().getVouchers().size() == 1) {
							for (LoyalityVoucher lov : getLoyalityVouchersResponse().getVouchers()) {
								if (lov.getCode() == null || lov.getMaxQuantity() == null) {
									spatnyList = true;
								}
							}
						}
						if (spatnyList) {
							// Clearing changes the stored response's own list, so a later payment
							// sends no voucher codes.
							getLoyalityVouchersResponse().getVouchers().clear();

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getBaseContext(), getText(R.string.no_vouchers), Toast.LENGTH_SHORT).show();
								}
							});
						}
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.setListVouchers(getLoyalityVouchersResponse().getVouchers());
							}
						});
					}

				} catch (final Exception ex) {
					logger.error(ex.getMessage(), ex);

					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.prepareErrorDialog(LoyalityActivity.this, ex.getMessage()).show();
						}
					});
				}
				return null;
			}

			protected void onPostExecute(Object result) {
				if (pd != null)
					pd.dismiss();
			}
		};

		asyncTask.execute();
	}

	/**
	 * Loads the guest account and shows it in an info dialog. Unlike the vouchers load, a return
	 * message is thrown and shown as an error, and the account is stored only on success.
	 */
	private void loadLoyalityInfoAboutGuest() {
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(LoyalityActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... objects) {
				try {
					if (getLoyalityCardNumber() == null || getLoyalityCardNumber().trim().isEmpty()) {
						throw new IllegalStateException(getString(R.string.loyality_activity_card_number_dont_exists));
					}

					LoyalityRemote loyalityRemote = new LoyalityRemote(LoyalityActivity.this);
					LoyalityAccountInfoRequest infoRequest = new LoyalityAccountInfoRequest();
					infoRequest.setCashdeskId(openedBill.getCashdeskId().intValue());
					infoRequest.setGuestNumber(getLoyalityCardNumber());
					infoRequest.setVoucherCode(null);
					LoyalityGuestAccount guestAccount = loyalityRemote.loyalityGetAccountInfo(infoRequest);

					if (guestAccount.getReturnMessage() != null) {
						throw new IllegalStateException(guestAccount.getReturnMessage().getMessage());
					}
					setLoyalityGuestAccount(guestAccount);

					runOnUiThread(new Runnable() {
						public void run() {
							PaymentOptionsLoyalityInfoDialog dialog = new PaymentOptionsLoyalityInfoDialog(LoyalityActivity.this, getLoyalityGuestAccount()) {
								@Override
								public void notifyChange() {
									// nie je potrebne nic robit
								}
							};
							dialog.show();
						}
					});
				} catch (final Exception ex) {
					logger.error(ex.getMessage(), ex);
					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.prepareErrorDialog(LoyalityActivity.this, ex.getMessage()).show();
						}
					});
				}
				return null;
			}

			protected void onPostExecute(Object result) {
				if (pd != null)
					pd.dismiss();
			}
		};

		asyncTask.execute();
	}

	// --- acceptation Vouchers ---
	private void acceptationVouchers() {
		String cardNumber = ((TextView) findViewById(R.id.editLoyalityNumber)).getText().toString();
		String body = ((EditText) findViewById(R.id.editTextLoyalityBody)).getText().toString();
		String kredit = ((EditText) findViewById(R.id.editTextLoyalityKredit)).getText().toString();

		AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
			private String loyalityCN;
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(LoyalityActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {

					loyalityCN = params[0];
					String body = params[1];
					String kredit = params[2];

					if (loyalityCN == null || loyalityCN.trim().isEmpty()) {
						throw new IllegalStateException(getString(R.string.loyality_activity_card_number_dont_exists));
					}

					// The validated number is stored on the activity and on the bill, and the bill
					// goes with the accept request.
					setLoyalityCardNumber(loyalityCN);
					openedBill.setLoyalityCardNumber(getLoyalityCardNumber());

					LoyalityRemote loyalityRemote = new LoyalityRemote(LoyalityActivity.this);
					LoyalityAcceptPaymentRequest acceptPayment = new LoyalityAcceptPaymentRequest();
					acceptPayment.setGuestNumber(getLoyalityCardNumber());
					acceptPayment.setOpenedBill(openedBill);
					// Payment type starts as "S", becomes "P" when points are given and "C" when
					// credit is given. Credit is checked last, so it wins. Example: body "100" and
					// empty credit give max points 100 with "P"; when both are filled, both maxima
					// are set and the type is "C".
					acceptPayment.setPaymentType("S");
					if (!StringUtils.isBlankWithTrim(body)) {
						// Non-integer points such as "1.5" throw NumberFormatException, which is
						// caught below and shown in the error dialog.
						acceptPayment.setMaxPoints(Integer.valueOf(body));
						acceptPayment.setPaymentType("P");
					}

					if (!StringUtils.isBlankWithTrim(kredit)) {
						// A credit text that getNumeric cannot parse yields null, which becomes a
						// NumberFormatException carrying that text.
						BigDecimal maxCredit = StringUtils.getNumeric(kredit);
						if (maxCredit == null) {
							throw new NumberFormatException(kredit);
						}
						acceptPayment.setMaxCredit(maxCredit);
						acceptPayment.setPaymentType("C");
					}

					List<LoyalityVoucher> vouchre = getLoyalityVouchersResponse().getVouchers();
					List<String> codyVouchers = new LinkedList<String>();

					if (vouchre != null) {
						// Each voucher code is repeated by its used quantity. For example, code
						// "A" used 3 times and code "B" used 0 times give ["A","A","A"].
						for (LoyalityVoucher lv : vouchre) {
							if (lv.getUsedQuantity().intValue() != 0) {
								for (int i = 0; i < lv.getUsedQuantity(); i++) {
									codyVouchers.add(lv.getCode());
								}
							}
						}
					}
					acceptPayment.setVouchers(codyVouchers);

					// Payment takes two remote steps, accept and then apply; a return message at
					// either step shows a warning and stops the flow.
					final LoyalityAcceptedPayment acceptedPayment = loyalityRemote.loyalityAcceptPayment(acceptPayment);

					if (acceptedPayment.getReturnMessage() != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								DialogUtils.prepareWarningDialog(LoyalityActivity.this, acceptedPayment.getReturnMessage().getMessage()).show();
							}
						});
					} else {
						final LoyalityApplyAcceptedPaymentRequest applyAcceptedPaymentRequest = new LoyalityApplyAcceptedPaymentRequest();
						applyAcceptedPaymentRequest.setLoyalityAcceptedPayment(acceptedPayment);
						applyAcceptedPaymentRequest.setOpenedBill(openedBill);

						final LoyalityApplyAcceptedPaymentResponse applyAcceptedPaymentResponse = loyalityRemote.loyalityApplyAcceptedPayment(applyAcceptedPaymentRequest);

						if (applyAcceptedPaymentResponse.getReturnMessage() != null) {
							runOnUiThread(new Runnable() {
								public void run() {
									DialogUtils.prepareWarningDialog(LoyalityActivity.this,
											applyAcceptedPaymentResponse.getReturnMessage().getMessage()).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									// Only notifyChange(true) attaches the accepted payment to the
									// bill returned by apply and opens PayBillActivity with that
									// bill. The activity's own openedBill is not replaced.
									PaymentOptionsLoyalityAcceptationDialog dialog = new PaymentOptionsLoyalityAcceptationDialog(LoyalityActivity.this, acceptedPayment) {
										@Override
										public void notifyChange(boolean fromDialog) {
											if (fromDialog) {
												applyAcceptedPaymentResponse.getOpenedBill().setLoyalityAcceptedPayment(acceptedPayment);
												Intent intent = new Intent(LoyalityActivity.this, PayBillActivity.class);
												intent.putExtra("ONLINE_EXIST_BILL", onlineExistBill);
												intent.putExtra("OLD_OPENED_BILL", oldOpenedBill);
												intent.putExtra("OPENED_BILL", applyAcceptedPaymentResponse.getOpenedBill());
												startActivity(intent);
											}
										}
									};
									dialog.show();
								}
							});

						}
					}
				} catch (final Exception ex) {
					logger.error(ex.getMessage(), ex);

					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.prepareErrorDialog(LoyalityActivity.this, ex.getMessage()).show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};

		asyncTask.execute(new String[] { cardNumber, body, kredit });
	}

	/**
	 * When a vouchers response is present, removes every loyalty and wellness payment option and
	 * clears both card numbers before returning. Iterator.remove makes removing during iteration
	 * possible. Otherwise the bill goes back as it is.
	 */
	private void backToPayBillActivity() {
		if (getLoyalityVouchersResponse() != null) {
			Iterator<PaymentOptions> i = openedBill.getListPaymentOptions().iterator();
			PaymentOptions po;
			while (i.hasNext()) {
				po = i.next();
				if (po.getCode() != null && (po.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY) || po.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS))) {
					i.remove();
				}
			}

			openedBill.setLoyalityCardNumber(null);
			openedBill.setWellnessStandardCardNumber(null);
			Intent intent = new Intent(this, PayBillActivity.class);
			intent.putExtra("ONLINE_EXIST_BILL", onlineExistBill);
			intent.putExtra("OLD_OPENED_BILL", oldOpenedBill);
			intent.putExtra("OPENED_BILL", openedBill);
			startActivity(intent);
		} else {

			Intent intent = new Intent(this, PayBillActivity.class);
			intent.putExtra("ONLINE_EXIST_BILL", onlineExistBill);
			intent.putExtra("OLD_OPENED_BILL", oldOpenedBill);
			intent.putExtra("OPENED_BILL", openedBill);
			startActivity(intent);
		}
	}

	/**
	 * @return the loyalityGuestAccount
	 */
	public LoyalityGuestAccount getLoyalityGuestAccount() {
		// Rebuilds an empty account after the clear button set it to null, so callers do not get
		// null.
		if (loyalityGuestAccount == null) {
			loyalityGuestAccount = new LoyalityGuestAccount();
		}
		return loyalityGuestAccount;
	}

	/**
	 * @param loyalityGuestAccount
	 *            the loyalityGuestAccount to set
	 */
	public void setLoyalityGuestAccount(LoyalityGuestAccount loyalityGuestAccount) {
		this.loyalityGuestAccount = loyalityGuestAccount;
	}

	/**
	 * @return the loyalityVouchersResponse
	 */
	public LoyalityVouchersResponse getLoyalityVouchersResponse() {
		return loyalityVouchersResponse;
	}

	/**
	 * @param loyalityVouchersResponse
	 *            the loyalityVouchersResponse to set
	 */
	public void setLoyalityVouchersResponse(LoyalityVouchersResponse loyalityVouchersResponse) {
		this.loyalityVouchersResponse = loyalityVouchersResponse;
	}

	public String getLoyalityCardNumber() {
		return loyalityCardNumber;
	}

	public void setLoyalityCardNumber(String loyalityCardNumber) {
		this.loyalityCardNumber = loyalityCardNumber;
	}

	// pozastavi kontroler
	@Override
	protected void onPause() {
		// Stops or releases every active hardware reader; onResume calls init on the same set, so
		// any reader added must appear in both.
		super.onPause();

		if (c4000CardReaderFactory != null) {
			c4000CardReaderFactory.stop();
		}
		if (datalogicBarcodeReaderFactory != null) {
			datalogicBarcodeReaderFactory.release();
		}
		if (kT55BarcodeReaderFactory != null) {
			kT55BarcodeReaderFactory.release();
		}
		
		if(tc51ZebraBarcodeReaderFactory!=null){
			tc51ZebraBarcodeReaderFactory.release();
		}
	}

	// znova pokracuje cinnost kontrolera
	@Override
	protected void onResume() {
		super.onResume();

		if (c4000CardReaderFactory != null) {
			c4000CardReaderFactory.init();
		}
		if (datalogicBarcodeReaderFactory != null) {
			datalogicBarcodeReaderFactory.init();
		}
		if (kT55BarcodeReaderFactory != null) {
			kT55BarcodeReaderFactory.init();
		}
		if(tc51ZebraBarcodeReaderFactory!=null){
			tc51ZebraBarcodeReaderFactory.init();
		}
	}

	// klavesa 134 spusta citanie snimacom KT55
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The C4000 reader sees every key first, and default handling runs only when its
		// doKeyEvent returns true. Key 134 while a KT55 read is running falls to the superclass.
		boolean handled = false;

		if (c4000CardReaderFactory != null) {
			if (c4000CardReaderFactory.doKeyEvent(keyCode, event)) {
				handled = super.onKeyDown(keyCode, event);
			}
		} else if (kT55BarcodeReaderFactory != null && !kT55BarcodeReaderFactory.isReadingFlag() && event.getKeyCode() == 134) {
			// Starting a KT55 read leaves handled false, so this method returns false for that
			// key.
			kT55BarcodeReaderFactory.read();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// uvolnenie klavesy 134 zastavi citanie snimacom KT55
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown: the C4000 reader sees every key first, and releasing key 134 stops a
		// KT55 read and returns false.
		boolean handled = false;

		if (c4000CardReaderFactory != null) {
			if (c4000CardReaderFactory.doKeyEvent(keyCode, event)) {
				handled = super.onKeyUp(keyCode, event);
			}
		} else if (kT55BarcodeReaderFactory != null && event.getKeyCode() == 134) {
			kT55BarcodeReaderFactory.stopReading();
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Stores the scanned code and shows it in the field. A null code is stored without changing
	 * the field, and no voucher load starts until refresh is pressed.
	 */
	public void onEanFromBarcodeReader(String ean) {
		setLoyalityCardNumber(ean);
		if (getLoyalityCardNumber() != null) {
			logger.debug("onEanFromBarcodeReader: " + loyalityCardNumber);
			nastavLoyalityCardNumber();
		}
	}
}
