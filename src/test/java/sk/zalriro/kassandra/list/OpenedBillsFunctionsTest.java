/*
 * Drives the open-bills screen's options menu and its per-row context menu against the server held
 * by the device rule. Each action's effect is checked in three places: the list adapter, the local
 * OpenedBillProvider store and the server's record of the bill. Most tests follow one order: seed
 * bills with serverBill, sign in with a PIN to get the activity, download them into the list, then
 * fire a menu item or a context action. Actions that reach the server finish later, so their
 * results are polled with TestDevice.waitFor and the poll's outcome is asserted, instead of being
 * read at once.
 */
package sk.zalriro.kassandra.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.list.ListFixture.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.Device;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.component.OpenedBillsAdapter;

/** The menus of the open-bills list and of a bill, with the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenedBillsFunctionsTest {

	/**
	 * JUnit makes a new test instance for each method, so every test gets its own rule object;
	 * device.get() is the server that tests seed beforehand and inspect afterwards.
	 */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	/**
	 * Re-reads the bill at a list position from the provider by its id, so assertions see what was
	 * stored after an action rather than the object the adapter held when the row was drawn.
	 */
	private static OpenedBill localBill(OpenedBillsActivity act, int position) {
		return OpenedBillProvider.getInstance(act).getOpenedBill(((OpenedBillsAdapter.Item) list(act).getAdapter().getItem(position)).getOpenedBill().getId());
	}

	@Test
	public void selectingBillsEnablesTheFunctionsForThem() throws Exception {
		serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);
		// With nothing selected the transfer item is off, which makes the enabled check after the
		// selection meaningful.
		assertFalse(optionsMenu(act).findItem(R.id.action_opened_bills_transfer_bills).isEnabled());

		// Both select-all and ticking row 0 happen before optionsMenu is rebuilt below, so its
		// enabled flags reflect the selection.
		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_select_all));
		((CheckBox) row(act, 0).findViewById(R.id.checkBoxOpenedBillsSelection)).setChecked(true);

		Menu menu = optionsMenu(act);
		assertTrue(menu.findItem(R.id.action_opened_bills_move_bills).isEnabled());
		assertTrue(menu.findItem(R.id.action_opened_bills_transfer_bills).isEnabled());
		// Cancel stays off for a selection even though move and transfer turn on.
		assertFalse(menu.findItem(R.id.action_opened_bills_cancel_bills).isEnabled());
	}

	@Test
	public void movesSelectedBillsToAnotherWaiter() throws Exception {
		long bg = serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);
		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_select_all));
		((CheckBox) row(act, 0).findViewById(R.id.checkBoxOpenedBillsSelection)).setChecked(true);

		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_move_bills));
		// The move dialog appears later; the wait also requires the user spinner to exist, so the
		// cast and lookup below never see a dialog without its content.
		assertTrue(TestDevice.waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
				&& latestDialog().findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsUser) != null));
		AlertDialog dlg = (AlertDialog) latestDialog();
		Spinner users = (Spinner) dlg.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsUser);
		// Picks the entry with user id 3; if none matches, the default selection stays and the
		// wait below fails.
		for (int i = 0; i < users.getCount(); i++) {
			if (((User) users.getItemAtPosition(i)).getId() == 3L) {
				users.setSelection(i);
			}
		}
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Moving between waiters changes the user both locally and on the server, while the owning
		// device stays this device's identity.
		assertTrue(TestDevice.waitFor(() -> localBill(act, 0).getUserId() == 3L));
		assertEquals(3L, device.get().getBill(bg).get("userId").getAsLong());
		assertEquals(device.get().getBillOwner(bg), KassandraApp.getInstance().getIdentity());
	}

	@Test
	public void movingToAnotherDeviceRemovesTheLocalCopy() throws Exception {
		// Identity of a second device, offered by the server in the device spinner.
		String other = "0c0ffee0000000000000000000000001";
		long bg = serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);

		contextAction(act, 0, R.id.action_opened_bills_move_bill);
		assertTrue(TestDevice.waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
				&& latestDialog().findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsDevice) != null));
		AlertDialog dlg = (AlertDialog) latestDialog();
		Spinner devices = (Spinner) dlg.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsDevice);
		for (int i = 0; i < devices.getCount(); i++) {
			if (((Device) devices.getItemAtPosition(i)).getIdentity().equals(other)) {
				devices.setSelection(i);
			}
		}
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A bill handed to another device leaves the list, its server owner becomes that identity,
		// and the provider no longer maps its server id to a local bill.
		assertTrue(TestDevice.waitFor(() -> list(act).getAdapter().getCount() == 0));
		assertEquals(other, device.get().getBillOwner(bg));
		assertNull(OpenedBillProvider.getInstance(act).getOpenedBillIdViaBGBillId(bg));
	}

	@Test
	public void waiterWithoutTheRightsCannotMoveCancelOrClose() throws Exception {
		serverBill(device.get(), "Peter's bill", 3, 11L);
		// The waiter signed in with 3333 works on a bill seeded for user 3 but lacks the rights:
		// both context items, the bulk move item and the system-closings item stay off even with a
		// row selected.
		OpenedBillsActivity act = TestDevice.signIn("3333");
		download(act, 1);

		assertFalse(contextItem(act, 0, R.id.action_opened_bills_move_bill).isEnabled());
		assertFalse(contextItem(act, 0, R.id.action_opened_bills_cancel_bill).isEnabled());
		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_select_all));
		((CheckBox) row(act, 0).findViewById(R.id.checkBoxOpenedBillsSelection)).setChecked(true);
		Menu menu = optionsMenu(act);
		assertFalse(menu.findItem(R.id.action_opened_bills_move_bills).isEnabled());
		assertFalse(menu.findItem(R.id.action_opened_bills_system_closings).isEnabled());
	}

	@Test
	public void transfersABillToTheCashDesk() throws Exception {
		long bg = serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);

		contextAction(act, 0, R.id.action_opened_bills_transfer_bill);

		// Transfer to the cash desk clears the server owner to null and leaves no bill headers at
		// all in the local store.
		assertTrue(TestDevice.waitFor(() -> list(act).getAdapter().getCount() == 0));
		assertNull(device.get().getBillOwner(bg));
		assertEquals(0, OpenedBillProvider.getInstance(act).listOpenedBillOnlyHeaders(null, null, null, false, null).size());
	}

	@Test
	public void downloadReplacesTheLocalBillsAfterAWarningAboutUnsentOnes() throws Exception {
		serverBill(device.get(), "From server", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		OpenedBill unsent = new OpenedBill();
		unsent.setName("Unsent");
		unsent.setUserId(2L);
		unsent.setCashdeskId(1L);
		// The bill is stored only locally, so the download runs into the warning about unsent
		// bills.
		OpenedBillProvider.getInstance(act).storeOpenedBill(unsent, false);

		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_download_bills));
		// The first confirm answers the download question; the unsent-bills warning (question1)
		// follows as a second alert and needs its own confirm.
		confirm();
		TestDevice.waitForAlert(RuntimeEnvironment.getApplication().getString(R.string.action_opened_bills_download_bills_question1));
		confirm();

		// Only the server's bill is left afterwards, so the unsent local one was dropped, not
		// merged.
		assertTrue(TestDevice.waitFor(() -> names(act).equals(Collections.singletonList("From server"))));
		assertTrue(toasted(RuntimeEnvironment.getApplication().getString(R.string.opened_bills_refresh)));
	}

	@Test
	public void emptyServerListEmptiesTheList() throws Exception {
		serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);
		// Taking the only server bill away from this device (owner null) leaves nothing to send,
		// so the next download expects zero bills and shows the empty-list toast.
		device.get().moveBillToDevice(device.get().getBills().get(0).get("blueGastroOpenedBillId").getAsLong(), null);

		download(act, 0);

		assertTrue(toasted(act.getString(R.string.opened_bills_download_bills_emptylist)));
	}

	@Test
	public void paysABillFromTheList() throws Exception {
		serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);

		contextAction(act, 0, R.id.action_opened_bills_pay_bill);

		// Paying from the list starts PayBillActivity with the whole bill in the intent, its item
		// included.
		Intent intent = TestDevice.nextStarted(act);
		assertEquals(PayBillActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Table bill", bill(intent).getName());
		assertEquals(1, bill(intent).getItems().size());
	}

	@Test
	public void cancelledBillLeavesTheList() throws Exception {
		serverBill(device.get(), "Keep", 2, 11L);
		serverBill(device.get(), "Cancel me", 2, 12L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 2);
		// The row is found by name because the test does not fix the order of the two bills in the
		// list.
		int position = names(act).indexOf("Cancel me");
		// The local id is taken before cancelling, since the row is gone afterwards.
		long id = localBill(act, position).getId();

		contextAction(act, position, R.id.action_opened_bills_cancel_bill);

		assertEquals(Collections.singletonList("Keep"), names(act));
		// The cancelled bill leaves the list but stays in the local store, flagged canceled and
		// not synchronized.
		OpenedBill cancelled = OpenedBillProvider.getInstance(act).getOpenedBill(id);
		assertTrue(cancelled.isCanceled());
		assertFalse(cancelled.isSynchronizedBill());
		assertTrue(toasted(RuntimeEnvironment.getApplication().getString(R.string.opened_bill_activity_bill_was_canceled)));
	}

	@Test
	public void estimatedBillReturnsItsDocument() throws Exception {
		long bg = serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);

		contextAction(act, 0, R.id.action_opened_bills_estimated_bill);

		// The expected toast embeds the price the server holds for the bill.
		final String message = "Estimate Table bill: " + device.get().getBill(bg).get("price").getAsBigDecimal() + " EUR";
		assertTrue(TestDevice.waitFor(() -> toasted(message)));
		// Requesting the estimate also marks the local bill synchronized.
		assertTrue(TestDevice.waitFor(() -> localBill(act, 0).isSynchronizedBill()));
	}

	@Test
	public void recordsATableVisit() throws Exception {
		serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);

		contextAction(act, 0, R.id.action_opened_bills_last_visit_table);
		Dialog dlg = latestDialog();
		// Taken just before the click, this time bounds the stored visit time.
		long before = System.currentTimeMillis();
		dlg.findViewById(R.id.buttonDialogLastVisitTableConfirm).performClick();

		Date visit = localBill(act, 0).getLastVisitTable();
		// The stored visit is expected 15 minutes (900000 ms) before the click, within 5000 ms;
		// the row's second time column then reads 0:15.
		assertTrue(Math.abs(before - 15 * 60000L - visit.getTime()) < 5000);
		assertEquals("0:15", ((TextView) row(act, 0).findViewById(R.id.textViewOpenedBillsBillTime2)).getText().toString());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void dailyClosingReturnsItsDocuments() throws Exception {
		// Signed in with 1111, both the system-closings menu and its daily item are enabled.
		OpenedBillsActivity act = TestDevice.signIn("1111");
		Menu menu = optionsMenu(act);
		assertTrue(menu.findItem(R.id.action_opened_bills_system_closings).isEnabled());
		assertTrue(menu.findItem(R.id.action_opened_bills_sysclos_daily).isEnabled());

		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_sysclos_daily));
		confirm();

		// No bills were seeded, so the closing reports 0 bills and 0 EUR before the success toast.
		assertTrue(TestDevice.waitFor(() -> toasted("Daily closing 1: 0 bills, 0 EUR")));
		assertTrue(TestDevice.waitFor(() -> toasted(RuntimeEnvironment.getApplication().getString(R.string.closing_successful))));
	}

	@Test
	public void startsTheSynchronization() throws Exception {
		OpenedBillsActivity act = TestDevice.signIn("2222");

		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_synchro_control));

		assertTrue(TestDevice.waitFor(() -> toasted(RuntimeEnvironment.getApplication().getString(R.string.synchronization_started_up))));
		// The synchro item starts KassandraSynchroService, which the application shadow records as
		// the next started service.
		assertEquals(KassandraSynchroService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
