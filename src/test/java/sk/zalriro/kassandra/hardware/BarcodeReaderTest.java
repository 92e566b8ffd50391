package sk.zalriro.kassandra.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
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

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.view.LoyalityActivity;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog;

/**
 * Hardware barcode readers (JOBS.md §4, D3, G1): the device model and the EAN-reader setting choose the reader; a
 * scan is the broadcast the device's scan service sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {

	static final String VERA = "2222";
	static final String ESPRESSO_EAN = "8580000000016";
	static final String GUEST_CARD = "2900000000017";

	private BackOfficeServer server;

	@Before
	public void setUp() throws Throwable {
		server = TestDevice.startServer();
		TestDevice.activate(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void kt55ScanAddsThePluOfAKnownEanOnly() throws Exception {
		onDevice("KT55", "5");
		OpenedBillActivity bill = newBill(VERA);

		// the trigger key starts the scan engine, the engine answers with the code, the key's release stops it
		bill.onKeyDown(134, new KeyEvent(KeyEvent.ACTION_DOWN, 134));
		assertEquals("com.geomobile.se4500barcode", lastBroadcast().getAction());
		broadcast(kt55Scan(ESPRESSO_EAN));
		bill.onKeyUp(134, new KeyEvent(KeyEvent.ACTION_UP, 134));
		assertEquals("com.geomobile.se4500barcode.poweroff", lastBroadcast().getAction());
		broadcast(kt55Scan("4006381333931"));

		assertEquals(1, bill.getOpenedBill().getItems().size());
		assertEquals("Espresso", bill.getOpenedBill().getItems().get(0).getName());
	}

	@Test
	public void joyaTouchWedgeScanAddsThePluOfAKnownEanOnly() throws Exception {
		onDevice("Joya Touch A6", "4");
		OpenedBillActivity bill = newBill(VERA);

		broadcast(wedgeScan("8580000000023"));
		broadcast(wedgeScan("4006381333931"));

		assertEquals(1, bill.getOpenedBill().getItems().size());
		OpenedBillItem item = bill.getOpenedBill().getItems().get(0);
		assertEquals("Lemonade", item.getName());
	}

	@Test
	public void scannedLoyaltyCardArrivesInItsField() throws Exception {
		onDevice("KT55", "5");
		OpenedBillActivity bill = newBill(VERA);
		broadcast(kt55Scan(ESPRESSO_EAN));
		PayBillActivity pay = pay(bill).get();
		chooseOption(pay, "Loyalty");
		LoyalityActivity loyalty = Robolectric.buildActivity(LoyalityActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();

		broadcast(kt55Scan(GUEST_CARD));

		assertEquals(GUEST_CARD, ((EditText) loyalty.findViewById(R.id.editLoyalityNumber)).getText().toString());
	}

	@Test
	public void cameraScanByTheScannerAppFillsTheLoyaltyNumber() throws Exception {
		installScannerApp();
		OpenedBillActivity bill = newBill(VERA);
		PrinterTest.addPlu(bill, "Drinks", "Espresso");
		PayBillActivity pay = pay(bill).get();
		chooseOption(pay, "Loyalty");
		LoyalityActivity loyalty = Robolectric.buildActivity(LoyalityActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();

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
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(capture, filter);
	}

	// ---- the device and the user's steps, shared with the other hardware tests

	/** A device of this model with this EAN reader chosen in the settings (JOBS.md §4 values). */
	static void onDevice(String model, String eanReaderType) {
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
		return new Intent("com.datalogic.decodewedge.decode_action").addCategory("com.datalogic.decodewedge.decode_category")
				.putExtra("com.datalogic.decode.intentwedge.barcode_data", code.getBytes("US-ASCII"));
	}

	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	/** Signs in, presses "New bill" on the bills list and picks the first table. */
	static OpenedBillActivity newBill(String pin) {
		// the table chooser's area spinner reports its selection as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		OpenedBillsActivity bills = TestDevice.signIn(pin);
		bills.findViewById(R.id.buttonOpenedBillsNewBill).performClick();
		idle();
		GridView tables = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewTableChooserTables);
		tables.getAdapter().getView(0, null, tables).findViewById(R.id.buttonTableOnAreaItem).performClick();
		idle();
		OpenedBillActivity bill = Robolectric.buildActivity(OpenedBillActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
		idle();
		return bill;
	}

	/** Taps the bill's total, which opens the payment with its options. */
	static ActivityController<PayBillActivity> pay(OpenedBillActivity bill) throws Exception {
		bill.findViewById(R.id.textViewOpenedBillTitleTotalPrice).performClick();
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
		for (int i = 0; i < options.getCount(); i++) {
			if (text.equals(((PaymentOptions) options.getItemAtPosition(i)).getText())) {
				options.performItemClick(options.getAdapter().getView(i, null, options), i, options.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no payment option " + text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
