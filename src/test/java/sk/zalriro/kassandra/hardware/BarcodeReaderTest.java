/*
 * Checks that a barcode read reaches the right screen. onDevice sets the model and the EAN-reader
 * preference before the bill screen is built. Each scan is a broadcast sent through the
 * application and followed by idle(), so the receivers run before any assertion. On the bill, a
 * known code adds its product and an unknown one adds nothing; on the loyalty screen, the code
 * fills the loyalty number. The package-visible helpers are reused by PrinterTest and the other
 * hardware tests.
 */
package sk.zalriro.kassandra.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.TestDevice.idle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.view.LoyalityActivity;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog;

/**
 * Hardware barcode readers on the bill and loyalty screens: the device model and the EAN-reader setting choose the reader; a
 * scan is the broadcast the device's scan service sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {

	static final String VERA = "2222";
	/**
	 * The first test asserts that this EAN adds Espresso.
	 */
	static final String ESPRESSO_EAN = "8580000000016";
	static final String GUEST_CARD = "2900000000017";

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	@Test
	public void kt55ScanAddsThePluOfAKnownEanOnly() throws Exception {
		onDevice("KT55", "5");
		OpenedBillActivity bill = TestDevice.newBill(VERA).get();

		// the trigger key starts the scan engine, the engine answers with the code, the key's release stops it
		bill.onKeyDown(134, new KeyEvent(KeyEvent.ACTION_DOWN, 134));
		// Pressing the trigger key must broadcast the scan engine's start action.
		assertEquals("com.geomobile.se4500barcode", lastBroadcast().getAction());
		broadcast(kt55Scan(ESPRESSO_EAN));
		bill.onKeyUp(134, new KeyEvent(KeyEvent.ACTION_UP, 134));
		// Releasing the key broadcasts the power-off action.
		assertEquals("com.geomobile.se4500barcode.poweroff", lastBroadcast().getAction());
		// The second code matches no product, so Espresso stays the only item.
		broadcast(kt55Scan("4006381333931"));

		assertEquals(1, bill.getOpenedBill().getItems().size());
		assertEquals("Espresso", bill.getOpenedBill().getItems().get(0).getName());
	}

	@Test
	public void joyaTouchWedgeScanAddsThePluOfAKnownEanOnly() throws Exception {
		onDevice("Joya Touch A6", "4");
		OpenedBillActivity bill = TestDevice.newBill(VERA).get();

		// The wedge delivers codes as bytes; 8580000000023 adds Lemonade, and the unknown code
		// adds nothing.
		broadcast(wedgeScan("8580000000023"));
		broadcast(wedgeScan("4006381333931"));

		assertEquals(1, bill.getOpenedBill().getItems().size());
		OpenedBillItem item = bill.getOpenedBill().getItems().get(0);
		assertEquals("Lemonade", item.getName());
	}

	@Test
	public void scannedLoyaltyCardArrivesInItsField() throws Exception {
		onDevice("KT55", "5");
		OpenedBillActivity bill = TestDevice.newBill(VERA).get();
		// A product is scanned first so the bill has something to pay.
		broadcast(kt55Scan(ESPRESSO_EAN));
		PayBillActivity pay = pay(bill).get();
		chooseOption(pay, "Loyalty");
		// The loyalty screen is built from the intent the payment started.
		LoyalityActivity loyalty = Robolectric.buildActivity(LoyalityActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();

		// The same kind of scan broadcast now fills the loyalty field instead of adding a product.
		broadcast(kt55Scan(GUEST_CARD));

		assertEquals(GUEST_CARD, ((EditText) loyalty.findViewById(R.id.editLoyalityNumber)).getText().toString());
	}

	@Test
	public void cameraScanByTheScannerAppFillsTheLoyaltyNumber() throws Exception {
		// Registers an activity for the SCAN action so the camera scan intent can resolve.
		installScannerApp();
		OpenedBillActivity bill = TestDevice.newBill(VERA).get();
		PrinterTest.addPlu(bill, "Drinks", "Espresso");
		PayBillActivity pay = pay(bill).get();
		chooseOption(pay, "Loyalty");
		LoyalityActivity loyalty = Robolectric.buildActivity(LoyalityActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();

		// The load action starts the SCAN intent for a result, and the card code is fed back as
		// SCAN_RESULT.
		loyalty.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_loyality_load));
		ShadowActivity.IntentForResult scan = shadowOf(loyalty).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(loyalty).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", GUEST_CARD).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		idle();

		assertEquals(GUEST_CARD, ((EditText) loyalty.findViewById(R.id.editLoyalityNumber)).getText().toString());
	}

	/** The barcode scanner app the camera scan hands over to, installed on the phone. */
	private static void installScannerApp() {
		ComponentName capture = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(capture);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		// Implicit activity intents only match filters that carry CATEGORY_DEFAULT, so it is added
		// here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(capture, filter);
	}

	// ---- the device and the user's steps, shared with the other hardware tests

	/** A device of this model with this EAN reader chosen in the settings. */
	static void onDevice(String model, String eanReaderType) {
		// Robolectric resets the shadowed model between tests. The preference is committed at
		// once, so the next screen built reads it.
		ShadowBuild.setModel(model);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.accounting.eanReaderType", eanReaderType).commit();
	}

	/** What the KT55's scan service broadcasts after a read. */
	static Intent kt55Scan(String code) {
		return new Intent("com.se4500.onDecodeComplete").putExtra("se4500", code);
	}

	/** What the Datalogic intent wedge broadcasts after a read (the data as bytes). */
	static Intent wedgeScan(String code) throws Exception {
		// The code is put into the extra as US-ASCII bytes; getBytes with a charset name declares
		// a checked exception, hence the throws clause.
		return new Intent("com.datalogic.decodewedge.decode_action").addCategory("com.datalogic.decodewedge.decode_category")
				.putExtra("com.datalogic.decode.intentwedge.barcode_data", code.getBytes("US-ASCII"));
	}

	private static Intent lastBroadcast() {
		// Robolectric records every broadcast the app sends, and the last entry is the newest.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	static void broadcast(Intent intent) {
		// idle() runs the registered receivers before the helper returns.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	/** Taps the bill's total, which opens the payment with its options. */
	static ActivityController<PayBillActivity> pay(OpenedBillActivity bill) throws Exception {
		bill.findViewById(R.id.textViewOpenedBillTitleTotalPrice).performClick();
		// The payment shows its option chooser after loading, so the helper waits until a
		// SelectionPaymentOptionsDialog is showing.
		ActivityController<PayBillActivity> pay = Robolectric.buildActivity(PayBillActivity.class, shadowOf(bill).getNextStartedActivity()).setup();
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof SelectionPaymentOptionsDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		return pay;
	}

	static void chooseOption(PayBillActivity pay, String text) {
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewPaymentOptionsChooser);
		// Options are matched by their PaymentOptions text, and a missing option fails with an
		// AssertionError.
		for (int i = 0; i < options.getCount(); i++) {
			if (text.equals(((PaymentOptions) options.getItemAtPosition(i)).getText())) {
				options.performItemClick(options.getAdapter().getView(i, null, options), i, options.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no payment option " + text);
	}
}
