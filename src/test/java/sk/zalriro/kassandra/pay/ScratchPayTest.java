package sk.zalriro.kassandra.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.view.SplitBillActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchPayTest {
	BackOfficeServer server;

	@Before
	public void setUp() throws Throwable {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = BackOfficeServer.start(0, -1, "stubs/server/seed.json");
		KassandraApp app = KassandraApp.getInstance();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("kassandra.hostname", "127.0.0.1")
				.putString("kassandra.port", String.valueOf(server.getHttpPort())).putBoolean("kassandra.encryptComm", false)
				.putString("kassandra.primaryCashdeskId", "1").putBoolean("kassandra.demoMode", false).commit();
		server.registerDevice(app.getIdentity(), 1, 2);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new SynchronizeHelper(a).synchronizeAllForActivationWizard(null);
		assertTrue(app.signIn("2222"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timeout");
			idle();
			Thread.sleep(20);
		}
	}

	OpenedBill bill(long tableId, long... pluIds) {
		KassandraApp app = KassandraApp.getInstance();
		OpenedBillProvider prov = OpenedBillProvider.getInstance(app);
		OpenedBill ob = new OpenedBill();
		Object[] name = prov.generateNewBillName(app, tableId);
		ob.setName((String) name[0]);
		ob.setTableOrderNumber((Integer) name[1]);
		ob.setTableId(tableId);
		ob.setUserId(app.getSignedUser().getId());
		ob.setCashdeskId(1L);
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		PluProvider pp = new PluProvider(db);
		for (long id : pluIds) {
			Plu plu = pp.getPlu(id);
			OpenedBillItem i = new OpenedBillItem();
			i.setPluId(plu.getId());
			i.setName(plu.getName());
			i.setQuantity(BigDecimal.ONE);
			i.setUnitPrice(plu.getUnitPrice());
			i.setCashdeskId(1L);
			i.setUserId(ob.getUserId());
			ob.getItems().add(i);
		}
		db.close();
		prov.storeOpenedBill(ob, true);
		return prov.getOpenedBill(ob.getId());
	}

	@Test
	public void splitIntoNewBill() throws Exception {
		OpenedBill ob = bill(11, 101, 102, 103);
		System.out.println("bill " + ob.getId() + " items " + ob.getItems().size() + " ids " + ob.getItems().get(0).getId());
		Intent i = new Intent(KassandraApp.getInstance(), SplitBillActivity.class);
		i.putExtra("OPENED_BILL", ob);
		SplitBillActivity a = Robolectric.buildActivity(SplitBillActivity.class, i).setup().get();
		ListView lv = a.findViewById(R.id.listViewOpenedBillSplitItem);
		ListAdapter ad = lv.getAdapter();
		System.out.println("rows " + ad.getCount());
		View row = ad.getView(2, null, lv);
		row.findViewById(R.id.buttonNewCountItem).performClick();
		System.out.println(((TextView) a.findViewById(R.id.textViewOpenedBillTotalPriceBill1)).getText() + " | "
				+ ((TextView) a.findViewById(R.id.textViewOpenedBillTotalPriceBill2)).getText());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_new_bill));
		Dialog d = ShadowDialog.getLatestDialog();
		idle();
		System.out.println("dialog " + d);
		android.widget.GridView g = d.findViewById(R.id.gridViewTableChooserTables);
		System.out.println("tables " + g.getAdapter().getCount());
		View t = g.getAdapter().getView(1, null, g);
		System.out.println("table view " + t + " tag " + t.getTag());
		t.findViewById(R.id.buttonTableOnAreaItem).performClick();
		idle();
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(a).peekNextStartedActivity() != null; } });
		System.out.println("next " + shadowOf(a).getNextStartedActivity());
		System.out.println("server " + server.getBills());
		System.out.println("local " + OpenedBillProvider.getInstance(a).listOpenedBillOnlyHeaders(null, null, null, false, null));
		for (OpenedBill b : OpenedBillProvider.getInstance(a).listOpenedBillOnlyHeaders(null, null, null, false, null)) { OpenedBill f = OpenedBillProvider.getInstance(a).getOpenedBill(b.getId()); System.out.println(f.getName() + " " + f.getTableId() + " " + f.getBlueGastroOpenedBillId() + " items " + f.getItems().size() + " " + f.getPriceSum() + " sync " + f.isSynchronizedBill() + " canceled " + f.isCanceled()); }
	}
}
