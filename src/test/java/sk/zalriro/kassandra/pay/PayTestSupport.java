package sk.zalriro.kassandra.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.NotificationFlag;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.synchro.OpenedBillSynchroPool;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog;

/** Test support of the splitting, payment and loyalty tests: bills built and sent the way the app does it. */
final class PayTestSupport {

	/** Vera (a waiter) in the seed. */
	static final String PIN = "2222";

	private PayTestSupport() {
	}

	/** Stand-in, activated device, Vera signed in from the launcher. */
	static BackOfficeServer startSignedIn() throws Throwable {
		// the table chooser restores its area through Spinner.setSelection: let Robolectric lay the spinner out first
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		BackOfficeServer server = TestDevice.startServer();
		TestDevice.activate(server);
		TestDevice.signIn(PIN);
		return server;
	}

	static void stop(BackOfficeServer server) {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	/**
	 * A bill at the table, named and stored as the bill editor stores it, one item per PLU (a PLU given again adds one
	 * to its item's quantity).
	 */
	static OpenedBill storeBill(long tableId, long... pluIds) {
		KassandraApp app = KassandraApp.getInstance();
		OpenedBillProvider provider = OpenedBillProvider.getInstance(app);
		OpenedBill bill = new OpenedBill();
		Object[] name = provider.generateNewBillName(app, tableId);
		bill.setName((String) name[0]);
		bill.setTableOrderNumber((Integer) name[1]);
		bill.setTableId(tableId);
		bill.setUserId(app.getSignedUser().getId());
		bill.setCashdeskId(1L);
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		try {
			PluProvider plus = new PluProvider(db);
			for (long pluId : pluIds) {
				OpenedBillItem item = null;
				for (OpenedBillItem i : bill.getItems()) {
					if (i.getPluId() == pluId) {
						item = i;
					}
				}
				if (item != null) {
					item.setQuantity(item.getQuantity().add(BigDecimal.ONE));
					continue;
				}
				Plu plu = plus.getPlu(pluId);
				item = new OpenedBillItem();
				item.setItemPriceSumRounding(GlobalSettingsProvider.getRoundBillItemPrice(app));
				item.setPluId(plu.getId());
				item.setPluCode(plu.getCode());
				item.setName(plu.getName());
				item.setQuantity(BigDecimal.ONE);
				item.setUnitPrice(plu.getUnitPrice());
				item.setDphId(plu.getDphId());
				item.setCashdeskId(1L);
				item.setUserId(bill.getUserId());
				bill.getItems().add(item);
			}
		} finally {
			db.close();
		}
		provider.storeOpenedBill(bill, true);
		return provider.getOpenedBill(bill.getId());
	}

	/** Sends the stored bill to the stand-in as the background synchronization does; returns it as stored then. */
	static OpenedBill sync(long billId) {
		new OpenedBillSynchroPool(KassandraApp.getInstance(), billId, false, false, false) {
			@Override
			public void onDoNotificationFlagsEvent(List<NotificationFlag> notificationFlags) {
			}
		}.run();
		return OpenedBillProvider.getInstance(KassandraApp.getInstance()).getOpenedBill(billId);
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", TestDevice.waitFor(condition));
	}

	/** Waits until the activity starts another one and returns its intent. */
	static Intent nextStarted(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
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
