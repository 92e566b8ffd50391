package sk.zalriro.kassandra.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.LoginActivity;
import sk.zalriro.kassandra.view.SettingsActivity;

/** A2 (settings from the login screen through the quick-password dialog), H2 (test connection), H3 (full sync). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromLoginTest {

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
	public void opensSettingsWithThePagesOnlyForAUserWithTheConfigurationFunction() {
		SettingsActivity settings = openSettings("1111");
		assertTrue(settings.getListView().getAdapter().getCount() > 0);
		assertFalse(settings.isFinishing());

		// a waiter without actKonfiguraciaKassandra gets the footer buttons only
		Intent intent = settingsIntent("2222");
		assertNull(intent.getExtras());
	}

	@Test
	public void testsTheConnectionToTheServer() throws Exception {
		SettingsActivity settings = openSettings("1111");
		settings.findViewById(R.id.buttonSettingsTestConnection).performClick();
		assertEquals(settings.getString(R.string.settings_activity_test_successful), waitForDialogMessage());
	}

	@Test
	public void synchronizesAllBaseListsFromTheServer() throws Exception {
		server.renamePlu(101, "Ristretto");
		SettingsActivity settings = openSettings("1111");
		settings.findViewById(R.id.buttonSettingsSynchronisation).performClick();
		assertEquals(settings.getString(R.string.synchronize_helper_synchro_successful), waitForDialogMessage());
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			assertEquals("Ristretto", new PluProvider(db).getPlu(101).getName());
		} finally {
			db.close();
		}
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getLong("kassandra.lastSynchroTime", -1) > 0);
	}

	/** Settings menu of the login screen, quick password typed into the dialog, Confirm: the intent it starts. */
	private static Intent settingsIntent(String pin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogQuickPasswordLogin)).setText(pin);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static SettingsActivity openSettings(String pin) {
		return Robolectric.buildActivity(SettingsActivity.class, settingsIntent(pin)).setup().get();
	}

	/** Waits for the dialog a background task of the settings screen shows (its progress dialog aside). */
	private static String waitForDialogMessage() throws Exception {
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != progress && dialog.isShowing();
			}
		}));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
