/*
 * Shows a cancelable list of payment options and, when one is tapped, adds a copy of it to the
 * opened bill's payment list, then reports the changed list through the abstract notifyChange.
 * Subclasses also supply obtainRemainsPayment, which gives the amount preset on a new payment.
 * Before anything is added, any wellness payment on the bill is cleared, and the choice is checked
 * against the fiscal type of the bill's payments with kontrolaMoznostiPlatby. Lunch tickets get an
 * empty ticket, and loyalty opens LoyalityActivity with the bill. Wellness waits for a card from
 * the configured reader, verifies it remotely in platbaNaWellnessUcetPomocouChipu and replaces the
 * bill's non-loyalty payments with it. The dialog and the reader callbacks share the bill, the
 * cardNumber field and the activity, and callbacks post their UI work back with runOnUiThread.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.LunchTicket;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.model.WellnessStandardVerifyCardReturn;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.remote.WellnessStandardRemote;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.AsyncUtils;
import sk.zalriro.kassandra.util.BluetoothChipReadingUtils;
import sk.zalriro.kassandra.util.C4000CardReaderFactory;
import sk.zalriro.kassandra.util.DatalogicBarcodeReaderFactory;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.NfcCardReaderFactory;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.view.LoyalityActivity;
import sk.zalriro.kassandra.view.PayBillActivity;

/**
 * Dialog pre vyber platobnych moznosti.
 */
public abstract class SelectionPaymentOptionsDialog extends AlertDialog {
	
	/**
	 * Intent extra key that carries a loyalty card number to LoyalityActivity, both on a direct
	 * loyalty choice and after a wellness card that has a linked loyalty card.
	 */
	public static final String EXTRAKEY_LOYALITY_CARD_NUMBER = "LOYALITY_CARD_NUMBER";
	
	/**
	 * Logger pre kontext.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Zoznam platobnych moznosti.
	 */
	private List<PaymentOptions> data;
	
	/**
	 * Kontext.
	 */
	private Activity context;
	
	/**
	 * Stary otvoreny ucet.
	 */
	private OpenedBill oldOpenedBill;
	
	/**
	 * Aktualny otvoreny ucet.
	 */
	private OpenedBill openedBill;
	
	/**
	 * Priznak online existujuceho uctu.
	 */
	private boolean onlineBill;
	
	/**
	 * Adapter pre moznosti. 
	 */
	private PaymentOptionsListAdapter adapter;
	
	/**
	 * Cislo nacitanej karty.
	 */
	private String cardNumber;
	
	
	/**
	 * Konstruktor.
	 * @param context Kontext.
	 * @param data Zoznam platobnych moznosti.
	 * @param ob Otvoreny ucet.
	 * @param oob Stary otvoreny ucet.
	 * @param loyalityPlatba ak true tak bola vybrata loyality platba.
	 * @param cardReaderType Typ citacky kariet.
	 * @param onlineBill Priznak online existujuceho uctu.
	 */
	public SelectionPaymentOptionsDialog(final Activity context, List<PaymentOptions> data, final OpenedBill ob, 
			OpenedBill oob, boolean loyalityPlatba, int cardReaderType, boolean onlineBill) {
		super(context);
		// The dialog closes on back and on a touch outside it, and nothing is added to the bill in
		// that case.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.data = data;
		this.context = context;
		oldOpenedBill = oob;
		openedBill = ob;
		this.onlineBill = onlineBill;

		
		setTitle(R.string.dialog_payment_options_title);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_payment_options_list, null, false);

		setView(view);
		ListView listview = (ListView) view.findViewById(R.id.listViewPaymentOptionsChooser);
		
		// reset selected
		for (PaymentOptions po : data) {
			po.setSelected(false);
		}
		
		// adapter
		adapter = new PaymentOptionsListAdapter(this.context, data, openedBill); 
		listview.setAdapter(adapter);
		
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The option is read from the row view's tag, not looked up by position, so the
				// adapter must tag each row with its PaymentOptions.
				PaymentOptions item = (PaymentOptions)view.getTag();
				// The loyalty flag and reader type are the values captured from the constructor.
				onPaymentSelected(item, loyalityPlatba, cardReaderType);
			}
		});
		
		// Keeps the soft keyboard visible while the dialog is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Je volana po vybrati polozky, spracuje zvoleny sposob platenia.
	 * @param item Zvolena polozka.
	 * @param loyalityPlatba
	 */
	private void onPaymentSelected(PaymentOptions item, boolean loyalityPlatba, int cardReaderType) {
		// The list holds only the chosen item. A wellness choice therefore clears all of the
		// bill's payments and the card number. Any other choice removes only the wellness entries
		// from the bill.
		validateChosenPayments(Arrays.asList(item));
		
		// Checked against the bill after that cleanup. For example, if the bill holds a fiscal
		// cash payment and the item is non-fiscal internal, the result is false: a toast is shown,
		// nothing is added and the dialog stays open.
		if (kontrolaMoznostiPlatby(openedBill, null, item) == false) {
			Toast.makeText(context, R.string.payment_options_not_combine_f_i, Toast.LENGTH_SHORT).show();
		}
		else {
			// The bill receives a clone, so the amounts and ticket set below go onto the clone
			// rather than onto the list entry.
			final PaymentOptions p = (PaymentOptions) item.clone();
			// ak sa jedna o stravne listky
			if (item.getType() == KassandraConsts.STRAVNE_LISTKY) {
				// A lunch ticket starts at count 0 with the option's unit price, and the amount
				// preset below is skipped for it.
				LunchTicket lt = new LunchTicket();
				lt.setCount(0);
				lt.setPrice(p.getLunchTicketPrice());
				p.setLunchTicket(lt);
			}
			else if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS)) {
				
				// odstrani existujucu wellness platbu z otvoreneho uctu
				boolean obsahujeWellness = false;
				for (PaymentOptions po : openedBill.getListPaymentOptions()) {
					if (po.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS)) {
						obsahujeWellness = true;
						break;
					}
				}
				
				if (obsahujeWellness) {
					// Removes the first entry with the wellness code and resets the card number on
					// both the dialog and the bill.
					PaymentOptions pomPo = null;
					for (PaymentOptions po : openedBill.getListPaymentOptions()) {
						if (po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS)) {
							pomPo = po;
							break;
						}
					}
					
					cardNumber = null;
					openedBill.setWellnessStandardCardNumber(null);
					openedBill.getListPaymentOptions().remove(pomPo);
				}
				
				// wellness moznost
				if (cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_BLUETOOTH) {
					BluetoothChipReadingUtils.bluetoothChipReading(context, new BluetoothChipReadingUtils.OnChipReadingListener() {

						@Override
						public void chipReaded(ProgressDialog pd, BluetoothChipReadingUtils.Packet packet) {
							// Only ID packets are used, and every other packet type is ignored.
							if (packet.getType().equals(BluetoothChipReadingUtils.Packet.Type.ID)) {
								cardNumber = packet.getValue();
								platbaNaWellnessUcetPomocouChipu(p, openedBill.getListPaymentOptions(), cardNumber, true);
							}
						}
					});
				} else if (cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_NFC) {
					nfcCardRead(new NfcCardReaderFactory.OnUidReadListener() {
						
						@Override
						public void onUidRead(NfcCardReaderFactory.OnUidReadEvent event) {
							cardNumber = event.getUid();
							platbaNaWellnessUcetPomocouChipu(p, openedBill.getListPaymentOptions(), cardNumber, true);
						}
					});
				} else if (cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_C4000_RFID || cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_C4000_BARCODE_1D
						|| cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_C4000_BARCODE_2D || cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_C4000_BARCODE_2D_SOFT) {
					// The C4000 and DL40 readers are taken from PayBillActivity, so with any other
					// host activity no card is read and the dialog simply closes.
					if (context instanceof PayBillActivity) {
						C4000CardReaderFactory cardReader = ((PayBillActivity)context).getC4000CardReaderFactory();
						cardReader.setOnCardReadedListener(new C4000CardReaderFactory.OnCardReadedListener() {
							
							@Override
							public void onCardReaded(String code, String type, String data) {
								cardNumber = code;
								platbaNaWellnessUcetPomocouChipu(p, openedBill.getListPaymentOptions(), cardNumber, true);
							}
						});
						cardReader.readCardNumber();
					}
				} else if (cardReaderType == KassandraConsts.CARD_CHIP_READER_TYPE_DL40_DATALOGIC) {
					if (context instanceof PayBillActivity) {
						DatalogicBarcodeReaderFactory dl40 = ((PayBillActivity)context).getDL40BarcodeReaderFactory();
						dl40.setOnBarcodeReadedListener(new DatalogicBarcodeReaderFactory.OnBarcodeReadedListener() {
							
							@Override
							public void onBarcodeReaded(final String barcode) {
								// The verification makes a remote call, so it runs through
								// AsyncUtils with a communication message, and its UI work is
								// posted back to the UI thread.
								AsyncUtils.executeAsyncTask(context, context.getString(R.string.communication), new Runnable() {
										
										@Override
										public void run() {
											cardNumber = barcode;
											platbaNaWellnessUcetPomocouChipu(p, openedBill.getListPaymentOptions(), cardNumber, true);
										}
								});
							}
						});
						dl40.read();
					}
				}
				
				// Closes right after starting the read. The wellness payment is added later by the
				// reader callback, so notifyChange is not called here.
				dismiss();
				return;
			}
			else if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) {
				// The loyalty copy is added before the bill goes into the intent, so
				// LoyalityActivity receives a bill that already includes it.
				openedBill.getListPaymentOptions().add(p);
				
				Intent intent = new Intent(context, LoyalityActivity.class);
				intent.putExtra("OPENED_BILL", openedBill);
				intent.putExtra("OLD_OPENED_BILL", oldOpenedBill);
				intent.putExtra("ONLINE_EXIST_BILL", onlineBill);
				if (openedBill.getLoyalityCardNumber() != null) {
					intent.putExtra(EXTRAKEY_LOYALITY_CARD_NUMBER, openedBill.getLoyalityCardNumber());
				}
				context.startActivity(intent);
				notifyChange(openedBill.getListPaymentOptions());
				
				dismiss();
				return;
			}
			
			// The amount starts at the subclass's remaining sum. AccountingUtils then adjusts it,
			// and that second call sees p already holding the remaining sum, so the two calls must
			// stay in this order.
			if (item.getType() != KassandraConsts.STRAVNE_LISTKY) {
				// nastavi sa predvolena suma platby
				p.setAmountCash(obtainRemainsPayment());
				p.setAmountCash(AccountingUtils.calculatePredefinedAmountWithLimit(openedBill, p));
			}
			openedBill.getListPaymentOptions().add(p);
			notifyChange(openedBill.getListPaymentOptions());
			
			dismiss();
		}
	}
		
	/**
	 * Caka na nacitanie karty cez OnUidReadListener.
	 * @param listener Listener pre on read chip event.
	 */
	private void nfcCardRead(NfcCardReaderFactory.OnUidReadListener listener) {
		// Only works when the host is PayBillActivity and it has an NFC reader; otherwise the
		// listener is never called.
		if (context instanceof PayBillActivity) {
			NfcCardReaderFactory ncrf = ((PayBillActivity) context).getNfcCardReader();
			if (ncrf != null) {
				ncrf.waitingOnCardProgress(new NfcCardReaderFactory.OnUidReadListener() {
					@Override
					public void onUidRead(final NfcCardReaderFactory.OnUidReadEvent event) {
						// The listener runs in doInBackground, off the UI thread, so the remote
						// verification does not block the screen. The progress dialog is shown and
						// closed on the UI thread.
						new AsyncTask<NfcCardReaderFactory.OnUidReadListener, Void, Void>() {
							private ProgressDialog pd;
							@Override
							protected void onPreExecute() {
								pd = new ProgressDialog(context);
								pd.setTitle(null);
								pd.setMessage(context.getText(R.string.communication));
								// Not cancelable, so the user cannot close the progress dialog
								// while communication is running.
								pd.setCancelable(false);
								pd.setIndeterminate(true);
								pd.show();
							};

							@Override
							protected Void doInBackground(NfcCardReaderFactory.OnUidReadListener... params) {
								NfcCardReaderFactory.OnUidReadListener l = params[0];
								l.onUidRead(event);
								
								return null;
							}
							
							protected void onPostExecute(Void result) {
								if (pd != null) {
									pd.dismiss();
								}
							};						
						}.execute(listener);
					}
				}, null);
			}
		}
	}
	
	/**
	 * Upozorni na to, ze sa zmenil zoznam.
	 * @param listPayOpt Zoznam platobnych moznosti.
	 */
	public abstract void notifyChange(List<PaymentOptions> listPayOpt);
	
	/**
	 * Detekuje zostavajucu sumu v ucte.
	 * @return Zostavajuca suma.
	 */
	public abstract BigDecimal obtainRemainsPayment();

	
	/**
	 * Kontrola ci su zvolene rozne moznosti pre prislusne platby.
	 * @param ob Otvoreny ucet.
	 * @param lpo Zoznam platobnych moznosti.
	 * @param item Aktualne vybrana platobna moznost.
	 * @return V pripade zvolenia dvoch moznosti s rozdielnym fiskalnym typom
	 * vrati false. Inak, teda pri rovnakych moznostiach vrati true.
	 */
	public static boolean kontrolaMoznostiPlatby(OpenedBill ob, List<PaymentOptions> lpo, PaymentOptions item) {
		// A loyalty item combines with anything, so it passes without looking at the list.
		if (item.getCode() != null && item.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) {
			return true;
		}
		
		// Merges the given list and the bill's payments, and either source may be null. The dialog
		// passes null for lpo and relies on the bill alone.
		List<PaymentOptions> listPayOptions = new ArrayList<PaymentOptions>();
		if (lpo != null) {
			listPayOptions.addAll(lpo);
		}
		if (ob != null) {
			listPayOptions.addAll(ob.getListPaymentOptions());		
		}
		
		Character znak = null;
		
		if (listPayOptions == null || listPayOptions.isEmpty() == true || listPayOptions.size() == 0) {
			return true;
		}
		
		// The first non-loyalty payment whose fiscal type is one of the three known types decides
		// the type. For example, with the list [loyalty, non-fiscal internal, fiscal], znak
		// becomes internal, so a fiscal item returns false.
		for (PaymentOptions po : listPayOptions) {
			
			if (po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) {
				continue;
			}
			
			if (po.getFiscalType().equals(KassandraConsts.FISKALNY_TYP_FISKALNY)) {
				znak = KassandraConsts.FISKALNY_TYP_FISKALNY;
				break;
			}
			
			if (po.getFiscalType().equals(KassandraConsts.FISKALNY_TYP_NEFISKALNY_INTERNY)) {
				znak = KassandraConsts.FISKALNY_TYP_NEFISKALNY_INTERNY;
				break;
			}
			
			if (po.getFiscalType().equals(KassandraConsts.FISKALNY_TYP_NEFISKALNY_EXTERNY)) {
				znak = KassandraConsts.FISKALNY_TYP_NEFISKALNY_EXTERNY;
				break;
			}
		}
		
		// If no payment had a known fiscal type, any item is accepted.
		boolean ret = true;
		if (znak != null) {
			ret = item.getFiscalType().equals(znak);
		}
		
		return ret;
	}
	
	/**
	 * Platba na ucet pomocou wellness.
	 * @param wellnessObjekt Wellness objekt, ktory sa nastavi a priradi.
	 * @param listPayOpt Zoznam platobnych moznosti, do ktoreho sa prida
	 * wellness platba.
	 */
	private void platbaNaWellnessUcetPomocouChipu(final PaymentOptions wellnessObjekt, 
			final List<PaymentOptions> listPayOpt, final String cardNumber, boolean checkLoyality) {
		// With checkLoyality set, keeps a clone of the loyalty option from the dialog's data. The
		// loop does not break, so the last matching option wins.
		PaymentOptions loy = null;
		if (checkLoyality) {
			// nechat loyality bonus
			for (PaymentOptions pom : data) {
				if (pom.getCode() != null) {
					if (pom.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) {
						loy = (PaymentOptions)pom.clone();
					}
				}
			}
		}
		
		try {
			// The remote verification runs on the caller's thread. Every UI step below goes
			// through runOnUiThread because the NFC and DL40 paths call this off the UI thread.
			WellnessStandardRemote wellStandardRemote = new WellnessStandardRemote(context);
			final WellnessStandardVerifyCardReturn wellnessCardReturn = wellStandardRemote.wellnessStandardVerifyCard(cardNumber);
			// A null reply ends the call without any message or change.
			if (wellnessCardReturn != null) {
				// A non-null return message is treated as an error: it is logged and shown, and
				// the bill stays unchanged.
				if (wellnessCardReturn.getReturnMessage() == null) {
					// An invalid card is reported before a blocked account, so only one warning
					// appears.
					if (!wellnessCardReturn.isValidCard() || wellnessCardReturn.isBlockedAccount()) {
						if (!wellnessCardReturn.isValidCard()) {
							Runnable error = new Runnable() {
								
								@Override
								public void run() {
									DialogUtils.prepareWarningDialog(context, 
											R.string.wellness_card_is_not_valid).show();
								}
							};
							context.runOnUiThread(error);
						} else {
							Runnable error = new Runnable() {
								
								@Override
								public void run() {
									DialogUtils.prepareWarningDialog(context, 
											R.string.wellness_card_blocked).show();
								}
							};
							context.runOnUiThread(error);
						}
					} else {
						// A null free credit skips this check. For example, a credit of 5.00
						// against a bill sum of 7.50 gives compareTo < 0, so a warning is shown
						// and nothing is added.
						if (wellnessCardReturn.getFreeCredit() != null 
								&& wellnessCardReturn.getFreeCredit().compareTo(openedBill.getPriceSum()) < 0) {
							Runnable error = new Runnable() {
								
								@Override
								public void run() {
									DomesticCurrency domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
									String s = domesticCurrency.getSign() != null ? 
											domesticCurrency.getSign(): domesticCurrency.getCode();
									BigDecimal billPrice = GlobalSettingsProvider.getBillRoundCash(context);
									// The fraction digits follow the scale of the rounding
									// setting. For example, with a setting of 0.05 the scale is 2,
									// so a credit of 5 is shown as "5.00".
									NumberFormat format = DecimalFormat.getNumberInstance();
									format.setMinimumIntegerDigits(1);
									format.setMinimumFractionDigits(billPrice.scale());
									format.setMaximumFractionDigits(billPrice.scale());
									String msg = context.getString(R.string.credit_is_too_low_for_payment, 
											format.format(wellnessCardReturn.getFreeCredit()), 
											AccountingUtils.formatBillPrice(context, 
											openedBill.getPriceSum()) + " " + s);
									DialogUtils.prepareWarningDialog(context, msg).show();
								}
							};
							context.runOnUiThread(error);
						} else {
							// Stores the cardNumber field on the bill; each caller sets that field
							// to the same value as the parameter before calling.
							openedBill.setWellnessStandardCardNumber(this.cardNumber);
							wellnessObjekt.setWellness(wellnessCardReturn);
							// The wellness payment covers the whole bill, using the rounded price
							// sum.
							wellnessObjekt.setAmountCash(
									AccountingUtils.roundBillPrice(context, 
											openedBill.getPriceSum()));
							// Removes every non-loyalty payment in place. Callers pass the bill's
							// own list, so the bill keeps only loyalty entries plus the wellness
							// payment.
							for (Iterator<PaymentOptions> i = listPayOpt.iterator(); i.hasNext(); ) {
								PaymentOptions po = i.next();
								if (po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY)) {
									continue;
								}
								i.remove();
							}
							
							listPayOpt.add(wellnessObjekt);
							Runnable notification = new Runnable() {
								
								@Override
								public void run() {
									notifyChange(listPayOpt);
								}
							};
							
							// Posted to the UI thread, so the list may already contain the loyalty
							// copy added below by the time notifyChange runs.
							context.runOnUiThread(notification);
							// When the wellness card has a linked loyalty card, the loyalty copy
							// is added and LoyalityActivity is opened with that card number.
							if (!StringUtils.isBlankWithTrim(wellnessCardReturn.getLoyalityCardNumber())) {
								// nechat loyality bonus 
								if (loy != null) {
									listPayOpt.add(loy);
								}
								
								Intent intent = new Intent(context, LoyalityActivity.class);
								intent.putExtra("OPENED_BILL", openedBill);
								intent.putExtra("OLD_OPENED_BILL", oldOpenedBill);
								intent.putExtra("ONLINE_EXIST_BILL", onlineBill);
								intent.putExtra(EXTRAKEY_LOYALITY_CARD_NUMBER, wellnessCardReturn.getLoyalityCardNumber());
								context.startActivity(intent);
							}
						}
					}
				} else {
					logger.error(wellnessCardReturn.getReturnMessage().getMessage());
					Runnable error = new Runnable() {
						
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(context, 
								wellnessCardReturn.getReturnMessage().getMessage()).show();
							
						}
					};
					
					context.runOnUiThread(error);
				}
			}
		} catch (final Exception ex) {
			logger.error(ex.getMessage(), ex);
			Runnable error = new Runnable() {
				
				@Override
				public void run() {
					DialogUtils.prepareErrorDialog(context, ex.getMessage()).show();
					
				}
			};
			
			context.runOnUiThread(error);
		}
	}
	
	/**
	 * Viacej typov platieb, toto nie je povolene.
	 * @param list
	 */
	private void validateChosenPayments(List<PaymentOptions> list) {
		boolean wellness = false;
		for (PaymentOptions po : list) {
			if (po.getCode() != null && po.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS)) {
				wellness = true;
				break;
			}
		}
		
		// When a wellness option is combined with others, only the wellness and loyalty entries
		// stay in the given list.
		if (wellness && list.size() > 1) {
			for (Iterator<PaymentOptions> i = list.iterator(); i.hasNext(); ) {
				PaymentOptions po = i.next();
				
				if (po.getCode() != null && 
					(po.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS) ||
					po.getCode().equals(KassandraConsts.PAYMENT_TYPE_LOYALTY))) {
					continue;
				}
				
				i.remove();
			}
		}
		
		// A wellness choice empties the bill's payments entirely, including loyalty entries, and
		// resets the card number.
		if (wellness) {
			cardNumber = null;
			openedBill.setWellnessStandardCardNumber(null);
			openedBill.getListPaymentOptions().clear();
		} else {
			// Otherwise each wellness entry is removed from the bill, and the card number on the
			// dialog and the bill is reset.
			for (Iterator<PaymentOptions> i = openedBill.getListPaymentOptions().iterator(); i.hasNext(); ) {
				PaymentOptions po = i.next();
				
				if (po.getCode() != null && 
					(po.getCode().equals(KassandraConsts.PAYMENT_TYPE_WELLNESS))) {
					cardNumber = null;
					openedBill.setWellnessStandardCardNumber(null);
					i.remove();
				}
			}
			
		}
	}

}
