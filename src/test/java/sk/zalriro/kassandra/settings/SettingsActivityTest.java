/*
 * Covers the settings screen opened by a manager and the maintenance screens it leads to: settings
 * pages, reset, deleting local bills, server and app version checks, storing and loading settings
 * on the server, and reading and uploading logs. Each test opens SettingsActivity through
 * TestDevice.openSettings with a PIN. It triggers a button or menu action, answers confirmation
 * alerts through answerYes and then waits for background work to finish. Results are read from the
 * default shared preferences, the local bill provider, activities started next, or what the test
 * server recorded. Actions that restart or leave the screen are detected by polling isFinishing
 * before reading the next started intent.
 */
package sk.zalriro.kassandra.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonObject;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.util.LogUtils;
import sk.zalriro.kassandra.view.AvailableNewKassandraVersionActivity;
import sk.zalriro.kassandra.view.LogReaderActivity;
import sk.zalriro.kassandra.view.NotSupportedServerVersionActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.SettingsActivity;

/**
 * Settings and maintenance, opened from the launcher as a manager (test connection and full synchronization:
 * activation/SettingsFromLoginTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Writes uniquely marked lines that the log tests then look for on the screen or in uploaded
	 * files.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SettingsActivityTest.class);

	/**
	 * The server of each test; device.get() lets a test change its version or stop it and read
	 * what it received.
	 */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);
	/**
	 * The same default preferences the app reads and writes, so tests can seed values and check
	 * results directly.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Fetched before each test so assertions see what the app has stored by then.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eachPageOpensAndTheApplicationPageListsTheAssignedCashdesks() throws Exception {
		SettingsActivity settings = TestDevice.openSettings("1111");
		// Header positions 0 to 3 open these pages in order; each key proves the right page was
		// shown.
		String[] keys = { "kassandra.port", "kassandra.primaryCashdeskId", "kassandra.pluSearch.searchType", "kassandra.retailSalesAllowed" };
		for (int i = 0; i < keys.length; i++) {
			// A null view is enough for the header list's click handling, with position and id
			// both set to the index.
			settings.getListView().performItemClick(null, i, i);
			assertNotNull(keys[i], shownPage(settings).findPreference(keys[i]));
		}
		// Reopens the application page, because the loop left the last page shown.
		settings.getListView().performItemClick(null, 1, 1);
		// the application page lists the cash desks the server assigned
		ListPreference cashdesks = (ListPreference) shownPage(settings).findPreference("kassandra.primaryCashdeskId");
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(cashdesks.getEntryValues()));
	}

	@Test
	public void resetClearsEverySettingButTheDeviceCode() throws Exception {
		String deviceCode = prefs.getString("kassandra.deviceCode", null);
		assertNotNull(deviceCode);
		SettingsActivity settings = TestDevice.openSettings("1111");
		settings.findViewById(R.id.buttonSettingsReset).performClick();
		answerYes(settings.getString(R.string.settings_activity_reset_settings_question));

		assertEquals(deviceCode, prefs.getString("kassandra.deviceCode", null));
		// After reset the preferences hold exactly one key, the device code, with its old value.
		assertEquals(Arrays.asList("kassandra.deviceCode"), Arrays.asList(prefs.getAll().keySet().toArray()));
	}

	@Test
	public void resetAndSettingsOnServerAreDisabledForAWaiterWithoutTheConfigurationFunction() throws Exception {
		// The waiter PIN, which lacks the configuration function, disables the reset button and
		// both server-settings menu items.
		SettingsActivity settings = TestDevice.openSettings("2222");
		assertFalse(settings.findViewById(R.id.buttonSettingsReset).isEnabled());
		// PopupMenu is only a source of an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(settings, settings.getListView()).getMenu();
		settings.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_settings_store_on_server).isEnabled());
		assertFalse(menu.findItem(R.id.action_settings_load_from_server).isEnabled());
	}

	@Test
	public void localBillsAreDeletedAfterBothQuestions() throws Exception {
		OpenedBillProvider provider = OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication());
		OpenedBill bill = new OpenedBill();
		bill.setName("k|T-1-1");
		bill.setCashdeskId(1L);
		bill.setUserId(1L);
		bill.setCreated(new Date());
		// Stored with false, the bill stays unsynchronized, which the counter check confirms and
		// which triggers the second question.
		provider.storeOpenedBill(bill, false);
		assertEquals(1, provider.getUnsynchrozedBillsCounter());

		SettingsActivity settings = TestDevice.openSettings("1111");
		settings.findViewById(R.id.buttonSettingsResetBills).performClick();
		answerYes(settings.getString(R.string.settings_button_set_reset_bills_question1));
		// an unsent bill asks a second time
		answerYes(settings.getString(R.string.settings_button_set_reset_bills_question2));
		TestDevice.waitForAlert(settings.getString(R.string.settings_button_set_reset_bills_successful));
		// With every filter null, the header list covers all local bills, so empty means they were
		// all deleted.
		assertTrue(provider.listOpenedBillOnlyHeaders(null, null, null, false, null).isEmpty());
	}

	@Test
	public void serverVersionIsSupportedAndALowerOneOpensTheNotSupportedScreen() throws Exception {
		SettingsActivity settings = TestDevice.openSettings("1111");
		settings.findViewById(R.id.buttonSettingsCheckVersion).performClick();
		// The shown server version is reported as supported.
		TestDevice.waitForAlert(settings.getString(R.string.settings_activity_verify_server_version_okay, "04.03.033"));

		// Lowering the server version makes the same check finish the settings screen and open the
		// not-supported screen, which names both versions.
		device.get().setServerVersion(4, 3, 32);
		settings.findViewById(R.id.buttonSettingsCheckVersion).performClick();
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return settings.isFinishing();
			}
		}));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(NotSupportedServerVersionActivity.class.getName(), next.getComponent().getClassName());
		NotSupportedServerVersionActivity notSupported = Robolectric.buildActivity(NotSupportedServerVersionActivity.class, next).setup().get();
		String info = ((TextView) notSupported.findViewById(R.id.textViewNotSupportedVersionInfoText)).getText().toString();
		assertTrue(info, info.contains("04.03.032") && info.contains("04.03.033"));
		// "get version": the package is handed to the installer from the app's own folder
		device.get().setNewKassandraVersion("2.0", 2, new byte[] { 4, 5 });
		notSupported.findViewById(R.id.buttonNotSupportedVersionGetRightVersion).performClick();
		final Intent[] install = new Intent[1];
		// The assignment inside the lambda keeps the started intent once polling succeeds.
		assertTrue(TestDevice.waitFor(() -> (install[0] = shadowOf(notSupported).getNextStartedActivity()) != null));
		// A content URI lets the installer read the file through the app's provider.
		assertEquals("content", install[0].getData().getScheme());
		assertArrayEquals(new byte[] { 4, 5 }, notSupported.getContentResolver().openInputStream(install[0].getData()).readAllBytes());
		// Continue without a signed-in user goes back to the settings
		notSupported.findViewById(R.id.buttonNotSupportedVersionContinue).performClick();
		// Without a signed-in user, Continue returns to settings rather than to the bills.
		assertEquals(SettingsActivity.class.getName(), shadowOf(notSupported).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNewVersionIsReportedAndANewOneMustBeInstalled() throws Exception {
		SettingsActivity settings = TestDevice.openSettings("1111");
		settings.findViewById(R.id.buttonSettingsCheckNewVersion).performClick();
		// With nothing newer on the server, the check only reports that no version is available.
		TestDevice.waitForAlert(settings.getString(R.string.settings_activity_verify_new_version_not_available));

		device.get().setNewKassandraVersion("2.0", 2, new byte[] { 1, 2, 3 });
		settings.findViewById(R.id.buttonSettingsCheckNewVersion).performClick();
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return settings.isFinishing();
			}
		}));
		Intent next = shadowOf(settings).getNextStartedActivity();
		final AvailableNewKassandraVersionActivity available = Robolectric.buildActivity(AvailableNewKassandraVersionActivity.class, next).setup().get();
		// The info text names the offered version as "2.0 (2)". Continue is disabled so the new
		// version has to be installed.
		assertTrue(((TextView) available.findViewById(R.id.textViewAvailableVersionInfoText)).getText().toString().contains("2.0 (2)"));
		assertTrue(available.findViewById(R.id.buttonAvailableVersionGetRightVersion).isEnabled());
		assertFalse(available.findViewById(R.id.buttonAvailableVersionContinue).isEnabled());

		// "get version": the APK is saved and handed to the installer
		available.findViewById(R.id.buttonAvailableVersionGetRightVersion).performClick();
		final Intent[] install = new Intent[1];
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				install[0] = shadowOf(available).getNextStartedActivity();
				return install[0] != null;
			}
		}));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// the installer gets the package from the app's own folder, which no other app can write to
		assertEquals("content", install[0].getData().getScheme());
		assertArrayEquals(new byte[] { 1, 2, 3 }, available.getContentResolver().openInputStream(install[0].getData()).readAllBytes());
		// The package is also written to Kassandra.apk in the app's files folder.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(available.getFilesDir(), "Kassandra.apk").toPath()));
	}

	@Test
	public void settingsStoredOnTheServerComeBackOnLoad() throws Exception {
		// Seeds local values so storing has something to send; commit writes them synchronously.
		prefs.edit().putString("kassandra.synchroServiceInterval", "30").putBoolean("kassandra.autoselectionCourse", true).commit();
		final SettingsActivity settings = TestDevice.openSettings("1111");
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings_store_on_server));
		answerYes(settings.getString(R.string.kassandra_settings_utils_store_question));
		final String identity = KassandraApp.getInstance().getIdentity();
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The settingsChangedAt key appears once storing has completed, so the server copy
				// is read only then.
				return prefs.contains("kassandra.settingsChangedAt");
			}
		}));
		JsonObject stored = device.get().getKassandraSettings(identity);
		assertEquals("30", stored.get("synchroServiceInterval").getAsString());

		// Local values are changed after storing, so the load can only restore them from the
		// server copy.
		prefs.edit().putString("kassandra.synchroServiceInterval", "45").putBoolean("kassandra.autoselectionCourse", false).commit();
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings_load_from_server));
		answerYes(settings.getString(R.string.kassandra_settings_utils_download_question));
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return settings.isFinishing();
			}
		}));
		assertEquals("30", prefs.getString("kassandra.synchroServiceInterval", null));
		assertTrue(prefs.getBoolean("kassandra.autoselectionCourse", false));
		// the screen restarts with the same user
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertNotNull(restart.getExtras().get(SettingsActivity.EXTRA_PARAM_USER));
	}

	@Test
	public void storingAndLoadingSettingsOnAnUnreachableServerReportFailure() throws Exception {
		SettingsActivity settings = TestDevice.openSettings("1111");
		// With the server stopped, both store and load must report failure.
		device.get().stop();
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings_store_on_server));
		answerYes(settings.getString(R.string.kassandra_settings_utils_store_question));
		TestDevice.waitForAlert(settings.getString(R.string.kassandra_settings_utils_store_unsuccessful));
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings_load_from_server));
		answerYes(settings.getString(R.string.kassandra_settings_utils_download_question));
		TestDevice.waitForAlert(settings.getString(R.string.kassandra_settings_utils_download_unsuccessful));
		// A failed load must not restart the screen.
		assertFalse(settings.isFinishing());
	}

	@Test
	public void logScreenShowsTheAppsLogColouredByLevelAndUploadsTheLog() throws Exception {
		// System.nanoTime makes the line unique, so a match cannot come from an earlier line in
		// the log.
		final String warning = "warning for the log screen " + System.nanoTime();
		LOG.warn(warning);
		SettingsActivity settings = TestDevice.openSettings("1111");
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings_log_read));
		Intent next = shadowOf(settings).getNextStartedActivity();
		LogReaderActivity reader = Robolectric.buildActivity(LogReaderActivity.class, next).setup().get();
		// logcat (stubs/bin/logcat) hands the screen the app's log: the line shows, coloured as a warning
		final TextView log = (TextView) reader.findViewById(R.id.textViewLogReader);
		assertTrue(TestDevice.waitFor(() -> log.getText().toString().contains(warning)));
		Spanned text = (Spanned) log.getText();
		int at = text.toString().indexOf(warning);
		// The span at the first character of the warning is magenta, the colour given to warning
		// lines.
		assertEquals(Color.MAGENTA, text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());

		reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_log_reader_upload_log));
		// At least one upload reaches the server from the log screen.
		assertTrue(waitForUploads(1));
	}

	@Test
	public void logFilesReachTheServerAsZipFromSettingsListAndDrawer() throws Exception {
		String line = "line written before the upload " + System.nanoTime();
		LOG.info(line);
		SettingsActivity settings = TestDevice.openSettings("1111");
		// Waits for as many uploads as there are log files at that moment.
		int uploads = LogUtils.getLogFiles().length;
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings_upload_log));
		assertTrue(waitForUploads(uploads));
		StringBuilder text = new StringBuilder();
		for (JsonObject log : device.get().getUploadedLogs()) {
			assertEquals(KassandraApp.getInstance().getIdentity(), log.get("identity").getAsString());
			// Each upload carries the device identity and a hex-encoded zip; the texts of all
			// uploads together must contain the line.
			text.append(unzipHex(log.get("fileName").getAsString(), log.get("hexData").getAsString()));
		}
		assertTrue(text.toString().contains(line));

		OpenedBillsActivity bills = TestDevice.signIn("1111");
		// Uploads accumulate on the server, so each later wait counts the earlier uploads plus the
		// current log files.
		uploads = device.get().getUploadedLogs().size() + LogUtils.getLogFiles().length;
		bills.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_upload_log_to_server));
		assertTrue(waitForUploads(uploads));
		uploads = device.get().getUploadedLogs().size() + LogUtils.getLogFiles().length;
		ListView drawer = (ListView) bills.findViewById(R.id.drawer_list);
		// The drawer's fourth row holds the upload button.
		drawer.getAdapter().getView(3, null, drawer).findViewById(R.id.buttonOpenedBillsDrawerUploadLogButton).performClick();
		assertTrue(waitForUploads(uploads));
	}

	private static PreferenceFragment shownPage(SettingsActivity settings) {
		// Idling, running pending fragment transactions and idling again lets the page opened by a
		// header click attach. The last fragment is then the page on screen.
		shadowOf(Looper.getMainLooper()).idle();
		settings.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = settings.getFragmentManager().getFragments();
		return (PreferenceFragment) fragments.get(fragments.size() - 1);
	}

	private static void answerYes(final String question) throws Exception {
		// Waits for the alert with exactly that question before clicking, then idles so work
		// posted by the click runs.
		TestDevice.waitForAlert(question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean waitForUploads(final int count) throws Exception {
		return TestDevice.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count uses >= because uploads from other triggers may already have added
				// more.
				return device.get().getUploadedLogs().size() >= count;
			}
		});
	}

	/** The text of the one file in an uploaded zip, checking that the zip is named after it. */
	private static String unzipHex(String fileName, String hex) throws Exception {
		// Two hex digits make one byte: "ff" parses to 255, which the cast turns into -1.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
		ZipEntry entry = zip.getNextEntry();
		// The file name must start with kassandra and end in .zip. The single entry is the same
		// name with .log, so "kassandra1.zip" must hold "kassandra1.log".
		assertTrue(fileName, fileName.matches("kassandra.*\\.zip"));
		assertEquals(fileName.replace(".zip", ".log"), entry.getName());
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end of the entry, which ends the loop.
		while ((n = zip.read(buf)) > 0) {
			sb.append(new String(buf, 0, n, "UTF-8"));
		}
		// A second entry would fail here, so the zip holds exactly one file.
		assertNull(zip.getNextEntry());
		return sb.toString();
	}
}
