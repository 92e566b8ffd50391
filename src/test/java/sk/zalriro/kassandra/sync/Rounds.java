package sk.zalriro.kassandra.sync;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** Test support for the synchronization rounds. */
final class Rounds {

	private Rounds() {
	}

	/**
	 * Sets the smallest round interval the service accepts (the first round still comes after its fixed 10 s). The
	 * OpenedBillProvider singleton is reset by TestDevice.startServer().
	 */
	static void prepare() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.synchroServiceInterval", "1").commit();
	}

	/** A bill as the editor stores it on "order": table Bar 1, two espressos of waiter Vera, not yet sent. */
	static OpenedBill orderBill() {
		return TestDevice.storeBill(2, 11, 101, 101);
	}

	static boolean isSent(OpenedBill bill) {
		return OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication()).getOpenedBill(bill.getId()).isSynchronizedBill();
	}

	/** The bills list's menu "synchronization" asks for the service; the test creates it as the system would. */
	static ServiceController<KassandraSynchroService> startFromMenu(OpenedBillsActivity list) {
		shadowOf(list).clickMenuItem(R.id.action_synchro_control);
		return create(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	static ServiceController<KassandraSynchroService> create(Intent started) {
		assertNotNull("no service started", started);
		return Robolectric.buildService(KassandraSynchroService.class, started).create().startCommand(0, 1);
	}

	/** Idles the main looper until the condition holds or 20 s pass (the first round comes after 10 s). */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return TestDevice.waitFor(condition, 20000);
	}
}
