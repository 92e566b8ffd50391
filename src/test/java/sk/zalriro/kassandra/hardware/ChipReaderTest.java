package sk.zalriro.kassandra.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.TestDevice.idle;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;

import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNfcAdapter;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.view.LoyalityActivity;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.SettingsActivity;

/**
 * Wellness chip readers, chosen by kassandra.accounting.cardChipReaderType: the card's number
 * read by the reader goes to the server's wellness check, and the seeded card (linked to a loyalty card) then covers
 * the bill and opens the loyalty screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommChannelDevice.class)
public class ChipReaderTest {

	static final String WELLNESS_CARD = "1234567890";
	static final String CHIP_READER = "00:11:22:33:44:66";

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	@Test
	public void nfcTagIdReachesTheWellnessCheck() throws Exception {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
		shadowOf(nfc).setEnabled(true);
		ActivityController<PayBillActivity> pay = payWithWellness("1");

		// the tag the system dispatches to the screen in front, through the app's pending intent
		assertSame(pay.get(), shadowOf(nfc).getEnabledActivity());
		Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0x90 });
		shadowOf(nfc).getIntent().send(pay.get(), 0, tag);
		pay.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		assertWellnessCardChecked(pay.get());
	}

	@Test
	public void bluetoothChipReadersLineReachesTheWellnessCheck() throws Exception {
		BluetoothDevice reader = pairChipReader();
		ActivityController<PayBillActivity> pay = payWithWellness("2");

		send(reader, "ID:9078563412\r\n");

		assertWellnessCardChecked(pay.get());
	}

	@Test
	public void joyaTouchWedgeScanReachesTheWellnessCheck() throws Exception {
		ShadowBuild.setModel("Joya Touch A6");
		ActivityController<PayBillActivity> pay = payWithWellness("7");

		BarcodeReaderTest.broadcast(BarcodeReaderTest.wedgeScan(WELLNESS_CARD));

		assertWellnessCardChecked(pay.get());
	}

	@Test
	public void bluetoothChipReaderTestInTheSettingsShowsTheCardNumberAndTheBatteryReading() throws Exception {
		BluetoothDevice reader = pairChipReader();
		// the manager signs in to the settings
		SettingsActivity settings = TestDevice.openSettings("1111");

		settings.findViewById(R.id.buttonSettingsBluetoothChipReadingTest).performClick();
		send(reader, "ID:9078563412\r\n");
		TestDevice.waitForAlert(WELLNESS_CARD).dismiss();

		// the reader's battery line, on a new connection
		ShadowBluetoothDevice.reset();
		settings.findViewById(R.id.buttonSettingsBluetoothChipReadingTest).performClick();
		send(reader, "BATT:95\r\n");
		TestDevice.waitForAlert("BATT: 95");
	}

	// ---- steps

	/** A chip reader paired in the system's Bluetooth settings and chosen in the app's settings (Bluetooth on). */
	private static BluetoothDevice pairChipReader() {
		BluetoothDevice reader = PrinterTest.pair(CHIP_READER, "Chip reader");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.bluetoothDeviceChipReading", CHIP_READER).commit();
		return reader;
	}

	/** What the reader sends down its serial line when a card touches it. */
	private static void send(BluetoothDevice reader, String line) throws Exception {
		OutputStream feeder = shadowOf(reader.createRfcommSocketToServiceRecord(null)).getInputStreamFeeder();
		feeder.write(line.getBytes("US-ASCII"));
		feeder.flush();
	}

	/** A new bill with an espresso, its payment, and the wellness option chosen with this card reader set. */
	private static ActivityController<PayBillActivity> payWithWellness(String cardChipReaderType) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.accounting.cardChipReaderType", cardChipReaderType).commit();
		OpenedBillActivity bill = TestDevice.newBill(BarcodeReaderTest.VERA).get();
		PrinterTest.addPlu(bill, "Drinks", "Espresso");
		ActivityController<PayBillActivity> pay = BarcodeReaderTest.pay(bill);
		BarcodeReaderTest.chooseOption(pay.get(), "Wellness account");
		return pay;
	}

	/** The server knew the card: it covers the bill, and its loyalty card opens the loyalty screen. */
	private static void assertWellnessCardChecked(PayBillActivity pay) throws Exception {
		Intent loyalty = TestDevice.nextStarted(pay);
		assertEquals(LoyalityActivity.class.getName(), loyalty.getComponent().getClassName());
		assertEquals(BarcodeReaderTest.GUEST_CARD, loyalty.getStringExtra(LoyalityActivity.EXTRAKEY_LOYALITY_CARD_NUMBER));
		OpenedBill bill = (OpenedBill) loyalty.getSerializableExtra("OPENED_BILL");
		assertNotNull(bill);
		assertEquals(WELLNESS_CARD, bill.getWellnessStandardCardNumber());
		idle();
	}
}
