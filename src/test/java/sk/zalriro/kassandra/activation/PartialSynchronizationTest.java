/*
 * With an activated device, a waiter signs in with 2222 and the server renames PLU 101. The test
 * presses the synchronization button in the drawer, waits for the success toast and then reads the
 * PLU from the local database.
 */
package sk.zalriro.kassandra.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** The drawer's synchronization button picks up a PLU renamed on the server. */
@RunWith(RobolectricTestRunner.class)
public class PartialSynchronizationTest {

	@Rule
	public final TestDevice.Server device = new TestDevice.Server(true);

	@Test
	public void drawerSynchronizationStoresARenamedPlu() throws Exception {
		final OpenedBillsActivity bills = TestDevice.signIn("2222");
		// The rename happens after activation, so only the new synchronization can store
		// "Ristretto".
		device.get().renamePlu(101, "Ristretto");
		ListView drawer = (ListView) bills.findViewById(R.id.drawer_list);
		// The synchronization button sits in the first row of the drawer list.
		drawer.getChildAt(0).findViewById(R.id.buttonOpenedBillsInfoButtonsSynchro).performClick();
		assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The synchronization runs in the background, so the test polls the text of the
				// latest toast.
				return bills.getString(R.string.synchronize_helper_synchro_successful).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			assertEquals("Ristretto", new PluProvider(db).getPlu(101).getName());
		} finally {
			db.close();
		}
	}
}
