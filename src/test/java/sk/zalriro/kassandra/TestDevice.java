package sk.zalriro.kassandra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.ActivationWizardRemote;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.view.LoginActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** Test support: the server stand-in, an activated device and a signed-in waiter, through the app's own code. */
public final class TestDevice {

	public static final String MANAGER = "manager";
	public static final String MANAGER_PASSWORD = "secret";

	private TestDevice() {
	}

	/**
	 * Robolectric gives each test a new application and data folder but keeps static fields: the OpenedBillProvider
	 * singleton would still hold the previous test's database. Call before a test uses the app.
	 */
	public static void reset() {
		OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication()).close();
	}

	/** Starts the back-office stand-in on a free loopback port and points the app's preferences at it. */
	public static BackOfficeServer startServer() throws Exception {
		reset();
		BackOfficeServer server = BackOfficeServer.start(0, -1, "stubs/server/seed.json");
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

	/** Types the quick password on the launcher's login screen, presses Login and returns the bills list that opens. */
	public static OpenedBillsActivity signIn(String pin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editTextQuickPassword)).setText(pin);
		login.findViewById(R.id.buttonLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("sign-in with " + pin + " opened nothing", next);
		return Robolectric.buildActivity(OpenedBillsActivity.class, next).setup().get();
	}

	/** Idles the main looper until the condition holds or 10 s pass (for the app's background tasks). */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
