/*
 * Exercises LoyalityActivity reached the way the app reaches it: a stored bill opens
 * PayBillActivity, choosing the Loyalty payment starts the loyalty screen, and loyalty() builds
 * that screen from the started intent. Tests type a guest card, refresh its vouchers, open the
 * guest info, apply a credit payment or leave without one. Each test ends by checking either the
 * screen's views and dialogs or the PayBillActivity intent the screen starts on the way back. The
 * rule's server answers the guest and voucher lookups.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.view.LoyalityActivity;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.PayBillActivity;
import sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityAcceptationDialog;
import sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityInfoDialog;
import sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityInsertVoucherDialog;

/** The loyalty screen, opened from PayBillActivity by choosing the loyalty payment for a 21.00 bill. */
@RunWith(RobolectricTestRunner.class)
public class LoyalityActivityTest {

	/**
	 * Card number the server knows as a guest; 1111, used in refusesAnUnknownGuest, is one it does
	 * not know.
	 */
	private static final String GUEST = "2900000000017";

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	@Before
	public void signIn() {
		TestDevice.signIn(PIN);
	}

	/**
	 * Table 11 with products 105, 106 and 107, which gives the 21.00 bill.
	 */
	private static LoyalityActivity loyalty() throws Exception {
		Intent intent = new Intent(KassandraApp.getInstance(), PayBillActivity.class);
		intent.putExtra(OpenedBillActivity.EXTRAKEY_OPENED_BILL, storeBill(11, 105, 106, 107));
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, intent).setup().get();
		// Choosing Loyalty on the payment screen starts LoyalityActivity; nextStarted takes that
		// intent and the screen is built from it through setup.
		choosePayment("Loyalty");
		return Robolectric.buildActivity(LoyalityActivity.class, nextStarted(pay)).setup().get();
	}

	private static void typeCard(LoyalityActivity activity, String number) {
		((EditText) activity.findViewById(R.id.editLoyalityNumber)).setText(number);
	}

	/**
	 * Refresh loads the card's vouchers; the wait ends once the list has any, and its result is
	 * not asserted, so callers check the counts themselves.
	 */
	private static ListView vouchers(LoyalityActivity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.listViewVouchers);
		activity.findViewById(R.id.buttonLoyalityRefresh).performClick();
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Reads an alert's message text through its Robolectric shadow.
	 */
	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void takesTheTypedCardNumber() throws Exception {
		// typed (no reader here); the clean button empties the field; scanning is offered
		LoyalityActivity activity = loyalty();
		EditText number = (EditText) activity.findViewById(R.id.editLoyalityNumber);
		// With no number handed in, the field is editable and the load item is visible.
		assertTrue(number.isEnabled());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.payment_options_loyality_load).isVisible());
		typeCard(activity, GUEST);
		activity.findViewById(R.id.cleanButtonLoyality).performClick();
		assertEquals("", number.getText().toString());

		// a number handed in (a wellness card's loyalty card) is fixed
		Intent intent = new Intent(activity.getIntent());
		intent.putExtra(LoyalityActivity.EXTRAKEY_LOYALITY_CARD_NUMBER, GUEST);
		LoyalityActivity handedIn = Robolectric.buildActivity(LoyalityActivity.class, intent).setup().get();
		assertEquals(GUEST, ((EditText) handedIn.findViewById(R.id.editLoyalityNumber)).getText().toString());
		assertFalse(handedIn.findViewById(R.id.editLoyalityNumber).isEnabled());
		menu = new RoboMenu(handedIn);
		handedIn.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.payment_options_loyality_load).isVisible());
	}

	@Test
	public void listsTheGuestsVouchers() throws Exception {
		// Free espresso (up to 2) and Free dessert (1); a voucher number typed in after a long press
		LoyalityActivity activity = loyalty();
		typeCard(activity, GUEST);
		ListView list = vouchers(activity);
		assertEquals(2, list.getAdapter().getCount());
		View espresso = list.getAdapter().getView(0, null, list);
		assertEquals("Free espresso", ((android.widget.TextView) espresso.findViewById(R.id.textViewItemName)).getText().toString());
		Button used = (Button) espresso.findViewById(R.id.editCountVoucher);
		// Three presses stop at 2, the espresso voucher's limit; the max-count button then leaves
		// 1.
		for (int i = 0; i < 3; i++) {
			used.performClick();
		}
		assertEquals("2", used.getText().toString());
		espresso.findViewById(R.id.maxCountVoucher).performClick();
		assertEquals("1", used.getText().toString());

		// A long press on refresh opens the dialog for typing a voucher number; its neutral button
		// adds GIFT10, which appears first and raises the count from 2 to 3.
		activity.findViewById(R.id.buttonLoyalityRefresh).performLongClick();
		PaymentOptionsLoyalityInsertVoucherDialog typed = waitForDialog(PaymentOptionsLoyalityInsertVoucherDialog.class);
		((EditText) typed.findViewById(R.id.editTextInsertVoucherNumber)).setText("GIFT10");
		typed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("GIFT10", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewItemName)).getText().toString());
	}

	@Test
	public void showsTheGuestAccount() throws Exception {
		LoyalityActivity activity = loyalty();
		typeCard(activity, GUEST);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_loyality_info));
		PaymentOptionsLoyalityInfoDialog info = waitForDialog(PaymentOptionsLoyalityInfoDialog.class);
		// The info dialog shows the owner, status, points and credit that the server returns for
		// the guest.
		assertEquals("Jana Guest", text(info, R.id.editTextViewOwner));
		assertEquals("GOLD", text(info, R.id.editTextViewStatus));
		assertEquals("120", text(info, R.id.editTextViewStatusPossiblePumpingPoints));
		assertEquals("25.00", text(info, R.id.editTextViewStatusPossiblePumpingCredit));
	}

	@Test
	public void refusesAnUnknownGuest() throws Exception {
		LoyalityActivity activity = loyalty();
		typeCard(activity, "1111");
		activity.findViewById(R.id.buttonLoyalityRefresh).performClick();
		// Progress dialogs are skipped, so the wait ends on the error alert, whose message names
		// the unknown card.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("Unknown guest 1111", message(ShadowAlertDialog.getLatestAlertDialog()));
		// The refused guest leaves the voucher list empty.
		assertEquals(0, ((ListView) activity.findViewById(R.id.listViewVouchers)).getAdapter().getCount());
	}

	@Test
	public void appliesTheLoyaltyPaymentAndLowersWhatIsLeftToPay() throws Exception {
		// 5.00 of the guest's credit
		LoyalityActivity activity = loyalty();
		typeCard(activity, GUEST);
		vouchers(activity);
		((EditText) activity.findViewById(R.id.editTextLoyalityKredit)).setText("5");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_loyality_do_pay));
		PaymentOptionsLoyalityAcceptationDialog accepted = waitForDialog(PaymentOptionsLoyalityAcceptationDialog.class);
		assertEquals(GUEST, text(accepted, R.id.editTextViewLoyalityCard));
		assertEquals("5", text(accepted, R.id.editTextViewExpectedStatusCredits));
		accepted.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();

		Intent next = nextStarted(activity);
		assertEquals(PayBillActivity.class.getName(), next.getComponent().getClassName());
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, next).setup().get();
		idle();
		// Back on the payment screen the total stays 21.00, 5.00 is paid and 16.00 (21.00 − 5.00)
		// is left; the bill carries the card and the accepted payment's guest number.
		assertEquals("21.00 €", text(pay, R.id.textViewOpenedBillTitleTotalPrice));
		assertEquals("5.00 €", text(pay, R.id.textViewOpenedBillTitlePaidMoney));
		assertEquals("16.00 €", text(pay, R.id.textViewOpenedBillTitleBackMoney));
		OpenedBill bill = (OpenedBill) next.getExtras().get(OpenedBillActivity.EXTRAKEY_OPENED_BILL);
		assertEquals(GUEST, bill.getLoyalityCardNumber());
		assertEquals(GUEST, bill.getLoyalityAcceptedPayment().getGuestNumber());
	}

	@Test
	public void leavesWithoutApplyingAndDropsTheLoyaltyPayment() throws Exception {
		LoyalityActivity activity = loyalty();
		typeCard(activity, GUEST);
		vouchers(activity);
		// Going back without applying still returns to PayBillActivity, but with no payment coded
		// L or W and both card numbers null.
		activity.onBackPressed();
		Intent next = nextStarted(activity);
		assertEquals(PayBillActivity.class.getName(), next.getComponent().getClassName());
		OpenedBill bill = (OpenedBill) next.getExtras().get(OpenedBillActivity.EXTRAKEY_OPENED_BILL);
		for (PaymentOptions po : bill.getListPaymentOptions()) {
			assertFalse(po.getCode() == 'L' || po.getCode() == 'W');
		}
		assertNull(bill.getLoyalityCardNumber());
		assertNull(bill.getWellnessStandardCardNumber());
	}

	@Test
	public void backKeyLeavesOnAC4000WithItsReaderSet() throws Exception {
		// Model and reader type are set before loyalty() builds the screens; pressBackKey then
		// sends the back key, which must still start PayBillActivity.
		ShadowBuild.setModel("C4000");
		PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance()).edit()
				.putString("kassandra.accounting.eanReaderType", "1").commit();
		LoyalityActivity activity = loyalty();

		TestDevice.pressBackKey(activity);

		assertEquals(PayBillActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}
