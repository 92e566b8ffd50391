/*
 * Exercises SplitBillActivity, which divides one bill's item quantities between the bill on the
 * left and a new bill on the right. Each test stores a bill through PayTestSupport and opens the
 * activity with the same intent extras the bill editor uses. It then drives the row buttons, the
 * quantity dialog or the menu actions. Tests read the totals line and the screen the activity
 * starts next, then compare what the test server and the local provider hold. The activity
 * finishes its work through dialogs and background sends, so every step is followed by idle() or a
 * wait before anything is asserted.
 */
package sk.zalriro.kassandra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.TestDevice.idle;
import static sk.zalriro.kassandra.TestDevice.nextStarted;
import static sk.zalriro.kassandra.pay.PayTestSupport.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.synchro.StackChangedBillsFactory;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.SplitBillActivity;
import sk.zalriro.kassandra.view.component.QuantityChangeOrAllQualtityDialog;
import sk.zalriro.kassandra.view.component.SelectionOpenedBillsDialog;
import sk.zalriro.kassandra.view.component.TableChooserDialog;

/** Splitting a bill on SplitBillActivity, started with the bill as the bill editor starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplitBillActivityTest {

	/**
	 * Table and PLU ids passed to storeBill; they must exist in the server's seed, and a later
	 * test checks that BAR_2 is the id at position 1 of the table grid.
	 */
	private static final long BAR_1 = 11, BAR_2 = 12;
	private static final long ESPRESSO = 101, LEMONADE = 102, BEER = 103;

	/**
	 * The server the app talks to during each test; device.get() exposes its stored bills for
	 * assertions.
	 */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	/**
	 * Signing in first matters because PayTestSupport.storeBill takes the bill's owner from the
	 * signed user.
	 */
	@Before
	public void signIn() {
		TestDevice.signIn(PIN);
	}

	/**
	 * setup() runs the activity through create, start and resume, so its list and totals are built
	 * before the test touches them.
	 */
	private static SplitBillActivity split(OpenedBill bill) {
		Intent intent = new Intent(KassandraApp.getInstance(), SplitBillActivity.class);
		intent.putExtra(OpenedBillActivity.EXTRAKEY_OPENED_BILL, bill);
		// Marks the bill as one not yet present online, as a freshly stored local bill is.
		intent.putExtra(OpenedBillActivity.EXTRAKEY_ONLINE_EXIST_BILL, false);
		return Robolectric.buildActivity(SplitBillActivity.class, intent).setup().get();
	}

	private static View row(SplitBillActivity activity, int position) {
		// Idling first lets the list lay out its children; getChildAt counts visible rows, so
		// positions equal item positions only while the whole list fits on screen.
		idle();
		return ((ListView) activity.findViewById(R.id.listViewOpenedBillSplitItem)).getChildAt(position);
	}

	private static String totals(SplitBillActivity activity) {
		return text(activity, R.id.textViewOpenedBillTotalPriceBill1) + " | " + text(activity, R.id.textViewOpenedBillTotalPriceBill2);
	}

	/** Moves one unit of the item in that row to the new bill. */
	private static void moveOne(SplitBillActivity activity, int position) {
		row(activity, position).findViewById(R.id.buttonNewCountItem).performClick();
	}

	private static void tapRow(SplitBillActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listViewOpenedBillSplitItem);
		// Passes the adapter's id for that position so the item-click listener sees the same
		// arguments as a real tap.
		list.performItemClick(row(activity, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static JsonArray items(JsonObject bill) {
		return bill.getAsJsonArray("items");
	}

	@Test
	public void movesQuantitiesBetweenTheTwoBills() throws Exception {
		// 3 espressos (4.50) and a lemonade (2.80)
		SplitBillActivity activity = split(storeBill(BAR_1, ESPRESSO, ESPRESSO, ESPRESSO, LEMONADE));
		// Three espressos at 1.50 and a lemonade at 2.80 give 4.50 + 2.80 = 7.30, all on the left
		// bill.
		assertEquals("7.30 € | 0.00 €", totals(activity));

		moveOne(activity, 0);
		// One espresso moved: 7.30 - 1.50 = 5.80 stays left and 1.50 goes right; the row then
		// shows 2 left and 1 right.
		assertEquals("5.80 € | 1.50 €", totals(activity));
		assertEquals("2", ((TextView) row(activity, 0).findViewById(R.id.buttonCountItem)).getText().toString());
		assertEquals("1", ((TextView) row(activity, 0).findViewById(R.id.buttonNewCountItem)).getText().toString());
		// The left count button moves that unit back, restoring 7.30 | 0.00.
		row(activity, 0).findViewById(R.id.buttonCountItem).performClick();
		assertEquals("7.30 € | 0.00 €", totals(activity));

		// a tap on the row asks how many to move; "Back" moves them all back
		tapRow(activity, 0);
		// The positive button moves the typed quantity: 2 espressos are 3.00, leaving 7.30 - 3.00
		// = 4.30.
		QuantityChangeOrAllQualtityDialog dialog = waitForDialog(QuantityChangeOrAllQualtityDialog.class);
		((EditText) dialog.findViewById(R.id.editTextOpenedBillItemQuantity)).setText("2");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("4.30 € | 3.00 €", totals(activity));
		tapRow(activity, 0);
		// The neutral button moves the whole quantity back to the left bill.
		waitForDialog(QuantityChangeOrAllQualtityDialog.class).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("7.30 € | 0.00 €", totals(activity));

		// The menu actions move every item at once, right and then back left.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_move_right));
		assertEquals("0.00 € | 7.30 €", totals(activity));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_move_left));
		assertEquals("7.30 € | 0.00 €", totals(activity));
	}

	@Test
	public void refusesToMoveMoreThanTheItemHasOrPartOfAWholeUnit() throws Exception {
		SplitBillActivity activity = split(storeBill(BAR_1, ESPRESSO, ESPRESSO));
		// "3" is more than the 2 espressos, "1.5" is not a whole unit, and "" is no quantity. Only
		// "1.5" gets the whole-quantity message, and each attempt must leave the 3.00 total
		// untouched.
		for (String quantity : new String[] {"3", "1.5", ""}) {
			tapRow(activity, 0);
			QuantityChangeOrAllQualtityDialog dialog = waitForDialog(QuantityChangeOrAllQualtityDialog.class);
			((EditText) dialog.findViewById(R.id.editTextOpenedBillItemQuantity)).setText(quantity);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(string(quantity.equals("1.5") ? R.string.only_whole_quantity : R.string.dialog_change_quantity_unallowed_quantity),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("3.00 € | 0.00 €", totals(activity));
		}
	}

	@Test
	public void splitsOffANewBillAtAnotherTable() throws Exception {
		// of espresso, lemonade and beer the beer goes to a new bill at Bar 2
		OpenedBill bill = storeBill(BAR_1, ESPRESSO, LEMONADE, BEER);
		SplitBillActivity activity = split(bill);
		// Position 2 is the beer, the third item stored.
		moveOne(activity, 2);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_new_bill));
		TableChooserDialog tables = waitForDialog(TableChooserDialog.class);
		GridView grid = (GridView) tables.findViewById(R.id.gridViewTableChooserTables);
		// The grid builds the cell for position 1 itself; clicking its button picks Bar 2 and
		// starts the split.
		View bar2 = grid.getAdapter().getView(1, null, grid);
		assertEquals(BAR_2, grid.getAdapter().getItemId(1));
		bar2.findViewById(R.id.buttonTableOnAreaItem).performClick();

		assertEquals(OpenedBillsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// The new bill is found by the name the server gave it; the original is found by its local
		// name.
		JsonObject original = serverBill(device.get(), bill.getName()), created = serverBill(device.get(), "K2|Ba-2-1");
		assertEquals(2, items(original).size());
		// Espresso 1.50 and lemonade 2.80 remain, so the original is priced at 4.30.
		assertEquals("4.30", original.get("price").getAsBigDecimal().toPlainString());
		assertEquals(BAR_2, created.get("tableId").getAsLong());
		assertEquals(1, items(created).size());
		assertEquals("Draught beer 0.5l", items(created).get(0).getAsJsonObject().get("name").getAsString());
		// both kept on the device as the stand-in returned them
		assertEquals(original.get("blueGastroOpenedBillId").getAsLong(), localBill(bill.getId()).getBlueGastroOpenedBillId().longValue());
		assertEquals(2, localBill(bill.getId()).getItems().size());
	}

	@Test
	public void movesItemsIntoAnotherOpenBill() throws Exception {
		// both bills already on the stand-in; an espresso and the beer go to the espresso bill at Bar 2
		OpenedBill bill = TestDevice.send(storeBill(BAR_1, ESPRESSO, LEMONADE, BEER).getId());
		OpenedBill other = TestDevice.send(storeBill(BAR_2, ESPRESSO).getId());
		SplitBillActivity activity = split(bill);
		moveOne(activity, 0);
		moveOne(activity, 2);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_existing_bill));
		SelectionOpenedBillsDialog bills = waitForDialog(SelectionOpenedBillsDialog.class);
		ListView list = (ListView) bills.findViewById(R.id.listViewOpenedBills);
		// Two bills exist but the dialog lists one entry, the one clicked next.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();

		assertEquals(OpenedBillsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// Still two bills on the server: moving into an existing bill creates none.
		assertEquals(2, device.get().getBills().size());
		JsonObject target = device.get().getBill(other.getBlueGastroOpenedBillId());
		// The target's espresso 1.50 plus the moved espresso 1.50 and beer gives 5.40, so the beer
		// counts 2.40. The source keeps only the lemonade at 2.80.
		assertEquals("5.40", target.get("price").getAsBigDecimal().toPlainString());
		assertEquals("2.80", device.get().getBill(bill.getBlueGastroOpenedBillId()).get("price").getAsBigDecimal().toPlainString());
		OpenedBill local = localBill(other.getId());
		// setScale(2) makes the comparison independent of the scale the provider stores;
		// BigDecimal equals also compares scale.
		assertEquals(new BigDecimal("5.40"), local.getPriceSum().setScale(2));
		assertEquals(2, local.getItems().size());
	}

	@Test
	public void splitsOffAndPays() throws Exception {
		// the beer is split off to a new bill at the same table, which is paid at once
		OpenedBill bill = storeBill(BAR_1, ESPRESSO, LEMONADE, BEER);
		SplitBillActivity activity = split(bill);
		moveOne(activity, 2);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_payment_bill));
		Intent next = nextStarted(activity);
		assertEquals(PayBillActivity.class.getName(), next.getComponent().getClassName());
		// The bill handed to PayBillActivity is the split-off one: same table, only the beer.
		OpenedBill toPay = (OpenedBill) next.getExtras().get(OpenedBillActivity.EXTRAKEY_OPENED_BILL);
		assertEquals(BAR_1, toPay.getTableId().longValue());
		assertEquals(1, toPay.getItems().size());
		// the new bill, not the one split, is kept from the synchronization while it is paid
		assertEquals(toPay.getId(), StackChangedBillsFactory.getInstance().getOpenedBillIdInEditMode());

		// The payment screen is built from the very intent the split activity started.
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, next).setup().get();
		choosePayment("Cash");
		pay.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		assertEquals(OpenedBillsActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
		// Only the paid bill carries the paid flag on the server; the source bill has no such
		// field at all.
		assertTrue(serverBill(device.get(), toPay.getName()).get("flagPaidOrClosed").getAsBoolean());
		assertFalse(serverBill(device.get(), bill.getName()).has("flagPaidOrClosed"));
		// The paid bill is gone from the device, while the source bill keeps its two remaining
		// items.
		assertNull(localBill(toPay.getId()));
		assertEquals(2, localBill(bill.getId()).getItems().size());
	}

	@Test
	public void leavesWithoutSplittingAndKeepsTheBill() throws Exception {
		OpenedBill bill = storeBill(BAR_1, ESPRESSO, LEMONADE, BEER);
		SplitBillActivity activity = split(bill);
		moveOne(activity, 2);
		// With an item already moved, Back asks before leaving; the positive answer discards the
		// split.
		activity.onBackPressed();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.action_opened_bill_exit_without_saving_question), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent next = nextStarted(activity);
		assertEquals(OpenedBillActivity.class.getName(), next.getComponent().getClassName());
		OpenedBill kept = (OpenedBill) next.getExtras().get(OpenedBillActivity.EXTRAKEY_OPENED_BILL);
		// The bill editor gets all three items back, the beer again with quantity 1. compareTo is
		// used so a scale difference does not matter.
		assertEquals(3, kept.getItems().size());
		assertEquals(0, BigDecimal.ONE.compareTo(kept.getItems().get(2).getQuantity()));
		// Nothing was sent, so the server holds no bill.
		assertTrue(device.get().getBills().isEmpty());
	}

	@Test
	public void warnsAboutItemsNotStoredYet() throws Exception {
		// a bill whose items have no local ids yet is not split
		OpenedBill bill = storeBill(BAR_1, ESPRESSO, LEMONADE);
		// Clearing the local id of the lemonade makes the bill contain an item that is not stored
		// yet.
		bill.getItems().get(1).setId(null);
		SplitBillActivity activity = split(bill);
		moveOne(activity, 0);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_new_bill));
		TableChooserDialog tables = waitForDialog(TableChooserDialog.class);
		GridView grid = (GridView) tables.findViewById(R.id.gridViewTableChooserTables);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.buttonTableOnAreaItem).performClick();
		// The table chooser and a progress dialog both show first; waiting until neither is the
		// latest alert leaves the warning as the one read.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof TableChooserDialog)
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals(string(R.string.opened_bill_split_bill_unordered_item), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The split is refused entirely: no bill on the server and no next activity.
		assertTrue(device.get().getBills().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
