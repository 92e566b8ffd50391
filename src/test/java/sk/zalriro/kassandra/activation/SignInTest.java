package sk.zalriro.kassandra.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.view.LoginActivity;

/** A1: a synchronized waiter signs in with the quick password on the primary cash desk. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private BackOfficeServer server;

	@Before
	public void activate() throws Throwable {
		server = TestDevice.startServer();
		TestDevice.activate(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void signsInOnlyAWaiterOfThePrimaryCashdesk() {
		// primary cash desk "Restaurant": Vera works there, Peter does not
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.primaryCashdeskId", "2").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editTextQuickPassword)).setText("3333");
		login.findViewById(R.id.buttonLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.login_activity_login_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		TestDevice.signIn("2222");
		assertEquals("Vera Waiter", KassandraApp.getInstance().getSignedUser().getFullName());
	}
}
