package sk.zalriro.kassandra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.model.BillsRequest;
import sk.zalriro.kassandra.model.NotificationFlag;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.remote.ActivationWizardRemote;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.synchro.OpenedBillSynchroPool;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.view.LoginActivity;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.SettingsActivity;

/** Test support: the server stand-in, an activated device and a signed-in waiter, through the app's own code. */
public final class TestDevice {

	public static final String MANAGER = "manager";
	public static final String MANAGER_PASSWORD = "secret";

	private TestDevice() {
	}

	/**
	 * Robolectric gives each test a new application and data folder but keeps static fields: the OpenedBillProvider
	 * singleton would still hold the previous test's database, so it is closed and cleared, and FileProvider's
	 * cached folders (the previous test's files folder) are dropped. Call before a test uses the app.
	 */
	public static void reset() {
		OpenedBillProvider previous = ReflectionHelpers.getStaticField(OpenedBillProvider.class, "openedBillProvider");
		if (previous != null) {
			previous.close();
		}
		ReflectionHelpers.setStaticField(OpenedBillProvider.class, "openedBillProvider", null);
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
		// Bluetooth is on, as on a terminal that prints its receipts (hardware/PrinterTest switches it off)
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Starts the back-office stand-in on a free loopback port and points the app's preferences at it. */
	public static BackOfficeServer startServer() throws Exception {
		reset();
		BackOfficeServer server = BackOfficeServer.start(0, 0, "stubs/server/seed.json");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.hostname", "127.0.0.1")
				.putString("kassandra.port", String.valueOf(server.getHttpPort()))
				.putBoolean("kassandra.encryptComm", false)
				.commit();
		return server;
	}

	/**
	 * Does what the activation wizard does: registers the device with the manager's account, assigns cash desks 1 and
	 * 2 (1 primary), runs the full base-list synchronization and leaves demo mode.
	 */
	public static void activate(BackOfficeServer server) throws Throwable {
		ActivationWizardRemote remote = new ActivationWizardRemote(RuntimeEnvironment.getApplication());
		assertNull(remote.checkManagerUser(MANAGER, MANAGER_PASSWORD));
		assertNull(remote.storeAndAllowKassandraDevice(MANAGER, MANAGER_PASSWORD));
		assertNull(remote.assignCashdesksForDevice(MANAGER, MANAGER_PASSWORD, Arrays.asList(1L, 2L)));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.primaryCashdeskId", "1")
				.putBoolean("kassandra.demoMode", false)
				.commit();
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		new SynchronizeHelper(activity).synchronizeAllForActivationWizard(null);
	}

	/** Types the quick password on the launcher's login screen and presses Login. */
	public static LoginActivity typeQuickPassword(String pin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editTextQuickPassword)).setText(pin);
		login.findViewById(R.id.buttonLogin).performClick();
		idle();
		return login;
	}

	/** Types the quick password on the launcher's login screen, presses Login and returns the bills list that opens. */
	public static OpenedBillsActivity signIn(String pin) {
		LoginActivity login = typeQuickPassword(pin);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("sign-in with " + pin + " opened nothing", next);
		return Robolectric.buildActivity(OpenedBillsActivity.class, next).setup().get();
	}

	/** The launcher's menu "Settings", the quick password typed into the dialog, Confirm: the settings screen that opens. */
	public static SettingsActivity openSettings(String pin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogQuickPasswordLogin)).setText(pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Signs in, presses "New bill" on the bills list and picks the first table: the bill editor that opens. */
	public static ActivityController<OpenedBillActivity> newBill(String pin) {
		OpenedBillsActivity bills = signIn(pin);
		bills.findViewById(R.id.buttonOpenedBillsNewBill).performClick();
		idle();
		chooseTable(0);
		Intent intent = shadowOf(bills).getNextStartedActivity();
		assertEquals(OpenedBillActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<OpenedBillActivity> bill = Robolectric.buildActivity(OpenedBillActivity.class, intent).setup();
		idle();
		return bill;
	}

	/** Taps the table at that position in the table chooser shown last. */
	public static void chooseTable(int index) {
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewTableChooserTables);
		grid.getAdapter().getView(index, null, grid).findViewById(R.id.buttonTableOnAreaItem).performClick();
		idle();
	}

	/**
	 * A bill of the user at the table, named and stored as the bill editor stores it, one item per PLU (a PLU given
	 * again adds one to its item's quantity); returns it as stored.
	 */
	public static OpenedBill storeBill(long userId, long tableId, long... pluIds) {
		KassandraApp app = KassandraApp.getInstance();
		OpenedBillProvider provider = OpenedBillProvider.getInstance(app);
		OpenedBill bill = new OpenedBill();
		Object[] name = provider.generateNewBillName(app, tableId);
		bill.setName((String) name[0]);
		bill.setTableOrderNumber((Integer) name[1]);
		bill.setTableId(tableId);
		bill.setUserId(userId);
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

	/**
	 * What KassandraSynchroService does for a stored bill: an OpenedBillSynchroPool run on a pool thread. Returns the
	 * bill as stored then (null when the round removed it).
	 */
	public static OpenedBill send(long billId) throws Exception {
		final Thread thread = new Thread(new OpenedBillSynchroPool(RuntimeEnvironment.getApplication(), billId, false, false,
				false) {
			@Override
			public void onDoNotificationFlagsEvent(List<NotificationFlag> notificationFlags) {
			}
		});
		thread.start();
		assertTrue(waitFor(() -> !thread.isAlive()));
		return OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication()).getOpenedBill(billId);
	}

	/** What "Existing bill" on the bills list asks the server for: the full bills of the signed user on cash desk 1. */
	public static List<OpenedBill> billsOnServer() {
		BillsRequest request = new BillsRequest();
		request.setSignedUserId(KassandraApp.getInstance().getSignedUser().getId());
		request.setPrimaryCashdeskId(1L);
		return new BillsRemote(KassandraApp.getInstance()).getFullBillsFromServer(request).getListOpenedBill();
	}

	/** JUnit rule: the stand-in the app points at (and, when asked, an activated device), stopped after the test. */
	public static class Server extends ExternalResource {
		private final boolean activated;
		private BackOfficeServer server;

		public Server(boolean activated) {
			this.activated = activated;
		}

		public BackOfficeServer get() {
			return server;
		}

		@Override
		protected void before() throws Throwable {
			server = startServer();
			if (activated) {
				activate(server);
			}
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds or 10 s pass (for the app's background tasks). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 10000);
	}

	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits until the activity starts another one and returns its intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		assertTrue("nothing started", waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The Back key pressed and released on the activity's window, as a device's key hands it in. */
	public static void pressBackKey(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Waits until a background task shows a message dialog with this message and returns it. */
	public static AlertDialog waitForAlert(final String message) throws Exception {
		assertTrue(message, waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
