package sk.zalriro.kassandra.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchListTest {
	BackOfficeServer server;

	@Before
	public void setUp() throws Throwable {
		server = TestDevice.startServer();
		TestDevice.activate(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void scratch() throws Exception {
		String identity = KassandraApp.getIdentity(RuntimeEnvironment.getApplication());
		server.storeBill(identity, "{\"name\":\"Vera bill\",\"userId\":2,\"cashdeskId\":1,\"tableId\":11,\"created\":\"2024-01-01T12:00:00.000+0100\",\"items\":[{\"pluId\":101,\"name\":\"Espresso\",\"quantity\":2,\"unitPrice\":1.5,\"cashdeskId\":1}]}");
		final OpenedBillsActivity act = TestDevice.signIn("2222");
		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_download_bills));
		TestDevice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView lv = act.findViewById(R.id.listViewOpetenedBills);
		assertTrue(TestDevice.waitFor(() -> lv.getAdapter().getCount() == 1));
	}
}
