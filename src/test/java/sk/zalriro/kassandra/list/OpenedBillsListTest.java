/*
 * Covers the open-bills list screen itself: filtering by table, searching by name, opening a bill,
 * refusing another waiter's bill, and creating new bills at a table, under a typed name or as a
 * retail sale. The last two tests open bills that another device holds on the server through the
 * existing-bill dialog, and either edit one online or are refused for an unknown product.
 * chooseTable drives the table chooser that several flows open. Every test starts from a sign-in
 * that yields the OpenedBillsActivity.
 */
package sk.zalriro.kassandra.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.list.ListFixture.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.Area;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** The open-bills list, from the launcher with a synchronized waiter (Vera, PIN 2222). */
@RunWith(RobolectricTestRunner.class)
public class OpenedBillsListTest {

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	/** Picks table {@code table} of area {@code area} in the table chooser that is shown now. */
	private static void chooseTable(String area, String table) throws Exception {
		// Works on whatever dialog was opened last, so it must be called right after the action
		// that shows the table chooser.
		final Dialog dlg = latestDialog();
		final Spinner areas = (Spinner) dlg.findViewById(R.id.spinnerTableChooserAreas);
		// The area spinner has a selected view only once its adapter is filled and laid out; a
		// selection made earlier could be lost.
		assertTrue(TestDevice.waitFor(() -> areas.getSelectedView() != null));
		// Selects the area by name; if several share the name the last one wins, and if none
		// matches the current area stays.
		for (int i = 0; i < areas.getCount(); i++) {
			if (((Area) areas.getItemAtPosition(i)).getName().equals(area)) {
				areas.setSelection(i);
			}
		}
		final GridView grid = (GridView) dlg.findViewById(R.id.gridViewTableChooserTables);
		// Changing the area reloads the grid, so the helper waits until a cell with the table text
		// exists before clicking it.
		assertTrue(TestDevice.waitFor(() -> withText(grid, table) != null));
		withText(grid, table).performClick();
		// The result of this wait is not asserted, so a chooser that stays open does not fail
		// here; callers check the effect instead.
		TestDevice.waitFor(() -> !dlg.isShowing());
	}

	@Test
	public void filtersTheListByTable() throws Exception {
		serverBill(device.get(), "At bar 1", 2, 11L);
		serverBill(device.get(), "At window", 2, 21L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 2);

		act.findViewById(R.id.buttonOpenedBillsSearchTable).performClick();
		chooseTable("Bar", "Bar 1");

		assertEquals(Collections.singletonList("At bar 1"), names(act));
		// After filtering, the button shows the chosen table as the short code Ba-1.
		assertEquals("Ba-1", ((Button) act.findViewById(R.id.buttonOpenedBillsSearchTable)).getText().toString());

		// "all tables" clears the filter and unbinds "New bill" from the table
		act.findViewById(R.id.buttonOpenedBillsSearchTable).performClick();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing the filter brings both bills back; the wait is needed because the list reloads
		// later.
		assertTrue(TestDevice.waitFor(() -> names(act).size() == 2));
		assertEquals(act.getString(R.string.button_opened_bills_new_bill), ((Button) act.findViewById(R.id.buttonOpenedBillsNewBill)).getText().toString());
	}

	@Test
	public void findsABillByPartOfItsName() throws Exception {
		serverBill(device.get(), "Family Novák", 2, 11L);
		serverBill(device.get(), "Office party", 2, 21L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 2);

		final AutoCompleteTextView search = (AutoCompleteTextView) act.findViewById(R.id.searchViewOpenedBills);
		// The lower-case query without accents still matches the accented bill name, so the search
		// is expected to ignore case and accents.
		search.setText("novak");
		assertTrue(TestDevice.waitFor(() -> search.getAdapter().getCount() == 1));
		// The listener is called directly with a null parent and view, so it has to work from the
		// position and item id alone.
		search.getOnItemClickListener().onItemClick(null, null, 0, search.getAdapter().getItemId(0));

		Intent intent = TestDevice.nextStarted(act);
		assertEquals(OpenedBillActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Family Novák", bill(intent).getName());
	}

	@Test
	public void opensABillFromTheList() throws Exception {
		serverBill(device.get(), "Table bill", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");
		download(act, 1);

		shadowOf(list(act)).performItemClick(0);

		Intent intent = TestDevice.nextStarted(act);
		assertEquals(OpenedBillActivity.class.getName(), intent.getComponent().getClassName());
		OpenedBill bill = bill(intent);
		assertEquals("Table bill", bill.getName());
		assertEquals(1, bill.getItems().size());
	}

	@Test
	public void anotherUsersBillIsRefusedWithoutTheRight() throws Exception {
		serverBill(device.get(), "Vera's bill", 2, 11L);
		// Signing in as 3333 and clicking a bill seeded for user 2 shows the not-owner alert and
		// starts no activity.
		OpenedBillsActivity act = TestDevice.signIn("3333");
		download(act, 1);

		shadowOf(list(act)).performItemClick(0);

		assertTrue(TestDevice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		assertEquals(act.getString(R.string.opened_bills_activity_bill_user_is_not_owner),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void newBillAtATableIsNamedByDeviceAreaTableAndCounter() throws Exception {
		OpenedBillsActivity act = TestDevice.signIn("2222");

		act.findViewById(R.id.buttonOpenedBillsNewBill).performClick();
		chooseTable("Restaurant", "Window");

		// The new bill reaches the editor unsaved (null id) and bound to the chosen table, id 21.
		OpenedBill bill = bill(TestDevice.nextStarted(act));
		String code = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("kassandra.deviceCode", null);
		// The expected name is the stored device code, a bar, then the area-table-counter part
		// shown here.
		assertEquals(code + "|Re-1-1", bill.getName());
		assertEquals(Long.valueOf(21), bill.getTableId());
		assertNull(bill.getId());
	}

	@Test
	public void namedBillWithoutTable() throws Exception {
		OpenedBillsActivity act = TestDevice.signIn("2222");

		// a finger held on "New bill" past the long-press time, then lifted: only the name dialog opens
		View newBill = act.findViewById(R.id.buttonOpenedBillsNewBill);
		// A long press is built by hand: ACTION_DOWN, then the main looper idles 100 ms past the
		// long-press timeout so its callback fires, then ACTION_UP at the current time.
		long down = SystemClock.uptimeMillis();
		newBill.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		newBill.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs what the lift queued, so the name dialog is showing before latestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dlg = (AlertDialog) latestDialog();
		assertNotNull(dlg.findViewById(R.id.editTextDialogBillName));
		((EditText) dlg.findViewById(R.id.editTextDialogBillName)).setText(" Birthday ");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		OpenedBill bill = bill(TestDevice.nextStarted(act));
		assertEquals("Birthday", bill.getName());
		assertNull(bill.getTableId());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void retailSaleBillTakesTheServersNumber() throws Exception {
		// commit writes synchronously, so the flag is set before sign-in builds the screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("kassandra.retailSalesAllowed", true).commit();
		OpenedBillsActivity act = TestDevice.signIn("2222");

		act.findViewById(R.id.buttonOpenedBillsNewBill).performClick();

		OpenedBill bill = bill(TestDevice.nextStarted(act));
		// With retail sales allowed, New bill skips the table chooser; the bill takes the number
		// R00001 from the server and has no table.
		assertEquals("R00001", bill.getName());
		assertNull(bill.getTableId());
	}

	@Test
	public void opensAnotherDevicesBillAndStoresTheChangeOnline() throws Exception {
		String other = "0c0ffee0000000000000000000000001";
		// Seeds a bill under the given name, owned by the other device's identity.
		long bg = serverBill(device.get(), other, "T1|Ba-1-1", 2, 11L);
		OpenedBillsActivity act = TestDevice.signIn("2222");

		act.findViewById(R.id.buttonOpenedBillsExistingBill).performClick();
		assertTrue(TestDevice.waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.listViewOpenedBills) != null));
		ListView bills = (ListView) latestDialog().findViewById(R.id.listViewOpenedBills);
		// The row view itself is clicked, not a ListView item, because the dialog's rows carry
		// their own click handling.
		bills.getAdapter().getView(0, null, bills).performClick();

		Intent intent = TestDevice.nextStarted(act);
		// The extra tells the editor the bill lives on the server.
		assertTrue(intent.getBooleanExtra("ONLINE_EXIST_BILL", false));
		assertEquals("T1|Ba-1-1", bill(intent).getName());
		// The editor is built from the intent the list started; idling lets its rows be laid out
		// before they are walked.
		OpenedBillActivity editor = Robolectric.buildActivity(OpenedBillActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) editor.findViewById(R.id.listViewOpenedBillItems);
		// Only rows tagged with an OpenedBillItem get the add-quantity click, so any other rows
		// are skipped.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i).getTag() instanceof OpenedBillItem) {
				items.getChildAt(i).findViewById(R.id.buttonOpenedBillItemAddQuantity).performClick();
			}
		}
		// Leaving the editor sends the change; the server's first item must then reach quantity 3
		// while the bill stays owned by the other device.
		editor.onBackPressed();

		assertTrue(TestDevice.waitFor(() -> device.get().getBill(bg).getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsInt() == 3));
		assertEquals(other, device.get().getBillOwner(bg));
	}

	@Test
	public void billWithAProductUnknownHereIsRefused() throws Exception {
		// The bill's only item uses product id 999, which this device does not know.
		device.get().storeBill("0c0ffee0000000000000000000000001", "{\"name\":\"Foreign\",\"userId\":2,\"cashdeskId\":1,\"created\":\"2024-01-01T12:00:00.000+0100\","
				+ "\"items\":[{\"pluId\":999,\"name\":\"Unknown here\",\"quantity\":1,\"unitPrice\":1,\"cashdeskId\":1}]}");
		OpenedBillsActivity act = TestDevice.signIn("2222");

		act.findViewById(R.id.buttonOpenedBillsExistingBill).performClick();
		assertTrue(TestDevice.waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.listViewOpenedBills) != null));
		Dialog choice = latestDialog();
		ListView bills = (ListView) choice.findViewById(R.id.listViewOpenedBills);
		bills.getAdapter().getView(0, null, bills).performClick();

		assertEquals(act.getString(R.string.could_not_open_this_bill_on_this_device_please_use_cashdesk),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the refusal the choice dialog stays open and no activity starts.
		assertTrue(choice.isShowing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
