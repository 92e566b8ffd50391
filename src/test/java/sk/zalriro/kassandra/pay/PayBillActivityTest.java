/*
 * Tests PayBillActivity started as the bills list starts it, with a stored bill in the intent and
 * a flag saying whether the bill lives on the server. pay() builds the screen and keeps its
 * controller, which readCard needs to hand in an NFC intent the way the system does. payment(),
 * enterCash() and paidAndBack() drive the payment rows and read the title totals. Tests choose
 * methods through the selection dialog, enter amounts, press do_pay and check the started intent,
 * toasts, alerts and the server's record. Cases include limits, meal vouchers with change, a bill
 * changed or paid on the server, online bills, and wellness and loyalty cards.
 */
package sk.zalriro.kassandra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.TestDevice.idle;
import static sk.zalriro.kassandra.TestDevice.nextStarted;
import static sk.zalriro.kassandra.pay.PayTestSupport.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.view.LoyalityActivity;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.component.CalculatorDialog;
import sk.zalriro.kassandra.view.component.InsertCashChangeDialog;
import sk.zalriro.kassandra.view.component.InsertLunchTicketsChangeDialog;
import sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog;

/** Paying a bill on PayBillActivity, started with the stored bill as the bills list starts it. */
@RunWith(RobolectricTestRunner.class)
public class PayBillActivityTest {

	/**
	 * Table and product ids of the seeded menu; a schnitzel costs 9.90, as the nine-schnitzel bill
	 * of 89.10 confirms.
	 */
	private static final long BAR_1 = 11;
	private static final long SCHNITZEL = 105, HALUSKY = 106, STRUDEL = 107;
	/**
	 * Card id written as hex digits; readCard turns each pair into one byte.
	 */
	private static final String WELLNESS_CARD_UID = "1234567890";

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);
	/**
	 * Set by pay; readCard uses it, so a test must call pay before reading a card.
	 */
	private ActivityController<PayBillActivity> controller;

	@Before
	public void signIn() {
		TestDevice.signIn(PIN);
	}

	/** 9.90 + 7.50 + 3.60 = 21.00 */
	private static OpenedBill dinner() {
		return storeBill(BAR_1, SCHNITZEL, HALUSKY, STRUDEL);
	}

	private PayBillActivity pay(OpenedBill bill, boolean online) {
		Intent intent = new Intent(KassandraApp.getInstance(), PayBillActivity.class);
		intent.putExtra(OpenedBillActivity.EXTRAKEY_OPENED_BILL, bill);
		// True marks a bill kept on the server, as paysAnOnlineBill passes it.
		intent.putExtra(OpenedBillActivity.EXTRAKEY_ONLINE_EXIST_BILL, online);
		controller = Robolectric.buildActivity(PayBillActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Idles first so pending list updates land, then builds a fresh row view for the position; its
	 * buttons reach the same listeners as the shown row.
	 */
	private static View payment(PayBillActivity activity, int position) {
		idle();
		ListView list = (ListView) activity.findViewById(R.id.listViewPaymentOptions);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Opens the amount dialog on that row, types the amount and confirms with the neutral button;
	 * the final idle lets the totals update.
	 */
	private static void enterCash(PayBillActivity activity, int position, String amount) throws Exception {
		payment(activity, position).findViewById(R.id.buttonAcount).performClick();
		InsertCashChangeDialog dialog = waitForDialog(InsertCashChangeDialog.class);
		((EditText) dialog.findViewById(R.id.editTextPaymentItemCash)).setText(amount);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
	}

	private static String paidAndBack(PayBillActivity activity) {
		// Paid amount and what is left to pay (negative when change is due), joined by a bar.
		return text(activity, R.id.textViewOpenedBillTitlePaidMoney) + " | " + text(activity, R.id.textViewOpenedBillTitleBackMoney);
	}

	private void readCard(String uid) {
		Intent nfc = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
		// Two hex digits make one byte, so the ten-digit card id gives five bytes; with an odd
		// length the last digit would be dropped.
		byte[] id = new byte[uid.length() / 2];
		for (int i = 0; i < id.length; i++) {
			id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
		}
		nfc.putExtra(NfcAdapter.EXTRA_ID, id);
		// as the system hands in a tag: the screen pauses, takes the intent and resumes
		controller.pause();
		controller.newIntent(nfc);
		controller.resume();
	}

	@Test
	public void offersThePaymentMethodsAndFillsInWhatIsLeft() throws Exception {
		// with no payment yet the methods are offered at once; the chosen one gets the rest of the price
		PayBillActivity activity = pay(dinner(), false);
		assertEquals("21.00 €", text(activity, R.id.textViewOpenedBillTitleTotalPrice));
		// With no payment yet the selection dialog is already open, so the card is chosen at once
		// and receives all 21.00, leaving 0.00.
		choosePayment("Card");
		assertEquals("21.00 € | 0.00 €", paidAndBack(activity));
		assertEquals("Card", ((android.widget.TextView) payment(activity, 0).findViewById(R.id.textViewItemName)).getText().toString());

		// the card's limit is 500
		enterCash(activity, 0, "600");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The payment limit is 500"));
		assertEquals("0.00 € | 21.00 €", paidAndBack(activity));
		// 20 is accepted: 20.00 paid and 1.00 left.
		enterCash(activity, 0, "20");
		assertEquals("20.00 € | 1.00 €", paidAndBack(activity));

		// a second method from the menu; the clear button takes a payment away again
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_item));
		// Cash added from the menu takes the remaining 1.00, making 21.00.
		choosePayment("Cash");
		assertEquals("21.00 € | 0.00 €", paidAndBack(activity));
		// Row 0 is the card; clearing removes that row, leaving cash at 1.00, 20.00 to pay and a
		// single row.
		payment(activity, 0).findViewById(R.id.buttonClear).performClick();
		idle();
		assertEquals("1.00 € | 20.00 €", paidAndBack(activity));
		assertEquals(1, ((ListView) activity.findViewById(R.id.listViewPaymentOptions)).getAdapter().getCount());
	}

	@Test
	public void booksThePaymentOnTheChosenCashDesk() throws Exception {
		// the primary cash desk (Bar) is preselected; Restaurant is chosen
		OpenedBill bill = dinner();
		PayBillActivity activity = pay(bill, false);
		Spinner cashdesks = (Spinner) activity.findViewById(R.id.spinnerCashdesk);
		// Two cash desks with Bar selected first; index 1 picks Restaurant.
		assertEquals(2, cashdesks.getCount());
		assertEquals("Bar", ((Cashdesk) cashdesks.getSelectedItem()).getName());
		cashdesks.setSelection(1);
		assertEquals("Restaurant", ((Cashdesk) cashdesks.getSelectedItem()).getName());
		choosePayment("Cash");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		nextStarted(activity);
		JsonObject paid = serverBill(device.get(), bill.getName());
		// The server records id 2 as the paying desk, the one chosen at index 1.
		assertEquals(2L, device.get().getPaidCashdeskId(paid.get("blueGastroOpenedBillId").getAsLong()).longValue());
	}

	@Test
	public void calculates() throws Exception {
		PayBillActivity activity = pay(dinner(), false);
		// The selection dialog opens by itself and is dismissed, so the calculator dialog becomes
		// the latest one.
		waitForDialog(SelectionPaymentOptionsDialog.class).dismiss();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_calculator));
		CalculatorDialog calculator = waitForDialog(CalculatorDialog.class);
		for (int key : new int[] {R.id.buttonCalc2, R.id.buttonCalcAdd, R.id.buttonCalc3, R.id.buttonCalcMultiply, R.id.buttonCalc4}) {
			calculator.findViewById(key).performClick();
		}
		// Keys are echoed as typed; the total of 14 shows multiplication first: 2 + 3 × 4 = 2 +
		// 12.
		assertEquals("2+3*4", text(calculator, R.id.textViewCalc));
		calculator.findViewById(R.id.buttonCalcTotal).performClick();
		idle();
		assertEquals("= 14", text(calculator, R.id.textViewCalc));
		// the result goes on into the next formula
		for (int key : new int[] {R.id.buttonCalcAdd, R.id.buttonCalc3, R.id.buttonCalcTotal}) {
			calculator.findViewById(key).performClick();
		}
		idle();
		// 14 + 3 = 17.
		assertEquals("= 17", text(calculator, R.id.textViewCalc));
	}

	@Test
	public void paysWithCashAndMealVouchersAndClosesTheBill() throws Exception {
		// three meal vouchers of 5.50; vouchers alone are refused, cash on top gives change; the paid bill
		// leaves the list
		OpenedBill bill = dinner();
		PayBillActivity activity = pay(bill, false);
		choosePayment("Meal vouchers");
		payment(activity, 0).findViewById(R.id.buttonAcount).performClick();
		InsertLunchTicketsChangeDialog dialog = waitForDialog(InsertLunchTicketsChangeDialog.class);
		NumberPicker count = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		// NumberPicker.setValue does not call the change listener, so the test calls it itself
		// with old value 1 and new value 3.
		count.setValue(3);
		shadowOf(count).getOnValueChangeListener().onValueChange(count, 1, 3);
		// 3 × 5.50 = 16.50 in vouchers, leaving 21.00 − 16.50 = 4.50.
		assertEquals("16.50 €", text(dialog, R.id.showLunchTicketsTotalPrice));
		assertEquals("4.50 €", text(dialog, R.id.showLunchTicketsRameiningToPay));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("16.50 € | 4.50 €", paidAndBack(activity));
		// Vouchers alone fall short, so do_pay refuses with a toast and starts nothing.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		assertEquals("The payments 16.50 € do not cover the price 21.00 €.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_item));
		choosePayment("Cash");
		// Cash is the second row (position 1); 10 on top makes 26.50, so the second figure is
		// −5.50 and the label switches to Change.
		enterCash(activity, 1, "10");
		assertEquals("26.50 € | -5.50 €", paidAndBack(activity));
		assertEquals("Change", text(activity, R.id.Pay_Return));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		Intent next = nextStarted(activity);
		// The paid toast may come later; the result of this wait is not asserted.
		waitFor(() -> ShadowToast.showedToast(string(R.string.opened_bill_activity_bill_was_paid)));
		JsonObject paid = serverBill(device.get(), bill.getName());
		// The server marks the bill paid with both payments, the local copy is removed, and the
		// list built from the started intent is empty.
		assertTrue(paid.get("flagPaidOrClosed").getAsBoolean());
		assertEquals(2, paid.getAsJsonArray("listPaymentOptions").size());
		assertNull(localBill(bill.getId()));
		OpenedBillsActivity list = Robolectric.buildActivity(OpenedBillsActivity.class, next).setup().get();
		idle();
		assertEquals(0, ((ListView) list.findViewById(R.id.listViewOpetenedBills)).getAdapter().getCount());
	}

	@Test
	public void mealVouchersWithoutAPriceAddNothing() throws Exception {
		// an option that presets no voucher price, under a limit: OK with the price left empty adds 0
		PayBillActivity activity = pay(dinner(), false);
		choosePayment("Meal vouchers");
		// The adapter's own PaymentOptions object is changed before the dialog opens, so the
		// dialog sees no voucher price and a limit of 20.
		PaymentOptions vouchers = (PaymentOptions) ((ListView) activity.findViewById(R.id.listViewPaymentOptions)).getAdapter().getItem(0);
		vouchers.setLunchTicketPrice(null);
		vouchers.getLunchTicket().setPrice(null);
		vouchers.setPaymentLimit(new java.math.BigDecimal(20));
		payment(activity, 0).findViewById(R.id.buttonAcount).performClick();
		InsertLunchTicketsChangeDialog dialog = waitForDialog(InsertLunchTicketsChangeDialog.class);
		assertEquals("0.00 €", text(dialog, R.id.showLunchTicketsTotalPrice));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// compareTo ignores scale, so a result of 0 or 0.00 both pass.
		assertEquals(0, java.math.BigDecimal.ZERO.compareTo(vouchers.getAmountCash()));
		assertEquals("0.00 € | 21.00 €", paidAndBack(activity));
	}

	@Test
	public void reloadsABillChangedOnTheServerInsteadOfPayingIt() throws Exception {
		// type 1: the back office changed the bill since it was sent
		OpenedBill bill = TestDevice.send(dinner().getId());
		device.get().setItemQuantity(bill.getBlueGastroOpenedBillId(), bill.getItems().get(0).getBlueGastroOpenedBillItemId(), new java.math.BigDecimal(2));
		PayBillActivity activity = pay(bill, false);
		choosePayment("Cash");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		// Server total 30.90 = 21.00 + 9.90 for the extra schnitzel; the payment is not applied
		// locally and the server bill has no paid flag.
		assertEquals("The bill was changed on the server: total 30.90 EUR, sent 21.00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("0.00 € | 21.00 €", paidAndBack(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(device.get().getBill(bill.getBlueGastroOpenedBillId()).has("flagPaidOrClosed"));
	}

	@Test
	public void returnsToTheListWhenTheServerCannotTakeThePayment() throws Exception {
		// type 20001: the bill was paid at the cash desk meanwhile
		OpenedBill bill = TestDevice.send(dinner().getId());
		// The bill is marked paid on the server side before this device tries to pay it.
		device.get().payBillElsewhere(bill.getBlueGastroOpenedBillId());
		PayBillActivity activity = pay(bill, false);
		choosePayment("Cash");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.could_not_implement_payment), shadowOf(warning).getMessage().toString());
		// Confirming the warning with the neutral button returns to the bills list.
		warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(OpenedBillsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void paysAnOnlineBill() throws Exception {
		// a bill kept on the server (opened from its list of all bills, as OpenedBillsActivity does)
		long bg = device.get().storeBill("0c0ffee0000000000000000000000001", "{\"name\":\"T1|Ba-1-7\",\"userId\":1,\"cashdeskId\":1,\"tableId\":11,"
				+ "\"created\":\"2024-01-01T12:00:00.000+0100\",\"items\":[{\"pluId\":101,\"name\":\"Espresso\",\"quantity\":2,\"unitPrice\":1.5,\"cashdeskId\":1}]}");
		// billsOnServer supplies the bill in the form the online list would pass on.
		List<OpenedBill> bills = TestDevice.billsOnServer();
		assertEquals(1, bills.size());

		PayBillActivity activity = pay(bills.get(0), true);
		choosePayment("Cash");
		assertEquals("3.00 € | 0.00 €", paidAndBack(activity));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		assertEquals(OpenedBillsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// the payment task ends here, its toasts with it
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After the online payment the server bill carries the paid flag.
		assertTrue(device.get().getBill(bg).get("flagPaidOrClosed").getAsBoolean());
	}

	@Test
	public void refusesAWellnessCardWithTooLittleCredit() throws Exception {
		// nine schnitzels (89.10) against a free credit of 80
		PayBillActivity activity = pay(storeBill(BAR_1, SCHNITZEL, SCHNITZEL, SCHNITZEL, SCHNITZEL, SCHNITZEL, SCHNITZEL,
				SCHNITZEL, SCHNITZEL, SCHNITZEL), false);
		choosePayment("Wellness account");
		readCard(WELLNESS_CARD_UID);
		// Waits for this specific credit alert, since other alerts may show first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The free credit"));
		assertEquals("The free credit 80.00 is too low to pay 89.10 €.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse("reading the card keeps the payment screen open", activity.isFinishing());
		// The refused card leaves no payment rows and nothing paid.
		assertEquals(0, ((ListView) activity.findViewById(R.id.listViewPaymentOptions)).getAdapter().getCount());
		assertEquals("0.00 € | 89.10 €", paidAndBack(activity));
	}

	@Test
	public void letsAWellnessCardPayTheWholeBillAndOpensItsLoyaltyCard() throws Exception {
		// the card replaces the cash chosen before; its linked loyalty card opens the loyalty screen
		PayBillActivity activity = pay(dinner(), false);
		choosePayment("Cash");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_item));
		choosePayment("Wellness account");
		// The card read replaces the cash chosen before, and the screen starts LoyalityActivity
		// with the linked loyalty card number.
		readCard(WELLNESS_CARD_UID);
		Intent next = nextStarted(activity);
		idle();
		assertEquals(LoyalityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2900000000017", next.getStringExtra(LoyalityActivity.EXTRAKEY_LOYALITY_CARD_NUMBER));
		// the wellness payment alone, the loyalty option kept for the linked card
		assertEquals(2, ((ListView) activity.findViewById(R.id.listViewPaymentOptions)).getAdapter().getCount());
		assertEquals("21.00 € | 0.00 €", paidAndBack(activity));
		OpenedBill sent = (OpenedBill) next.getExtras().get(OpenedBillActivity.EXTRAKEY_OPENED_BILL);
		// The bill passed on carries the wellness card id.
		assertEquals(WELLNESS_CARD_UID, sent.getWellnessStandardCardNumber());
	}

	@Test
	public void opensTheLoyaltyScreenForALoyaltyCard() throws Exception {
		PayBillActivity activity = pay(dinner(), false);
		choosePayment("Loyalty");
		Intent next = nextStarted(activity);
		assertEquals(LoyalityActivity.class.getName(), next.getComponent().getClassName());
		// The loyalty screen gets the bill with only the loyalty payment, plus the earlier bill
		// under EXTRAKEY_OLD_OPENED_BILL.
		OpenedBill sent = (OpenedBill) next.getExtras().get(OpenedBillActivity.EXTRAKEY_OPENED_BILL);
		assertEquals(1, sent.getListPaymentOptions().size());
		assertEquals(KassandraConsts.PAYMENT_TYPE_LOYALTY, sent.getListPaymentOptions().get(0).getCode());
		assertNotNull(next.getExtras().get(PayBillActivity.EXTRAKEY_OLD_OPENED_BILL));
	}

	@Test
	public void refusesMorePaymentsWhileWellnessAndLoyaltyCardsAreSet() throws Exception {
		// The bill is set up as if a wellness card already paid all of it and a loyalty card is
		// linked.
		OpenedBill bill = dinner();
		bill.setWellnessStandardCardNumber(WELLNESS_CARD_UID);
		bill.setLoyalityCardNumber("2900000000017");
		PaymentOptions wellness = new PaymentOptions();
		wellness.setId(4L);
		wellness.setCode(KassandraConsts.PAYMENT_TYPE_WELLNESS);
		wellness.setText("Wellness account");
		wellness.setFiscalType('I');
		wellness.setAmountCash(bill.getPriceSum());
		bill.getListPaymentOptions().add(wellness);
		PayBillActivity activity = pay(bill, false);
		// Adding a payment then shows the info alert instead of the selection dialog.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_item));
		idle();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.can_not_add_paymentoption_if_Wellness), shadowOf(info).getMessage().toString());
		assertFalse(ShadowDialog.getLatestDialog() instanceof SelectionPaymentOptionsDialog);
	}
}
