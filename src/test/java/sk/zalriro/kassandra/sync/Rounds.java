package sk.zalriro.kassandra.sync;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/** Test support for the synchronization rounds. */
final class Rounds {

	private Rounds() {
	}

	/**
	 * OpenedBillProvider is a singleton holding the database, and Robolectric keeps statics between tests: each
	 * test's application gets a new one. Also sets the smallest round interval the service accepts (the first round
	 * still comes after its fixed 10 s).
	 */
	static void prepare() throws Exception {
		Field instance = OpenedBillProvider.class.getDeclaredField("openedBillProvider");
		instance.setAccessible(true);
		instance.set(null, null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kassandra.synchroServiceInterval", "1").commit();
	}

	/** A bill as the editor stores it on "order": table Bar 1, two espressos of waiter Vera, not yet sent. */
	static OpenedBill orderBill() {
		OpenedBillProvider provider = OpenedBillProvider.getInstance(RuntimeEnvironment.getApplication());
		OpenedBill bill = new OpenedBill();
		Object[] name = provider.generateNewBillName(RuntimeEnvironment.getApplication(), 11L);
		bill.setName((String) name[0]);
		bill.setTableOrderNumber((Integer) name[1]);
		bill.setTableId(11L);
		bill.setUserId(2L);
		bill.setCashdeskId(1L);
		OpenedBillItem item = new OpenedBillItem();
		item.setPluId(101L);
		item.setName("Espresso");
		item.setQuantity(new BigDecimal("2"));
		item.setUnitPrice(new BigDecimal("1.5"));
		item.setDphId(1L);
		item.setOrderNumber(10);
		item.setCashdeskId(1L);
		item.setUserId(2L);
		item.setCreated(new Date());
		bill.getItems().add(item);
		bill.setLastVisitTable(new Date());
		bill.setStoredWithoutOrdering(false);
		provider.storeOpenedBill(bill, true);
		return bill;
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
		return waitFor(condition, 20000);
	}

	static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
