package sk.zalriro.kassandra.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** I1: background bill synchronization by KassandraSynchroService against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SynchroServiceTest {

	private Application app;
	private BackOfficeServer server;
	private ServiceController<KassandraSynchroService> service;

	@Before
	public void activate() throws Throwable {
		app = RuntimeEnvironment.getApplication();
		server = TestDevice.startServer();
		TestDevice.activate(server);
		// the smallest interval the service accepts; the first round still comes after its fixed 10 s
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("kassandra.synchroServiceInterval", "1").commit();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	@Test
	public void orderedBillReachesTheServerInARound() throws Exception {
		final OpenedBill bill = orderBill();
		OpenedBillsActivity list = TestDevice.signIn("2222");
		assertEquals(Color.RED, nameColour(list));

		startFromMenu(list);
		assertTrue(waitFor(() -> OpenedBillProvider.getInstance(app).getOpenedBill(bill.getId()).isSynchronizedBill()));
		JsonObject sent = server.getBills().get(0);
		assertEquals(bill.getName(), sent.get("name").getAsString());
		assertEquals(0, new BigDecimal("2").compareTo(sent.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsBigDecimal()));
		assertTrue(waitFor(() -> nameColour(list) != Color.RED));
	}

	@Test
	public void changesMadeElsewhereAreAnnouncedAndAPaidBillLeavesTheList() throws Exception {
		final OpenedBill bill = orderBill();
		final OpenedBillsActivity list = TestDevice.signIn("2222");
		startFromMenu(list);
		assertTrue(waitFor(() -> OpenedBillProvider.getInstance(app).getOpenedBill(bill.getId()).isSynchronizedBill()));
		long bg = OpenedBillProvider.getInstance(app).getOpenedBill(bill.getId()).getBlueGastroOpenedBillId();

		// the back office raises the espressos to 3: the next round brings the change and announces it
		JsonObject serverItem = server.getBill(bg).getAsJsonArray("items").get(0).getAsJsonObject();
		server.setItemQuantity(bg, serverItem.get("blueGastroOpenedBillItemId").getAsLong(), new BigDecimal("3"));
		assertTrue(waitFor(() -> OpenedBillProvider.getInstance(app).getOpenedBill(bill.getId()).getItems().get(0).getQuantity().compareTo(new BigDecimal("3")) == 0));
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog changed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(changed.isShowing());
		assertTrue(shadowOf(changed).getMessage().toString().contains("Espresso"));

		// paid at the cash desk: the bill leaves the list with its notice
		server.payBillElsewhere(bg);
		final ListView lv = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 0));
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != changed));
		assertEquals(app.getString(R.string.dialog_message_bill_is_paid_2, bill.getName()),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, OpenedBillProvider.getInstance(app).getOpenedBillIdViaBGBillId(bg));
	}

	@Test
	public void billMovedToThisDeviceAppearsInTheList() throws Exception {
		// a bill of the seed's other device T1, given to this device by the back office
		long bg = server.storeBill("0c0ffee0000000000000000000000001", "{\"name\":\"Terrace 4\",\"userId\":2,\"cashdeskId\":1,\"tableId\":12,"
				+ "\"created\":\"2024-01-01T12:00:00.000+0100\",\"items\":[{\"pluId\":102,\"name\":\"Lemonade\","
				+ "\"quantity\":1,\"unitPrice\":2.8,\"cashdeskId\":1,\"orderNumber\":10}]}");
		final OpenedBillsActivity list = TestDevice.signIn("2222");
		startFromMenu(list);
		server.moveBillToDevice(bg, KassandraApp.getInstance().getIdentity());

		final ListView lv = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
		assertEquals("Terrace 4", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textViewOpenedBillsItemBillName)).getText().toString());
		// sent back with its new local id
		assertTrue(waitFor(() -> OpenedBillProvider.getInstance(app).getOpenedBillViaBGBillId(bg).isSynchronizedBill()));
	}

	/** A bill as the editor stores it on "order": table Bar 1, two espressos, not yet sent. */
	private OpenedBill orderBill() {
		OpenedBillProvider provider = OpenedBillProvider.getInstance(app);
		OpenedBill bill = new OpenedBill();
		Object[] name = provider.generateNewBillName(app, 11L);
		bill.setName((String) name[0]);
		bill.setTableOrderNumber((Integer) name[1]);
		bill.setTableId(11L);
		bill.setUserId(2L);
		bill.setCashdeskId(1L);
		OpenedBillItem item = new OpenedBillItem();
		item.setPluId(101L);
		item.setName("Espresso");
		item.setQuantity(new BigDecimal("2"));
		item.setUnitPrice(new BigDecimal("1.5"));
		item.setDphId(1L);
		item.setOrderNumber(10);
		item.setCashdeskId(1L);
		item.setUserId(2L);
		item.setCreated(new Date());
		bill.getItems().add(item);
		bill.setLastVisitTable(new Date());
		bill.setStoredWithoutOrdering(false);
		provider.storeOpenedBill(bill, true);
		return bill;
	}

	/** The bills list's menu "synchronization" starts the service; the test creates what the system would. */
	private void startFromMenu(OpenedBillsActivity list) {
		shadowOf(list).clickMenuItem(R.id.action_synchro_control);
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		service = Robolectric.buildService(KassandraSynchroService.class, started).create().startCommand(0, 1);
	}

	private static int nameColour(OpenedBillsActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textViewOpenedBillsItemBillName)).getCurrentTextColor();
	}

	/** Idles the main looper until the condition holds or 20 s pass (the first round comes after 10 s). */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
