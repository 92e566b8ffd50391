package sk.zalriro.kassandra.pay;

import static org.junit.Assert.assertTrue;
import static sk.zalriro.kassandra.TestDevice.idle;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog;

/** Test support of the splitting, payment and loyalty tests: bills built and sent the way the app does it. */
final class PayTestSupport {

	/** Vera (a waiter) in the seed. */
	static final String PIN = "2222";

	private PayTestSupport() {
	}

	/** A bill of the signed user at the table, stored as the bill editor stores it (see TestDevice.storeBill). */
	static OpenedBill storeBill(long tableId, long... pluIds) {
		return TestDevice.storeBill(KassandraApp.getInstance().getSignedUser().getId(), tableId, pluIds);
	}

	static OpenedBill localBill(long billId) {
		return OpenedBillProvider.getInstance(KassandraApp.getInstance()).getOpenedBill(billId);
	}

	/** The stand-in's copy of the bill with that name (null when none). */
	static JsonObject serverBill(BackOfficeServer server, String name) {
		for (JsonObject b : server.getBills()) {
			if (name.equals(b.get("name").getAsString())) {
				return b;
			}
		}
		return null;
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", TestDevice.waitFor(condition));
	}

	@SuppressWarnings("unchecked")
	static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return (T) ShadowDialog.getLatestDialog();
	}

	/** Picks the payment method with that name in the shown selection dialog. */
	static void choosePayment(String text) throws Exception {
		SelectionPaymentOptionsDialog dialog = waitForDialog(SelectionPaymentOptionsDialog.class);
		ListView list = (ListView) dialog.findViewById(R.id.listViewPaymentOptionsChooser);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.textViewPaymentOptionsName)).getText().toString())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no payment method " + text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
