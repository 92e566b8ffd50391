/*
 * Each test gets an activated device from the rule and opens the settings screen through the login
 * screen's quick-password dialog. The tests cover which settings pages each user sees, the
 * connection test over http, over https and against a closed port, and a full synchronization that
 * picks up a server-side rename.
 */
package sk.zalriro.kassandra.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.SettingsActivity;

/** Settings from the login screen through the quick-password dialog: test connection and full synchronization. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromLoginTest {

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	@Test
	public void opensSettingsWithThePagesOnlyForAUserWithTheConfigurationFunction() {
		// User 1111 sees four settings pages in the list.
		assertEquals(4, TestDevice.openSettings("1111").getListView().getAdapter().getCount());
		// a waiter without actKonfiguraciaKassandra gets the footer buttons only
		assertNull(TestDevice.openSettings("2222").getListView().getAdapter());
	}

	@Test
	public void testsTheConnectionToTheServer() throws Exception {
		SettingsActivity settings = TestDevice.openSettings("1111");
		settings.findViewById(R.id.buttonSettingsTestConnection).performClick();
		// The first test runs over plain http, because startServer turns encrypted communication
		// off.
		TestDevice.waitForAlert(settings.getString(R.string.settings_activity_test_successful)).dismiss();

		// encrypted communication: the server's https port, its certificate trusted through res/raw/truststore
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("kassandra.encryptComm", true)
				.putString("kassandra.port", String.valueOf(device.get().getHttpsPort())).commit();
		// The same button is pressed again after the preferences change, and it now succeeds
		// against the https port.
		settings.findViewById(R.id.buttonSettingsTestConnection).performClick();
		TestDevice.waitForAlert(settings.getString(R.string.settings_activity_test_successful)).dismiss();

		// nothing listens on the configured port: the test fails
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("kassandra.port", "1").commit();
		// Nothing listens on port 1, so the failure dialog is expected.
		settings.findViewById(R.id.buttonSettingsTestConnection).performClick();
		TestDevice.waitForAlert(settings.getString(R.string.settings_activity_test_failure)).dismiss();
	}

	@Test
	public void synchronizesAllBaseListsFromTheServer() throws Exception {
		// The rename happens before the synchronization, so the name check can only pass if the
		// synchronization fetched it.
		device.get().renamePlu(101, "Ristretto");
		SettingsActivity settings = TestDevice.openSettings("1111");
		settings.findViewById(R.id.buttonSettingsSynchronisation).performClick();
		TestDevice.waitForAlert(settings.getString(R.string.synchronize_helper_synchro_successful)).dismiss();
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			assertEquals("Ristretto", new PluProvider(db).getPlu(101).getName());
		} finally {
			db.close();
		}
		// The default of -1 makes the assertion fail unless the synchronization stored a positive
		// time.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getLong("kassandra.lastSynchroTime", -1) > 0);
	}
}
