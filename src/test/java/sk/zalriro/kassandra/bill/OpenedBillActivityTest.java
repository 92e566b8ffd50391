/*
 * Drives OpenedBillActivity under Robolectric the way a waiter would. Each test signs in, opens a
 * new or existing bill, taps menus, dialogs and rows, and then checks the screen, the bill kept by
 * OpenedBillProvider and what the server received. Every gesture helper ends with idle(), so
 * posted work and dialogs settle before the next step. The field controller holds the bill screen
 * now under test: newBill and open replace it, and back pauses it. After reopen, a test must use
 * the returned activity. order() presses Back and then sends the stored bill, so storedBill
 * expects exactly one bill on the device.
 */
package sk.zalriro.kassandra.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.TestDevice.idle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.base.Remote;
import sk.zalriro.kassandra.util.PluUtils;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.SplitBillActivity;

/**
 * Section D: a waiter signs in on the launcher, opens a bill at a table from the bills list and edits it in
 * OpenedBillActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenedBillActivityTest {

	/** Vera has every bill right; Peter may modify ordered items but not lower them. */
	private static final String VERA = "2222";
	private static final String PETER = "3333";
	/** The seed's other device, T1. */
	private static final String OTHER_DEVICE = "0c0ffee0000000000000000000000001";

	/**
	 * device.get() gives the tests the server's recorded state, such as stored bills and fire
	 * notes.
	 */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);
	/**
	 * Pausing this controller runs the activity's pause handling, which back() and some tests need
	 * before reading the database.
	 */
	private ActivityController<OpenedBillActivity> controller;

	@Test
	public void addsProductsByCategoryThenProductAndShowsTheTotal() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		addPlu(bill, "Desserts", "Pancakes");

		assertEquals(2, bill.getOpenedBill().getItems().size());
		// Pancakes, added last, is at index 0, so the bill lists its newest item first.
		assertEquals("Pancakes", bill.getOpenedBill().getItems().get(0).getName());
		// price() picks the price the app charges right now, so the expected total holds whether
		// or not happy hours are active.
		BigDecimal total = price(102).add(price(108));
		// setScale(2) makes the number print with two decimals, so a sum of 2.8 is expected as
		// "2.80 €".
		assertEquals(total.setScale(2) + " €", totalText(bill));
	}

	@Test
	public void findsPluByNameAndByCode() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		// The text "lemo" matches Lemonade by name, while the single digit 7 is matched as a code.
		search(bill, "lemo");
		search(bill, "7");

		// Newest first: the product found by code 7 sits above Lemonade.
		assertEquals("Apple strudel", bill.getOpenedBill().getItems().get(0).getName());
		assertEquals("Lemonade", bill.getOpenedBill().getItems().get(1).getName());
		// Taking a suggestion clears the search field for the next search.
		assertEquals("", ((TextView) bill.findViewById(R.id.searchViewOpenedBill)).getText().toString());
	}

	@Test
	public void raisesQuantityByTheDialogAndLowersItByTheButton() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		// a lone minus is no quantity: refused, the item kept
		changeQuantity(bill, "Lemonade", "-");
		// compareTo is used because BigDecimal.equals also compares scale, which would make 1 and
		// 1.00 unequal.
		assertEquals(0, BigDecimal.ONE.compareTo(item(bill, "Lemonade").getQuantity()));
		changeQuantity(bill, "Lemonade", "3");
		assertEquals(0, new BigDecimal(3).compareTo(item(bill, "Lemonade").getQuantity()));

		// The row's minus button lowers the quantity by one, from 3 to 2.
		row(bill, "Lemonade").findViewById(R.id.buttonOpenedBillItemSubQuantity).performClick();

		assertEquals(0, new BigDecimal(2).compareTo(item(bill, "Lemonade").getQuantity()));
		assertEquals(price(102).multiply(new BigDecimal(2)).setScale(2) + " €", totalText(bill));
	}

	@Test
	public void userWithoutTheLowerAmountRightCannotLowerAnOrderedItem() throws Exception {
		OpenedBillActivity bill = newBill(PETER);
		addPlu(bill, "Drinks", "Lemonade");
		changeQuantity(bill, "Lemonade", "2");
		// The quantity of 2 is ordered and sent, and the bill reopens with it as the ordered
		// amount.
		bill = reopen(order(bill));

		// Once the item is ordered, Peter's minus button is disabled.
		assertFalse(row(bill, "Lemonade").findViewById(R.id.buttonOpenedBillItemSubQuantity).isEnabled());
		// Lowering through the quantity dialog is refused with a toast, and the quantity stays at
		// 2.
		changeQuantity(bill, "Lemonade", "1");
		assertEquals(bill.getString(R.string.opened_bill_activity_could_not_substract_quantity),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, new BigDecimal(2).compareTo(item(bill, "Lemonade").getQuantity()));
	}

	@Test
	public void voidsAnItem() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		addPlu(bill, "Drinks", "Espresso");

		// Voiding Lemonade leaves Espresso alone, so the total drops to the price of PLU 101.
		choose(itemMenu(bill, "Lemonade"), R.id.action_menu_opened_bill_item_cancel_item);

		assertEquals(1, bill.getOpenedBill().getItems().size());
		assertEquals(price(101).setScale(2) + " €", totalText(bill));
	}

	@Test
	public void notesAnItemFromThePresetsOfItsCategory() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");

		choose(itemMenu(bill, "Lemonade"), R.id.action_menu_opened_bill_item_note_for_item);
		// The button labelled R.string.all is pressed before the preset is tapped, and OK then
		// stores the note on the row.
		button(R.string.all);
		tapNote("No ice");
		button(R.string.ok);

		assertEquals("No ice", ((TextView) row(bill, "Lemonade").findViewById(R.id.textViewBillItemNote)).getText().toString());
	}

	@Test
	public void notesTheBillAndTheListShowsTheNote() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");

		choose(titleMenu(bill), R.id.action_menu_opened_bill_title_bill_note);
		button(R.string.all);
		tapNote("Birthday party");
		button(R.string.ok);
		assertEquals("Birthday party", ((TextView) bill.findViewById(R.id.textViewOpenedBillDescription)).getText().toString());

		// Back stores the bill and opens the list, and the first row of the list must show the
		// note among its texts.
		OpenedBillsActivity list = back(bill);
		ListView rows = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Birthday party"));
	}

	@Test
	public void choosesACourseThatFiltersTheCategoriesAndGroupsItsItems() {
		OpenedBillActivity bill = newBill(VERA);
		// The course button opens a chooser, and picking Main course puts its short label M on the
		// button.
		bill.findViewById(R.id.buttonOpenedBillSearchCourse).performClick();
		idle();
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listViewCourseChooser), "Main course");
		assertEquals("M", ((Button) bill.findViewById(R.id.buttonOpenedBillSearchCourse)).getText().toString());

		addPlu(bill, "Mains", "Halusky");
		button(R.string.ok); // Mains enforce a note

		ListView categories = (ListView) bill.findViewById(R.id.listViewPluCategories);
		// With a course chosen, the category list shows a single category.
		assertEquals(1, categories.getCount());
		// The new item takes the chosen course's id, 2 for Main course.
		assertEquals(Long.valueOf(2), item(bill, "Halusky").getCourseId());
		ListView items = (ListView) bill.findViewById(R.id.listViewOpenedBillItems);
		// Row 0 of the items list is the course header, not an item, and its only text is the
		// course name.
		assertEquals("Main course", texts(items.getAdapter().getView(0, null, items)));
	}

	@Test
	public void insertsASeparatorBetweenTwoNewItems() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Espresso");
		addPlu(bill, "Drinks", "Lemonade");

		// The separator goes between the two items and lands at index 1 of three.
		choose(itemMenu(bill, "Espresso"), R.id.action_menu_opened_bill_item_insert_separator);

		List<OpenedBillItem> items = bill.getOpenedBill().getItems();
		assertEquals(3, items.size());
		// 900 and 15 are the PLU id and order number the app gives the inserted separator, and
		// both are pinned here.
		assertEquals(Long.valueOf(900), items.get(1).getPluId());
		assertEquals(Integer.valueOf(15), items.get(1).getOrderNumber());
	}

	@Test
	public void firesAnOrderedItemToTheKitchen() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		// The fire action is taken on an item that has been ordered and sent, so the test orders,
		// sends and reopens the bill first.
		bill = reopen(order(bill));

		choose(itemMenu(bill, "Lemonade"), R.id.action_menu_opened_bill_title_fire_message);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogNote)).setText("Serve now");
		button(R.string.ok);

		// The note reaches the server asynchronously, so the test polls until exactly one note has
		// arrived.
		assertTrue(TestDevice.waitFor(() -> device.get().getFireNotes().size() == 1));
		JsonObject note = device.get().getFireNotes().get(0);
		// The item note is sent as the item name, a colon and the typed text.
		assertEquals("Lemonade: Serve now", note.getAsJsonArray("itemFireNotes").get(0).getAsString());
		// The note refers to the bill by its server-side id, which was filled in when the bill was
		// sent.
		assertEquals(bill.getOpenedBill().getBlueGastroOpenedBillId().longValue(), note.get("blueGastroOpenedBillId").getAsLong());
		final String sent = bill.getString(R.string.opened_bill_item_fire_note_dialog_message_was_sent);
		// The confirming toast appears only after the send finishes, so the test waits for it too.
		assertTrue(TestDevice.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void movesTheBillToAnotherTableAndRenamesIt() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");

		choose(titleMenu(bill), R.id.action_menu_opened_bill_title_change_table);
		TestDevice.chooseTable(1);

		String name = ((TextView) bill.findViewById(R.id.textViewOpenedBillPayBillName)).getText().toString();
		// The new name must end with "|Ba-2-1", the label of the chosen table; the part before the
		// bar is not checked.
		assertTrue(name, name.endsWith("|Ba-2-1"));
		// Back stores the bill, so the database then holds the new table id 12 and the same name
		// as the screen.
		back(bill);
		OpenedBill stored = storedBill();
		assertEquals(Long.valueOf(12), stored.getTableId());
		assertEquals(name, stored.getName());
	}

	@Test
	public void backOrdersTheBillForTheSynchronization() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		addPlu(bill, "Drinks", "Espresso");

		// Back orders the bill: it is queued for synchronization, and since nothing has been sent
		// yet it has no server-side id.
		back(bill);
		assertEquals(bill.getString(R.string.opened_bill_activity_bill_was_ordered), ShadowToast.getTextOfLatestToast());
		OpenedBill stored = storedBill();
		assertNull(stored.getBlueGastroOpenedBillId());
		assertEquals(Collections.singletonList(stored.getId()), OpenedBillProvider.getInstance(RuntimeEnvironment
				.getApplication()).getUnsynchronizedOpenedBillIds(Collections.<Long>emptyList(), 20));
	}

	@Test
	public void backKeyLeavesTheBillOnAC4000WithItsReaderSet() {
		// The model and reader setting are applied before the bill screen is created, so the
		// activity starts with them in effect.
		ShadowBuild.setModel("C4000");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.accounting.eanReaderType", "1").commit();
		OpenedBillActivity bill = newBill(VERA);

		TestDevice.pressBackKey(bill);

		// With that reader set, the Back key must still lead to the bills list.
		assertEquals(OpenedBillsActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savesWithoutOrderingAndKeepsTheBillUnsent() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");

		// Saving without ordering flags the stored bill and returns to the list, but does not
		// queue the bill for synchronization.
		choose(titleMenu(bill), R.id.action_menu_opened_bill_title_save_without_ordering);

		assertEquals(bill.getString(R.string.opened_bill_activity_bill_was_stored), ShadowToast.getTextOfLatestToast());
		assertEquals(OpenedBillsActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
		assertTrue(storedBill().isStoredWithoutOrdering());
		assertTrue(OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication())
				.getUnsynchronizedOpenedBillIds(Collections.<Long>emptyList(), 20).isEmpty());
	}

	@Test
	public void discardsTheChanges() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		bill = reopen(order(bill));
		addPlu(bill, "Drinks", "Espresso");

		// Discarding after adding Espresso brings back the ordered state: one item, still marked
		// as synchronized.
		choose(titleMenu(bill), R.id.action_menu_opened_bill_title_cancel_changes);
		controller.pause();

		assertEquals(1, storedBill().getItems().size());
		assertTrue(storedBill().isSynchronizedBill());
	}

	@Test
	public void cancelsTheWholeBillAndTheSynchronizationRemovesIt() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		bill = reopen(order(bill));
		long id = bill.getOpenedBill().getId();
		// The server-side id is kept here because the local bill is gone after the send.
		long bgId = bill.getOpenedBill().getBlueGastroOpenedBillId();

		choose(titleMenu(bill), R.id.action_menu_opened_bill_title_cancel_bill);
		// Cancelling asks for confirmation, and yes confirms it.
		button(R.string.yes);
		assertEquals(bill.getString(R.string.opened_bill_activity_bill_was_canceled), ShadowToast.getTextOfLatestToast());
		controller.pause();
		OpenedBillProvider provider = OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication());
		// Before the send, the bill is only marked as canceled on the device.
		assertTrue(provider.getOpenedBill(id).isCanceled());

		// Sending the cancellation marks the server's bill as canceled and removes the bill from
		// the device.
		TestDevice.send(id);

		assertTrue(device.get().getBill(bgId).get("canceled").getAsBoolean());
		assertNull(provider.getOpenedBill(id));
	}

	@Test
	public void opensTheSplitScreenForAnOrderedBill() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		bill = reopen(order(bill));

		// Split starts SplitBillActivity with the bill in the serializable extra OPENED_BILL, and
		// the ids must match.
		choose(titleMenu(bill), R.id.action_menu_opened_bill_title_split_bill);

		Intent split = shadowOf(bill).getNextStartedActivity();
		assertEquals(SplitBillActivity.class.getName(), split.getComponent().getClassName());
		assertEquals(bill.getOpenedBill().getId(), ((OpenedBill) split.getSerializableExtra("OPENED_BILL")).getId());
	}

	@Test
	public void estimatedBillReturnsItsDocumentAndStoresTheBillSent() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");

		// The estimate sends the bill to the server, returns to the bills list and shows the
		// document the server answers with.
		choose(titleMenu(bill), R.id.action_opened_bill_estimated_bill);

		assertEquals(OpenedBillsActivity.class.getName(), TestDevice.nextStarted(bill).getComponent().getClassName());
		OpenedBill stored = storedBill();
		assertTrue(stored.isSynchronizedBill());
		JsonObject onServer = device.get().getBill(stored.getBlueGastroOpenedBillId());
		// The server keeps the bill under the same name as the device.
		assertEquals(stored.getName(), onServer.get("name").getAsString());
		// the server's estimate document is toasted
		assertTrue(ShadowToast.showedToast("Estimate " + stored.getName() + ": " + onServer.get("price").getAsBigDecimal() + " EUR"));
	}

	@Test
	public void goesToPaymentWithTheStoredBill() {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");

		// Tapping the total stores the bill and starts the payment with it, so the extra's id must
		// match the stored bill's id.
		bill.findViewById(R.id.textViewOpenedBillTitleTotalPrice).performClick();

		Intent pay = shadowOf(bill).getNextStartedActivity();
		assertEquals(PayBillActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(storedBill().getId(), ((OpenedBill) pay.getSerializableExtra("OPENED_BILL")).getId());
	}

	@Test
	public void backCancelsAnOrderedBillWhoseEveryItemWasVoided() throws Exception {
		OpenedBillActivity bill = newBill(VERA);
		addPlu(bill, "Drinks", "Lemonade");
		bill = reopen(order(bill));
		long id = bill.getOpenedBill().getId();

		// Voiding the only item leaves the ordered bill empty, so Back cancels the bill instead of
		// ordering it.
		choose(itemMenu(bill, "Lemonade"), R.id.action_menu_opened_bill_item_cancel_item);
		back(bill);

		assertEquals(bill.getString(R.string.opened_bill_activity_bill_was_canceled), ShadowToast.getTextOfLatestToast());
		assertTrue(OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication()).getOpenedBill(id).isCanceled());
	}

	@Test
	public void cancelsAnotherDevicesBillOnline() throws Exception {
		// The bill is put on the server as if ordered by the other device, and storeBill returns
		// its server-side id for the later check.
		long bgId = device.get().storeBill(OTHER_DEVICE, otherDevicesBill());
		OpenedBillActivity bill = existingBill(VERA);

		choose(titleMenu(bill), R.id.action_menu_opened_bill_title_cancel_bill);
		button(R.string.yes);

		// Cancelling an online bill goes straight to the server and returns to the bills list.
		assertEquals(OpenedBillsActivity.class.getName(), TestDevice.nextStarted(bill).getComponent().getClassName());
		assertTrue(device.get().getBill(bgId).get("canceled").getAsBoolean());
	}

	@Test
	public void aUserWithoutTheRightCannotPayAnotherUsersBillOnline() throws Exception {
		device.get().storeBill(OTHER_DEVICE, otherDevicesBill());
		OpenedBillActivity bill = existingBill(PETER);

		// Peter may not finish a bill whose user id is 2, so tapping the total shows a toast and
		// starts nothing.
		bill.findViewById(R.id.textViewOpenedBillTitleTotalPrice).performClick();

		assertEquals(bill.getString(R.string.opened_bill_dont_have_privilege_for_finish), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bill).getNextStartedActivity());
	}

	// ---- the user's steps

	/** Signs in, presses "New bill" on the bills list and picks the first table of the first area. */
	private OpenedBillActivity newBill(String pin) {
		// Keeping the controller lets back() and the tests pause this same activity later.
		controller = TestDevice.newBill(pin);
		return controller.get();
	}

	private OpenedBillActivity open(Intent intent) {
		// Builds the bill screen from the intent the app started, after checking that the intent
		// targets OpenedBillActivity, and makes it the current controller.
		assertEquals(OpenedBillActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(OpenedBillActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	/**
	 * What "Existing bill" on the bills list does: Bills/getFullBillsFromServer, then the chosen bill opens online (the
	 * pick-one dialog belongs to the bills list).
	 */
	private OpenedBillActivity existingBill(String pin) {
		OpenedBillsActivity bills = TestDevice.signIn(pin);
		List<OpenedBill> onServer = TestDevice.billsOnServer();
		// Exactly one bill must be on the server: the one this test stored.
		assertEquals(1, onServer.size());
		Intent intent = new Intent(bills, OpenedBillActivity.class);
		intent.putExtra("OPENED_BILL", onServer.get(0));
		intent.putExtra("ONLINE_EXIST_BILL", true);
		return open(intent);
	}

	/** One lemonade ordered by the seed's other device T1 at table Bar 1. */
	private static String otherDevicesBill() {
		OpenedBillItem lemonade = new OpenedBillItem();
		lemonade.setId(1L);
		lemonade.setPluId(102L);
		lemonade.setName("Lemonade");
		lemonade.setUnitPrice(new BigDecimal("2.80"));
		lemonade.setQuantity(BigDecimal.ONE);
		lemonade.setLastQuantityIncrement(BigDecimal.ONE);
		lemonade.setCashdeskId(1L);
		lemonade.setOrderNumber(10);
		OpenedBill bill = new OpenedBill();
		bill.setId(1L);
		bill.setName("T1|Ba-1-1");
		bill.setCreated(new Date());
		bill.setCashdeskId(1L);
		bill.setUserId(2L);
		bill.setTableId(11L);
		bill.getItems().add(lemonade);
		// Gson with Remote.GSON_DATE_FORMAT writes the created date in the format used by the
		// app's remote calls.
		return new GsonBuilder().setDateFormat(Remote.GSON_DATE_FORMAT).create().toJson(bill);
	}

	/** Action bar "Products", then the category, then the product. */
	private static void addPlu(OpenedBillActivity bill, String category, String plu) {
		// Opens the product chooser from the action bar, and idle() lets its lists fill before
		// they are searched.
		shadowOf(bill).clickMenuItem(R.id.action_plu_chooser);
		idle();
		tap(bill.findViewById(R.id.listViewPluCategories), category);
		tap(bill.findViewById(R.id.listViewPluChooserPluItems), plu);
	}

	/** Types into the search field and takes the first suggestion with the keyboard's action key. */
	private static void search(OpenedBillActivity bill, String text) throws Exception {
		final AutoCompleteTextView field = (AutoCompleteTextView) bill.findViewById(R.id.searchViewOpenedBill);
		field.setText(text);
		// Suggestions load asynchronously, so the test waits for at least one before pressing the
		// action key.
		assertTrue(TestDevice.waitFor(() -> field.getAdapter().getCount() > 0));
		field.onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
		idle();
	}

	private void changeQuantity(OpenedBillActivity bill, String item, String quantity) {
		// Opens the item's menu, types into the quantity dialog and confirms with OK; checking
		// whether the value was accepted is left to the caller.
		choose(itemMenu(bill, item), R.id.action_menu_opened_bill_item_change_quantity);
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextOpenedBillItemQuantity);
		field.setText(quantity);
		button(R.string.ok);
	}

	/** Back on the bill page: the bill is stored and the bills list opens. */
	private OpenedBillsActivity back(OpenedBillActivity bill) {
		// Back, then idle and pause so the bill is written. The intent started next must be the
		// bills list, which is then built and returned.
		bill.onBackPressed();
		idle();
		controller.pause();
		Intent list = shadowOf(bill).getNextStartedActivity();
		assertEquals(OpenedBillsActivity.class.getName(), list.getComponent().getClassName());
		return Robolectric.buildActivity(OpenedBillsActivity.class, list).setup().get();
	}

	/** Orders the bill with Back and sends it as the synchronization service does. */
	private OpenedBillsActivity order(OpenedBillActivity bill) throws Exception {
		OpenedBillsActivity list = back(bill);
		// storedBill() is read after back(), when the single bill is on the device.
		TestDevice.send(storedBill().getId());
		return list;
	}

	/** Taps the bill's row on the bills list. */
	private OpenedBillActivity reopen(OpenedBillsActivity list) throws Exception {
		// A fresh bills list is built from the old one's intent, so its rows reflect the bill just
		// sent.
		final OpenedBillsActivity refreshed = Robolectric.buildActivity(OpenedBillsActivity.class, list.getIntent()).setup().get();
		ListView rows = (ListView) refreshed.findViewById(R.id.listViewOpetenedBills);
		idle();
		// Row 0 is the bill, and clicking it starts the bill screen, which open() builds from the
		// started intent.
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		return open(TestDevice.nextStarted(refreshed));
	}

	private static AlertDialog titleMenu(OpenedBillActivity bill) {
		// The action bar's custom view is the bill title, and tapping it shows the title menu as a
		// dialog.
		bill.getActionBar().getCustomView().performClick();
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the item's row, which opens the item menu. */
	private static AlertDialog itemMenu(OpenedBillActivity bill, String name) {
		ListView list = (ListView) bill.findViewById(R.id.listViewOpenedBillItems);
		View row = row(bill, name);
		// The row's position in the list is taken from the row view itself.
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(AlertDialog menu, int itemId) {
		// Searches the dialog's MenuItems for the id. A disabled item fails the test instead of
		// being clicked, and so does a missing id.
		ListView list = menu.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			MenuItem item = (MenuItem) list.getItemAtPosition(i);
			if (item.getItemId() == itemId) {
				assertTrue(item.getTitle() + " is disabled", item.isEnabled());
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		fail("no menu item " + itemId);
	}

	/** Presses the button with this text on the dialog shown last. */
	private static void button(int text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String caption = dialog.getContext().getString(text);
		// Buttons are matched by the text they show, checking positive, neutral and negative in
		// turn; a dialog without that caption fails the test.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE}) {
			Button button = dialog.getButton(which);
			if (button != null && caption.equals(button.getText().toString())) {
				button.performClick();
				idle();
				return;
			}
		}
		fail("no button " + caption);
	}

	/** Taps a preset's text in the notes dialog shown last. */
	private static void tapNote(String text) {
		// Presets are matched by the text view inside each row, and the click goes to that text
		// view rather than to the row.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewNotesOptions);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView note = (TextView) row.findViewById(R.id.textViewNoteText);
			if (text.equals(note.getText().toString())) {
				note.performClick();
				idle();
				return;
			}
		}
		fail("no preset " + text);
	}

	private static void tap(View view, String text) {
		// Matches the first row whose joined texts contain the text, so "Lemonade" also matches a
		// longer label that includes it.
		ListView list = (ListView) view;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		fail(text + " is not in the list");
	}

	// ---- what the screen and the database show

	private static View row(OpenedBillActivity bill, String name) {
		// Only the rows laid out as child views are searched. Rows are matched by the
		// OpenedBillItem in their tag, so rows without such a tag are skipped.
		idle();
		ListView list = (ListView) bill.findViewById(R.id.listViewOpenedBillItems);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.getTag() instanceof OpenedBillItem && name.equals(((OpenedBillItem) row.getTag()).getName())) {
				return row;
			}
		}
		throw new AssertionError(name + " is not on the bill");
	}

	private static OpenedBillItem item(OpenedBillActivity bill, String name) {
		// Reads the bill's model rather than the screen and returns the first item with that name.
		for (OpenedBillItem item : bill.getOpenedBill().getItems()) {
			if (name.equals(item.getName())) {
				return item;
			}
		}
		throw new AssertionError(name + " is not on the bill");
	}

	private static String totalText(OpenedBillActivity bill) {
		return ((TextView) bill.findViewById(R.id.textViewOpenedBillTitleTotalPrice)).getText().toString();
	}

	/** The PLU's price as the app charges it now: the happy-hours price while HappyHoursProvider has happy hours. */
	private static BigDecimal price(long pluId) {
		// Uses the app's own happy-hours check, called with 1, to choose between the PLU's second
		// unit price and its normal one.
		Plu plu = PluUtils.getPlu(pluId);
		boolean happyHours = OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication()).getHappyHoursProvider()
				.getActualHappyHours(1) != null;
		return happyHours ? plu.getUnitPrice2() : plu.getUnitPrice();
	}

	private static List<OpenedBill> openBills() {
		// Returns headers only; storedBill loads the full bill, with its items, by the header's
		// id.
		return OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication())
				.listOpenedBillOnlyHeaders(null, null, null, true, null);
	}

	/** The one bill stored on the device, with its items. */
	private static OpenedBill storedBill() {
		List<OpenedBill> headers = openBills();
		assertEquals(1, headers.size());
		return OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication()).getOpenedBill(headers.get(0).getId());
	}

	/**
	 * Joins the non-empty texts of a view tree with single spaces, depth first. A row holding
	 * "Lemonade" and "2.80 €" gives "Lemonade 2.80 €", and a lone TextView returns its text even
	 * when it is empty.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(text);
				}
			}
		}
		return sb.toString();
	}
}
