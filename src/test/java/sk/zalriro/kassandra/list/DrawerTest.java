/*
 * Signs in as the user with quick password 2222 and reads the bills list's side drawer: row 1
 * shows synchronization, and row 2 shows the user, the primary cash desk and the device and build
 * details. The second test changes the primary cash desk through that row's dialog, then rebuilds
 * the list from the restart intent the app starts and checks that the drawer shows the new desk.
 */
package sk.zalriro.kassandra.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.list.ListFixture.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.Version;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** The bills list's side drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * Built with true, whereas PrinterTest's rule is built with false.
	 */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	/**
	 * Lays the drawer out and returns the child at this index; the index counts from the first
	 * visible row, so this holds only while the drawer is scrolled to the top.
	 */
	private static View drawerRow(OpenedBillsActivity act, int position) {
		ListView drawer = (ListView) act.findViewById(R.id.drawer_list);
		shadowOf(drawer).populateItems();
		return drawer.getChildAt(position);
	}

	private static String text(View row, int id) {
		// The cast to TextView also covers the cash-desk Button, which is a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSynchronizationUserAndDeviceInformation() {
		OpenedBillsActivity act = TestDevice.signIn("2222");

		View synchro = drawerRow(act, 1);
		// The synchronization row has to show a real value, not the "unknown" placeholder.
		assertNotEquals(act.getString(R.string.unknown), text(synchro, R.id.textViewOpenedBillsInfoSynchroInfoSynchro));
		View info = drawerRow(act, 2);
		assertEquals("Vera Waiter", text(info, R.id.textViewOpenedBillsInfoUserRealName));
		assertEquals("Bar", text(info, R.id.buttonOpenedBillsInfoPrimaryCashdesk));
		assertEquals(KassandraApp.getInstance().getIdentity(), text(info, R.id.textViewOpenedBillsInfoDeviceIdentity));
		assertEquals(PreferenceManager.getDefaultSharedPreferences(act).getString("kassandra.deviceCode", null),
				text(info, R.id.textViewOpenedBillsInfoDeviceCode));
		// Only the build suffix of the version text is checked.
		assertTrue(text(info, R.id.textViewOpenedBillsInfoVersion).endsWith(" build-20190603-1949"));
		assertEquals(Version.MIN_SUPPORTED_BLUE_GASTRO_VERSION.toString(), text(info, R.id.textViewOpenedBillsInfoSupportedBGVersion));
	}

	@Test
	public void changesThePrimaryCashDesk() throws Exception {
		OpenedBillsActivity act = TestDevice.signIn("2222");

		drawerRow(act, 2).findViewById(R.id.buttonOpenedBillsInfoPrimaryCashdesk).performClick();
		AlertDialog dlg = (AlertDialog) latestDialog();
		RadioGroup desks = (RadioGroup) dlg.findViewById(R.id.primaryCashdeskChangeDialogRadioGroup);
		// The dialog offers one radio button per cash desk, two here.
		assertEquals(2, desks.getChildCount());
		((RadioButton) withText(desks, "Restaurant")).setChecked(true);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Confirming the dialog restarts the bills list, so the change is read from the intent the
		// app started.
		Intent restart = TestDevice.nextStarted(act);
		// "Restaurant" is stored as desk id "2".
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("kassandra.primaryCashdeskId", null));
		OpenedBillsActivity restarted = Robolectric.buildActivity(OpenedBillsActivity.class, restart).setup().get();
		// The restarted list reads the new desk, so its drawer shows it.
		assertEquals("Restaurant", text(drawerRow(restarted, 2), R.id.buttonOpenedBillsInfoPrimaryCashdesk));
	}
}
