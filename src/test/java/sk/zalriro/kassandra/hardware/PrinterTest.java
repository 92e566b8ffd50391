/*
 * Runs the app under Robolectric so that what it sends to a paired Bluetooth printer can be read
 * back. pair() bonds a shadow device, a preference names its address, and printed() reads what the
 * app wrote to the shadow socket. The tests cover the drawer's test print and its retry after a
 * failed connection, the request to switch Bluetooth on, choosing the printer in the settings, a
 * paid bill's receipt, and the retail slip. printed() resets the shadow devices after reading, so
 * a test that prints twice has to read between the two prints.
 */
package sk.zalriro.kassandra.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.TestDevice.idle;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.view.LoginActivity;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.SettingsActivity;
import sk.zalriro.kassandra.view.component.PrinterListPreference;

/** The Bluetooth printer (and the documents the server returns), paired through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	/**
	 * The address that pair() registers, and the value the printer preference stores once it is
	 * picked in the settings.
	 */
	static final String PRINTER = "00:11:22:33:44:55";

	/** The stand-in, not activated: the drawer and settings tests run on a new install (demo mode). */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(false);

	@Test
	public void testPrintFromTheDrawerReachesThePairedPrinter() throws Exception {
		// pair() also switches the adapter on, so the app finds the printer among the bonded
		// devices.
		BluetoothDevice printer = pair(PRINTER, "Printer");
		prefs().edit().putString("kassandra.bluetoothDevicePrinter", PRINTER).commit();
		// demo mode: any quick password signs in
		OpenedBillsActivity bills = TestDevice.signIn("0000");

		ListView drawer = (ListView) bills.findViewById(R.id.drawer_list);
		// Drawer position 4 is the row that holds the test-print button; the adapter builds the
		// row view directly, so the drawer does not have to be laid out.
		drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.buttonTestPrint).performClick();

		// The bytes are compared exactly, so the test print must arrive as the bare text, with
		// nothing appended.
		assertEquals("Test tlace ...", new String(printed(printer), "US-ASCII"));
	}

	@Test
	public void aFailedTestPrintIsRepeatedAsItWasSent() throws Exception {
		BluetoothDevice printer = pair(PRINTER, "Printer");
		prefs().edit().putString("kassandra.bluetoothDevicePrinter", PRINTER).commit();
		// the printer is off: its connection fails
		printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
		OpenedBillsActivity bills = TestDevice.signIn("0000");

		ListView drawer = (ListView) bills.findViewById(R.id.drawer_list);
		drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.buttonTestPrint).performClick();
		// waitForAlert blocks until a dialog with this question is shown, which happens only after
		// the print has failed.
		AlertDialog repeat = TestDevice.waitForAlert(bills.getString(R.string.could_not_print_document_repeat_question));

		// switched on, the printer gets the same lines, without line breaks added
		ShadowBluetoothDevice.reset();
		// After the reset, the shadow hands out a new open socket, and "yes" sends the same
		// document again.
		repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Test tlace ...", new String(printed(printer), "US-ASCII"));
	}

	@Test
	public void testPrintWithBluetoothOffAsksToSwitchBluetoothOn() throws Exception {
		pair(PRINTER, "Printer");
		// This must come after pair(), because pair() switches the adapter on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		prefs().edit().putString("kassandra.bluetoothDevicePrinter", PRINTER).commit();
		OpenedBillsActivity bills = TestDevice.signIn("0000");

		ListView drawer = (ListView) bills.findViewById(R.id.drawer_list);
		drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.buttonTestPrint).performClick();
		// Lets the click's work finish so that the enable request has been started before it is
		// read.
		idle();

		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
	}

	@Test
	public void printerIsChosenInTheSettingsAndItsTestPrintReachesIt() throws Exception {
		BluetoothDevice printer = pair(PRINTER, "Printer");
		// The settings are opened from the login screen's menu, so no user is signed in here.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Header position 1 opens the page that holds the printer preference.
		settings.getListView().performItemClick(null, 1, 1);
		PreferenceFragment page = shownPage(settings);
		Preference preference = page.findPreference("kassandra.bluetoothDevicePrinter");
		assertTrue(preference instanceof PrinterListPreference);
		PrinterListPreference printers = (PrinterListPreference) preference;
		// Each bonded device is listed as "name (address)", here "Printer (00:11:22:33:44:55)".
		assertEquals(Arrays.asList("Printer (" + PRINTER + ")"), Arrays.asList(printers.getEntries()));

		// tap the preference, pick the printer; tap it again and press "Test print"
		tapPreference(page, printers);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking entry 0 stores the printer's address under the preference key, which the next
		// assert checks.
		list.getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals(PRINTER, PreferenceManager.getDefaultSharedPreferences(settings).getString("kassandra.bluetoothDevicePrinter", null));
		tapPreference(page, printers);
		// The second tap opens the same list, which now offers a neutral "test print" button.
		Button testPrint = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(settings.getString(R.string.test_printing), testPrint.getText().toString());
		testPrint.performClick();

		assertEquals("Test tlace ...", new String(printed(printer), "US-ASCII"));
	}

	@Test
	public void paidBillsReceiptReachesThePrinter() throws Throwable {
		BluetoothDevice printer = pair(PRINTER, "Printer");
		// Unlike the drawer tests, this one needs an activated device, because a bill is opened
		// and paid.
		TestDevice.activate(device.get());
		prefs().edit().putString("kassandra.bluetoothDevicePrinter", PRINTER).commit();
		OpenedBillActivity bill = TestDevice.newBill(BarcodeReaderTest.VERA).get();
		addPlu(bill, "Drinks", "Espresso");
		String name = bill.getOpenedBill().getName();
		PayBillActivity pay = BarcodeReaderTest.pay(bill).get();
		BarcodeReaderTest.chooseOption(pay, "Cash");
		pay.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));

		// The receipt is decoded as UTF-8, and its lines end with CRLF.
		String receipt = new String(printed(printer), "UTF-8");
		assertTrue(receipt, receipt.startsWith("RECEIPT\r\n" + name + "\r\n1 x Espresso  "));
		assertTrue(receipt, receipt.contains("\r\nCash "));
		assertTrue(receipt.endsWith("\r\n"));
	}

	@Test
	public void retailCustomerSlipIsPrintedWithTheFirstItemAndAgainFromTheMenu() throws Throwable {
		BluetoothDevice printer = pair(PRINTER, "Printer");
		TestDevice.activate(device.get());
		// Retail sales and the printed retail document both have to be on for the slip to print.
		prefs().edit().putString("kassandra.bluetoothDevicePrinter", PRINTER).putBoolean("kassandra.retailSalesAllowed", true)
				.putBoolean("kassandra.retailSalesPrintDoc", true).commit();
		OpenedBillsActivity bills = TestDevice.signIn(BarcodeReaderTest.VERA);
		bills.findViewById(R.id.buttonOpenedBillsNewBill).performClick();
		// The bill screen is built from the intent that the new-bill click started.
		OpenedBillActivity bill = Robolectric.buildActivity(OpenedBillActivity.class, TestDevice.nextStarted(bills)).setup().get();
		addPlu(bill, "Drinks", "Espresso");

		// The slip prints as soon as the first item is added, with no print action.
		byte[] slip = printed(printer);
		String ean = bill.getOpenedBill().getRetailSalesEan();
		// With 13 digits, "0" + ean has 14 characters.
		assertEquals(13, ean.length());
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(bill.getOpenedBill().getName().getBytes("US-ASCII"));
		expected.write(new byte[] { 0x1D, 'k', 'I', 14 });
		expected.write(("0" + ean + "0" + ean).getBytes("US-ASCII"));
		// Only the first expected.size() bytes of the slip are compared; whatever follows is not
		// checked.
		assertEquals(new String(expected.toByteArray(), "US-ASCII"), new String(slip, 0, expected.size(), "US-ASCII"));

		Menu menu = new MenuBuilder(bill);
		bill.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_retail_sales_print).isVisible());
		shadowOf(bill).clickMenuItem(R.id.action_retail_sales_print);
		// printed() reset the devices after the first read, so the reprint from the menu arrives
		// on a new socket and must match the first slip byte for byte.
		assertTrue(Arrays.equals(slip, printed(printer)));
	}

	/** Action bar "Products", then the category, then the product. */
	static void addPlu(OpenedBillActivity bill, String category, String plu) {
		// idle() after the menu click lets the chooser's category list fill before it is searched.
		shadowOf(bill).clickMenuItem(R.id.action_plu_chooser);
		idle();
		// The category tap must come first: it fills the item list that the next tap searches.
		tap((ListView) bill.findViewById(R.id.listViewPluCategories), category);
		tap((ListView) bill.findViewById(R.id.listViewPluChooserPluItems), plu);
	}

	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// A row matches when its item's toString, or the text of the views in its row,
			// contains the text; the first match is clicked.
			if (list.getItemAtPosition(i).toString().contains(text) || texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError(text + " is not in the list");
	}

	/**
	 * Collects the visible text of a view: a TextView gives its own text, and a ViewGroup joins
	 * its children's texts, each followed by a space, so that TextViews "Espresso" and "1.50" give
	 * "Espresso 1.50 ". Any other view gives "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
			}
		}
		return sb.toString();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static PreferenceFragment shownPage(SettingsActivity settings) {
		idle();
		// Runs the transaction queued by the header click, so that the new page is in the fragment
		// list.
		settings.getFragmentManager().executePendingTransactions();
		List<Fragment> fragments = settings.getFragmentManager().getFragments();
		// The page shown last is taken to be the last fragment; the cast fails if it is not a
		// PreferenceFragment.
		return (PreferenceFragment) fragments.get(fragments.size() - 1);
	}

	private static void tapPreference(PreferenceFragment page, Preference preference) {
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by identity with the preference object, not by key or title.
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(preference.getKey() + " is not on the page");
	}

	// ---- shared with the other hardware tests

	/** A device (printer, chip reader) the user has paired in the system's Bluetooth settings, Bluetooth on. */
	static BluetoothDevice pair(String address, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// The bonded set is replaced with just this device, so pairing a second device drops the
		// first from it.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** What reached the printer's serial-port socket, once the app has closed its stream. */
	static byte[] printed(BluetoothDevice printer) throws Exception {
		// the shadow hands every caller the same socket, so this is the one the app wrote to
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		final InputStream sink = shadowOf(socket).getOutputStreamSink();
		// Polls until the app has written at least one byte, and fails with this message if the
		// wait runs out.
		assertTrue("nothing reached the printer", TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return sink.available() > 0;
			}
		}));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads until the stream ends, which happens once the app closes its side, so the whole
		// document is returned.
		for (int b = sink.read(); b >= 0; b = sink.read()) {
			bytes.write(b);
		}
		// Lets the app's work after closing the connection finish before the devices are reset.
		idle();
		// the printer takes the next document on a new connection
		ShadowBluetoothDevice.reset();
		return bytes.toByteArray();
	}
}
