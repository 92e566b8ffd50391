/*
 * Walks the app's start-up path under Robolectric: a quick password typed on LoginActivity, the
 * started intent followed into OpenedBillsActivity, and sign-out back to login. KassandraApp's
 * signed user is the shared state each test reads after signing in. Only the second test leaves
 * demo mode, and it keeps a strict order: start the server, activate, try passwords, sign in and
 * out, then stop the server in finally.
 */
package sk.zalriro.kassandra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.view.LoginActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** The start: a fresh install in demo mode, sign-in, the bills list, sign-out (the Activate button: activation/ActivationWizardTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs before every test, so each one begins from the state TestDevice.reset() leaves; the
	 * first test relies on this to find demo mode still on.
	 */
	@Before
	public void freshInstall() {
		TestDevice.reset();
	}

	/**
	 * The cast assumes the manifest's application class is KassandraApp, which getSignedUser()
	 * needs.
	 */
	private static KassandraApp app() {
		return (KassandraApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void freshInstallIsInDemoModeAndAnyQuickPasswordOpensTheBillsList() {
		assertTrue(KassandraApp.isDemoMode());
		LoginActivity login = TestDevice.typeQuickPassword("no matter");
		// A successful login shows up only as the queued intent; reading it also removes it from
		// Robolectric's queue.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(OpenedBillsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Demo user", app().getSignedUser().getFullName());
		// setup() takes the activity through create, start and resume with the login's own intent,
		// so it sees what the login passed on.
		OpenedBillsActivity list = Robolectric.buildActivity(OpenedBillsActivity.class, next).setup().get();
		assertFalse(list.isFinishing());
	}

	@Test
	public void outsideDemoModeOnlyTheRightQuickPasswordSignsInAndSignOutReturnsToLogin() throws Throwable {
		BackOfficeServer server = TestDevice.startServer();
		try {
			TestDevice.activate(server);
			// Both an empty password and a non-matching one must be refused the same way.
			for (String wrong : new String[] { "", "9999" }) {
				LoginActivity login = TestDevice.typeQuickPassword(wrong);
				// Null means the login started no activity, so no screen change happened.
				assertNull(shadowOf(login).getNextStartedActivity());
				AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(login.getString(R.string.login_activity_login_failed), shadowOf(warning).getMessage().toString());
				// Dismissed before the next attempt so that attempt's warning is the one read.
				warning.dismiss();
			}

			OpenedBillsActivity list = TestDevice.signIn("2222");
			// In this setup the quick password 2222 belongs to the user with id 2.
			assertEquals(2L, app().getSignedUser().getId().longValue());

			list.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_sign_out));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The sign-out runs through work posted to the main looper, so it is idled before the
			// signed user is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(app().getSignedUser());
			// The return to login is started from the application context, so the intent is read
			// from the app's shadow, not from the list.
			assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Stopping in finally keeps a running server from reaching later tests even when an
			// assertion fails.
			server.stop();
		}
	}

	@Test
	public void billsListShowsMyStoredBill() {
		// The bill goes straight into the provider before sign-in, so the list must load it from
		// storage when it is created.
		OpenedBill bill = new OpenedBill();
		bill.setName("Table 4");
		bill.setCreated(new Date());
		bill.setCashdeskId(1L);
		bill.setUserId(1L);
		OpenedBillItem item = new OpenedBillItem();
		item.setName("Espresso");
		item.setPluId(1L);
		item.setCashdeskId(1L);
		item.setUserId(1L);
		item.setQuantity(new BigDecimal("2"));
		item.setUnitPrice(new BigDecimal("1.60"));
		item.setOrderNumber(1);
		item.setCreated(new Date());
		List<OpenedBillItem> items = new ArrayList<OpenedBillItem>();
		items.add(item);
		bill.setItems(items);
		// Stored through the OpenedBillProvider singleton that the bills list reads.
		OpenedBillProvider.getInstance(app()).storeOpenedBill(bill, false);

		LoginActivity login = TestDevice.typeQuickPassword("demo");
		OpenedBillsActivity list = Robolectric.buildActivity(OpenedBillsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listViewOpetenedBills);
		assertEquals(1, rows.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row, so nothing recycled is
		// checked.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Table 4", ((TextView) row.findViewById(R.id.textViewOpenedBillsItemBillName)).getText().toString());
		// Two items at 1.60 make 3.20; contains("3.2") accepts that total in formats such as 3.20
		// with extra text around it.
		assertTrue(((TextView) row.findViewById(R.id.textViewOpenedBillsBillTotalPrice)).getText().toString().contains("3.2"));
	}

	@Test
	public void neverSleepModeKeepsTheBillsListScreenOn() {
		// commit() writes the preference at once, before the activity is built and reads it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("kassandra.neverSleepMode", true).commit();
		LoginActivity login = TestDevice.typeQuickPassword("demo");
		OpenedBillsActivity list = Robolectric.buildActivity(OpenedBillsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// The flag is tested as a bit in the window's flags, since other flags may be set too.
		assertTrue((list.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
