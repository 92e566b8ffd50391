/*
 * Checks KassandraSynchroService's rounds against the back office from the TestDevice.Server rule:
 * sending a local bill, pulling back changes made on the server, dropping a bill paid elsewhere,
 * and taking in a bill moved to this device. Each test stores or seeds a bill and signs in with
 * 2222. It then starts the service from the list's menu and changes server state only after that,
 * so a later round picks up the change. Rounds.waitFor idles the main looper up to 20 s, because
 * the first round comes after 10 s. The bill's row is read from the list's adapter.
 */
package sk.zalriro.kassandra.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.sync.Rounds.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** Background bill synchronization by KassandraSynchroService against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SynchroServiceTest {

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);
	private Application app;
	private ServiceController<KassandraSynchroService> service;

	@Before
	public void prepare() {
		Rounds.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void orderedBillReachesTheServerInARound() throws Exception {
		final OpenedBill bill = Rounds.orderBill();
		final OpenedBillsActivity list = TestDevice.signIn("2222");
		// A red name marks a bill not yet sent.
		assertEquals(Color.RED, nameOfFirstRow(list).getCurrentTextColor());

		service = Rounds.startFromMenu(list);
		assertTrue(waitFor(() -> Rounds.isSent(bill)));
		// The first bill the server received; it is the only one in this test.
		JsonObject sent = device.get().getBills().get(0);
		assertEquals(bill.getName(), sent.get("name").getAsString());
		// compareTo ignores scale, so 2 and 2.0 both count as equal.
		assertEquals(0, new BigDecimal("2").compareTo(sent.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsBigDecimal()));
		// Waits again because the row changes colour only after the list refreshes, which can come
		// after the stored flag is set.
		assertTrue(waitFor(() -> nameOfFirstRow(list).getCurrentTextColor() != Color.RED));
	}

	@Test
	public void changesMadeElsewhereAreAnnouncedAndAPaidBillLeavesTheList() throws Exception {
		final OpenedBill bill = Rounds.orderBill();
		final OpenedBillsActivity list = TestDevice.signIn("2222");
		service = Rounds.startFromMenu(list);
		assertTrue(waitFor(() -> Rounds.isSent(bill)));
		// After sending, the local bill holds the server's id, which the server calls below use to
		// address it.
		long bg = OpenedBillProvider.getInstance(app).getOpenedBill(bill.getId()).getBlueGastroOpenedBillId();

		// the back office raises the espressos to 3: the next round brings the change and announces it
		JsonObject serverItem = device.get().getBill(bg).getAsJsonArray("items").get(0).getAsJsonObject();
		// The item id is taken from the server's own JSON, since that is how the server knows the
		// item.
		device.get().setItemQuantity(bg, serverItem.get("blueGastroOpenedBillItemId").getAsLong(), new BigDecimal("3"));
		// Any alert dialog counts here because none is shown before this change arrives.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		final AlertDialog changed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(changed.isShowing());
		assertTrue(shadowOf(changed).getMessage().toString().contains("Espresso"));
		// The round also wrote the new quantity 3 into local storage, not only into the notice.
		assertEquals(0, new BigDecimal("3").compareTo(OpenedBillProvider.getInstance(app).getOpenedBill(bill.getId()).getItems().get(0).getQuantity()));

		// paid at the cash desk: the bill leaves the list with its notice
		device.get().payBillElsewhere(bg);
		final ListView lv = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		// Waits for a dialog other than the change notice, because getLatestAlertDialog would
		// still return that earlier one.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 0 && ShadowAlertDialog.getLatestAlertDialog() != changed));
		assertEquals(app.getString(R.string.dialog_message_bill_is_paid_2, bill.getName()),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Null shows the server id no longer maps to any local bill.
		assertNull(OpenedBillProvider.getInstance(app).getOpenedBillIdViaBGBillId(bg));
	}

	@Test
	public void billMovedToThisDeviceAppearsInTheList() throws Exception {
		// a bill of the seed's other device T1, given to this device by the back office
		final long bg = device.get().storeBill("0c0ffee0000000000000000000000001", "{\"name\":\"Terrace 4\",\"userId\":2,\"cashdeskId\":1,"
				+ "\"tableId\":12,\"created\":\"2024-01-01T12:00:00.000+0100\",\"items\":[{\"pluId\":102,\"name\":\"Lemonade\","
				+ "\"quantity\":1,\"unitPrice\":2.8,\"cashdeskId\":1,\"orderNumber\":10}]}");
		// The moved bill is not yet on this device, so the list starts without it.
		final OpenedBillsActivity list = TestDevice.signIn("2222");
		service = Rounds.startFromMenu(list);
		// Moved after the service is running, so a later round brings it to this device.
		device.get().moveBillToDevice(bg, KassandraApp.getInstance().getIdentity());

		final ListView lv = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
		assertEquals("Terrace 4", nameOfFirstRow(list).getText().toString());
		// sent back with its local id
		assertTrue(waitFor(() -> OpenedBillProvider.getInstance(app).getOpenedBillViaBGBillId(bg).isSynchronizedBill()));
	}

	/**
	 * Builds row 0 fresh from the adapter and returns its name view, whose text and colour the
	 * tests check.
	 */
	private static TextView nameOfFirstRow(OpenedBillsActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		return (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textViewOpenedBillsItemBillName);
	}
}
