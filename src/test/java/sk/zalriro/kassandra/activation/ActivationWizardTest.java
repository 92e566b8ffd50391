/*
 * Drives the activation wizard page by page against BackOfficeServer, which each test starts on
 * port 0 and stops afterwards. The test finds the login screen's Activate button among the window
 * manager's views and builds the wizard from the intent that the button starts. Each page is first
 * given wrong input, which leaves the ViewFlipper on the same child, and then right input, which
 * moves it on. After Done, the test checks the stored preferences and the synchronized database.
 */
package sk.zalriro.kassandra.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.provider.UserProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.LoginActivity;
import sk.zalriro.kassandra.view.activationwizard.ActivationWizardActivity;

/**
 * A new device is activated through the wizard's own pages,
 * opened from the login screen's floating "Activate" button, with the full synchronization on the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationWizardTest {

	private BackOfficeServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets any free port be used; the real one is read back through getHttpPort.
		server = BackOfficeServer.start(0, -1, "stubs/server/seed.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void activatesTheDeviceThroughTheWizardPages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The Activate button is not in the activity's content view, so it is searched for among
		// the views added to the window manager.
		ShadowWindowManagerImpl windowManager = Shadow.extract(login.getWindowManager());
		Button activate = null;
		// If several views are Buttons, the loop keeps the last one.
		for (View v : windowManager.getViews()) {
			if (v instanceof Button) {
				activate = (Button) v;
			}
		}
		assertEquals(login.getString(R.string.activate), activate.getText().toString());
		activate.performClick();
		// performClick only records the intent, so the wizard activity is built from it.
		final ActivationWizardActivity wizard = Robolectric
				.buildActivity(ActivationWizardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		final ViewFlipper pages = (ViewFlipper) wizard.findViewById(R.id.activityActivationWizardViewFlipper);
		Button next = (Button) wizard.findViewById(R.id.buttonActWizNext);

		// connection page: plain http on the stand-in; a wrong port fails and the page stays
		((EditText) wizard.findViewById(R.id.editTextConnToServerHostname)).setText("127.0.0.1");
		((CheckBox) wizard.findViewById(R.id.checkBoxConnToServerSecuredConnection)).performClick();
		EditText port = (EditText) wizard.findViewById(R.id.editTextConnToServerPort);
		// Nothing listens on port 1, so the connection check fails and the wizard stays on page 0.
		port.setText("1");
		next.performClick();
		// Dismissing the dialog keeps an old, still-showing dialog from matching a later
		// waitForAlert.
		TestDevice.waitForAlert(wizard.getString(R.string.settings_activity_test_failure)).dismiss();
		assertEquals(0, pages.getDisplayedChild());
		port.setText(String.valueOf(server.getHttpPort()));
		next.performClick();
		// The page changes only after the background check, so the test polls for it.
		assertTrue(TestDevice.waitFor(pageShown(pages, 1)));

		// manager account: a wrong password is refused
		((EditText) wizard.findViewById(R.id.editTextAdminAccountUsername)).setText("manager");
		EditText password = (EditText) wizard.findViewById(R.id.editTextAdminAccountPassword);
		password.setText("wrong");
		next.performClick();
		// The refusal text comes from the server's return message, so it is matched as a literal
		// string.
		TestDevice.waitForAlert("Wrong user name or password of the manager").dismiss();
		assertEquals(1, pages.getDisplayedChild());
		password.setText("secret");
		next.performClick();
		// The right password passes both the check and the device registration, and next() moves
		// to page 2.
		assertTrue(TestDevice.waitFor(pageShown(pages, 2)));

		// cash desks: both ticked, the second one primary
		final ListView cashdesks = (ListView) wizard.findViewById(R.id.listViewActWizCashdesksSelection);
		// The list is filled in the background; two rows are awaited.
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cashdesks.getChildCount() == 2;
			}
		}));
		// The looper is idled after each tick so the click is processed before the next one.
		for (int i = 0; i < 2; i++) {
			cashdesks.getChildAt(i).findViewById(R.id.checkBoxCashdeskForSelectionItem).performClick();
			TestDevice.idle();
		}
		((RadioButton) cashdesks.getChildAt(1).findViewById(R.id.radioButtonCashdeskForSelectionItem)).performClick();
		TestDevice.idle();
		next.performClick();
		assertTrue(TestDevice.waitFor(pageShown(pages, 3)));

		// last page: the full synchronization runs on showing it, Done finishes the activation
		final View inProgress = wizard.findViewById(R.id.linearLayoutActWizInProgress);
		// The progress layout turning GONE marks the end of the full synchronization.
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return inProgress.getVisibility() == View.GONE;
			}
		}));
		// On the last page this button finishes the wizard.
		next.performClick();
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wizard.isFinishing();
			}
		}));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(wizard);
		assertFalse(prefs.getBoolean("kassandra.demoMode", true));
		// "2" follows from the radio button ticked in the second row.
		assertEquals("2", prefs.getString("kassandra.primaryCashdeskId", null));
		assertEquals(String.valueOf(server.getHttpPort()), prefs.getString("kassandra.port", null));
		assertEquals("K2", prefs.getString("kassandra.deviceCode", null));
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			assertEquals("Restaurant", new CashdeskProvider(db).getCashdesk(2).getName());
			// Three users, PLU 101 and cash desk 2's name show that the synchronization stored the
			// server's lists.
			assertEquals(3, new UserProvider(db).listUserAll().size());
			TreeSet<Long> pluIds = new TreeSet<Long>();
			for (Plu plu : new PluProvider(db).listPluAll()) {
				pluIds.add(plu.getId());
			}
			assertTrue(pluIds.contains(101L));
			assertEquals("Espresso", new PluProvider(db).getPlu(101).getName());
		} finally {
			db.close();
		}
	}

	/**
	 * Builds a condition for waitFor that holds when the flipper shows the given child index.
	 */
	private static Callable<Boolean> pageShown(final ViewFlipper pages, final int page) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return pages.getDisplayedChild() == page;
			}
		};
	}
}
