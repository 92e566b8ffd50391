package sk.zalriro.kassandra.activation;

import static org.junit.Assert.assertEquals;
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
		assertEquals(4, openSettings("1111").getListView().getAdapter().getCount());
		// a waiter without actKonfiguraciaKassandra gets the footer buttons only
		assertNull(openSettings("2222").getListView().getAdapter());
	}

	@Test
	public void testsTheConnectionToTheServer() throws Exception {
		SettingsActivity settings = openSettings("1111");
		settings.findViewById(R.id.buttonSettingsTestConnection).performClick();
		waitForDialog(settings.getString(R.string.settings_activity_test_successful));

		// nothing listens on the configured port: the test fails
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("kassandra.port", "1").commit();
		settings.findViewById(R.id.buttonSettingsTestConnection).performClick();
		waitForDialog(settings.getString(R.string.settings_activity_test_failure));
	}

	@Test
	public void synchronizesAllBaseListsFromTheServer() throws Exception {
		server.renamePlu(101, "Ristretto");
		SettingsActivity settings = openSettings("1111");
		settings.findViewById(R.id.buttonSettingsSynchronisation).performClick();
		waitForDialog(settings.getString(R.string.synchronize_helper_synchro_successful));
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

	/** Waits until a background task of the settings screen shows a dialog with the message, then closes it. */
	private static void waitForDialog(final String message) throws Exception {
		assertTrue(message, TestDevice.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		}));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}
}
