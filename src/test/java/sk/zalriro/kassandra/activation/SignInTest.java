/*
 * Checks that the quick-password login admits only users of the cash desk saved as primary in the
 * default shared preferences. A user outside that desk gets a failure dialog and stays on the
 * login screen, while a user of the desk signs in and becomes the app's signed user.
 */
package sk.zalriro.kassandra.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.view.LoginActivity;

/** A synchronized waiter signs in with the quick password on the primary cash desk. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * JUnit creates this rule anew for each test, so every test starts from the device state the
	 * rule sets up.
	 */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	@Test
	public void signsInOnlyAWaiterOfThePrimaryCashdesk() {
		// primary cash desk "Restaurant": Vera works there, Peter does not
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.primaryCashdeskId", "2").commit();
		// 3333 is Peter's PIN, and he does not work at desk 2, so this login must fail.
		LoginActivity login = TestDevice.typeQuickPassword("3333");
		assertEquals(login.getString(R.string.login_activity_login_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused login must not move on to any other screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		// Vera's PIN 2222 passes the same desk check on the same screen, and the app then reports
		// her as the signed user.
		TestDevice.signIn("2222");
		assertEquals("Vera Waiter", KassandraApp.getInstance().getSignedUser().getFullName());
	}
}
